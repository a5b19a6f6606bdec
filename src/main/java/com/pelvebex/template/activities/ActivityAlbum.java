/*
 * Shows one photo album, fetched by id from a remote service, as a header plus a grid of
 * thumbnails. onCreate checks the session, reads the group-administration setting, styles the
 * loading views, and starts obtenerAlbum with the "idAsociado" intent extra. obtenerAlbum sizes
 * the images and asks FachadaAlbumes for the album through a HandlerAlbum callback. On success the
 * callback stores the album, calls procesarAlbum to build the header and adapter, wires photo
 * clicks and logs the view. A non-OK status or a failure shows the error layout, whose retry path,
 * reintentarConexion, repeats the request.
 */
package com.pelvebex.template.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorGridFotos;
import com.pelvebex.template.adaptadores.HandlerAlbum;
import com.pelvebex.template.fachadas.FachadaAlbumes;
import com.pelvebex.template.fachadas.FachadaSuscriptores;
import com.pelvebex.template.modelo.Album;
import com.pelvebex.template.modelo.AlbumFoto;
import com.pelvebex.template.modelo.Grupo;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.google.android.flexbox.FlexboxLayout;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Esta activity es para la visualizacion del detalle perteneciente a un album de fotos.
 * En ella se obtiene el album desde el web service y luego se procesa.
 */
public class ActivityAlbum extends AppCompatActivity {

    /**
     * Assigned only from a successful response, before the grid gets its click listener, so any
     * click reads a populated album.
     */
    private Album album;
    /**
     * Set true at the start of onCreate, before any request is sent.
     */
    private boolean activityCorriendo;
    /**
     * Stays true unless the institution's ADMINISTRACION_GRUPOS setting equals
     * ADMINISTRACION_GRUPO_SERVIDOR; procesarAlbum reads it to choose how group bubbles are shown.
     */
    private boolean gruposEditables = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityCorriendo = true;

        // Later steps call methods on the institution, so without one the activity restarts the
        // app at ActivityCargando in a cleared task and returns before any layout is set.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {

            Intent intent = new Intent(this, ActivityCargando.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        //Verifica si la actividad fue abierta desde una notificacion.
        Bundle extras = getIntent().getExtras();
        // A null extras bundle and a missing key both give false.
        boolean actividadAbiertaDesdeNotificacion = (extras != null && extras.getBoolean("actividadAbiertaDesdeNotificacion", false));
        if (actividadAbiertaDesdeNotificacion) {
            // RESULT_OK is reported only for notification launches; otherwise the default result
            // is left unchanged.
            setResult(Activity.RESULT_OK);
        }

        // A null setting keeps gruposEditables true; a non-numeric value would make parseInt throw
        // NumberFormatException.
        String configuracionEditar = SesionUsuario.getInstancia().getInstitucion().getConfiguracion("ADMINISTRACION_GRUPOS");
        if (configuracionEditar != null) {
            if (Integer.parseInt(configuracionEditar) == Constantes.ADMINISTRACION_GRUPO_SERVIDOR) {
                gruposEditables = false;
            }
        }

        setContentView(R.layout.activity_album);

        View fondo = findViewById(R.id.layout_activity_album);
        fondo.setBackgroundColor(Util.getColor("COLOR_BLANCO"));

        //ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Util.setEstiloActionBar(this);
        Util.setTituloActionBar(this, "");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Cargando
        RelativeLayout loading = (RelativeLayout) findViewById(R.id.progress_cargando);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        int color = Util.getColor("COLOR_PRINCIPAL_1");
        // SRC_ATOP tints the spinner drawable with the main color while keeping its shape.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        TextView cargandoTexto = (TextView) findViewById(R.id.progress_cargando_texto);
        cargandoTexto.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        loading.setVisibility(View.VISIBLE);

        TextView errorTextView = (TextView) findViewById(R.id.progress_cargando_texto);
        errorTextView.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

        //Obtenemos el album
        int idAlbum = getIntent().getExtras().getInt("idAsociado");

        // The request starts only after the layout is set and styled, because both callbacks look
        // views up in this layout.
        obtenerAlbum(idAlbum);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides any earlier error, shows the spinner and sends an asynchronous request whose outcome
     * is handled by the anonymous HandlerAlbum below.
     */
    public void obtenerAlbum(final int idAlbum) {

        // Needed on retries, where a previous failure left the error layout visible.
        findViewById(R.id.layout_error).setVisibility(View.GONE);
        findViewById(R.id.progress_cargando).setVisibility(View.VISIBLE);

        HandlerAlbum handlerAlbum = new HandlerAlbum() {

            @Override
            public void onResponse(Response<Album> response, Retrofit retrofit) {

                // Callbacks are ignored once onDestroy has run, so a response that arrives after
                // the activity was closed never touches the views.
                if (activityCorriendo) {

                    // Every status other than OK, for example 404 or 500, goes through the same
                    // error display; null is passed because onFailure never reads the throwable.
                    if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {

                        this.onFailure(null);
                    } else {
                        // Stored in the field so the click listener can read the photo list when
                        // the user taps.
                        album = response.body();
                        procesarAlbum(album);
                        findViewById(R.id.progress_cargando).setVisibility(View.GONE);

                        GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview_fotos);
                        gridView.setBackgroundColor(Util.getColor("COLOR_BLANCO"));

                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Intent intent = new Intent(getApplicationContext(), ActivityFotoGaleria.class);
                                intent.putExtra("posicion", position);
                                intent.putExtra("fotos", (ArrayList) album.getFotos());
                                startActivity(intent);
                            }
                        });

                        gridView.setVisibility(View.VISIBLE);

                        //Registro el log de visualizacion.
                        FachadaSuscriptores.getInstancia().log(SesionUsuario.getInstancia().getIdSuscriptor(getApplicationContext()), Constantes.LOG_ALBUM_VISTO, idAlbum);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

                if (activityCorriendo) {

                    // Swaps the spinner for the error text and retry button, both styled with the
                    // grey palette.
                    findViewById(R.id.progress_cargando).setVisibility(View.GONE);

                    LinearLayout layoutBotonReintentar = (LinearLayout) findViewById(R.id.layout_error);
                    TextView textoError = (TextView) findViewById(R.id.textview_error);
                    textoError.setText(R.string.error_conexion);
                    textoError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                    TextView botonReintentar = (TextView) findViewById(R.id.boton_reintentar);
                    botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                    botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getApplicationContext()));
                    layoutBotonReintentar.setVisibility(View.VISIBLE);

                }
            }
        };

        long idSuscriptor = SesionUsuario.getInstancia().getIdSuscriptor(getApplicationContext());

        // Example: on a 1080x1920 screen thumbnails are requested at 360x360, one third of the
        // width, and full photos at 1920x1920, a square of the larger side that fits either
        // orientation.
        int anchoThumbnail = getResources().getDisplayMetrics().widthPixels / 3;
        int altoThumbnail = anchoThumbnail;
        int anchoFoto = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int altoFoto = anchoFoto;
        // The call returns at once; the result arrives later through handlerAlbum.
        FachadaAlbumes.getInstancia().obtenerAlbum(handlerAlbum, idAlbum, idSuscriptor, anchoThumbnail, altoThumbnail, anchoFoto, altoFoto);
    }

    /**
     * Builds the header and the photo grid for a loaded album; a null album, such as an OK
     * response with no body, leaves the screen unchanged.
     */
    public void procesarAlbum(final Album album) {

        if (album != null) {

            Util.setTituloActionBar(this, album.getNombre());
            GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview_fotos);

            // Inflated without a parent because addHeaderView attaches it to the grid below.
            View headerAlbum = LayoutInflater.from(this).inflate(R.layout.header_album, null);

            headerAlbum.setOnClickListener(null); //De esta forma deshabilito el OnClickListener del contenedor del header.

            TextView textViewTituloAlbum = (TextView) headerAlbum.findViewById(R.id.textView_titulo_album);
            textViewTituloAlbum.setTextColor(Util.getColor("COLOR_NEGRO"));
            textViewTituloAlbum.setText(album.getNombre());

            TextView textViewInfoAlbum = (TextView) headerAlbum.findViewById(R.id.textView_info_album);
            textViewInfoAlbum.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

            //Creo el texto con la fecha y la cantidad de fotos
            SimpleDateFormat simpleDF = new SimpleDateFormat("dd/MM/yyyy");
            // Uses the institution's time zone rather than the device's, so the shown day matches
            // the institution's calendar.
            simpleDF.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().
                    getInstitucion().getZonaHoraria()));

            // Example: for 12 photos the line reads the dd/MM/yyyy date, then " - 12 ", then the
            // R.string.fotos text in lower case.
            textViewInfoAlbum.setText(simpleDF.format(album.getFecha()) + " - " + String.valueOf(album.getCantidad()) + " " + getResources().getString(R.string.fotos).toLowerCase());

            //Seteo el texto de la descripcion
            String descripcion = album.getDescripcion();
            TextView descripcionView = (TextView) headerAlbum.findViewById(R.id.textView_descripcion_album);

            // A null or empty description hides the view, so it takes no space in the header.
            if (descripcion != null && !descripcion.isEmpty()) {

                descripcionView.setTextColor(Util.getColor("COLOR_NEGRO"));
                descripcionView.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                descripcionView.setText(album.getDescripcion());

            } else {
                descripcionView.setVisibility(View.GONE);
            }

            //Layout de los grupos

            FlexboxLayout layoutGrupos = (FlexboxLayout) headerAlbum.findViewById(R.id.layout_grupos);

            // Each group gets its own bubble when groups are server-managed or when the album's
            // groups are fewer than the total. Example: editable groups, total 5 and 5 associated
            // gives a single all-groups bubble; 3 associated gives three bubbles.
            if (!gruposEditables || album.getGruposTotal() != album.getGruposAsociados().size()) {

                for (Grupo grupo: album.getGruposAsociados()) {
                    TextView burbuja = Util.crearBurbuja(grupo.getNombre(), Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), this);
                    layoutGrupos.addView(burbuja);
                }

            } else {
                TextView burbuja = Util.crearBurbuja(getResources().getString(R.string.todos_los_grupos), Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), this);
                layoutGrupos.addView(burbuja);
            }

            // The header is added before setAdapter; this method runs only after a successful
            // load, and retries happen only after failures, so the header is added once.
            gridView.addHeaderView(headerAlbum);

            final List<AlbumFoto> fotos = album.getFotos();

            // The adapter receives the album's photo list directly, the same list passed to the
            // gallery on clicks.
            AdaptadorGridFotos adapter = new AdaptadorGridFotos(this, R.id.gridview_fotos, fotos);
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops pending network callbacks from updating this activity once it is gone.
        activityCorriendo = false;
    }

    /**
     * Takes a View so it can act as the retry button's click handler; it rereads the album id from
     * the launching intent and repeats the full request.
     */
    public void reintentarConexion(View v) {
        int idAlbum = getIntent().getExtras().getInt("idAsociado");
        obtenerAlbum(idAlbum);
    }
}
