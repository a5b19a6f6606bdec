/*
 * Loads the subscriber's report documents from FachadaEduka and shows them in a list, with a
 * loading overlay, an empty or error panel, and a search box in the action bar that filters the
 * list. onCreateView shows the overlay and starts the request. The anonymous HandlerAdjuntos then
 * fills documentos and the adapter, or shows the connection error. Both callbacks are guarded by
 * fragmentCorriendo, which is cleared in onDestroyView. The search listener filters only after
 * documentos and the adapter exist, and every view lookup goes through the host activity, so the
 * fragment's layout must be attached to that activity's window.
 */
package com.pelvebex.template.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.ActivityPDF;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.AdaptadorListaDocumentos;
import com.pelvebex.template.adaptadores.HandlerAdjuntos;
import com.pelvebex.template.fachadas.FachadaEduka;
import com.pelvebex.template.modelo.AdjuntoCompleto;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.text.MessageFormat;
import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Holds the state shared by the lifecycle methods, the menu listeners and the network handler;
 * documentos, adaptadorListaDocumentos and listViewDocumentos stay null until the first successful
 * response.
 */
public class FragmentEdukaBoletines extends Fragment
{
    private SesionUsuario sesionUsuario;
    private List<AdjuntoCompleto> documentos;
    private AdaptadorListaDocumentos adaptadorListaDocumentos;
    private ListView listViewDocumentos;
    /**
     * Host activity captured in onCreate; all later findViewById calls go through it rather than
     * through rootView.
     */
    private Activity contexto;
    /**
     * True from onCreate and onResume, false after onDestroyView; both network callbacks return
     * early while it is false, so a late response cannot touch a torn-down view.
     */
    private boolean fragmentCorriendo;

    /**
     * Assigned only in onCreateOptionsMenu, so it stays null if the menu is never built; onDestroy
     * checks for that.
     */
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentCorriendo = true;
        sesionUsuario = SesionUsuario.getInstancia();
        contexto = this.getActivity();

        // Without an institution the loading activity is started and setHasOptionsMenu is skipped,
        // so onCreateOptionsMenu is not invoked for this fragment.
        if(SesionUsuario.getInstancia().getInstitucion() == null)
        {
            // No se addan los menús, la app se reinicia
            startActivity(new Intent(getActivity(), ActivityCargando.class));
            return;
        }

        // Hay que llamar esto para hacer que los items del menú se setteen
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflo el menú y lo agrego a la action bar si está presente
        inflater.inflate(R.menu.menu_documentos, menu);

        // Cambio el color de los íconos
        for(int i = 0; i < menu.size(); i++)
        {
            Drawable icon = menu.getItem(i).getIcon();
            if(icon == null)
                continue;

            // mutate gives this item its own drawable state, so the colour filter does not change
            // other places that share the same icon resource.
            icon.mutate();
            icon.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
        }

        // Asocio búsqueda a search view
        searchView = (SearchView)menu.findItem(R.id.accion_buscar).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE); // Search view fullscreen en portrait

        // Pongo el ícono de búsqueda del color deseado
        for(int i = 0; i < menu.size(); i++)
        {
            Drawable icon = menu.getItem(i).getIcon();
            if(icon == null)
                continue;

            icon.mutate();
            icon.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
        }
        // Asocio búsqueda a search view
        searchView = (SearchView)menu.findItem(R.id.accion_buscar).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE); // Search view fullscreen en portrait

        // Cambio el fondo y la elevation de la action bar al abrir y cerrar la búsqueda
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View view) {
                // getActivity can be null once the fragment is detached, and the support action
                // bar can be absent, so both are checked before use.
                AppCompatActivity activity = ((AppCompatActivity)getActivity());
                if(activity != null && activity.getSupportActionBar() != null)
                {

                    activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Util.getColor("COLOR_BARRA")));
                    activity.getSupportActionBar().setElevation(0);
                }
            }

            @Override
            public void onViewAttachedToWindow(View view) {
                AppCompatActivity activity = ((AppCompatActivity)getActivity());
                if(activity != null && activity.getSupportActionBar() != null)
                {
                    activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    activity.getSupportActionBar().setElevation(Util.dpToPixels(4, activity));
                }
            }
        });


        // Filtro la LV mediante el texto de la caja de búsqueda
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) { return false; }
            @Override
            public boolean onQueryTextChange(final String newText) {

                // Computed on the trimmed text before filtering starts and captured for the
                // callback. For example, a query of two spaces gives 0, so an empty result shows
                // the empty-module message instead of "no results".
                final int cantCaracteres = newText.trim().length();

                // Filtering is skipped until onResponse has set both documentos and the adapter,
                // and while the fragment is not added to an activity.
                if (documentos != null && adaptadorListaDocumentos != null && isAdded())
                    adaptadorListaDocumentos.getFilter().filter(newText, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int cantidad) {

                            LinearLayout linearLayoutError = (LinearLayout) contexto.findViewById(R.id.layout_error);

                            // With no matches the list and the retry button are hidden, and the
                            // error panel is reused to show the message.
                            if (cantidad == 0) {

                                listViewDocumentos.setVisibility(View.GONE);
                                contexto.findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
                                TextView textViewError = (TextView) contexto.findViewById(R.id.textView_error);

                                if (cantCaracteres == 0) { // Si el campo de búsqueda salió vacío

                                    // A null or blank module name from the institution falls back
                                    // to the string resource. The name is lowercased and passed as
                                    // argument 0 to MessageFormat, so "Boletines" becomes
                                    // "boletines".
                                    String nombreModulo = SesionUsuario.getInstancia().getInstitucion().getNombreModulo(Constantes.EDUKA_BOLETINES);

                                    if (nombreModulo == null || nombreModulo.trim().isEmpty())
                                        nombreModulo = getResources().getString(R.string.modulo_eduka_boletines);

                                    textViewError.setText(MessageFormat.format(getResources().getString(R.string.error_no_hay_nombre_modulo_para_mostrar), nombreModulo.toLowerCase()));
                                } else
                                    textViewError.setText(getResources().getText(R.string.error_no_hay_resultados));

                                textViewError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

                                linearLayoutError.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                                linearLayoutError.setVisibility(View.VISIBLE);
                            } else {
                                // With at least one match the error panel is hidden and the list
                                // is scrolled to its first row.
                                linearLayoutError.setVisibility(View.GONE);
                                listViewDocumentos.setVisibility(View.VISIBLE);
                                listViewDocumentos.setSelection(0); // Scrolleo hasta arriba si realizo búsqueda, para que se vean primero los resultados
                            }
                        }
                    });

                // Returning false tells the SearchView that the listener did not fully handle the
                // change.
                return false;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // No item is handled here; search is driven by the listeners set in onCreateOptionsMenu.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_eduka_boletines, container, false);
        rootView.findViewById(R.id.layout_fragment_eduka_boletines).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        RelativeLayout cargando = (RelativeLayout) rootView.findViewById(R.id.progress_cargando);
        ((TextView) rootView.findViewById(R.id.txtLabel)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ((ProgressBar) rootView.findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        // The overlay stays visible until onResponse or onFailure hides it.
        cargando.setVisibility(View.VISIBLE);

        // The request starts on every onCreateView, so a recreated view fetches the list again.
        obtenerArchivos();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is destroyed, so callbacks that arrive afterwards find it false
        // and return.
        fragmentCorriendo = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // When the activity is not finishing, the query is cleared without submitting and the
        // search view is collapsed, so a later menu opens empty.
        if (!contexto.isFinishing() && searchView != null)
        {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on resume, so callbacks can update the views once more after the view has been
        // recreated.
        fragmentCorriendo = true;
    }

    /**
     * Builds a one-off handler and passes it with the subscriber id to FachadaEduka.verBoletines;
     * the outcome arrives in onResponse or onFailure.
     */
    private void obtenerArchivos() {
        HandlerAdjuntos handler;
        handler = new HandlerAdjuntos() {

            @Override
            public void onResponse(Response<List<AdjuntoCompleto>> response, Retrofit retrofit) {

                // A response that arrives after onDestroyView is dropped here; one that arrives
                // while the fragment is paused still fills the list.
                if(!fragmentCorriendo)
                    return;

                // A non-OK status is sent to onFailure with a null throwable, which does not read
                // its argument, so it shows the same connection-error panel.
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                    this.onFailure(null);
                    return;
                }


                // Todo OK

                documentos = response.body();
                // documentos is set before the adapter, so the search guard passes only once both
                // exist.
                adaptadorListaDocumentos = new AdaptadorListaDocumentos(getActivity(), documentos);
                listViewDocumentos = (ListView) contexto.findViewById(R.id.lista_documentos);
                listViewDocumentos.setItemsCanFocus(false);
                listViewDocumentos.setAdapter(adaptadorListaDocumentos);
                listViewDocumentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The item is read through the adapter at the clicked position, not from
                        // documentos.
                        AdjuntoCompleto documento = (AdjuntoCompleto) listViewDocumentos.getAdapter().getItem(position);

                        // Llamar a actividad para mostrar documento PDF
                        Intent i = new Intent(contexto, ActivityPDF.class);

                        // Agregamos al intent el nombre del recurso a cargar
                        i.putExtra("pdfNombre",
                                documento.getNombre());
                        // The module constant goes with the document name, in the extras
                        // "edukaTipoDocumento" and "pdfNombre", to ActivityPDF.
                        i.putExtra("edukaTipoDocumento", Constantes.EDUKA_BOLETINES);
                        contexto.startActivity(i);
                    }
                });

                // Oculto el mensaje "Cargando.."
                ((RelativeLayout) contexto.findViewById(R.id.progress_cargando))
                        .setVisibility(View.GONE);

                LinearLayout layout_error = (LinearLayout) contexto.findViewById(R.id.layout_error);

                // A non-empty list hides the error panel; an empty one shows the same empty-module
                // message that the search filter shows for a blank query.
                if (!documentos.isEmpty()) {
                    layout_error.setVisibility(View.GONE);
                    listViewDocumentos.setVisibility(View.VISIBLE);
                } else {

                    listViewDocumentos.setVisibility(View.GONE);
                    TextView textoError = (TextView) contexto.findViewById(R.id.textView_error);

                    String nombreModulo = SesionUsuario.getInstancia().getInstitucion().getNombreModulo(Constantes.EDUKA_BOLETINES);

                    // Same fallback as in the filter callback: a null or blank institution name
                    // uses the string resource.
                    if (nombreModulo == null || nombreModulo.trim().isEmpty())
                        nombreModulo = getResources().getString(R.string.modulo_eduka_boletines);

                    textoError.setText(MessageFormat.format(getResources().getString(R.string.error_no_hay_nombre_modulo_para_mostrar), nombreModulo.toLowerCase()));
                    textoError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

                    layout_error.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                    layout_error.setVisibility(View.VISIBLE);
                    // The retry button is hidden for an empty result; onFailure styles it but does
                    // not hide it.
                    contexto.findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t)
            {
                // Same guard as onResponse, so a failure after onDestroyView leaves the views
                // untouched.
                if(!fragmentCorriendo)
                    return;

                // Oculto el mensaje "Cargando.."
                ((RelativeLayout) contexto.findViewById(R.id.progress_cargando))
                        .setVisibility(View.GONE);

                TextView textView = (TextView) contexto.findViewById(R.id.textView_error);
                textView.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                // The error text is the generic connection error, whether the cause was a
                // transport failure or a non-OK status routed here.
                textView.setText(getResources().getText(R.string.error_conexion));
                TextView textoBoton = (TextView) contexto.findViewById(R.id.boton_reintentar);
                // The button background comes from Util.crearBotonFlat with light and medium grey,
                // and its text is dark grey to match the message.
                textoBoton.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"),
                        Util.getColor("COLOR_GRIS_MEDIO"), getActivity()));
                textoBoton.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

                LinearLayout layout_error = (LinearLayout) contexto.findViewById(R.id.layout_error);
                layout_error.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                layout_error.setVisibility(View.VISIBLE);
            }

        };

        // The subscriber id is read from the shared session using the activity and sent with the
        // handler, which receives the facade's callback.
        long idSuscriptor = sesionUsuario.getIdSuscriptor(getActivity());
        FachadaEduka.getInstancia().verBoletines(handler, idSuscriptor);
    }
}
