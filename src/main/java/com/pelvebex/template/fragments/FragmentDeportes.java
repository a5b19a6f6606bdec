/*
 * Shows a paged list of items with sticky headers, one page at a time, filtered by a row of type
 * tabs, and replaces the list with an error or empty message when needed. onCreateView sets up the
 * views and calls obtenerTiposDeportes, which builds the tabs and selects one. It then calls
 * obtenerGrupos, which stores the group count and loads the first page through obtenerDeportes(0).
 * Scrolling to the last row asks for the next page, and a pull-to-refresh reloads from offset 0.
 * The callbacks share the state in fragmentCorriendo, cargaActual, cargandoMasItems and
 * scrollInfinito, which decides whether a network answer may still change the views.
 */
package com.pelvebex.template.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.AdaptadorListaDeportes;
import com.pelvebex.template.adaptadores.HandlerDeportes;
import com.pelvebex.template.adaptadores.HandlerGrupos;
import com.pelvebex.template.adaptadores.HandlerTiposDeportes;
import com.pelvebex.template.fachadas.FachadaDeportes;
import com.pelvebex.template.fachadas.FachadaGrupos;
import com.pelvebex.template.modelo.DeporteLista;
import com.pelvebex.template.modelo.DeporteTipo;
import com.pelvebex.template.modelo.GrupoSuscriptor;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FragmentDeportes extends Fragment {

    /**
     * True while a next-page request started from the scroll listener is in flight. Each answer to
     * obtenerDeportes clears it, so scrolling does not send a second request for the same offset.
     */
    private boolean cargandoMasItems = false;
    /**
     * Whether another page may exist. It is recomputed after each successful page, so a short page
     * stops further scroll loads until a reload from 0 returns a full page again.
     */
    private boolean scrollInfinito = true;
    private RelativeLayout progressCargando;
    private LinearLayout error;
    private View viewFragment;
    public SesionUsuario sesionUsuario;
    /**
     * Id of the selected type, where -1 means none chosen yet. onCreate may set it from the
     * "idAsociado" extra, otherwise obtenerTiposDeportes sets it to the first type.
     * obtenerDeportes reads it at call time to filter the request.
     */
    public int tabSeleccionada;
    public List<DeporteTipo> tiposDeporte;
    private boolean fragmentCorriendo;
    private Context contexto;
    private StickyListHeadersListView stickyListDeportes;
    private List<DeporteLista> deportes;
    private AdaptadorListaDeportes adaptadorListaDeportes;
    private SwipeRefreshLayout swipeToRefreshLayout;
    /**
     * Number of groups the last obtenerGrupos call returned. It is passed to each new adapter, so
     * lists built before that answer arrives use the previous value, starting at 0.
     */
    private int gruposTotal;
    /**
     * Set to false in onCreate when the institution's "ADMINISTRACION_GRUPOS" setting parses to
     * ADMINISTRACION_GRUPO_SERVIDOR, and passed to the adapter.
     */
    private boolean gruposEditables = true;
    /**
     * Generation counter for list loads. Only a load from offset 0 increments it, and each
     * callback compares its own captured value with it.
     */
    private int cargaActual;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            // The stored context is later used for the layout inflater, the divider and the
            // subscriber id lookup.
            contexto = activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity is kept, so contexto stays unchanged if the host passes some other
        // Context.
        if (context instanceof Activity) {
            contexto = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentCorriendo is true between create and destroyView. Every network callback checks
        // it before touching views.
        fragmentCorriendo = true;
        sesionUsuario = SesionUsuario.getInstancia();
        // Si no hay institución en la sesión, abre la pantalla de carga.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            startActivity(new Intent(getActivity(), ActivityCargando.class));
        } else {
            String configuracion = SesionUsuario.getInstancia().getInstitucion().getConfiguracion("ADMINISTRACION_GRUPOS");
            if (configuracion != null) {
                if (Integer.parseInt(configuracion) == Constantes.ADMINISTRACION_GRUPO_SERVIDOR) {
                    // The setting is read as an integer with Integer.parseInt, so a non-numeric
                    // value throws NumberFormatException here.
                    gruposEditables = false;
                }
            }
            // -1 marks "no tab chosen" and is resolved once the types arrive.
            tabSeleccionada = -1;
            if (getActivity() != null) {
                Bundle bundle = getActivity().getIntent().getExtras();
                if (bundle != null) {
                    // Checking get() first tells a missing extra apart from a real value, because
                    // getInt would return 0 for a missing key.
                    if (bundle.get("idAsociado") != null) {
                        tabSeleccionada = bundle.getInt("idAsociado");
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Genera la view del fragmento
        viewFragment = inflater.inflate(R.layout.fragment_deportes, container, false);
        viewFragment.findViewById(R.id.layout_fragment_deportes).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        viewFragment.findViewById(R.id.layout_tipos_tabs).setBackgroundColor(Util.getColor("COLOR_BARRA"));
        error = (LinearLayout) viewFragment.findViewById(R.id.layout_error);
        progressCargando = (RelativeLayout) viewFragment.findViewById(R.id.progress_cargando);
        TextView progressCargandoText = (TextView) viewFragment.findViewById(R.id.progress_cargando_texto);
        progressCargandoText.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ProgressBar progressBar = (ProgressBar) viewFragment.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        progressBar = (ProgressBar) viewFragment.findViewById(R.id.progress_cargando_mas_items);
        progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        stickyListDeportes = (StickyListHeadersListView) viewFragment.findViewById(R.id.lista_deportes);
        Drawable divider = Util.crearDivider(Util.getColor("COLOR_GRIS_CLARO"), contexto);
        stickyListDeportes.setDivider(divider);
        stickyListDeportes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen. For example, with first visible 5, 6
                // visible and 11 total, 5+6 equals 11. The non-zero check keeps an empty list from
                // triggering a load.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (scrollInfinito && !cargandoMasItems) {
                        cargandoMasItems = true;
                        // Esto quiere decir que el usuario está en el ultimo item de la lista de deportes
                        viewFragment.findViewById(R.id.progress_cargando_mas_items).setVisibility(View.VISIBLE);
                        // Before any page has loaded there is no list to count, so no offset
                        // exists and no request is sent.
                        if (deportes == null) return;
                        // The offset is the count already loaded. With 20 rows shown, the next
                        // page is requested from 20, and this keeps the same generation, so its
                        // rows are appended.
                        obtenerDeportes(deportes.size());
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        swipeToRefreshLayout = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipe_refresh);
        swipeToRefreshLayout.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
        swipeToRefreshLayout.setColorSchemeColors(Util.getColor("COLOR_PRINCIPAL_1"));
        swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads from offset 0, which starts a new generation and replaces the
                // list.
                obtenerDeportes(0);
            }
        });
        // Starts the load chain: types, then groups, then the first page.
        obtenerTiposDeportes(true);
        return viewFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, callbacks guarded by this flag leave the views alone.
        fragmentCorriendo = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set back to true so that answers arriving after the view is rebuilt update it again.
        fragmentCorriendo = true;
    }

    public void obtenerTiposDeportes(final boolean mostrarCarga) {
        // When true, the full-screen spinner is shown, and any pull-to-refresh spinner is stopped
        // so the two are not visible together.
        if (mostrarCarga) {
            progressCargando.setVisibility(View.VISIBLE);
            if (swipeToRefreshLayout.isRefreshing()) swipeToRefreshLayout.setRefreshing(false);
        }
        HandlerTiposDeportes handlerTiposDeportes = new HandlerTiposDeportes() {
            @Override
            public void onResponse(Response<List<DeporteTipo>> response, Retrofit retrofit) {
                // A non-OK status is sent to onFailure(null), so it shows the same connection
                // error screen as a network failure.
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                    onFailure(null);
                } else {
                    tiposDeporte = response.body();

                    if (tiposDeporte != null && !tiposDeporte.isEmpty()) {
                        for (final DeporteTipo tipo : tiposDeporte) {
                            LinearLayout tabs = (LinearLayout) viewFragment.findViewById(R.id.layout_tipos_tabs);
                            // Each tab is tagged with its type id. An existing tab with the same
                            // id is removed before the new one is added, so repeated calls replace
                            // tabs instead of duplicating them.
                            View viejoTab = tabs.findViewWithTag(tipo.getIdDeporteTipo());
                            if (viejoTab != null) tabs.removeView(viejoTab);
                            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            if (inflater != null) {
                                View tab = inflater.inflate(R.layout.tab_tipo_deporte, tabs, false);
                                tab.setTag(tipo.getIdDeporteTipo());
                                TextView nombreTab = (TextView) tab.findViewById(R.id.textview_nombre_tab);
                                nombreTab.setTextColor(Util.getColor("COLOR_BARRA_OPUESTO"));
                                nombreTab.setText(tipo.getNombre());
                                tab.setTag(tipo.getIdDeporteTipo());
                                tab.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tabSeleccionada = tipo.getIdDeporteTipo();
                                        seleccionarTab(tabSeleccionada);
                                    }
                                });
                                tabs.addView(tab);
                            }
                        }
                        // Keeps an id taken from the intent extra; otherwise the first type
                        // returned is selected.
                        if (tabSeleccionada == -1) {
                            tabSeleccionada = tiposDeporte.get(0).getIdDeporteTipo();
                        }
                        // seleccionarTab already starts a load from 0. The call to obtenerGrupos
                        // below starts another load from 0 after the groups arrive, which raises
                        // cargaActual. After that, the first load's answer is ignored if it has
                        // not yet arrived.
                        seleccionarTab(tabSeleccionada);
                    }
                    // Groups are fetched even when no types came back. With no types,
                    // tabSeleccionada may still be -1 when the list is requested.
                    obtenerGrupos();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The error screen is shown only while the view exists. It hides the list
                // container, shows the connection message and styles the retry button.
                if (fragmentCorriendo) {
                    progressCargando.setVisibility(View.GONE);
                    if (swipeToRefreshLayout.isRefreshing()) {
                        swipeToRefreshLayout.setRefreshing(false);
                    }
                    if (getActivity() != null) {
                        getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(View.GONE);
                        TextView tv = (TextView) getActivity().findViewById(R.id.textview_error);
                        tv.setText(getResources().getText(R.string.error_conexion));
                        TextView reintentar = (TextView) getActivity().findViewById(R.id.boton_reintentar);
                        reintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getActivity()));
                        reintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                        error.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        FachadaDeportes.getInstancia().obtenerTiposDeportes(handlerTiposDeportes);
    }

    public void obtenerGrupos() {
        HandlerGrupos handlerGrupos = new HandlerGrupos() {
            @Override
            public void onResponse(Response<List<GrupoSuscriptor>> response, Retrofit retrofit) {
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                    onFailure(null);
                } else {
                    // Only the size of the returned group list is kept. It then starts the first
                    // page, and because that is a load from offset 0, any earlier pending load is
                    // superseded.
                    gruposTotal = response.body().size();
                    obtenerDeportes(0);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (fragmentCorriendo) {
                    progressCargando.setVisibility(View.GONE);
                    if (swipeToRefreshLayout.isRefreshing()) {
                        swipeToRefreshLayout.setRefreshing(false);
                    }
                    if (getActivity() != null) {
                        getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(View.GONE);
                        TextView tv = (TextView) getActivity().findViewById(R.id.textview_error);
                        tv.setText(getResources().getText(R.string.error_conexion));
                        TextView reintentar = (TextView) getActivity().findViewById(R.id.boton_reintentar);
                        reintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getActivity()));
                        reintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                        error.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // The subscriber id comes from the session, using the host activity.
        FachadaGrupos.getInstancia().obtenerGrupos(handlerGrupos, sesionUsuario.getIdSuscriptor(getActivity()));
    }

    public void obtenerDeportes(final int desde) {
        // A load from offset 0 starts a new list; answers to earlier loads are then dropped.
        final int carga = desde == 0 ? ++cargaActual : cargaActual;
        HandlerDeportes handlerDeportes = new HandlerDeportes() {
            @Override
            public void onResponse(Response<List<DeporteLista>> response, Retrofit retrofit) {
                // Results that arrive after the fragment's view is gone are dropped, so views are
                // not updated in the background.
                if (!fragmentCorriendo || carga != cargaActual) return;
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                    onFailure(null);
                } else {
                    // Si la cantidad de resultados en la request es 10, puede que haya mas para cargar. Si no, ya se mostraron todos.
                    scrollInfinito = response.body().size() == Constantes.CANTIDAD_ELEMENTOS_PAGINA_DEPORTES;
                    // At offset 0 the list and adapter are replaced. Otherwise the page is
                    // appended to the same list object the adapter was given, and
                    // notifyDataSetChanged makes the new rows appear.
                    if (desde == 0) {
                        deportes = response.body();
                        adaptadorListaDeportes = new AdaptadorListaDeportes(getActivity(), deportes, gruposTotal, gruposEditables);
                        stickyListDeportes.setAdapter(adaptadorListaDeportes);
                    } else {
                        deportes.addAll(response.body());
                        adaptadorListaDeportes.notifyDataSetChanged();
                    }
                    progressCargando.setVisibility(View.GONE);
                    cargandoMasItems = false;
                    if (getActivity() != null)
                        getActivity().findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
                    if (swipeToRefreshLayout.isRefreshing()) {
                        swipeToRefreshLayout.setRefreshing(false);
                    }
                    // An empty result shows a message instead of the list. The institution's name
                    // for the module is inserted in lower case into a string resource through
                    // MessageFormat, and the retry button is hidden.
                    if (deportes == null || deportes.isEmpty()) {
                        if (getActivity() != null) {
                            getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(View.GONE);
                            TextView tv = (TextView) getActivity().findViewById(R.id.textview_error);
                            tv.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                            String nombreModulo = SesionUsuario.getInstancia().getInstitucion().getNombreModulo(Constantes.DEPORTES);
                            // A blank or missing module name falls back to the app's own string
                            // resource.
                            if (nombreModulo == null || nombreModulo.trim().isEmpty())
                                nombreModulo = getResources().getString(R.string.deportes);
                            String mensaje = getResources().getString(R.string.error_no_hay_nombre_modulo_para_mostrar);
                            tv.setText(MessageFormat.format(mensaje, nombreModulo.toLowerCase()));
                            error.setVisibility(View.VISIBLE);
                            getActivity().findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
                        }
                    } else {
                        error.setVisibility(View.GONE);
                        if (getActivity() != null)
                            getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Uses the same guard as onResponse, so a failure from an old generation or after
                // the view is gone changes nothing.
                if (!fragmentCorriendo || carga != cargaActual) return;
                progressCargando.setVisibility(View.GONE);
                if (swipeToRefreshLayout.isRefreshing()) {
                    swipeToRefreshLayout.setRefreshing(false);
                }
                // Clearing the flag lets the next scroll to the bottom try the same offset again.
                cargandoMasItems = false;
                if (getActivity() != null) {
                    getActivity().findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
                    TextView tv = (TextView) getActivity().findViewById(R.id.textview_error);
                    tv.setText(getResources().getText(R.string.error_conexion));
                    TextView reintentar = (TextView) getActivity().findViewById(R.id.boton_reintentar);
                    reintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getActivity()));
                    reintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                    // The retry button is shown again here, because the empty-result path may have
                    // hidden it earlier.
                    reintentar.setVisibility(View.VISIBLE);
                    error.setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(View.GONE);
                }
            }
        };
        // The ids of the session's subscribed groups are sent with every page request, in the
        // order the session returns them.
        List<GrupoSuscriptor> grupos = sesionUsuario.getGruposSuscrito();
        List<Integer> idGrupos = new ArrayList<>();
        for (GrupoSuscriptor g : grupos) {
            idGrupos.add(g.getIdGrupo());
        }
        // The options hold the start offset and the fixed page size. The page size is also what
        // scrollInfinito compares against.
        LazyLoadingOptions lazyLoadingOptions = new LazyLoadingOptions(desde, Constantes.CANTIDAD_ELEMENTOS_PAGINA_DEPORTES);

        // The request uses tabSeleccionada as it is at this moment, so a tab click followed by
        // this call filters by the new tab.
        FachadaDeportes.getInstancia().obtenerDeportes(handlerDeportes, tabSeleccionada, sesionUsuario.getIdSuscriptor(contexto), idGrupos, lazyLoadingOptions);
    }

    public void seleccionarTab(int idTipoDeporteSeleccionado) {
        progressCargando.setVisibility(View.VISIBLE);
        LinearLayout tabs = (LinearLayout) viewFragment.findViewById(R.id.layout_tipos_tabs);
        // Dims every tab and hides its indicator. This assumes the first tiposDeporte.size()
        // children of the tab row are tab layouts, one per type.
        for (int i = 0; i < tiposDeporte.size(); i++) {
            RelativeLayout tab = (RelativeLayout) tabs.getChildAt(i);
            tab.findViewById(R.id.textview_nombre_tab).setAlpha(0.5f);
            tab.findViewById(R.id.selector_tab).setVisibility(View.GONE);
        }
        // The tab is found by its type-id tag. If no tab has that id, all tabs stay dimmed but the
        // list is still reloaded.
        View selectedTab = tabs.findViewWithTag(idTipoDeporteSeleccionado);
        if (selectedTab != null) {
            selectedTab.findViewById(R.id.textview_nombre_tab).setAlpha(1f);
            View indicador = selectedTab.findViewById(R.id.selector_tab);
            indicador.setBackgroundColor(Util.getColor("COLOR_BARRA_OPUESTO"));
            indicador.setVisibility(View.VISIBLE);
        }
        // Changing tabs always restarts the list from offset 0 in a new generation.
        obtenerDeportes(0);
    }

    public void reintentarConexion() {

    }

}
