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
 * Modulo de Estados De Cuenta.
 */
@SuppressWarnings("WeakerAccess")
public class FragmentEdukaEstadosDeCuenta extends Fragment {

    /**
     * Variable del contexto.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Activity contexto;

    /**
     * Lista que contiene todos los estados de cuenta del padre.
     */
    private List<AdjuntoCompleto> documentos;

    /**
     * Adaptador con todos los estados de cuenta del padre.
     */
    private AdaptadorListaDocumentos adaptadorListaDocumentos;

    /**
     * Manejador de la busqueda en el ActionBar.
     */
    private SearchView searchView;

    /**
     * Lista de documentos.
     */
    private ListView listViewDocumentos;

    /**
     * Sesion del usuario.
     */
    private SesionUsuario sesionUsuario;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentCorriendo = true;
        sesionUsuario = SesionUsuario.getInstancia();
        contexto = getActivity();
        // Needed so onCreateOptionsMenu runs and the search item appears.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_documentos, menu);

        // Iterate through all of the menu items
        Drawable drawableItem;
        for (int indiceIcono = 0; indiceIcono < menu.size(); indiceIcono++) {

            // Get the current menu item
            drawableItem = menu.getItem(indiceIcono).getIcon();

            // If the drawable is not null, override it
            if (drawableItem != null) {
                // The icon is mutated before tinting so the color filter does not reach other
                // users of the same drawable resource.
                drawableItem.mutate();
                drawableItem.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
            }
        }

        searchView = (SearchView) menu.findItem(R.id.accion_buscar).getActionView();
        // Without this the expanded search field keeps its default width instead of filling the
        // action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        Drawable icono;
        for (int indice = 0; indice < menu.size(); indice++) {
            icono = menu.getItem(indice).getIcon();
            if (icono != null) {
                icono.mutate();
                icono.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
            }
        }

        searchView = (SearchView) menu.findItem(R.id.accion_buscar).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Change the action bar look when the search view is opened or closed
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            // The search action view is attached while search is open, so the bar turns white with
            // 4 dp of elevation.
            @Override
            public void onViewAttachedToWindow(View v) {
                // search was opened
                AppCompatActivity actividad = (AppCompatActivity) getActivity();
                if ((actividad != null) && (actividad.getSupportActionBar() != null)) {
                    actividad.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    actividad.getSupportActionBar().setElevation(Util.dpToPixels(4, actividad));
                }
            }

            // On close the bar color comes back from COLOR_BARRA with no elevation, matching the
            // look before search was opened.
            @Override
            public void onViewDetachedFromWindow(View v) {
                // search was closed
                AppCompatActivity actividad = (AppCompatActivity) getActivity();
                if ((actividad != null) && (actividad.getSupportActionBar() != null)) {
                    actividad.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Util.getColor("COLOR_BARRA")));
                    actividad.getSupportActionBar().setElevation(0);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override

            public boolean onQueryTextChange(String textoBusqueda) {

                // Obtener la cantidad de caracteres de la busqueda.
                int charactersTyped = textoBusqueda.trim().length();

                // Verificar que la lista de documentos no sea null.
                if (documentos != null && adaptadorListaDocumentos != null && FragmentEdukaEstadosDeCuenta.this.isAdded()) {

                    // Realizar el filtro de los documentos.
                    adaptadorListaDocumentos.getFilter().filter(textoBusqueda, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int cantidad) {

                            // Obtener el layout donde se muestra el mensaje de error.
                            final LinearLayout layoutError = (LinearLayout) contexto.findViewById(R.id.layout_error);

                            // Verificar si la cantidad de documentos encontrados es 0.
                            if (cantidad == 0) {

                                // Ocultar la lista de documentos.
                                listViewDocumentos.setVisibility(View.GONE);

                                // Ocultar el boton de reintentar.
                                contexto.findViewById(R.id.boton_reintentar).setVisibility(View.GONE);

                                // Verificar si se realizo alguna busqueda.
                                TextView txt = ((TextView) contexto.findViewById(R.id.textView_error));
                                // The length is taken after trimming, so a query of only spaces
                                // counts as no search and shows the module message instead of "no
                                // results", though the filter still receives the untrimmed text.
                                if (charactersTyped == 0) {

                                    // Obtener el nombre del modulo.
                                    SesionUsuario sesion = SesionUsuario.getInstancia();
                                    String nombreModulo = sesion.getInstitucion().getNombreModulo(Constantes.EDUKA_ESTADOS_DE_CUENTA);
                                    String nombreImprimir = "";
                                    // Verificar si existe un nombre del modulo.
                                    if (nombreModulo == null || nombreModulo.trim().isEmpty())
                                        nombreImprimir = getResources().getString(R.string.modulo_eduka_estados_de_cuenta);
                                    else
                                        nombreImprimir = nombreModulo;

                                    // Mensaje de error.
                                    txt.setText(MessageFormat.format(getResources().getString(R.string.error_no_hay_nombre_modulo_para_mostrar),
                                            nombreImprimir.toLowerCase()));
                                } else {
                                    txt.setText(getResources().getText(R.string.error_no_hay_resultados));
                                }
                                txt.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                                layoutError.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                                layoutError.setVisibility(View.VISIBLE);
                            } else {
                                layoutError.setVisibility(View.GONE);
                                listViewDocumentos.setVisibility(View.VISIBLE);
                                // Scrolls back to the first match after every filter pass.
                                listViewDocumentos.setSelection(0);
                            }

                        }
                    });
                }
                // Returning false leaves the default SearchView handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflar layout del fragmento.
        View view = inflater.inflate(R.layout.fragment_eduka_boletines, container, false);
        view.findViewById(R.id.layout_fragment_eduka_boletines).setBackgroundColor(Util.getColor("COLOR_BLANCO"));

        // Obtener el progress del servicio.
        final RelativeLayout progress = (RelativeLayout) view.findViewById(R.id.progress_cargando);

        // Mensaje de cargando.
        TextView txtView = ((TextView) view.findViewById(R.id.txtLabel));
        txtView.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

        // Progress bar
        ProgressBar progressBar = ((ProgressBar) view.findViewById(R.id.progress_bar));
        // The tint goes on the indeterminate drawable itself, so the spinner uses
        // COLOR_PRINCIPAL_1.
        progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"),
                PorterDuff.Mode.SRC_ATOP);

        // Mostrar el progress.
        progress.setVisibility(View.VISIBLE);

        // Obtener los estados de cuenta
        obtenerArchivos();

        // The progress is already visible and the request started, so every new view triggers a
        // new load.
        return view;
    }

    /**
     * Indica si el fragmento esta corriendo (entre onCreate y onDestroyView).
     */
    private boolean fragmentCorriendo;

    /**
     * Metodo utilizado para obtener los estados de cuenta del suscriptor.
     */
    private void obtenerArchivos() {

        // Rellenar la lista con los estados de cuenta del padre.
        HandlerAdjuntos handlerFactura = new HandlerAdjuntos() {
            @Override
            public void onResponse(Response<List<AdjuntoCompleto>> response, Retrofit retrofit) {

                // Verificar que el fragmento esto corriendo.
                if (fragmentCorriendo) {

                    // Verificar el codigo de respuesta.
                    int responseCode = response.code();
                    if (responseCode == Constantes.HTTP_STATUS_CODE_OK) {

                        // Obtener todos los estados de cuentas del padre.
                        documentos = response.body();

                        // A new adapter is built on each successful response, which replaces any
                        // earlier list and filter.
                        adaptadorListaDocumentos = new AdaptadorListaDocumentos(getActivity(), documentos);

                        // Views are looked up through the activity, so the fragment layout must
                        // already be attached when the response arrives.
                        listViewDocumentos = (ListView) contexto.findViewById(R.id.lista_documentos);
                        listViewDocumentos.setItemsCanFocus(false);
                        listViewDocumentos.setAdapter(adaptadorListaDocumentos);

                        // Listener al hacer click sobre un elemento de la lista.
                        listViewDocumentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Obtener el documento seleccionado.
                                AdjuntoCompleto documento = (AdjuntoCompleto) listViewDocumentos.getAdapter().getItem(position);

                                // Ir a la actividad para visualizar el documento.
                                Intent intent = new Intent(contexto, ActivityPDF.class);
                                // Only the document name and the value 302 are passed on, so
                                // ActivityPDF must locate the file from these.
                                intent.putExtra("pdfNombre", documento.getNombre());
                                intent.putExtra("edukaTipoDocumento", Constantes.EDUKA_ESTADOS_DE_CUENTA);
                                contexto.startActivity(intent);
                            }
                        });

                        // Ocultar el progress del servicio.
                        final RelativeLayout progress = (RelativeLayout) contexto.findViewById(R.id.progress_cargando);
                        // Progress is hidden here only on success; the failure path hides it on
                        // its own.
                        progress.setVisibility(View.GONE);

                        final LinearLayout layoutError = (LinearLayout) contexto.findViewById(R.id.layout_error);
                        // An empty list hides the list and shows the "nothing to show" message,
                        // with the module name, and no retry button, since the request itself
                        // succeeded.
                        if (!documentos.isEmpty()) {
                            layoutError.setVisibility(View.GONE);
                            listViewDocumentos.setVisibility(View.VISIBLE);
                        } else {
                            listViewDocumentos.setVisibility(View.GONE);
                            TextView txt = (TextView) contexto.findViewById(R.id.textView_error);
                            // Obtener el nombre del modulo.
                            SesionUsuario sesion = SesionUsuario.getInstancia();
                            // Prefers the module name configured for the institution and falls
                            // back to the string resource when it is null or blank; either one is
                            // lowercased into the message.
                            String nombreModulo = sesion.getInstitucion().getNombreModulo(Constantes.EDUKA_ESTADOS_DE_CUENTA);
                            String nombreImprimir = "";
                            // Verificar si existe un nombre del modulo.
                            if (nombreModulo == null || nombreModulo.trim().isEmpty())
                                nombreImprimir = getResources().getString(R.string.modulo_eduka_estados_de_cuenta);
                            else
                                nombreImprimir = nombreModulo;

                            // Mensaje de error.
                            txt.setText(MessageFormat.format(getResources().getString(R.string.error_no_hay_nombre_modulo_para_mostrar), nombreImprimir.toLowerCase()));
                            txt.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                            layoutError.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                            layoutError.setVisibility(View.VISIBLE);
                            contexto.findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
                        }

                    } else {
                        // Any status other than 200 goes through the same path as a network
                        // failure, with a null throwable, so it shows the connection error and the
                        // retry button.
                        this.onFailure(null);
                    }
                }
            }

            // The throwable may be null when this is reached from onResponse, and it is never
            // read.
            @Override
            public void onFailure(Throwable t) {

                // Verificar que el fragmento esto corriendo.
                if (fragmentCorriendo) {

                    // Ocultar el progress del servicio.
                    final RelativeLayout progress = (RelativeLayout) contexto.findViewById(R.id.progress_cargando);
                    progress.setVisibility(View.GONE);

                    // Mostrar mensaje de error.
                    TextView txt = (TextView) contexto.findViewById(R.id.textView_error);
                    txt.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                    txt.setText(getResources().getText(R.string.error_conexion));

                    // Preparar el boton de reintentar.
                    TextView boton = (TextView) contexto.findViewById(R.id.boton_reintentar);
                    // The retry button is styled here only, since it is shown only after a
                    // failure.
                    boton.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getActivity()));
                    boton.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

                    LinearLayout layoutError = (LinearLayout) contexto.findViewById(R.id.layout_error);
                    layoutError.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                    layoutError.setVisibility(View.VISIBLE);
                }
            }
        };

        // The subscriber id is read at request time from the session for this activity.
        long idSuscriptor = sesionUsuario.getIdSuscriptor(getActivity());
        FachadaEduka.getInstancia().verEstadosDeCuenta(handlerFactura, idSuscriptor);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so late service callbacks stop updating views once the fragment's
        // view is gone.
        fragmentCorriendo = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only while the activity stays alive; the query is cleared without submitting and
        // the search is collapsed before the fragment goes away.
        if (!contexto.isFinishing()) {
            searchView.setQuery("", false);

            // Collapse the action view
            searchView.setIconified(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Already set in onCreate, so responses are accepted from the first request on.
        fragmentCorriendo = true;
    }
}
