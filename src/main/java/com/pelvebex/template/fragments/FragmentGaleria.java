/*
 * Shows the albums of a group chosen in a spinner and loads them page by page from FachadaAlbumes.
 * onCreateView wires up the list, pull-to-refresh and spinner, then calls obtenerGrupos. The
 * groups' answer builds the spinner adapter and sets its selection, which fires onItemSelected and
 * starts the first album load through obtenerAlbumesDelGrupo and obtenerAlbumes. Scrolling to the
 * end appends the next page, starting at albumes.size(), while a refresh or a new selection
 * restarts at offset 0 and replaces the list. The fields fragmentCorriendo and cargaActual let
 * each asynchronous handler drop answers that arrive after the view is gone or after a newer
 * restart.
 */
package com.pelvebex.template.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityAlbum;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.AdaptadorFiltroGrupos;
import com.pelvebex.template.adaptadores.AdaptadorListaAlbumes;
import com.pelvebex.template.adaptadores.HandlerAlbumes;
import com.pelvebex.template.adaptadores.HandlerGrupos;
import com.pelvebex.template.fachadas.FachadaAlbumes;
import com.pelvebex.template.fachadas.FachadaGrupos;
import com.pelvebex.template.modelo.AlbumLista;
import com.pelvebex.template.modelo.GrupoSuscriptor;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Fragment para mostrar los álbumes.
 */
public class FragmentGaleria extends Fragment {

    /**
     * Indica el id del grupo "Todos".
     */
    private static final int GRUPO_TODOS = -1;

    /**
     * Indica el id del filtro "Mis grupos".
     */
    private static final int GRUPO_MIS_GRUPOS = -2;

    /**
     * Indica si se están cargando más items.
     */
    private boolean cargandoMasItems = false;

    /**
     * Indica si se debe cargar más items mediante scroll infinito.
     */
    private boolean scrollInfinito = true;

    /**
     * Indica si el fragment esta corriendo o no.
     */
    private boolean fragmentCorriendo;

    /**
     * Cuenta las cargas desde el inicio; la respuesta de una carga anterior se descarta.
     */
    private int cargaActual;

    /**
     * Indica si el usuario puede o no editar los grupos.
     */
    private boolean gruposEditables = true;

    /**
     * Muestra el progreso de carga en pantalla completa.
     */
    private RelativeLayout cargando;

    /**
     * <p>Muestra que ocurrió un error.</p>
     * Cuando se produce un error en la carga de datos o iniciando la Activity, en pantalla se muestra el error
     * en lugar del contenido.
     */
    private LinearLayout error;

    /**
     * Define la lista de álbumes.
     */
    private ListView listViewAlbumes;

    /**
     * Adaptador para la lista de álbumes.
     */
    private AdaptadorListaAlbumes adaptadorListaAlbumes;

    /**
     * Proporciona la funcionalidad "Pull to refresh" a la lista de álbumes.
     */
    private SwipeRefreshLayout swipeToRefreshLayout;

    /**
     * Adaptador para el Spinner de Grupos.
     */
    private AdaptadorFiltroGrupos adaptadorFiltroGrupos;

    /**
     * Contiene el spinner de grupos.
     */
    private Spinner spinnerFiltro;

    /**
     * Contiene el id del grupo seleccionado en el filtro.
     */
    private int grupoSeleccionado;

    /**
     * Contiene la cantidad de grupos.
     */
    private int gruposTotal;

    /**
     * Lista de los álbumes.
     */
    private List<AlbumLista> albumes;

    /**
     * Define el Suscriptor actual de la aplicación.
     */
    public SesionUsuario sesionUsuario;

    /**
     * Marks the fragment as running and reads the group administration setting. When the session
     * has no institution, it opens ActivityCargando and returns before that setting is read, so
     * gruposEditables keeps its default of true.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentCorriendo = true;
        sesionUsuario = SesionUsuario.getInstancia();

        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            Intent intent = new Intent(getActivity(), ActivityCargando.class);
            startActivity(intent);
            return;
        }

        // The setting is a string that holds an integer. When it equals
        // ADMINISTRACION_GRUPO_SERVIDOR, the user cannot edit groups, which later limits the
        // spinner to subscribed groups and is passed to the album adapter. A missing setting
        // leaves groups editable, and a non-numeric one makes parseInt throw
        // NumberFormatException.
        String configuracion = SesionUsuario.getInstancia().getInstitucion().getConfiguracion("ADMINISTRACION_GRUPOS");

        if (configuracion != null) {
            if (Integer.parseInt(configuracion) == Constantes.ADMINISTRACION_GRUPO_SERVIDOR)
                gruposEditables = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View viewFragment = inflater.inflate(R.layout.fragment_galeria, container, false);

        // Filtro de grupos
        viewFragment.findViewById(R.id.layout_fragment_menus).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        error = viewFragment.findViewById(R.id.layout_error);
        cargando = viewFragment.findViewById(R.id.progress_cargando);
        ((TextView) viewFragment.findViewById(R.id.txtLabel)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ((ProgressBar) viewFragment.findViewById(R.id.progress_bar)).
                getIndeterminateDrawable().
                setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);

        ((ProgressBar) viewFragment.findViewById(R.id.progress_cargando_mas_items)).
                getIndeterminateDrawable().setColorFilter(
                Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);

        // Lista de álbumes.
        listViewAlbumes = viewFragment.findViewById(R.id.lista_albumes);

        // The divider drawable may be absent, so it is tinted only when the list defines one.
        if (listViewAlbumes.getDivider() != null) {
            listViewAlbumes.getDivider().setColorFilter(Util.getColor("COLOR_GRIS_CLARO"), PorterDuff.Mode.SRC_ATOP);
        }

        listViewAlbumes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The id is read from the adapter's item at the clicked position and passed to
                // onEntradaSelecionada, which opens the album.
                int idAlbum = ((AlbumLista) listViewAlbumes.getAdapter().getItem(i)).getIdAlbum();
                onEntradaSelecionada(idAlbum);
            }
        });

        listViewAlbumes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True when the last row is visible, for example 10 + 5 == 15 with 15 rows loaded.
                // The totalItemCount check skips the empty list, where 0 + 0 == 0 would otherwise
                // start a load.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {

                    // scrollInfinito is cleared once a page comes back short. cargandoMasItems
                    // blocks repeat requests while a page is in flight; onScroll fires many times
                    // per scroll, so without the flag the same offset would be requested again and
                    // again.
                    if (scrollInfinito && !cargandoMasItems) {
                        cargandoMasItems = true;
                        viewFragment.findViewById(R.id.progress_cargando_mas_items).setVisibility(View.VISIBLE);

                        // Before the first album answer albumes is null. The flag then stays set
                        // and the footer progress stays visible until a later obtenerAlbumes
                        // answer clears them.
                        if (albumes == null) {
                            return;
                        }

                        // The offset is the number of albums already loaded. With 20 albums shown,
                        // the next page starts at 20 and its answer is appended.
                        obtenerAlbumesDelGrupo(grupoSeleccionado, albumes.size());
                    }
                }
            }
        });


        // Se crea el layout que permite el pull to refresh
        swipeToRefreshLayout = viewFragment.findViewById(R.id.swipe_refresh);
        swipeToRefreshLayout.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
        swipeToRefreshLayout.setColorSchemeColors(Util.getColor("COLOR_PRINCIPAL_1"));

        swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reads the group from the position saved in the session and starts again
                // at offset 0, replacing the list. It needs adaptadorFiltroGrupos, which exists
                // only after the groups have loaded; until then the groups' answer loads the albums.
                if (adaptadorFiltroGrupos == null) {
                    return;
                }
                grupoSeleccionado = (int) adaptadorFiltroGrupos.getItemId(sesionUsuario.getFiltroSeleccionado());
                obtenerAlbumesDelGrupo(grupoSeleccionado, 0);

            }
        });

        viewFragment.findViewById(R.id.layout_spinner_filtro_grupos).setBackground(Util.crearFondoConLinea(
                Util.getColor("COLOR_BLANCO"),
                Util.getColor("COLOR_GRIS_MEDIO"),
                getActivity()));
        spinnerFiltro = viewFragment.findViewById(R.id.spinner_filtro_grupos);
        // Starts the groups request; the album list is first loaded from that answer, through the
        // spinner selection it sets.
        obtenerGrupos();

        spinnerFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Saving the position lets a refresh, or a later recreation of the view, restore
                // the same filter.
                sesionUsuario.setFiltroSeleccionado(pos);

                // Every new selection shows the full-screen progress and restarts at offset 0.
                // That increments cargaActual, so pending answers for the previous group are
                // dropped.
                cargando.setVisibility(View.VISIBLE);
                grupoSeleccionado = (int) adaptadorFiltroGrupos.getItemId(pos);
                obtenerAlbumesDelGrupo(grupoSeleccionado, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return viewFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Handlers check fragmentCorriendo, so responses that arrive after the view is gone leave
        // the views untouched.
        fragmentCorriendo = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the flag cleared in onDestroyView, because onCreate does not run again when
        // only the view is recreated.
        fragmentCorriendo = true;
    }

    /**
     * Obtiene los grupos que existen.
     */
    private void obtenerGrupos() {

        HandlerGrupos handler = new HandlerGrupos() {

            @Override
            public void onResponse(Response<List<GrupoSuscriptor>> response, Retrofit retrofit) {

                // Answers that arrive for a destroyed view are ignored, so no view is touched.
                if (!fragmentCorriendo) {
                    return;
                }

                // A non-OK status or a null body goes to onFailure, which shows the connection
                // error with a retry button.
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                    onFailure(null);
                    return;
                }

                List<GrupoSuscriptor> lista_grupos = response.body();

                if (lista_grupos == null) {
                    onFailure(null);
                    return;
                }

                // gruposTotal counts the groups as returned, before entries are added or filtered
                // below, and is handed to every album adapter.
                gruposTotal = response.body().size();

                sesionUsuario.setGruposSuscrito(lista_grupos);

                if (!sesionUsuario.getInstitucion().moduloActivo(Constantes.GRUPOS_PRIVADOS) && gruposEditables) {
                    GrupoSuscriptor grupoTodos = new GrupoSuscriptor();
                    grupoTodos.setIdGrupo(GRUPO_TODOS);
                    grupoTodos.setNombre(getResources().getString(R.string.filtro_todos));
                    lista_grupos.add(0, grupoTodos);
                }

                // When groups are not editable, only subscribed groups are kept. When they are
                // editable and private groups are on, private groups the user is not subscribed to
                // are dropped. Example: A is subscribed, B is private and unsubscribed, C is
                // public; with private groups on, the list becomes A, C.
                if (!gruposEditables) {
                    for (Iterator<GrupoSuscriptor> iterator = lista_grupos.iterator(); iterator.hasNext(); ) {
                        GrupoSuscriptor grupo = iterator.next();
                        if (!grupo.isSuscripto()) {
                            iterator.remove();
                        }
                    }
                } else {
                    if (sesionUsuario.getInstitucion().moduloActivo(Constantes.GRUPOS_PRIVADOS)) {
                        for (Iterator<GrupoSuscriptor> iterator = lista_grupos.iterator(); iterator.hasNext(); ) {
                            GrupoSuscriptor grupo = iterator.next();
                            if (grupo.isPrivado() && !grupo.isSuscripto()) {
                                iterator.remove();
                            }
                        }
                    }
                }


                GrupoSuscriptor grupoMisGrupos = new GrupoSuscriptor();
                grupoMisGrupos.setIdGrupo(GRUPO_MIS_GRUPOS);
                grupoMisGrupos.setNombre(getResources().getString(R.string.filtro_mis_grupos));

                lista_grupos.add(0, grupoMisGrupos);

                // Every name, including the two added entries, is shown in upper case.
                for (GrupoSuscriptor grupo : lista_grupos) {
                    grupo.setNombre(grupo.getNombre().toUpperCase());
                }

                adaptadorFiltroGrupos = new AdaptadorFiltroGrupos(getActivity(), R.layout.item_spinner_filtro_grupos, lista_grupos);
                spinnerFiltro.setAdapter(adaptadorFiltroGrupos);

                // The saved position may be past the end of the new list, for example 5 saved but
                // only 4 entries; it then falls back to 0 and saves that. Setting the selection is
                // what triggers onItemSelected and so the first album load.
                if (sesionUsuario.getFiltroSeleccionado() < lista_grupos.size()) {
                    spinnerFiltro.setSelection(sesionUsuario.getFiltroSeleccionado());
                } else {
                    spinnerFiltro.setSelection(0);
                    sesionUsuario.setFiltroSeleccionado(0);
                }
            }

            @Override
            public void onFailure(Throwable t) {

                if (!fragmentCorriendo) {
                    return;
                }

                // Clears every progress indicator and hides the list container so that the error
                // panel replaces the content.
                cargando.setVisibility(View.GONE);

                if (swipeToRefreshLayout.isRefreshing()) {
                    swipeToRefreshLayout.setRefreshing(false);
                }

                // The error views are reached through the activity, so they are updated only while
                // the fragment is attached. The error panel itself is shown either way.
                if (getActivity() != null) {
                    getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(View.GONE);
                    ((TextView) getActivity().findViewById(R.id.textView_error)).setText(getResources().getText(R.string.error_conexion));

                    TextView btnReintentar = getActivity().findViewById(R.id.boton_reintentar);
                    btnReintentar.setBackground(Util.crearBotonFlat(
                            Util.getColor("COLOR_GRIS_CLARO"),
                            Util.getColor("COLOR_GRIS_MEDIO"),
                            getActivity()));
                    btnReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                    btnReintentar.setVisibility(View.VISIBLE);
                }
                error.setVisibility(View.VISIBLE);
            }
        };

        // The subscriber id comes from the session, read with the activity as context.
        FachadaGrupos.getInstancia().obtenerGrupos(handler, sesionUsuario.getIdSuscriptor(getActivity()));
    }

    /**
     * Obtiene la lista de álbumes para mostrar.
     *
     * @param grupos Grupos que corresponden al filtro seleccionado.
     */
    private void obtenerAlbumes(final List<Integer> grupos, final int desde) {
        // Only a restart at offset 0 increments cargaActual; page loads reuse the current value.
        // Example: cargaActual is 2 and a page request is pending. A refresh makes it 3, so the
        // page's answer, which carries carga 2, is discarded instead of being appended to the new
        // list.
        final int carga = desde == 0 ? ++cargaActual : cargaActual;

        HandlerAlbumes handler = new HandlerAlbumes() {

            @Override
            public void onResponse(Response<List<AlbumLista>> response, Retrofit retrofit) {

                if (!fragmentCorriendo || carga != cargaActual) {
                    return;
                }

                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                    onFailure(null);
                    return;
                }

                // Solo una página completa indica que puede haber más álbumes
                if (response.body() == null || response.body().size() != Constantes.CANTIDAD_ELEMENTOS_PAGINA_ALBUMES) {
                    scrollInfinito = false;
                } else {
                    scrollInfinito = true;
                }

                // A restart replaces albumes and builds a new adapter for the list. A page appends
                // its items to albumes and notifies the existing adapter. A null page body adds
                // nothing.
                if (desde == 0) {
                    albumes = response.body();
                    adaptadorListaAlbumes = new AdaptadorListaAlbumes(getActivity(), R.layout.item_lista_albumes, albumes, gruposTotal, gruposEditables);
                    listViewAlbumes.setAdapter(adaptadorListaAlbumes);
                } else if (response.body() != null) {
                    albumes.addAll(response.body());
                    adaptadorListaAlbumes.notifyDataSetChanged();
                }

                cargando.setVisibility(View.GONE);
                cargandoMasItems = false;

                if (getActivity() != null) {
                    getActivity().findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
                }

                if (swipeToRefreshLayout.isRefreshing()) {
                    swipeToRefreshLayout.setRefreshing(false);
                }

                if (getActivity() != null) {
                    getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(View.VISIBLE);
                }

                // An empty result replaces the list with a message built from the gallery module
                // name in lower case, or from the albums string when that name is blank. The retry
                // button is hidden in this case.
                if (albumes == null || albumes.isEmpty()) {
                    if (getActivity() != null) {
                        getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(View.GONE);
                        TextView textoError = getActivity().findViewById(R.id.textView_error);
                        textoError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

                        String tituloModulo = SesionUsuario.getInstancia().getInstitucion().getNombreModulo(Constantes.GALERIA);

                        if (tituloModulo == null || tituloModulo.trim().isEmpty()) {
                            tituloModulo = getResources().getString(R.string.albumes);
                        }


                        textoError.setText(MessageFormat.format(getResources().getString(R.string.error_no_hay_nombre_modulo_para_mostrar), tituloModulo.toLowerCase()));
                        error.setVisibility(View.VISIBLE);
                        getActivity().findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
                    }
                } else {
                    error.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

                // As in onResponse, late or stale failures are ignored, so a failed old page
                // cannot hide a newer list.
                if (!fragmentCorriendo || carga != cargaActual) {
                    return;
                }

                cargando.setVisibility(View.GONE);
                // Clearing the flag lets the next scroll to the end retry the same offset.
                cargandoMasItems = false;

                if (getActivity() != null) {
                    getActivity().findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
                    ((TextView) getActivity().findViewById(R.id.textView_error)).setText(getResources().getText(R.string.error_conexion));

                    TextView btnReintentar = getActivity().findViewById(R.id.boton_reintentar);
                    btnReintentar.setBackground(Util.crearBotonFlat(
                            Util.getColor("COLOR_GRIS_CLARO"),
                            Util.getColor("COLOR_GRIS_MEDIO"),
                            getActivity()));
                    btnReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

                    btnReintentar.setVisibility(View.VISIBLE);
                    error.setVisibility(View.VISIBLE);
                }

                if (swipeToRefreshLayout.isRefreshing()) {
                    swipeToRefreshLayout.setRefreshing(false);
                }
                if (getActivity() != null) {
                    getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(View.GONE);
                }
            }
        };

        // Without an attached activity no request is sent, so no handler runs and the loading
        // flags stay as they were.
        if (getActivity() != null) {
            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            // The cover size requested from the server is the screen width and that width times
            // PORTADA_ALBUM_RATIO; for example, 1080 px and a ratio of 0.5 give 1080 by 540.
            int screenHeight = (int) (screenWidth * Constantes.PORTADA_ALBUM_RATIO);

            // Asks for CANTIDAD_ELEMENTOS_PAGINA_ALBUMES albums starting at desde; a page of
            // exactly that size keeps scrollInfinito on.
            LazyLoadingOptions options = new LazyLoadingOptions(desde, Constantes.CANTIDAD_ELEMENTOS_PAGINA_ALBUMES);

            FachadaAlbumes.getInstancia().obtenerAlbumes(handler, sesionUsuario.getIdSuscriptor(getActivity()),
                    grupos, screenWidth, screenHeight, options);
        }
    }

    /**
     * Obtiene los álbumes del grupo seleccionado desde el Spinner del filtro.
     *
     * @param idGrupo Id del grupo para filtrar
     */
    private void obtenerAlbumesDelGrupo(final int idGrupo, final int desde) {
        List<Integer> gruposIds = new ArrayList<>();

        switch (idGrupo) {
            case GRUPO_MIS_GRUPOS:
                // The session groups are the list stored by the groups answer in obtenerGrupos.
                for (GrupoSuscriptor grupo : sesionUsuario.getGruposSuscrito()) {
                    gruposIds.add(grupo.getIdGrupo());
                }
                break;

            case GRUPO_TODOS:
                gruposIds = null;
                break;

            default:
                gruposIds.add(idGrupo);
                break;
        }

        obtenerAlbumes(gruposIds, desde);
    }

    /**
     * Cambia a la Activity para mostrar el detalle del álbum.
     *
     * @param idAlbum id del álbum a ser mostrado.
     */
    public void onEntradaSelecionada(int idAlbum) {
        Intent intentActivityAlbum = new Intent(getActivity(), ActivityAlbum.class);
        // The album id travels in the "idAsociado" extra.
        intentActivityAlbum.putExtra("idAsociado", idAlbum);
        startActivity(intentActivityAlbum);
    }
}
