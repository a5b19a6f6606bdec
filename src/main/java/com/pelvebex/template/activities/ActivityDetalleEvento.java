/*
 * Shows one event's details, loaded by id, and lets the user sign up for it, add it to the device
 * calendar or share it. onCreate sends the user to the loading screen when no institution is
 * loaded; otherwise it sizes the header image and calls obtenerEvento with the "idAsociado" extra.
 * The network handler stores the result in the evento field and passes it to procesarEvento, which
 * fills every section, or it shows an error panel whose retry button calls reintentarConexion.
 * guardarEvento and compartirEvento read the evento field, so they need a loaded event. Signing up
 * without a session opens login, and onActivityResult completes the sign-up afterwards.
 */
package com.pelvebex.template.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.HandlerEvento;
import com.pelvebex.template.fachadas.FachadaEventos;
import com.pelvebex.template.fachadas.FachadaSuscriptores;
import com.pelvebex.template.modelo.Adjunto;
import com.pelvebex.template.modelo.AlbumFoto;
import com.pelvebex.template.modelo.Evento;
import com.pelvebex.template.modelo.Grupo;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import retrofit.Response;
import retrofit.Retrofit;

public class ActivityDetalleEvento extends AppCompatActivity {

    /**
     * Request code for the login screen opened by inscribirSuscriptorEvento; onActivityResult
     * matches on it to repeat the sign-up after login.
     */
    private static final int INSCRIBIR_EVENTO_ABRIR_LOGIN = 1;

    /**
     * Set only by a successful response in obtenerEvento and null until then; guardarEvento and
     * compartirEvento read it directly.
     */
    private Evento evento;
    private boolean activityCorriendo;
    /**
     * Cleared when the institution's configuration marks groups as administered by the server;
     * procesarEvento then always lists each associated group by name instead of showing a single
     * "all groups" bubble.
     */
    private boolean gruposEditables = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Network callbacks check this flag and drop their result once onDestroy has cleared it, so
        // views are not touched after the screen is gone.
        activityCorriendo = true;

        // Later steps read configuration and the time zone from the institution, so without one
        // the app restarts at the loading screen in a fresh task and this activity ends before
        // building any views.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            Intent intent = new Intent(this, ActivityCargando.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the screen is opened from a notification, RESULT_OK is set at once, so a caller
            // waiting for a result gets OK however this screen is later closed.
            if (extras.getBoolean("actividadAbiertaDesdeNotificacion", false))
                setResult(RESULT_OK);
        }

        String mostrarGrupos = SesionUsuario.getInstancia().getInstitucion().getConfiguracion("ADMINISTRACION_GRUPOS");
        // The configuration value is a numeric string; Integer.parseInt throws if it holds
        // anything else, and a missing key leaves groups editable.
        if (mostrarGrupos != null && Integer.parseInt(mostrarGrupos) == Constantes.ADMINISTRACION_GRUPO_SERVIDOR)
            gruposEditables = false;

        setContentView(R.layout.activity_detalle_evento);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Util.setEstiloActionBar(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Util.setTituloActionBar(this, "");

        findViewById(R.id.layout_detalle_evento).setBackgroundColor(Util.getColor("COLOR_BLANCO"));

        Bundle bundle = getIntent().getExtras();
        // The event id comes from the "idAsociado" extra; reintentarConexion and
        // inscribirSuscriptorEvento read the same key.
        obtenerEvento(bundle.getInt("idAsociado"));

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.progress_cargando_texto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

        // Gives the image a height proportional to the full screen width before any photo arrives;
        // procesarEvento later replaces it with the height derived from the real photo or hides
        // the image.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        ImageView foto = (ImageView) findViewById(R.id.imageView_imagen_evento);
        foto.getLayoutParams().height = (int) (Constantes.IMAGEN_EVENTO_RATIO * width);
        foto.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the login opened for sign-up repeats the sign-up;
        // inscribirSuscriptorEvento does not read the view it is passed.
        if (requestCode == INSCRIBIR_EVENTO_ABRIR_LOGIN && resultCode == RESULT_OK)
            inscribirSuscriptorEvento(findViewById(R.id.btn_asistir));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides any earlier error panel, shows the spinner and requests the event for the current
     * subscriber. The handler either fills the screen or shows the error panel, and both paths
     * hide the spinner.
     */
    public void obtenerEvento(final int idEvento) {
        findViewById(R.id.layout_detalle_evento_error).setVisibility(View.GONE);
        findViewById(R.id.progress_cargando).setVisibility(View.VISIBLE);

        HandlerEvento handler = new HandlerEvento() {
            @Override
            public void onResponse(Response<Evento> response, Retrofit retrofit) {
                if (activityCorriendo) {
                    // A reply with any status other than OK goes to onFailure with a null
                    // throwable, so server errors and network failures show the same connection
                    // message.
                    if (response.code() == Constantes.HTTP_STATUS_CODE_OK) {
                        evento = response.body();
                        procesarEvento(evento);
                        findViewById(R.id.progress_cargando).setVisibility(View.GONE);
                        findViewById(R.id.fragment_detalle_evento_completo).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                        findViewById(R.id.fragment_detalle_evento_completo).setVisibility(View.VISIBLE);

                        // The view is logged only after the event has been drawn on screen.
                        FachadaSuscriptores.getInstancia().log(
                                SesionUsuario.getInstancia().getIdSuscriptor(getApplicationContext()),
                                Constantes.LOG_EVENTO_VISTO, idEvento
                        );
                    } else
                        onFailure(null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (activityCorriendo) {
                    findViewById(R.id.progress_cargando).setVisibility(View.GONE);
                    LinearLayout layout_error = (LinearLayout) findViewById(R.id.layout_detalle_evento_error);
                    TextView textview_error = (TextView) findViewById(R.id.textview_detalle_evento_error);
                    textview_error.setText(R.string.error_conexion);
                    textview_error.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                    TextView boton_reintentar = (TextView) findViewById(R.id.boton_reintentar);
                    boton_reintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                    boton_reintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getApplicationContext()));
                    layout_error.setVisibility(View.VISIBLE);
                }
            }
        };

        long idSuscriptor = SesionUsuario.getInstancia().getIdSuscriptor(getApplicationContext());
        FachadaEventos.getInstancia().obtenerEvento(handler, idEvento, idSuscriptor);
    }

    /**
     * Does nothing for a null event; otherwise fills the title, photo, groups, attachments, date,
     * place, description and action buttons in that order. Group bubbles and attachment rows are
     * appended to their containers, which this method does not clear.
     */
    public void procesarEvento(final Evento evento) {
        if (evento != null) {
            Util.setTituloActionBar(this, evento.getTitulo());

            // Foto
            final ImageView foto = (ImageView) findViewById(R.id.imageView_imagen_evento);

            if (evento.getFoto() != null) {
                ViewGroup.LayoutParams lp = foto.getLayoutParams();
                // The height is computed by Util from the event's photo, replacing the placeholder
                // height set in onCreate.
                lp.height = Util.obtenerAlturaFotoEvento(evento.getFoto(), this);
                foto.setLayoutParams(lp);

                // Tapping the photo opens the gallery with a one-item list built from the full
                // photo URL; the "image/" format marks the item as an image.
                foto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<AlbumFoto> arrayList = new ArrayList<>();

                        AlbumFoto foto = new AlbumFoto();
                        foto.setFormato("image/");
                        foto.setUrlLimit(evento.getFoto().getUrl());
                        foto.setUrl(evento.getFoto().getUrl());
                        arrayList.add(foto);

                        Intent intent = new Intent(getApplicationContext(), ActivityFotoGaleria.class);
                        intent.putExtra("fotos", arrayList);
                        startActivity(intent);
                    }
                });

                // The screen shows the cover URL, while the gallery opened by the tap uses the
                // full URL.
                Picasso.with(this)
                        .load(evento.getFoto().getUrlPortada())
                        .into(foto);
            } else
                foto.setVisibility(View.GONE);

            // Título
            TextView titulo = (TextView) findViewById(R.id.textView_titulo_evento);
            titulo.setTextColor(Util.getColor("COLOR_NEGRO"));
            titulo.setText(evento.getTitulo());

            // Grupos
            FlexboxLayout flexboxLayout = (FlexboxLayout) findViewById(R.id.layout_grupos);
            // Groups are listed one by one when they are not editable, or when the event is linked
            // to a different number of groups than the total. For example, with editable groups, a
            // total of 5 and 5 associated, a single "all groups" bubble is shown; with 3
            // associated, three named bubbles appear.
            if (!gruposEditables || evento.getGruposTotal() != evento.getGruposAsociados().size())
                for (Grupo grupo : evento.getGruposAsociados())
                    flexboxLayout.addView(Util.crearBurbuja(grupo.getNombre(), Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), this));
            else
                flexboxLayout.addView(Util.crearBurbuja(getResources().getString(R.string.todos_los_grupos), Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), this));

            // Multimedia y adjuntos
            List<Adjunto> adjuntos = evento.getAdjuntos();
            // Holds only the video and audio attachments, in attachment order, and is the list
            // handed to the gallery. Each clickable row stores its index in this list as posicion,
            // so the gallery opens on the matching item. For example, attachments [pdf, video,
            // audio] give multimedia [video, audio], with the video at posicion 0 and the audio at
            // 1.
            final ArrayList<AlbumFoto> multimedia = new ArrayList<>();
            // A null attachment list skips both the gallery list and the attachment rows; the date
            // and the later sections are still filled.
            if (adjuntos != null) {
                for (Adjunto adjunto : adjuntos) {
                    if (adjunto.getFormato().startsWith("video/") || adjunto.getFormato().startsWith("audio/")) {
                        AlbumFoto albumFoto = new AlbumFoto();
                        albumFoto.setFormato(adjunto.getFormato());
                        albumFoto.setUrlLimit(adjunto.getUrl());
                        albumFoto.setUrl(adjunto.getUrl());
                        multimedia.add(albumFoto);
                    }
                }

                LinearLayout layoutAdjuntos = (LinearLayout) findViewById(R.id.layout_adjuntos);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutAdjuntos.getLayoutParams();
                // Puts a 20 dp gap below the whole attachment block.
                layoutParams.setMargins(0, 0, 0, Util.dpToPixels(20, this));

                int indiceMultimedia = 0;
                for (int indiceAdjunto = 0; indiceAdjunto < adjuntos.size(); indiceAdjunto++) {
                    View itemVideo = null;
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Without an inflater, the whole method returns here, leaving the date, place,
                    // description and buttons unfilled.
                    if (inflater == null)
                        return;

                    // The last attachment gets no bottom margin, and each earlier video gets 10
                    // dp, so gaps appear only between items.
                    boolean esUltimo = indiceAdjunto == adjuntos.size() - 1;

                    if (adjuntos.get(indiceAdjunto).getFormato().startsWith("video/")) {
                        itemVideo = inflater.inflate(R.layout.item_lista_archivo_adjunto_video, null);

                        RelativeLayout layout = (RelativeLayout) itemVideo.findViewById(R.id.layout_archivo_adjunto_video);

                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        // A video row is as wide as the screen minus 40 dp, and its height is that
                        // width times the thumbnail ratio.
                        int width = size.x - Util.dpToPixels(40, this);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        if (esUltimo)
                            params.setMargins(0, 0, 0, 0);
                        else
                            params.setMargins(0, 0, 0, Util.dpToPixels(10, this));

                        itemVideo.setLayoutParams(params);

                        itemVideo.getLayoutParams().width = width;
                        itemVideo.getLayoutParams().height = (int) (Constantes.IMAGEN_MINIATURA_VIDEO_RATIO * width);

                        ImageView miniatura = (ImageView) itemVideo.findViewById(R.id.imageview_miniatura_video);
                        Picasso.with(this)
                                .load(adjuntos.get(indiceAdjunto).getUrlMiniatura())
                                .into(miniatura);

                        // Captures the item's index in the multimedia list at this moment for the
                        // click handler, before indiceMultimedia moves on.
                        final int posicion = indiceMultimedia;
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), ActivityFotoGaleria.class);
                                intent.putExtra("posicion", posicion);
                                intent.putExtra("fotos", multimedia);
                                startActivity(intent);
                            }
                        });

                        layoutAdjuntos.addView(itemVideo);

                        // Advances only when a video or audio row is added, which keeps posicion
                        // in step with the multimedia list.
                        indiceMultimedia++;
                    }

                    if (adjuntos.get(indiceAdjunto).getFormato().startsWith("audio/")) {
                        // Util may return null for an audio attachment; in that case no row is
                        // added and the counter is not advanced.
                        View view = Util.crearAdjuntoLista(adjuntos.get(indiceAdjunto), false, this);
                        if (view != null) {
                            final int posicion = indiceMultimedia;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ActivityDetalleEvento.this, ActivityFotoGaleria.class);
                                    intent.putExtra("posicion", posicion);
                                    intent.putExtra("fotos", multimedia);
                                    startActivity(intent);
                                }
                            });

                            layoutAdjuntos.addView(view);

                            indiceMultimedia++;
                        }
                    }

                    // PDFs get a row but no gallery entry; formats other than video, audio and PDF
                    // are not shown at all.
                    if (adjuntos.get(indiceAdjunto).getFormato().startsWith("application/pdf"))
                        layoutAdjuntos.addView(Util.crearAdjuntoLista(adjuntos.get(indiceAdjunto), esUltimo, this));
                }
            }

            // Fecha
            TextView textoDia = (TextView) findViewById(R.id.textView_dia_evento);
            TextView textoMes = (TextView) findViewById(R.id.textView_mes_evento);
            TextView textoFecha = (TextView) findViewById(R.id.textView_fecha_evento);
            textoDia.setTextColor(Util.getColor("COLOR_NEGRO"));
            textoMes.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
            textoFecha.setTextColor(Util.getColor("COLOR_NEGRO"));
            ((ImageView) findViewById(R.id.imageview_icono_fecha_evento)).getDrawable().setColorFilter(Util.getColor("COLOR_NEGRO"), PorterDuff.Mode.SRC_ATOP);


            SimpleDateFormat diaEvento;
            SimpleDateFormat mesEvento;
            SimpleDateFormat fechaEvento;

            // Tipo de fecha: 0 con hora, 1 solo día, 2 sin fecha
            switch (evento.getTipoFecha()) {
                case Constantes.TIPO_FECHA_MOSTRAR_SOLO_FECHA:
                    diaEvento = new SimpleDateFormat("dd");
                    // Day, month and full date are all formatted in the institution's time zone,
                    // not the device's.
                    diaEvento.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                    textoDia.setText(diaEvento.format(evento.getFechaDesde()));
                    mesEvento = new SimpleDateFormat("MMM");
                    mesEvento.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                    textoMes.setText(mesEvento.format(evento.getFechaDesde()));

                    // A range whose start and end fall on the same calendar day shows one date;
                    // otherwise it shows the start "al" the end.
                    if (Util.dateWithoutTime(evento.getFechaDesde()).equals(Util.dateWithoutTime(evento.getFechaHasta())))
                        fechaEvento = new SimpleDateFormat("EEEE d 'de' MMMM");
                    else
                        fechaEvento = new SimpleDateFormat("EEEE d 'de' MMMM");

                    fechaEvento.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));

                    if (Util.dateWithoutTime(evento.getFechaDesde()).equals(Util.dateWithoutTime(evento.getFechaHasta())))
                        textoFecha.setText(fechaEvento.format(evento.getFechaDesde()));
                    else
                        textoFecha.setText(fechaEvento.format(evento.getFechaDesde()) + " al " + fechaEvento.format(evento.getFechaHasta()));

                    textoFecha.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_fecha_evento_corta).setVisibility(View.VISIBLE);
                    break;
                case Constantes.TIPO_FECHA_MOSTRAR_FECHA_Y_HORA:
                    diaEvento = new SimpleDateFormat("dd");
                    diaEvento.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                    textoDia.setText(diaEvento.format(evento.getFechaDesde()));
                    mesEvento = new SimpleDateFormat("MMM");
                    mesEvento.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                    textoMes.setText(mesEvento.format(evento.getFechaDesde()));

                    // The same start and end instant shows one date and time. The same day with
                    // different times shows the start plus the end hour, for example "... 10:00 a
                    // 12:00". Different days show both full dates joined by "al".
                    if (evento.getFechaDesde().equals(evento.getFechaHasta())) {
                        fechaEvento =new SimpleDateFormat("EEEE d 'de' MMMM HH:mm");
                        fechaEvento.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                        textoFecha.setText(fechaEvento.format(evento.getFechaDesde()));
                    } else if (Util.dateWithoutTime(evento.getFechaDesde()).equals(Util.dateWithoutTime(evento.getFechaHasta()))) {
                        fechaEvento = new SimpleDateFormat("EEEE d 'de' MMMM HH:mm");
                        fechaEvento.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                        SimpleDateFormat fechaFin = new SimpleDateFormat("HH:mm");
                        fechaFin.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                        textoFecha.setText(fechaEvento.format(evento.getFechaDesde()) + " a " + fechaFin.format(evento.getFechaHasta()));
                    } else {
                        fechaEvento = new SimpleDateFormat("EEEE d 'de' MMMM HH:mm");
                        fechaEvento.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                        textoFecha.setText(fechaEvento.format(evento.getFechaDesde()) + " al " + fechaEvento.format(evento.getFechaHasta()));
                    }

                    textoFecha.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_fecha_evento_corta).setVisibility(View.VISIBLE);
                    break;
                case Constantes.TIPO_FECHA_OCULTAR_FECHA:
                    // With the date hidden, both the full and the short date blocks are removed.
                    findViewById(R.id.layout_fecha_evento).setVisibility(View.GONE);
                    findViewById(R.id.layout_fecha_evento_corta).setVisibility(View.GONE);
                    break;
            }

            // Lugar
            String lugar = evento.getLugar();
            LinearLayout layoutLugar = (LinearLayout) findViewById(R.id.layout_lugar_evento);
            // The place is assumed non-null, and an empty string hides its row.
            if (lugar.isEmpty()) {
                layoutLugar.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) findViewById(R.id.textView_lugar_evento);
                textView.setTextColor(Util.getColor("COLOR_NEGRO"));
                textView.setText(lugar);
                ((ImageView) findViewById(R.id.imageview_icono_lugar_evento)).getDrawable().setColorFilter(Util.getColor("COLOR_NEGRO"), PorterDuff.Mode.SRC_ATOP);
            }

            // With neither a date nor a place, the whole info block is hidden; compartirEvento
            // checks the same condition to pick its message.
            if (evento.getTipoFecha() == Constantes.TIPO_FECHA_OCULTAR_FECHA && evento.getLugar().isEmpty())
                findViewById(R.id.layout_bloque_info_evento).setVisibility(View.GONE);

            // Información
            ((TextView) findViewById(R.id.textView_informacion)).setTextColor(Util.getColor("COLOR_NEGRO"));

            // Descripción
            TextView textoDescripcion = (TextView) findViewById(R.id.textView_descripcion_evento);
            textoDescripcion.setTextColor(Util.getColor("COLOR_NEGRO"));
            textoDescripcion.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
            textoDescripcion.setText(evento.getDescripcion());

            LinearLayout botonAsistir = (LinearLayout) findViewById(R.id.btn_asistir);

            // The sign-up button appears only for events that take sign-ups. Its label is the
            // event's own text or the default string, and its selected state mirrors whether the
            // subscriber is already enrolled, which inscribirSuscriptorEvento reads to decide the
            // next action.
            if (evento.isInscripcion()) {
                final ImageView iconoAsistir = (ImageView) findViewById(R.id.imageview_icono_btn_asistir);

                TextView textoAsistir = (TextView) findViewById(R.id.textview_texto_btn_asistir);
                textoAsistir.setTextColor(Util.getColor("COLOR_NEGRO"));
                if (evento.getInscripcionTexto() == null)
                    textoAsistir.setText(getResources().getText(R.string.asistir));
                else
                    textoAsistir.setText(evento.getInscripcionTexto());

                if (evento.isSuscriptorInscripto()) {
                    botonAsistir.setSelected(true);
                    iconoAsistir.setImageResource(R.drawable.ic_btn_asistir_evento_activo);
                    iconoAsistir.getDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
                } else {
                    botonAsistir.setSelected(false);
                    iconoAsistir.getDrawable().setColorFilter(Util.getColor("COLOR_NEGRO"), PorterDuff.Mode.SRC_ATOP);
                }
            } else
                botonAsistir.setVisibility(View.GONE);

            ((ImageView) findViewById(R.id.imageview_icono_btn_guardar_evento)).getDrawable().setColorFilter(Util.getColor("COLOR_NEGRO"), PorterDuff.Mode.SRC_ATOP);
            ((TextView) findViewById(R.id.textview_texto_btn_guardar_evento)).setTextColor(Util.getColor("COLOR_NEGRO"));

            ((ImageView) findViewById(R.id.imageview_icono_btn_compartir)).getDrawable().setColorFilter(Util.getColor("COLOR_NEGRO"), PorterDuff.Mode.SRC_ATOP);
            ((TextView) findViewById(R.id.textview_texto_btn_compartir)).setTextColor(Util.getColor("COLOR_NEGRO"));
        }
    }

    /**
     * Toggles enrollment. Offline, it shows a toast only; with no session, it opens login and is
     * called again from onActivityResult. The button and icon change before the facade call is
     * made, and the event id falls back to 0 when the intent has no extras.
     */
    public void inscribirSuscriptorEvento(View view) {
        SesionUsuario sesionUsuario = SesionUsuario.getInstancia();
        if (Util.isOnline(this))
            if (sesionUsuario.isSesionIniciada()) {
                int idEvento = 0;
                Bundle extras = getIntent().getExtras();
                if (extras != null)
                    idEvento = extras.getInt("idAsociado");

                long idSuscriptor = sesionUsuario.getIdSuscriptor(getApplicationContext());

                LinearLayout botonAsistir = (LinearLayout) findViewById(R.id.btn_asistir);
                ImageView iconoAsistir = (ImageView) findViewById(R.id.imageview_icono_btn_asistir);
                // A selected button means the subscriber is enrolled, so this tap unenrolls;
                // otherwise it enrolls.
                if (botonAsistir.isSelected()) {
                    botonAsistir.setSelected(false);
                    iconoAsistir.setImageResource(R.drawable.ic_btn_asistir_evento);
                    iconoAsistir.getDrawable().setColorFilter(Util.getColor("COLOR_NEGRO"), PorterDuff.Mode.SRC_ATOP);
                    FachadaEventos.getInstancia().desinscribirSuscriptorEvento(idEvento, idSuscriptor, this);
                } else {
                    botonAsistir.setSelected(true);
                    iconoAsistir.setImageResource(R.drawable.ic_btn_asistir_evento_activo);
                    iconoAsistir.getDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
                    FachadaEventos.getInstancia().inscribirSuscriptorEvento(idEvento, idSuscriptor, this);
                }
            } else
                // Abre el login; al volver se completa la inscripción
                startActivityForResult(new Intent(this, ActivityLoginOpciones.class), INSCRIBIR_EVENTO_ABRIR_LOGIN);
        else
            Toast.makeText(this, R.string.error_conexion_internet, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the calendar app's insert screen prefilled with the title, place, description and
     * start and end times in epoch milliseconds; the user confirms the entry there.
     */
    public void guardarEvento(View view) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, evento.getTitulo());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, evento.getLugar());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, evento.getDescripcion());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, evento.getFechaDesde().getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, evento.getFechaHasta().getTime());
        startActivity(intent);
    }

    /**
     * Picks one of four message templates by whether the date is hidden and whether the place is
     * empty. The date is copied from the text procesarEvento wrote, so the shared text matches
     * what is on screen. For example, with the date hidden and the place set, the "sin_fecha"
     * template gets the title and place.
     */
    public void compartirEvento(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String titulo = evento.getTitulo();
        String texto;
        if (evento.getTipoFecha() == Constantes.TIPO_FECHA_OCULTAR_FECHA && evento.getLugar().isEmpty())
            texto = String.format(getResources().getString(R.string.mensaje_compartir_evento_sin_fecha_sin_lugar), titulo);
        else {
            String lugar = evento.getLugar();
            if (evento.getTipoFecha() == Constantes.TIPO_FECHA_OCULTAR_FECHA)
                texto = String.format(getResources().getString(R.string.mensaje_compartir_evento_sin_fecha), titulo, lugar);
            else {
                String fecha = ((TextView) findViewById(R.id.textView_fecha_evento)).getText().toString();
                if (evento.getLugar().isEmpty())
                    texto = String.format(getResources().getString(R.string.mensaje_compartir_evento_sin_lugar), titulo, fecha);
                else
                    texto = String.format(getResources().getString(R.string.mensaje_compartir_evento), titulo, fecha, lugar);
            }
        }
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, evento.getTitulo());
        intent.putExtra(Intent.EXTRA_TEXT, texto);
        // The chooser lets the user pick the target app on each share.
        startActivity(Intent.createChooser(intent, "Compartir"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, network callbacks skip their work instead of touching views of a destroyed
        // screen.
        activityCorriendo = false;
    }

    /**
     * Handler for the retry button in the error panel; it reloads the same event id and does
     * nothing if the intent has no extras.
     */
    public void reintentarConexion(View view) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            obtenerEvento(bundle.getInt("idAsociado"));
    }
}
