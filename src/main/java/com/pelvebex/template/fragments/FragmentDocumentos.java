/*
 * Shows a paged, searchable list of documents fetched through FachadaDocumentos, and opens PDF
 * entries in ActivityPDF. onCreateView builds the list and requests the first page. Scrolling to
 * the bottom asks for the next page, starting at the current list size. Typing in the search view
 * reloads from offset 0 after a 300 ms pause. Every request goes through obtenerArchivos, whose
 * callbacks update the shared list, the adapter, the paging flags and the loading and error views;
 * the cargaActual counter and the fragmentCorriendo flag make those callbacks ignore stale or late
 * answers.
 */
package com.pelvebex.template.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.pelvebex.template.fachadas.FachadaDocumentos;
import com.pelvebex.template.modelo.AdjuntoCompleto;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.text.MessageFormat;
import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

public class FragmentDocumentos extends Fragment {
    private Activity contexto;
    private SesionUsuario sesionUsuario;
    private Handler handlerBuscar;
    private AdaptadorListaDocumentos adaptadorListaDocumentos;
    private List<AdjuntoCompleto> documentos;
    /**
     * Set true in onCreate and onResume and false in onDestroyView; both network callbacks check
     * it before touching any view.
     */
    private boolean fragmentCorriendo;
    private SearchView searchView;
    private ListView listViewDocumentos;
    /**
     * Null until the user types in the search view, and sent with every request, including scroll
     * pages, so later pages continue the current search.
     */
    private String filtroBuscar;
    /**
     * Keeps onScroll, which fires repeatedly while the bottom is visible, from requesting the same
     * next page again; only the callbacks of obtenerArchivos clear it.
     */
    private boolean cargandoMasItems = false;
    /**
     * True while the last page came back full, meaning more pages may exist.
     */
    private boolean scrollInfinito = true;
    /**
     * Generation number of the current list; only loads from offset 0 increment it.
     */
    private int cargaActual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentCorriendo = true;
        sesionUsuario = SesionUsuario.getInstancia();
        contexto = getActivity();
        handlerBuscar = new Handler();
        // Without an institution in the session the loading activity is started and the options
        // menu is not enabled, so no search view is created.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            startActivity(new Intent(this.getActivity(), ActivityCargando.class));
        } else {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_documentos, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate gives this icon its own drawable state, so the tint does not spread to
                // other users of the same resource.
                icon.mutate();
                icon.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
            }
        }
        searchView = (SearchView) menu.findItem(R.id.accion_buscar).getActionView();
        // Lets the expanded search view take the full width of the action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // While the search view is attached, the bar turns white with 4 dp elevation; on detach
        // the COLOR_BARRA background and zero elevation are restored.
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null && activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Util.getColor("COLOR_BARRA")));
                    activity.getSupportActionBar().setElevation(0);
                }
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null && activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    activity.getSupportActionBar().setElevation(Util.dpToPixels(4, activity));
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself; searching is
                // driven by text changes instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filtroBuscar = newText;
                // Debounce: each change cancels the pending search and schedules a new one 300 ms
                // later, so typing "abc" quickly sends one request with "abc".
                handlerBuscar.removeCallbacksAndMessages(null);
                handlerBuscar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        obtenerArchivos(0);
                    }
                }, 300);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View viewFragment = inflater.inflate(R.layout.fragment_documentos, container, false);
        viewFragment.findViewById(R.id.layout_fragment_documentos).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        final RelativeLayout progressCargando = (RelativeLayout) viewFragment.findViewById(R.id.progress_cargando);
        TextView txtLabel = (TextView) viewFragment.findViewById(R.id.txtLabel);
        txtLabel.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

        ProgressBar progressBar = (ProgressBar) viewFragment.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        progressCargando.setVisibility(View.VISIBLE);

        ProgressBar progressBarMasItems = (ProgressBar) viewFragment.findViewById(R.id.progress_cargando_mas_items);
        progressBarMasItems.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);

        listViewDocumentos = (ListView) viewFragment.findViewById(R.id.lista_documentos);
        listViewDocumentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items whose format starts with application/pdf react to a tap; startsWith
                // also accepts formats with parameters after the type.
                AdjuntoCompleto doc = (AdjuntoCompleto) listViewDocumentos.getAdapter().getItem(position);
                if (doc.getFormato().startsWith("application/pdf")) {
                    Intent intent = new Intent(contexto, ActivityPDF.class);
                    intent.putExtra("pdfNombre", doc.getNombre());
                    intent.putExtra("pdfUrl", doc.getUrl());
                    contexto.startActivity(intent);
                }
            }
        });
        listViewDocumentos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row is visible, e.g. first 10 plus 5 visible equals a total
                // of 15.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // A total of 0 means no rows yet, either before the first adapter is set or
                    // after an empty result, so no page is requested.
                    if (totalItemCount != 0) {
                        if (scrollInfinito && !cargandoMasItems) {
                            cargandoMasItems = true;
                            viewFragment.findViewById(R.id.progress_cargando_mas_items).setVisibility(View.VISIBLE);
                            // If the first page has not arrived yet, no request is sent here; the
                            // flag stays set until a pending load's callback clears it.
                            if (documentos == null) {
                                return;
                            }
                            // The offset is the number of rows already held, e.g. 20 loaded
                            // documents give a request starting at 20.
                            obtenerArchivos(documentos.size());
                        }
                    }
                }
            }
        });
        // The initial load uses offset 0, so it starts a new generation in cargaActual.
        obtenerArchivos(0);
        return viewFragment;
    }

    @Override
    public void onDestroyView() {
        fragmentCorriendo = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentCorriendo = true;
    }

    private void obtenerArchivos(final int desde) {
        // A load from offset 0 starts a new list; answers to earlier loads are then dropped.
        final int carga = desde == 0 ? ++cargaActual : cargaActual;
        HandlerAdjuntos handlerAdjuntos = new HandlerAdjuntos() {
            @Override
            public void onResponse(Response<List<AdjuntoCompleto>> response, Retrofit retrofit) {
                // Responses arriving after the fragment's view is gone, or for an older list, are
                // dropped without touching the views.
                if (!fragmentCorriendo || carga != cargaActual) {
                    return;
                }
                if (response.code() == Constantes.HTTP_STATUS_CODE_OK) {
                    // A page shorter than the page size means the server has no more items, so the
                    // scroll listener stops asking.
                    scrollInfinito = response.body().size() == Constantes.CANTIDAD_ELEMENTOS_PAGINA_DOCUMENTOS;
                    if (desde == 0) {
                        // A fresh load replaces the list and builds a new adapter; later pages are
                        // appended to this same list object, and notifyDataSetChanged redraws it.
                        documentos = response.body();
                        adaptadorListaDocumentos = new AdaptadorListaDocumentos(getActivity(), documentos);
                        listViewDocumentos.setAdapter(adaptadorListaDocumentos);
                    } else {
                        documentos.addAll(response.body());
                        adaptadorListaDocumentos.notifyDataSetChanged();
                    }
                    ((RelativeLayout) contexto.findViewById(R.id.progress_cargando)).setVisibility(View.GONE);
                    cargandoMasItems = false;
                    contexto.findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);

                    LinearLayout layoutError = (LinearLayout) contexto.findViewById(R.id.layout_error);
                    // An empty result is not an error: it shows a no-items message in place of the
                    // list.
                    if (!documentos.isEmpty()) {
                        layoutError.setVisibility(View.GONE);
                        contexto.findViewById(R.id.lista_documentos_container).setVisibility(View.VISIBLE);
                    } else {
                        contexto.findViewById(R.id.lista_documentos_container).setVisibility(View.GONE);
                        TextView textViewError = ((TextView) contexto.findViewById(R.id.textView_error));
                        // Prefers the module name configured for the institution and falls back to
                        // the string resource when that name is null or blank; it is lowercased
                        // into the message.
                        String nombreDesdeBD = SesionUsuario.getInstancia().getInstitucion().getNombreModulo(Constantes.DOCUMENTOS);
                        if (nombreDesdeBD == null || nombreDesdeBD.trim().isEmpty()) {
                            nombreDesdeBD = getResources().getString(R.string.modulo_documentos);
                        }
                        textViewError.setText(MessageFormat.format(getResources().getString(R.string.error_no_hay_nombre_modulo_para_mostrar), nombreDesdeBD.toLowerCase()));
                        textViewError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                        layoutError.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                        layoutError.setVisibility(View.VISIBLE);

                        // The retry button is hidden because an empty list has nothing to retry.
                        contexto.findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
                    }
                } else {
                    // Any status other than OK goes down the failure path with a null throwable,
                    // which that path does not read.
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The same stale-answer guard as in onResponse, since onResponse forwards non-OK
                // codes here.
                if (!fragmentCorriendo || carga != cargaActual) {
                    return;
                }
                ((RelativeLayout) contexto.findViewById(R.id.progress_cargando)).setVisibility(View.GONE);
                cargandoMasItems = false;
                contexto.findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
                // The list container is hidden even when earlier pages had already loaded, so a
                // failed next-page request replaces the list with the error layout.
                contexto.findViewById(R.id.lista_documentos_container).setVisibility(View.GONE);
                TextView textViewError = ((TextView) contexto.findViewById(R.id.textView_error));
                textViewError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                textViewError.setText(getResources().getText(R.string.error_conexion));
                TextView botonReintentar = (TextView) contexto.findViewById(R.id.boton_reintentar);
                botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getActivity()));
                botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                LinearLayout layoutError = (LinearLayout) contexto.findViewById(R.id.layout_error);
                layoutError.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                layoutError.setVisibility(View.VISIBLE);
            }
        };
        // The subscriber id and the current search filter are sent with every page request.
        long idSuscriptor = sesionUsuario.getIdSuscriptor(getActivity());
        // Sends the starting offset and the fixed page size that onResponse compares against to
        // decide whether more pages remain.
        LazyLoadingOptions opciones = new LazyLoadingOptions(desde, Constantes.CANTIDAD_ELEMENTOS_PAGINA_DOCUMENTOS);
        FachadaDocumentos.getInstancia().obtenerDocumentos(handlerAdjuntos, idSuscriptor, filtroBuscar, opciones);
    }
}
