package com.pelvebex.template.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityAlbum;
import com.pelvebex.template.activities.ActivityDeportes;
import com.pelvebex.template.activities.ActivityDetalleEvento;
import com.pelvebex.template.activities.ActivityFotoGaleria;
import com.pelvebex.template.activities.ActivityLoginOpciones;
import com.pelvebex.template.activities.ActivityMenus;
import com.pelvebex.template.activities.ActivityNotificacionAbierta;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.modelo.Adjunto;
import com.pelvebex.template.modelo.AlbumFoto;
import com.pelvebex.template.modelo.Grupo;
import com.pelvebex.template.modelo.Institucion;
import com.pelvebex.template.modelo.NotificacionLista;
import com.pelvebex.template.modelo.RespuestaMetadata;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Esta clase funciona como listview para la notificación en versión lista, incluye
 * el ArrayList de la notificación y crea la vista de cada ítem
 */

public class AdaptadorListaNotificaciones extends BaseAdapter {
    /**
     * Also used as an Activity in verRespuestas, so callers should pass one.
     */
    private Context contexto;
    //La información a ser mostrada
    private List<NotificacionLista> listaNotificaciones;
    private int idLayout;
    /**
     * Request codes for startActivityForResult. The host Activity tells the two results apart by
     * them.
     */
    private static final int FORZAR_LOGIN = 4;
    private static final int VER_RESPUESTAS_NOTIFICACION = 8;
    /**
     * When false, the "all groups" bubble is never shown, even if gruposTotal matches.
     */
    private boolean gruposEditables;
    /**
     * Number of groups that counts as "all groups" in the bubble check.
     */
    private int gruposTotal;

    //Constructor
    public AdaptadorListaNotificaciones(Context context, int idLayout, List<NotificacionLista> items, int gruposTotal,
                                        boolean gruposEditables) {
        this.listaNotificaciones = items;
        this.idLayout = idLayout;
        this.contexto = context;
        this.gruposTotal = gruposTotal;
        this.gruposEditables = gruposEditables;
    }

    //Para mostrar la cantidad de items
    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        if (listaNotificaciones != null)
            return listaNotificaciones.size();
        else {
            return 0;
        }
    }

    //Para devolver el ítem por su posicion
    @Override
    public Object getItem(int i) {
        return listaNotificaciones.get(i);
    }

    //Para devolver el id del ítem por su posicion
    @Override
    public long getItemId(int i) {
        // Each row's id is the notification id, not its position.
        return listaNotificaciones.get(i).getIdNotificacion();
    }

    //Es invocado por el listview para crear la vista del item
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        //Si no tiene vista crea una
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vi != null) {
                v = vi.inflate(idLayout, null);
            }
        }

        // Every row, new or recycled, goes through onEntrada. A recycled convertView still holds
        // the previous notification's state, so onEntrada clears or re-sets each part it touches.
        final NotificacionLista notificacion = listaNotificaciones.get(position);
        //Llena los datos dentro de la vista
        onEntrada(notificacion, position, v, parent, gruposEditables);

        return v;
    }

    private void onEntrada(final NotificacionLista notificacion, final int posicion, final View v, final ViewGroup parent, boolean gruposEditables) {

        if (notificacion == null) {
            return;
        }

        //Set de la fecha de la notificación
        TextView notificacionFecha = (TextView) v.findViewById(R.id.textView_fecha_notificacion);
        // The month name comes from the device's default locale, for example "5 de marzo" in
        // Spanish. Date and hour both use the institution's time zone, not the device's.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("d 'de' MMMM");
        // TimeZone.getTimeZone returns GMT for an unrecognised id, so a bad zone id shifts the
        // time rather than failing.
        formatoFecha.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        notificacionFecha.setTextColor(Util.getColor("COLOR_NEGRO"));
        notificacionFecha.setText(formatoFecha.format(notificacion.getFechaEnvio()));


        //Set de la hora de la notificación
        TextView notificacionHora = (TextView) v.findViewById(R.id.textView_hora_notificacion);
        SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");
        formatoHora.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        notificacionHora.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        notificacionHora.setText(formatoHora.format(notificacion.getFechaEnvio()));

        //Set de los grupos de la notificación
        FlexboxLayout flexboxLayoutNotificacionGrupos = (FlexboxLayout) v.findViewById(R.id.layout_grupos);
        // Clears the bubbles of a recycled row so groups from an earlier notification do not pile
        // up.
        flexboxLayoutNotificacionGrupos.removeAllViews();

        //Si la cantidad de grupos asociados es 0 se muestra "mi"
        if (notificacion.getGruposAsociados().size() == 0) {
            flexboxLayoutNotificacionGrupos.addView(Util.crearBurbuja(contexto.getResources().getString(R.string.etiqueta_mi) +
                            " (" + SesionUsuario.getInstancia().getSuscriptor().getNombre() + ")",
                    Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto));
        } else if (gruposEditables ? gruposTotal == notificacion.getGruposAsociados().size() : false) {
            flexboxLayoutNotificacionGrupos.addView(Util.crearBurbuja(contexto.getResources().getString(R.string.todos_los_grupos),
                    Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto));
        } else {
            for (Grupo grupo : notificacion.getGruposAsociados()) {
                flexboxLayoutNotificacionGrupos.addView(Util.crearBurbuja(grupo.getNombre(), Util.getColor("COLOR_GRIS_CLARO"),
                        Util.getColor("COLOR_PRINCIPAL_1"), contexto));
            }
        }

        //Set del mensaje de la notificación
        TextView notificacionMensaje = (TextView) v.findViewById(R.id.textView_mensaje_notificacion);
        notificacionMensaje.setTextColor(Util.getColor("COLOR_NEGRO"));
        notificacionMensaje.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        notificacionMensaje.setText(notificacion.getMensaje());

        //Set de los adjuntos de la notificación
        final List<Adjunto> adjuntos = notificacion.getAdjuntos();
        final LinearLayout adjuntosLayout = (LinearLayout) v.findViewById(R.id.layout_archivos_adjuntos);
        // Clears attachment views left by a recycled row before adding this notification's
        // attachments.
        adjuntosLayout.removeAllViews();
        // A null list hides the whole attachments area. An empty list leaves it visible with no
        // children.
        if (adjuntos != null) {
            adjuntosLayout.setVisibility(View.VISIBLE);
            // Creamos la lista para los archivos mutlimedia
            final ArrayList<AlbumFoto> multimedia = new ArrayList<>();
            // Recorremos la lista de los adjuntos
            for (Adjunto adjunto : adjuntos) {
                // Si el formato de los adjuntos es imagen, video o audio
                if (adjunto.getFormato().startsWith("video/") || adjunto.getFormato().startsWith("image/") ||
                        adjunto.getFormato().startsWith("audio/")) {
                    // Creamos una instancia AlbumFoto para alojar todos los adjuntos
                    AlbumFoto foto = new AlbumFoto();
                    foto.setFormato(adjunto.getFormato());
                    // Both the limit URL and the full URL point to the same attachment URL.
                    foto.setUrlLimit(adjunto.getUrl());
                    foto.setUrl(adjunto.getUrl());
                    // Agregamos el adjunto a la lista de albunes
                    multimedia.add(foto);
                }
            }
            // Establecemos la posisción del adjunto dentro de la lista
            int posicionMultimediaAdjuntos = 0;

            for (int i = 0; i < adjuntos.size(); i++) {
                LayoutInflater vi = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (vi == null) {
                    return;
                }

                final Adjunto adjunto = adjuntos.get(i);
                //Si el adjunto es de tipo video
                if (adjunto.getFormato().startsWith("video/")) {
                    final View vVideo = vi.inflate(R.layout.item_lista_archivo_adjunto_video, parent, false);
                    RelativeLayout relativeLayoutVideo = (RelativeLayout) vVideo.findViewById(R.id.layout_archivo_adjunto_video);
                    DisplayMetrics displayMetrics = contexto.getResources().getDisplayMetrics();
                    final int imagenWidth = displayMetrics.widthPixels - Util.dpToPixels(50, contexto);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, Util.dpToPixels(10, contexto));
                    vVideo.setLayoutParams(params);
                    vVideo.getLayoutParams().width = imagenWidth;
                    // Fixed 16:9 box (0.5625 = 9/16). Example: 1080 px wide screen with 50 dp =
                    // 150 px at density 3 gives a width of 930 px and a height of 523 px.
                    vVideo.getLayoutParams().height = (int) (imagenWidth * Constantes.IMAGEN_MINIATURA_VIDEO_RATIO);

                    ImageView imagenVideo = (ImageView) vVideo.findViewById(R.id.imageview_miniatura_video);
                    Picasso.with(contexto)
                            .load(adjunto.getUrlMiniatura())
                            .into(imagenVideo);

                    final int posicionVideo = posicionMultimediaAdjuntos;
                    relativeLayoutVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(contexto, ActivityFotoGaleria.class);
                            intent.putExtra("posicion", posicionVideo);
                            // ArrayList goes through the Serializable putExtra overload, so every
                            // AlbumFoto in it must be serializable when the intent is sent.
                            intent.putExtra("fotos", multimedia);
                            contexto.startActivity(intent);
                        }
                    });

                    adjuntosLayout.addView(vVideo);
                    posicionMultimediaAdjuntos++;
                }
                //Si el adjunto es de tipo imagen
                if (adjunto.getFormato().startsWith("image/")) {
                    DisplayMetrics displayMetrics = contexto.getResources().getDisplayMetrics();
                    final int imagenWidth = displayMetrics.widthPixels - Util.dpToPixels(50, contexto);
                    final int imagenMaxHeight = displayMetrics.heightPixels;
                    final View vImagen = vi.inflate(R.layout.item_lista_archivo_adjunto_imagen, parent, false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, Util.dpToPixels(10, contexto));

                    vImagen.setLayoutParams(params);

                    if (adjunto.getAncho() != null && adjunto.getAlto() != null) {
                        // Scales the image to the row width while keeping its aspect ratio, then
                        // caps it at 60% of the screen height. Example: 2000x3000 image, width
                        // 930: factor 0.465 gives height 1395, and on a 1920 px tall screen the
                        // cap of 1152 wins.
                        float factorDeEscalaImagen = (float) imagenWidth / adjunto.getAncho();
                        int imagenAltoEscalado = (int) (adjunto.getAlto() * factorDeEscalaImagen);
                        imagenAltoEscalado = Math.min((int) (imagenMaxHeight * Constantes.IMAGEN_ADJUNTO_ALTURA_MAXIMA_PANTALLA), imagenAltoEscalado);
                        vImagen.getLayoutParams().height = imagenAltoEscalado;
                    } else {
                        // Without known dimensions the image falls back to the same 16:9 box as
                        // videos.
                        vImagen.getLayoutParams().height = (int) (imagenWidth * Constantes.IMAGEN_ADJUNTO_RATIO);
                    }

                    RelativeLayout relativeLayoutImagen = (RelativeLayout) vImagen.findViewById(R.id.layout_archivo_adjunto_imagen);
                    relativeLayoutImagen.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
                    //Set del color al ícono de placeholder
                    Drawable drawableIconoPlaceholder = vImagen.findViewById(R.id.imageview_placeholder_imagen).getBackground();
                    // SRC_ATOP tints the placeholder icon white while keeping its shape.
                    drawableIconoPlaceholder.setColorFilter(Util.getColor("COLOR_BLANCO"), PorterDuff.Mode.SRC_ATOP);

                    ImageView imagen = (ImageView) vImagen.findViewById(R.id.imageview_miniatura_imagen);
                    Picasso.with(contexto)
                            .load(adjunto.getUrlMiniatura())
                            .into(imagen);

                    final int posicionImagen = posicionMultimediaAdjuntos;
                    relativeLayoutImagen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(contexto, ActivityFotoGaleria.class);
                            intent.putExtra("posicion", posicionImagen);
                            intent.putExtra("fotos", multimedia);
                            contexto.startActivity(intent);
                        }
                    });

                    adjuntosLayout.addView(vImagen);
                    posicionMultimediaAdjuntos++;
                }
                //Si el adjunto es de tipo audio
                if (adjunto.getFormato().startsWith("audio/")) {
                    //Creamos la vista para el adjunto que pueda ser un audio
                    final View vAdjuntoAudio = Util.crearAdjuntoLista(adjunto, false, contexto);
                    if (vAdjuntoAudio != null) {
                        final int posicionAudio = posicionMultimediaAdjuntos;
                        vAdjuntoAudio.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(contexto, ActivityFotoGaleria.class);
                                intent.putExtra("posicion", posicionAudio);
                                intent.putExtra("fotos", multimedia);
                                contexto.startActivity(intent);
                            }
                        });
                        adjuntosLayout.addView(vAdjuntoAudio);
                        posicionMultimediaAdjuntos++;
                    }
                }
                //Si el formato es pdf crea la vista de lista para el adjunto
                if (adjunto.getFormato().startsWith("application/pdf")) {
                    final View vadjuntoMime = Util.crearAdjuntoLista(adjunto, false, contexto);
                    adjuntosLayout.addView(vadjuntoMime);
                }

            }
        } else {
            adjuntosLayout.setVisibility(View.GONE);
        }

        //Si la notificación tiene respuestas se crea el botón, sino no lo crea
        final Button botonRespuesta = (Button) v.findViewById(R.id.boton_respuesta);
        final LinearLayout botonRespuestasLayout = (LinearLayout) v.findViewById(R.id.layout_boton_respuesta);
        final RespuestaMetadata metadataRespuestas = notificacion.getMetadataRespuestas();
        // Without reply metadata the whole reply button area is hidden.
        if (metadataRespuestas != null) {
            String textoBoton;
            // With at least one reply the button reads "ver respuestas" and may show the unread
            // badge. With none it invites the user to reply.
            if (metadataRespuestas.getRespuestaCantidadTotal() > 0) {
                textoBoton = contexto.getResources().getString(R.string.ver_respuestas);
                final TextView badgeRespuestasSinLeer = (TextView) v.findViewById(R.id.badge_respuestas_sin_leer);
                //Si la cantidad de respuestas sin leer es mayor a 0 crea el elemento y lo hace visible
                if (metadataRespuestas.getRespuestaCantidadSinLeer() > 0) {
                    // Rounded badge background with radius 12, built for each bind.
                    badgeRespuestasSinLeer.setBackground(Util.crearFondoBordesRedondeados(Util.getColor("COLOR_ERROR"), 12, contexto));
                    badgeRespuestasSinLeer.setTextColor(Util.getColor("COLOR_BLANCO"));
                    badgeRespuestasSinLeer.setText(String.format(contexto.getResources().getString(R.string.cant_sin_leer),
                            metadataRespuestas.getRespuestaCantidadSinLeer()));
                    badgeRespuestasSinLeer.setVisibility(View.VISIBLE);
                } else {
                    //Sino lo oculta
                    badgeRespuestasSinLeer.setVisibility(View.GONE);
                }
            } else {
                textoBoton = contexto.getResources().getString(R.string.responder);
                v.findViewById(R.id.badge_respuestas_sin_leer).setVisibility(View.GONE);
            }
            botonRespuesta.setText(textoBoton);
            botonRespuesta.setTextColor(Util.getColor("COLOR_BLANCO"));
            botonRespuesta.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"),
                    4, contexto));
            botonRespuesta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verRespuestas(notificacion, posicion);
                }
            });

            botonRespuestasLayout.setVisibility(View.VISIBLE);
        } else {
            botonRespuestasLayout.setVisibility(View.GONE);
        }

        //Si hay un módulo asociado a la notificación seteamos el botón o sino lo ocultamos
        if (notificacion.getIdModuloAsociado() != null) {
            final TextView botonIrModuloAsociado = (TextView) v.findViewById(R.id.boton_ir_a_modulo_asociado);
            final Institucion institucion = SesionUsuario.getInstancia().getInstitucion();
            // Module ids: 100 events, 40 menus, 50 album, 70 sports. Only the menus case passes no
            // idAsociado.
            switch (notificacion.getIdModuloAsociado()) {
                //Módulo de eventos
                case Constantes.EVENTOS:
                    String nombreModuloEventos = institucion.getNombreModulo(Constantes.EVENTOS);
                    // A non-empty module name from the institution is formatted into the generic
                    // label. A null or empty name falls back to the fixed per-module text.
                    botonIrModuloAsociado.setText(nombreModuloEventos != null && !nombreModuloEventos.isEmpty()
                            ? String.format(contexto.getResources().getString(R.string.ir_a_modulo_asociado), institucion.getNombreModulo(Constantes.EVENTOS))
                            : contexto.getResources().getString(R.string.ir_al_evento));
                    botonIrModuloAsociado.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(contexto, ActivityDetalleEvento.class);
                            intent.putExtra("idAsociado", notificacion.getIdAsociado());
                            // With FLAG_ACTIVITY_NEW_TASK, startActivity works even when contexto
                            // is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            contexto.startActivity(intent);
                        }
                    });
                    break;
                //Módulo de menús
                case Constantes.MENUS:
                    String nombreModuloMenus = institucion.getNombreModulo(Constantes.MENUS);
                    botonIrModuloAsociado.setText(nombreModuloMenus != null && !nombreModuloMenus.isEmpty()
                            ? String.format(contexto.getResources().getString(R.string.ir_a_modulo_asociado), institucion.getNombreModulo(Constantes.MENUS))
                            : contexto.getResources().getString(R.string.ir_al_menu));
                    botonIrModuloAsociado.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(contexto, ActivityMenus.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            contexto.startActivity(intent);
                        }
                    });
                    break;
                //Módulo de álbum
                case Constantes.GALERIA:
                    String nombreModuloAlbum = institucion.getNombreModulo(Constantes.GALERIA);
                    botonIrModuloAsociado.setText(nombreModuloAlbum != null && !nombreModuloAlbum.isEmpty()
                            ? String.format(contexto.getResources().getString(R.string.ir_a_modulo_asociado), institucion.getNombreModulo(Constantes.GALERIA))
                            : contexto.getResources().getString(R.string.ir_al_album));
                    botonIrModuloAsociado.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(contexto, ActivityAlbum.class);
                            intent.putExtra("idAsociado", notificacion.getIdAsociado());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            contexto.startActivity(intent);
                        }
                    });
                    break;
                //Módulo de deportes
                case Constantes.DEPORTES:
                    String nombreModuloDeportes = institucion.getNombreModulo(Constantes.DEPORTES);
                    botonIrModuloAsociado.setText(nombreModuloDeportes != null && !nombreModuloDeportes.isEmpty()
                            ? String.format(contexto.getResources().getString(R.string.ir_a_modulo_asociado), institucion.getNombreModulo(Constantes.DEPORTES))
                            : contexto.getResources().getString(R.string.ir_a_deportes));
                    botonIrModuloAsociado.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(contexto, ActivityDeportes.class);
                            intent.putExtra("idAsociado", notificacion.getIdAsociado());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            contexto.startActivity(intent);
                        }
                    });
                    break;
            }
            botonIrModuloAsociado.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_CLARO"),
                    4, contexto));
            botonIrModuloAsociado.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
            botonIrModuloAsociado.setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.boton_ir_a_modulo_asociado).setVisibility(View.GONE);
        }

        //Mostramos o no el indicador de notificación no leída dependiendo del estado en el item
        //Si no está leída agregamos la marcas
        if (!notificacion.isLeida()) {
            // The unread dot is a circle drawn in the primary color and built on each bind.
            View vNotificacionNoLeida = v.findViewById(R.id.notificacion_no_leida);
            GradientDrawable circulo = new GradientDrawable();
            circulo.setShape(GradientDrawable.OVAL);
            circulo.setColor(Util.getColor("COLOR_PRINCIPAL_1"));
            vNotificacionNoLeida.setBackground(circulo);
            vNotificacionNoLeida.setVisibility(View.VISIBLE);
            // Keeps the current typeface family and applies bold to the hour of unread
            // notifications.
            notificacionHora.setTypeface(notificacionHora.getTypeface(), Typeface.BOLD);

            GradientDrawable drawable = (GradientDrawable) v.findViewById(R.id.layout_notificacion_lista).getBackground();
            // Drawables loaded from the same resource share their state. mutate() makes the stroke
            // change apply only to this row's background and not to every row.
            drawable.mutate(); // mutate the drawable object
            // Unread rows get a 1 dp primary-colored border. Read rows get the same width in a
            // light gray.
            drawable.setStroke(Util.dpToPixels(1, contexto), Util.getColor("COLOR_PRINCIPAL_1"));
        }
        //Sino la quitamos
        else {
            v.findViewById(R.id.notificacion_no_leida).setVisibility(View.GONE);
            notificacionHora.setTypeface(Typeface.create(notificacionHora.getTypeface(), Typeface.NORMAL));

            GradientDrawable drawable = (GradientDrawable) v.findViewById(R.id.layout_notificacion_lista).getBackground();
            drawable.mutate();
            drawable.setStroke(Util.dpToPixels(1, contexto), Color.parseColor("#d5d5d5"));
        }
    }

    /**
     * contexto must be an Activity here: the cast fails otherwise. Results come back to that
     * Activity's onActivityResult, under VER_RESPUESTAS_NOTIFICACION when a session is open or
     * FORZAR_LOGIN when it is not.
     */
    private void verRespuestas(NotificacionLista notificacion, int posicion) {
        SesionUsuario sesionUsuario = SesionUsuario.getInstancia();

        //Si el dispositivo tiene conexión a internet
        if (Util.isOnline(contexto)) {
            //Si el usuario tiene sesión iniciada
            if (sesionUsuario.isSesionIniciada()) {
                Intent intent = new Intent(contexto, ActivityNotificacionAbierta.class);
                intent.putExtra("idNotificacion", notificacion.getIdNotificacion());
                // The row position goes along so the caller can find this row again when the
                // result returns.
                intent.putExtra("posicion", posicion);
                ((Activity) contexto).startActivityForResult(intent, VER_RESPUESTAS_NOTIFICACION);
            } else {
                //El usuario no tiene sesión iniciada y se muestra el aviso
                Intent intent = new Intent(contexto, ActivityLoginOpciones.class);
                ((Activity) contexto).startActivityForResult(intent, FORZAR_LOGIN);
            }
        } else {
            // Without a connection nothing is opened, whatever the session state.
            Toast.makeText(contexto, R.string.error_conexion_internet,
                    Toast.LENGTH_LONG).show();
        }
    }
}
