/*
 * Shows attachments filtered by group through a spinner, a debounced search box and paged loading.
 * Startup first fetches the groups, turns them into spinner entries (adding synthetic ones with
 * negative ids), then requests the first page for the "my groups" entry. Spinner changes, search
 * text and reaching the list's end all go through obtenerAdjuntosDelGrupo, which maps the entry to
 * a group-id list and a private flag before obtenerAdjuntos calls the notifications facade. The
 * scroll listener and the response handlers share the page state held in adjuntos,
 * grupoSeleccionado, scrollInfinito and cargandoMasItems. Tapping an item opens a media gallery or
 * a PDF viewer, chosen by its MIME prefix.
 */
package com.pelvebex.template.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorFiltroGrupos;
import com.pelvebex.template.adaptadores.AdaptadorListaAdjuntos;
import com.pelvebex.template.adaptadores.HandlerAdjuntos;
import com.pelvebex.template.adaptadores.HandlerGrupos;
import com.pelvebex.template.fachadas.FachadaGrupos;
import com.pelvebex.template.fachadas.FachadaNotificaciones;
import com.pelvebex.template.modelo.AdjuntoCompleto;
import com.pelvebex.template.modelo.AlbumFoto;
import com.pelvebex.template.modelo.GrupoSuscriptor;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists the attachments for the selected group filter, ten per page, with a group spinner, a
 * debounced search and infinite scroll. All network callbacks are ignored once the activity is
 * destroyed.
 */
public class ActivityAdjuntos extends AppCompatActivity {
    private Context contexto;
    private RelativeLayout cargando;
    private Toolbar toolbar;
    private LinearLayout error;
    private AdaptadorListaAdjuntos adaptadorListaAdjuntos;
    private AdaptadorFiltroGrupos adaptadorFiltroGrupos;
    private Spinner spinnerFiltro;
    private StickyListHeadersListView stickyListAdjuntos;
    /**
     * Backing list of the current adapter; a request with offset 0 replaces it, later pages are
     * appended to it in place.
     */
    private List<AdjuntoCompleto> adjuntos;
    /**
     * Holds the pending delayed search so that each new keystroke can cancel the previous one.
     */
    private Handler handlerBuscar;
    /**
     * Search text sent with every attachment request; it stays null until the user types in the
     * search view.
     */
    private String filtroBuscar;
    private SearchView searchView;
    /**
     * Set when an end-of-list load starts and cleared by both response callbacks, so repeated
     * onScroll calls at the bottom send only one request.
     */
    private boolean cargandoMasItems = false;
    /**
     * Stays true only while the last response filled a whole page; a short page means nothing is
     * left to fetch, so scrolling stops requesting more.
     */
    private boolean scrollInfinito = true;
    /**
     * Lets the first onItemSelected call pass without loading, because that call is fired by
     * setting the adapter and the groups handler already loads the first page itself.
     */
    private boolean checkSpinner = false;
    /**
     * Id of the spinner entry in use: a real group id or one of the negative constants below.
     * Paging and search reuse it.
     */
    private int grupoSeleccionado;
    /**
     * Number of groups as returned by the server, counted before synthetic entries are added or
     * any are filtered out; it is passed to the list adapter.
     */
    private int gruposTotal;
    private SesionUsuario sesionUsuario;
    /**
     * Checked at the top of every network callback so that views are not touched after onDestroy.
     */
    private boolean activityCorriendo;

    /**
     * Becomes false when the institution's group-administration setting equals the server-managed
     * value; that removes the "all" entry and keeps only subscribed groups.
     */
    private boolean gruposEditables = true;

    /**
     * Synthetic spinner ids. obtenerAdjuntosDelGrupo tells them apart from real group ids: "all"
     * sends a null group list, "my groups" sends every subscribed group id, and "personal" sends
     * an empty list with the private flag.
     */
    private static final int GRUPO_TODOS = -1;
    private static final int GRUPO_MIS_GRUPOS = -2;
    private static final int GRUPO_NOTIFICACIONES_PERSONALES = -3;

    @Override
    protected void onCreate(Bundle instanciaPrevia) {
        super.onCreate(instanciaPrevia);
        // Marked as running before the early return below, so the flag is set on every path
        // through onCreate.
        activityCorriendo = true;
        contexto = this;
        sesionUsuario = SesionUsuario.getInstancia();
        handlerBuscar = new Handler();
        // With no institution in the session, nothing here can be built. The activity is replaced
        // by the loading screen in a fresh task and returns before the layout is set.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            Intent intent = new Intent(this, ActivityCargando.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        String configuracionInstitucion = sesionUsuario.getInstitucion().getConfiguracion("ADMINISTRACION_GRUPOS");
        if (configuracionInstitucion != null) {
            // The setting is stored as text and compared as an integer against the server-managed
            // constant.
            if (Integer.parseInt(configuracionInstitucion) == Constantes.ADMINISTRACION_GRUPO_SERVIDOR)
                gruposEditables = false;
        }
        setContentView(R.layout.activity_adjuntos);
        findViewById(R.id.layout_activity_adjuntos).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Util.setEstiloActionBar(this);
        Util.setTituloActionBar(this, getResources().getString(R.string.archivos_adjuntos));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        error = (LinearLayout) findViewById(R.id.layout_error);
        // Shows the full-screen loading overlay until the first attachments response or a failure
        // hides it.
        cargando = (RelativeLayout) findViewById(R.id.progress_cargando);
        ((ProgressBar) findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), android.graphics.PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.progress_cargando_texto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        cargando.setVisibility(View.VISIBLE);
        ((ProgressBar) findViewById(R.id.progress_cargando_mas_items)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), android.graphics.PorterDuff.Mode.SRC_ATOP);
        spinnerFiltro = (Spinner) findViewById(R.id.spinner_filtro_grupos);
        // Groups must arrive before any attachment request, because the spinner entries and "my
        // groups" depend on them; the first attachments load is started from its response.
        obtenerGrupos();

        spinnerFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (checkSpinner) {
                    cargando.setVisibility(View.VISIBLE);
                    // The adapter's item id is the entry's group id, so a synthetic entry gives
                    // its negative constant. The list is reloaded from offset 0 with the
                    // full-screen overlay shown.
                    grupoSeleccionado = (int) adaptadorFiltroGrupos.getItemId(position);
                    obtenerAdjuntosDelGrupo(grupoSeleccionado, 0);
                } else
                    checkSpinner = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        stickyListAdjuntos = (StickyListHeadersListView) findViewById(R.id.lista_adjuntos);
        // A light-gray filled rectangle is used as the row divider, so its colour follows the app
        // palette.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Util.getColor("COLOR_GRIS_CLARO"));
        stickyListAdjuntos.setDivider(gradientDrawable);
        stickyListAdjuntos.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Audio, image and video items all open in the same gallery activity; the
                        // format string is the MIME type of the clicked adapter item.
                        if (((AdjuntoCompleto) stickyListAdjuntos.getAdapter().getItem(position)).getFormato().startsWith("video/")
                                || ((AdjuntoCompleto) stickyListAdjuntos.getAdapter().getItem(position)).getFormato().startsWith("image/")
                                || ((AdjuntoCompleto) stickyListAdjuntos.getAdapter().getItem(position)).getFormato().startsWith("audio/")) {
                            // Builds a gallery with only the media items of the whole loaded list,
                            // and finds the clicked item's index within that filtered list.
                            // Example: for [pdf, image A, video B], clicking B gives a gallery of
                            // [A, B] and posicion 1.
                            ArrayList<AlbumFoto> galeria = new ArrayList<>();
                            boolean okPosicion = false;
                            int posicionActual = 0;
                            for (AdjuntoCompleto adjunto : adjuntos) {
                                if (!adjunto.getFormato().startsWith("video/") && !adjunto.getFormato().startsWith("image/") && !adjunto.getFormato().startsWith("audio/"))
                                    continue;
                                AlbumFoto albumFoto = new AlbumFoto();
                                albumFoto.setFormato(adjunto.getFormato());
                                albumFoto.setUrlLimit(adjunto.getUrl());
                                albumFoto.setUrl(adjunto.getUrl());
                                galeria.add(albumFoto);
                                // Once the clicked item has been found, the loop keeps adding the
                                // remaining media but stops counting.
                                if (okPosicion)
                                    continue;
                                // Compared by reference, since the adapter hands back the same
                                // objects held in adjuntos.
                                if (adjunto == stickyListAdjuntos.getAdapter().getItem(position))
                                    okPosicion = true;
                                else
                                    posicionActual++;
                            }
                            Intent intent = new Intent(contexto, ActivityFotoGaleria.class);
                            intent.putExtra("posicion", posicionActual);
                            intent.putExtra("fotos", galeria);
                            contexto.startActivity(intent);
                        }
                        // PDFs open in a separate viewer; the name and URL are read from adjuntos
                        // at the clicked position.
                        if (((AdjuntoCompleto) stickyListAdjuntos.getAdapter().getItem(position)).getFormato().startsWith("application/pdf")) {
                            Intent intent = new Intent(contexto, ActivityPDF.class);
                            intent.putExtra("pdfNombre", adjuntos.get(position).getNombre());
                            intent.putExtra("pdfUrl", adjuntos.get(position).getUrl());
                            contexto.startActivity(intent);
                        }
                    }
                }
        );
        stickyListAdjuntos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible. The non-zero total skips the empty list,
                // where 0 + 0 == 0 would otherwise trigger a load.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (scrollInfinito && !cargandoMasItems) {
                        cargandoMasItems = true;
                        findViewById(R.id.progress_cargando_mas_items).setVisibility(View.VISIBLE);
                        if (adjuntos != null)
                            obtenerAdjuntosDelGrupo(grupoSeleccionado, adjuntos.size());
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_documentos, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this menu icon its own drawable state, so the colour filter does
                // not tint other users of the same resource.
                drawable.mutate();
                drawable.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
            }
        }
        searchView = (SearchView) menu.findItem(R.id.accion_buscar).getActionView();
        // Lifts the default width cap so the expanded search field can take the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    getSupportActionBar().setElevation(Util.dpToPixels(4, contexto));
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Util.getColor("COLOR_BARRA")));
                    getSupportActionBar().setElevation(0);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default handling; results already follow
                // the typed text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filtroBuscar = newText;
                // Debounces typing: every change cancels the pending search and schedules a new
                // one 300 ms later. Typing "abc" quickly therefore sends one request, 300 ms after
                // the "c".
                handlerBuscar.removeCallbacksAndMessages(null);
                handlerBuscar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A search always restarts at offset 0 for the current group, so the
                        // response replaces the list rather than appending to it.
                        obtenerAdjuntosDelGrupo(grupoSeleccionado, 0);
                    }
                }, 300);
                return true;
            }
        });
        return true;
    }

    private void obtenerGrupos() {
        // Handles the group list: keeps the server's count, stores the groups in the session, then
        // adds synthetic entries and removes the hidden ones before filling the spinner.
        HandlerGrupos handler = new HandlerGrupos() {
            @Override
            public void onResponse(Response<List<GrupoSuscriptor>> response, Retrofit retrofit) {
                // A response that arrives after onDestroy is dropped.
                if (!activityCorriendo)
                    return;
                // A non-OK status or a missing body is treated like a network failure, showing the
                // same connection error and retry button.
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                    onFailure(null);
                    return;
                }
                final List<GrupoSuscriptor> grupos = response.body();
                if (grupos == null) {
                    onFailure(null);
                    return;
                }
                gruposTotal = response.body().size();
                sesionUsuario.setGruposSuscrito(grupos);
                // "All" is offered only when private groups are off and groups are not
                // server-managed.
                if (!sesionUsuario.getInstitucion().moduloActivo(Constantes.GRUPOS_PRIVADOS)) {
                    if (gruposEditables) {
                        GrupoSuscriptor todos = new GrupoSuscriptor();
                        todos.setIdGrupo(GRUPO_TODOS);
                        todos.setNombre(getResources().getString(R.string.filtro_todos));
                        grupos.add(0, todos);
                    }
                }
                // Server-managed groups show only subscribed ones; with private groups on, only
                // private groups the user is not subscribed to are hidden. "All" is never added in
                // either mode, so these removals cannot drop it.
                if (gruposEditables == false) {
                    for (Iterator<GrupoSuscriptor> iterator = grupos.iterator(); iterator.hasNext(); ) {
                        GrupoSuscriptor grupoSuscriptor = iterator.next();
                        if (!grupoSuscriptor.isSuscripto())
                            iterator.remove();
                    }
                } else if (sesionUsuario.getInstitucion().moduloActivo(Constantes.GRUPOS_PRIVADOS)) {
                    for (Iterator<GrupoSuscriptor> iterator = grupos.iterator(); iterator.hasNext(); ) {
                        GrupoSuscriptor grupoSuscriptor = iterator.next();
                        if (grupoSuscriptor.isPrivado() && !grupoSuscriptor.isSuscripto())
                            iterator.remove();
                    }
                }
                // Each insert at index 0 pushes earlier entries down. With a session the final
                // order is [personal, my groups, (all), real groups...], and without a session "my
                // groups" is first.
                GrupoSuscriptor misGrupos = new GrupoSuscriptor();
                misGrupos.setIdGrupo(GRUPO_MIS_GRUPOS);
                misGrupos.setNombre(getResources().getString(R.string.filtro_mis_grupos));
                grupos.add(0, misGrupos);
                if (sesionUsuario.isSesionIniciada()) {
                    GrupoSuscriptor notificacionesPersonales = new GrupoSuscriptor();
                    notificacionesPersonales.setIdGrupo(GRUPO_NOTIFICACIONES_PERSONALES);
                    notificacionesPersonales.setNombre(getResources().getString(R.string.etiqueta_mi) + " (" + sesionUsuario.getSuscriptor().getNombre() + ")");
                    grupos.add(0, notificacionesPersonales);
                }
                // Synthetic entries are uppercased too, so every label has the same style.
                for (GrupoSuscriptor grupo : grupos)
                    grupo.setNombre(grupo.getNombre().toUpperCase());
                adaptadorFiltroGrupos = new AdaptadorFiltroGrupos(contexto, R.layout.item_spinner_filtro_grupos, grupos);
                spinnerFiltro.setAdapter(adaptadorFiltroGrupos);
                // Both indexes point at the "my groups" entry (index 1 when the personal entry
                // comes before it), which matches the id loaded just below.
                if (sesionUsuario.isSesionIniciada()) {
                    spinnerFiltro.setSelection(1);
                } else {
                    spinnerFiltro.setSelection(0);
                }
                grupoSeleccionado = GRUPO_MIS_GRUPOS;
                obtenerAdjuntosDelGrupo(grupoSeleccionado, 0);
            }

            @Override
            public void onFailure(Throwable t) {
                // On a group-load failure the list is hidden and the error layout with its retry
                // button is shown; the retry button is styled here each time.
                if (!activityCorriendo)
                    return;
                findViewById(R.id.progress_cargando).setVisibility(View.GONE);
                findViewById(R.id.lista_adjuntos_container).setVisibility(View.GONE);
                TextView mensaje = (TextView) findViewById(R.id.textview_error);
                mensaje.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                mensaje.setText(getResources().getText(R.string.error_conexion));
                TextView reintentar = (TextView) findViewById(R.id.boton_reintentar);
                reintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"),
                        Util.getColor("COLOR_GRIS_MEDIO"), contexto));
                reintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
            }
        };
        // The subscriber id is read from the session with this activity's context and sent with
        // the groups request.
        long idSuscriptor = sesionUsuario.getIdSuscriptor(contexto);
        FachadaGrupos.getInstancia().obtenerGrupos(handler, idSuscriptor);
    }

    /**
     * Turns a spinner id into request parameters. Private defaults to true and is turned off for a
     * single real group or when no session is active. Example: a real group 7 sends [7] with
     * private false; "my groups" sends every subscribed id with private true when a session
     * exists.
     */
    private void obtenerAdjuntosDelGrupo(int grupo, final int desde) {
        boolean privado = true;
        List<Integer> gruposSeleccionados = new ArrayList<>();
        switch (grupo) {
            case GRUPO_MIS_GRUPOS:
                for (GrupoSuscriptor item : sesionUsuario.getGruposSuscrito())
                    gruposSeleccionados.add(item.getIdGrupo());
                break;
            case GRUPO_NOTIFICACIONES_PERSONALES:
                // The personal entry sends an empty group list and relies on the private flag
                // alone.
                break;
            case GRUPO_TODOS:
                // sin lista de grupos: se piden los adjuntos de todos
                gruposSeleccionados = null;
                break;
            default:
                gruposSeleccionados.add(grupo);
                privado = false;
        }
        if (!sesionUsuario.isSesionIniciada())
            privado = false;
        obtenerAdjuntos(gruposSeleccionados, privado, desde);
    }

    private void obtenerAdjuntos(final List<Integer> grupos, boolean privado, final int desde) {
        HandlerAdjuntos handler = new HandlerAdjuntos() {
            @Override
            public void onResponse(Response<List<AdjuntoCompleto>> response, Retrofit retrofit) {
                if (!activityCorriendo)
                    return;
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                    onFailure(null);
                    return;
                }
                // Page state is updated before the list is touched. Example: with pages of 10,
                // receiving 10 keeps infinite scroll on, while receiving 4 turns it off.
                scrollInfinito = response.body().size() == Constantes.CANTIDAD_ELEMENTOS_PAGINA_ADJUNTOS;
                // Offset 0 means a new query (first load, group change or search), so a new
                // adapter is built over the response list; later pages are appended to that same
                // list and the adapter is notified.
                if (desde == 0) {
                    adjuntos = response.body();
                    adaptadorListaAdjuntos = new AdaptadorListaAdjuntos(contexto, adjuntos, gruposTotal, gruposEditables);
                    stickyListAdjuntos.setAdapter(adaptadorListaAdjuntos);
                } else {
                    adjuntos.addAll(response.body());
                    adaptadorListaAdjuntos.notifyDataSetChanged();
                }
                cargandoMasItems = false;
                cargando.setVisibility(View.GONE);
                findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
                error = (LinearLayout) findViewById(R.id.layout_error);
                // An empty result hides the list and shows the "no files" message without a retry
                // button, because the request itself succeeded.
                if (adjuntos != null && !adjuntos.isEmpty()) {
                    error.setVisibility(View.GONE);
                    findViewById(R.id.lista_adjuntos_container).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.lista_adjuntos_container).setVisibility(View.GONE);
                    TextView mensaje = (TextView) findViewById(R.id.textview_error);
                    mensaje.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                    mensaje.setText(getResources().getText(R.string.error_no_hay_archivos));
                    error.setVisibility(View.VISIBLE);
                    findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!activityCorriendo)
                    return;
                cargando.setVisibility(View.GONE);
                // Clearing the flag lets a later scroll to the bottom retry the page that failed.
                cargandoMasItems = false;
                findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
                findViewById(R.id.lista_adjuntos_container).setVisibility(View.GONE);
                TextView mensaje = (TextView) findViewById(R.id.textview_error);
                mensaje.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                mensaje.setText(getResources().getText(R.string.error_conexion));
                TextView reintentar = (TextView) findViewById(R.id.boton_reintentar);
                reintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"),
                        Util.getColor("COLOR_GRIS_MEDIO"), contexto));
                reintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                // The retry button is shown again here because the empty-result path may have
                // hidden it.
                reintentar.setVisibility(View.VISIBLE);
                error.setVisibility(View.VISIBLE);
            }
        };
        // The request asks for one page starting at desde, sized by the page constant, so offsets
        // line up with the page-size check above.
        LazyLoadingOptions lazyLoadingOptions = new LazyLoadingOptions(desde, Constantes.CANTIDAD_ELEMENTOS_PAGINA_ADJUNTOS);
        FachadaNotificaciones.getInstancia().obtenerAdjuntos(handler, sesionUsuario.getIdSuscriptor(contexto), grupos, privado,
                Util.dpToPixels(Constantes.ANCHO_MINIATURA_ADJUNTO_DP, contexto), Util.dpToPixels(Constantes.ALTO_MINIATURA_ADJUNTO_DP, contexto), filtroBuscar, lazyLoadingOptions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after the super call; callbacks still in flight then return without touching
        // views.
        activityCorriendo = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the flag back to true each time the activity returns to the foreground.
        activityCorriendo = true;
    }

    /**
     * Click handler taking the clicked view. It restarts the whole chain from the group request,
     * since attachments depend on the groups and the spinner they build.
     */
    public void reintentarConexion(View view) {
        obtenerGrupos();
    }
}
