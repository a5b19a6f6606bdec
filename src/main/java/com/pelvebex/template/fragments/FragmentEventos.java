/*
 * Shows a paged list of events that the user can filter by group through a spinner, with
 * pull-to-refresh and automatic loading of the next page when scrolled to the end. onCreate reads
 * the session and the institution's group settings. onCreateView builds the views and requests the
 * groups. The groups answer fills the spinner, and selecting an entry triggers the first events
 * load from offset 0. Later pages and refreshes go through obtenerEventosDelGrupo and
 * obtenerEventos. The async callbacks are ignored once fragmentCorriendo is false, and a load
 * counter drops answers to superseded loads.
 */
package com.pelvebex.template.fragments;

import android.content.Intent;
import android.os.Bundle;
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
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.ActivityDetalleEvento;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.AdaptadorFiltroGrupos;
import com.pelvebex.template.adaptadores.AdaptadorListaEventos;
import com.pelvebex.template.adaptadores.HandlerEventos;
import com.pelvebex.template.adaptadores.HandlerGrupos;
import com.pelvebex.template.fachadas.FachadaEventos;
import com.pelvebex.template.fachadas.FachadaGrupos;
import com.pelvebex.template.modelo.EventoLista;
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

public class FragmentEventos extends Fragment {

    private ListView listViewEventos;
    private AdaptadorListaEventos adaptadorListaEventos;
    private List<EventoLista> listaEventos;
    private RelativeLayout cargando;
    /**
     * Number of groups in the server answer, taken before entries are added or removed; it is
     * handed to every new events adapter.
     */
    private int gruposTotal;

    private SwipeRefreshLayout swipeToRefreshLayout;
    private LinearLayout error;

    /**
     * Set when a next-page request is issued so repeated onScroll calls do not send duplicates; an
     * events answer or mostrarError clears it.
     */
    private boolean cargandoMasItems = false;
    /**
     * True only while the last events answer held exactly a full page, so a shorter or empty page
     * stops further automatic loads.
     */
    private boolean scrollInfinito = true;
    /**
     * Generation of the current list: each offset-0 load increments it, and each handler compares
     * its captured value against it.
     */
    private int cargaActual;

    private AdaptadorFiltroGrupos adaptadorFiltroGrupos;
    private Spinner spinnerFiltroGrupos;
    /**
     * Group id used for the events request; it is either a real group id or one of the two
     * negative sentinels below.
     */
    private int grupoSeleccionado;
    /**
     * The two negative ids mark entries added to the spinner: obtenerEventosDelGrupo maps -1 to an
     * unfiltered request and -2 to all groups in the session's subscribed list.
     */
    private static final int GRUPO_TODOS = -1;
    private static final int GRUPO_MIS_GRUPOS = -2;

    private SesionUsuario sesionUsuario;
    /**
     * Set true in onCreate and onResume and false in onDestroyView; every network callback checks
     * it before touching views.
     */
    private boolean fragmentCorriendo;
    /**
     * Turned false when the institution's ADMINISTRACION_GRUPOS setting equals the
     * server-administration constant; then no "all" entry is offered and unsubscribed groups are
     * hidden.
     */
    private boolean gruposEditables = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentCorriendo = true;
        sesionUsuario = SesionUsuario.getInstancia();
        //Evitar NullPointer
        if(SesionUsuario.getInstancia().getInstitucion() == null) {
            // Without an institution the loading activity is started and the method returns early,
            // so gruposEditables keeps its default of true.
            Intent intentLanding = new Intent(getActivity(), ActivityCargando.class);
            startActivity(intentLanding);
            return;
        }
        final String configuracion = sesionUsuario.getInstitucion().getConfiguracion("ADMINISTRACION_GRUPOS");
        // The setting is parsed as an integer, so a non-numeric value makes parseInt throw a
        // NumberFormatException.
        if(configuracion != null && Integer.parseInt(configuracion) == Constantes.ADMINISTRACION_GRUPO_SERVIDOR) {
            gruposEditables = false;
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View viewFragment = inflater.inflate(R.layout.fragment_eventos, container, false);
        error = viewFragment.findViewById(R.id.layout_error);

        cargando = viewFragment.findViewById(R.id.progress_cargando);
        ((TextView)viewFragment.findViewById(R.id.txtLabel)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ((ProgressBar)viewFragment.findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), android.graphics.PorterDuff.Mode.SRC_ATOP);
        // The full-screen loader stays visible until the first events answer or mostrarError hides
        // it.
        cargando.setVisibility(View.VISIBLE);

        ((ProgressBar)viewFragment.findViewById(R.id.progress_cargando_mas_items)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), android.graphics.PorterDuff.Mode.SRC_ATOP);

        viewFragment.findViewById(R.id.layout_spinner_filtro_grupos).setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), getActivity()));
        spinnerFiltroGrupos = viewFragment.findViewById(R.id.spinner_filtro_grupos);
        // The groups request is asynchronous. Its answer sets the spinner adapter and selection,
        // which reaches onItemSelected below and starts the first events load.
        obtenerGrupos();
        spinnerFiltroGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is stored in the session, so a refresh and a later groups answer
                // can restore the same filter.
                sesionUsuario.setFiltroSeleccionado(position);
                cargando.setVisibility(RelativeLayout.VISIBLE);
                // The adapter's item id, narrowed to int, becomes the filter; offset 0 starts a
                // new list and bumps the load generation.
                grupoSeleccionado = (int) adaptadorFiltroGrupos.getItemId(position);
                obtenerEventosDelGrupo(grupoSeleccionado, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        listViewEventos = viewFragment.findViewById(R.id.lista_eventos);
        if(listViewEventos.getDivider() != null) {
            listViewEventos.getDivider().setColorFilter(Util.getColor("COLOR_GRIS_CLARO"), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        listViewEventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked row's event id opens the detail screen.
                EventoLista eventoLista = (EventoLista) listViewEventos.getAdapter().getItem(i);
                onEntradaSelecionada(eventoLista.getIdEvento());
            }
        });

        listViewEventos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {


                // Si llegue al final del todas las entidades, cargo más
                if(firstVisibleItem + visibleItemCount == totalItemCount  && totalItemCount != 0) {
                    // The flag is raised before the request. For example, with firstVisibleItem
                    // 10, visibleItemCount 5 and totalItemCount 15 the last row is showing, and
                    // further onScroll calls are ignored until the answer arrives.
                    if(scrollInfinito && !cargandoMasItems) {
                        cargandoMasItems = true;
                        viewFragment.findViewById(R.id.progress_cargando_mas_items).setVisibility(RelativeLayout.VISIBLE);
                        if(listaEventos == null) {
                            return;
                        }
                        // The offset is the current list size. After two full pages of N items,
                        // the next request asks from offset 2N with the same group filter.
                        obtenerEventosDelGrupo(grupoSeleccionado, listaEventos.size());
                    }
                }
            }
        });

        swipeToRefreshLayout = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipe_refresh);
        swipeToRefreshLayout.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
        swipeToRefreshLayout.setColorSchemeColors(Util.getColor("COLOR_PRINCIPAL_1"));
        swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reuses the stored filter position and always restarts from offset 0.
                // Before the groups have loaded there is no filter yet; their answer loads the events.
                if(adaptadorFiltroGrupos == null) {
                    return;
                }
                // The stored spinner position is mapped back to a group id through the current
                // adapter.
                grupoSeleccionado = (int) adaptadorFiltroGrupos.getItemId(sesionUsuario.getFiltroSeleccionado());
                obtenerEventosDelGrupo(grupoSeleccionado, 0);
            }
        });

        return viewFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending group and event callbacks check this flag and return without touching the
        // destroyed views.
        fragmentCorriendo = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentCorriendo = true;
    }

    private void obtenerGrupos() {

        HandlerGrupos handler = new HandlerGrupos() {
            @Override
            public void onResponse(Response<List<GrupoSuscriptor>> response, Retrofit retrofit) {
                // Responses that arrive after the fragment's view is gone are dropped, so views are
                // not touched in the background.
                if(!fragmentCorriendo) {
                    return;
                }
                // A non-200 status or a null body is routed to onFailure(null), which shows the
                // connection error.
                if(response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                    onFailure(null);
                    return;
                }
                List<GrupoSuscriptor> listaFiltroGrupos = response.body();
                if(listaFiltroGrupos == null) {
                    onFailure(null);
                    return;
                }
                gruposTotal = response.body().size();
                sesionUsuario.setGruposSuscrito(listaFiltroGrupos);
                // The "all" entry is added only when the private-groups module is off and groups
                // are editable.
                if(!sesionUsuario.getInstitucion().moduloActivo(Constantes.GRUPOS_PRIVADOS) && gruposEditables){
                    GrupoSuscriptor grupoTodos = new GrupoSuscriptor();
                    grupoTodos.setIdGrupo(GRUPO_TODOS);
                    grupoTodos.setNombre(getResources().getString(R.string.filtro_todos));
                    listaFiltroGrupos.add(0, grupoTodos);
                }

                if(!gruposEditables) {
                    // With server-administered groups only subscribed groups remain. The "all"
                    // entry was not added in this case, so nothing synthetic is removed here.
                    Iterator<GrupoSuscriptor> listIterator = listaFiltroGrupos.iterator();
                    while(listIterator.hasNext()) {
                        GrupoSuscriptor grupo = listIterator.next();
                        if(!grupo.isSuscripto()) {
                            listIterator.remove();
                        }
                    }
                } else if(sesionUsuario.getInstitucion().moduloActivo(Constantes.GRUPOS_PRIVADOS)){
                    Iterator<GrupoSuscriptor> listIterator = listaFiltroGrupos.iterator();
                    while(listIterator.hasNext()) {
                        GrupoSuscriptor grupo = listIterator.next();
                        if(grupo.isPrivado() && !grupo.isSuscripto()) {
                            listIterator.remove();
                        }
                    }
                }
                GrupoSuscriptor gruposSuscrito = new GrupoSuscriptor();
                gruposSuscrito.setIdGrupo(GRUPO_MIS_GRUPOS);
                gruposSuscrito.setNombre(getResources().getString(R.string.filtro_mis_grupos));
                // Inserted last at index 0, so "my groups" always comes first and any "all" entry
                // shifts to position 1.
                listaFiltroGrupos.add(0, gruposSuscrito);

                //Convierto los nombres a mayusculas
                for(GrupoSuscriptor grupo: listaFiltroGrupos) {
                    grupo.setNombre(grupo.getNombre().toUpperCase());
                }

                adaptadorFiltroGrupos = new AdaptadorFiltroGrupos(getActivity(), R.layout.item_spinner_filtro_grupos, listaFiltroGrupos);
                spinnerFiltroGrupos.setAdapter(adaptadorFiltroGrupos);
                // A stored position still inside the new list is restored; otherwise the first
                // entry is used. For example, a stored 5 with a list of size 4 falls back to
                // position 0 and resets the session value.
                if(sesionUsuario.getFiltroSeleccionado() < listaFiltroGrupos.size()) {
                    spinnerFiltroGrupos.setSelection(sesionUsuario.getFiltroSeleccionado());
                } else {
                    spinnerFiltroGrupos.setSelection(0);
                    sesionUsuario.setFiltroSeleccionado(0);
                    grupoSeleccionado = 0;
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(fragmentCorriendo) {
                    mostrarError();
                }
            }
        };

        long idSuscriptor = sesionUsuario.getIdSuscriptor(getActivity());
        FachadaGrupos.getInstancia().obtenerGrupos(handler, idSuscriptor);
    }

    /**
     * Loads one page of events starting at desde. A null idAsociaciones requests events without a
     * group filter; any list, even an empty one, uses the overload that filters by those ids.
     */
    private void obtenerEventos(List<Integer> idAsociaciones, final int desde) {
        // A load from offset 0 starts a new list; answers to earlier loads are then dropped.
        final int carga = desde == 0 ? ++cargaActual : cargaActual;

        HandlerEventos handlerEventos = new HandlerEventos() {
            @Override
            public void onResponse(Response<List<EventoLista>> response, Retrofit retrofit) {
                if(!fragmentCorriendo || carga != cargaActual) {
                    return;
                }
                int status = response.code();
                if (status != Constantes.HTTP_STATUS_CODE_OK) {
                    onFailure(null);
                    return;
                }

                // For example, with a page size of 20, an answer of 20 items keeps infinite scroll
                // on, while 7 items or a null body turns it off.
                scrollInfinito = response.body() != null && response.body().size() == Constantes.CANTIDAD_ELEMENTOS_PAGINA_EVENTOS;

                // Offset 0 replaces the list and builds a new adapter. Later pages append to the
                // same list object the adapter holds, then notify it to redraw.
                if (desde == 0) {
                    listaEventos = response.body();
                    adaptadorListaEventos = new AdaptadorListaEventos(getActivity(), R.layout.item_lista_eventos, listaEventos, gruposTotal, gruposEditables);
                    listViewEventos.setAdapter(adaptadorListaEventos);
                } else if (response.body() != null) {
                    listaEventos.addAll(response.body());
                    adaptadorListaEventos.notifyDataSetChanged();
                }
                cargandoMasItems = false;

                // These views are looked up through the activity and only while the fragment is
                // attached, which also refreshes the error field.
                if(getActivity() != null) {
                    ((RelativeLayout) getActivity().findViewById(R.id.progress_cargando)).setVisibility(RelativeLayout.GONE);
                    getActivity().findViewById(R.id.progress_cargando_mas_items).setVisibility(RelativeLayout.GONE);
                    error = getActivity().findViewById(R.id.layout_error);
                }

                if (swipeToRefreshLayout.isRefreshing()) {
                    swipeToRefreshLayout.setRefreshing(false);
                }
                // An empty result hides the list container and shows a "nothing to show" message
                // with no retry button.
                if(listaEventos == null || listaEventos.isEmpty()) {
                    if(getActivity() != null) {
                        getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(RelativeLayout.GONE);
                        TextView txtError = getActivity().findViewById(R.id.textView_error);
                        txtError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

                        String nombreModulo = SesionUsuario.getInstancia().getInstitucion().getNombreModulo(Constantes.EVENTOS);
                        // A blank or missing module name falls back to the default events string
                        // before it is lowercased and formatted into the message resource.
                        if (nombreModulo == null || nombreModulo.trim().isEmpty()) {
                            nombreModulo = getResources().getString(R.string.eventos);
                        }
                        String errorSinNombreModulo = MessageFormat.format(getResources().getString(R.string.error_no_hay_nombre_modulo_para_mostrar), nombreModulo.toLowerCase());
                        txtError.setText(errorSinNombreModulo);
                        error.setVisibility(View.VISIBLE);
                        getActivity().findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
                    }
                } else {
                    // Data present: any earlier error is hidden and the list container is shown
                    // again.
                    error.setVisibility(View.GONE);
                    if(getActivity() != null) {
                        getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(RelativeLayout.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Failures of superseded loads are ignored, so an old request cannot cover a newer
                // list with an error.
                if(fragmentCorriendo && carga == cargaActual) {
                    mostrarError();
                }
            }
        };

        // The paging options carry the start offset and the fixed page size that scrollInfinito is
        // compared against.
        LazyLoadingOptions opcionesLazyLoading = new LazyLoadingOptions(desde, Constantes.CANTIDAD_ELEMENTOS_PAGINA_EVENTOS);
        if(idAsociaciones == null) {
            FachadaEventos.getInstancia().obtenerEventos(handlerEventos, sesionUsuario.getIdSuscriptor(getActivity()), opcionesLazyLoading);
        } else {
            FachadaEventos.getInstancia().obtenerEventos(handlerEventos, sesionUsuario.getIdSuscriptor(getActivity()), idAsociaciones, opcionesLazyLoading);
        }
    }

    /**
     * Obtiene el id del grupo seleccionado y lleva los eventos correspondientes a objetos para poder
     * pasarlos al obtenerEventos() metodo con el tipo de dato correcto
     * @param grupoSeleccionado
     */
    private void obtenerEventosDelGrupo(int grupoSeleccionado, int desde) {
        List<Integer> gruposIds = new ArrayList<>();
        switch (grupoSeleccionado) {
            case GRUPO_TODOS:
                // The "all" sentinel becomes null, which selects the unfiltered request in
                // obtenerEventos.
                gruposIds = null;
                break;
            case GRUPO_MIS_GRUPOS:
                // "My groups" sends the ids of every group in the session's subscribed list; if
                // that list is empty, an empty id list is sent rather than null.
                for(GrupoSuscriptor grupo: sesionUsuario.getGruposSuscrito()) {
                    gruposIds.add(grupo.getIdGrupo());
                }
                break;
            default:
                // Any other value is a real group id and is sent alone.
                gruposIds.add(grupoSeleccionado);
                break;
        }
        obtenerEventos(gruposIds, desde);
    }

    public void onEntradaSelecionada(int idEvento) {
        Intent intent = new Intent(getActivity(), ActivityDetalleEvento.class);
        // The event id is passed to the detail activity under the extra key "idAsociado".
        intent.putExtra("idAsociado", idEvento);
        startActivity(intent);
    }

    /**
     * Shared error path for group and event failures: it clears the paging flag, hides both
     * loaders and the refresh spinner, and replaces the list with the connection error message and
     * a styled retry button.
     */
    private void mostrarError() {
        if(getActivity() != null) {
            cargando = (RelativeLayout) getActivity().findViewById(R.id.progress_cargando);
            cargandoMasItems = false;
            getActivity().findViewById(R.id.progress_cargando_mas_items).setVisibility(RelativeLayout.GONE);
            cargando.setVisibility(RelativeLayout.GONE);
        }
        if (swipeToRefreshLayout.isRefreshing()) {
            swipeToRefreshLayout.setRefreshing(false);
        }

        if(getActivity() != null) {
            getActivity().findViewById(R.id.swipe_refresh_container).setVisibility(RelativeLayout.GONE);
        }
        TextView textViewError = (TextView) getActivity().findViewById(R.id.textView_error);
        textViewError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        textViewError.setText(R.string.error_conexion);
        TextView botonReintentar = getActivity().findViewById(R.id.boton_reintentar);
        botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getActivity()));
        botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

        error = (LinearLayout) getActivity().findViewById(R.id.layout_error);
        error.setVisibility(View.VISIBLE);
    }
}
