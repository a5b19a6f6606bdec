/*
 * Shows a notification thread in a RecyclerView, where position 0 is the original notification and
 * every later position is one of its replies, offset by one against the reply list. The
 * constructor captures the notification's group total and reads the institution's
 * group-administration setting to decide whether selecting every group collapses into a single
 * label. onBindViewHolder picks a binding method by holder type, and each method colours and fills
 * the row, formatting dates in the institution's time zone. Institution name, time zone,
 * configuration and subscriber name all come from the shared SesionUsuario singleton.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.modelo.Grupo;
import com.pelvebex.template.modelo.Notificacion;
import com.pelvebex.template.modelo.Respuesta;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.google.android.flexbox.FlexboxLayout;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AdaptadorListaNotificacionesRespuestas extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder; only position 0
     * gets NOTIFICACION_ORIGINAL.
     */
    private static final int NOTIFICACION_ORIGINAL = 0;
    private static final int NOTIFICACION_RESPUESTA = 1;

    /**
     * Compared with Respuesta.getEmisor(); any value other than EMISOR_INSTITUCION is drawn as the
     * subscriber's own reply, so EMISOR_SUSCRIPTOR is never read.
     */
    private static final int EMISOR_INSTITUCION = 0;
    private static final int EMISOR_SUSCRIPTOR = 1;

    private Context contexto;
    private Notificacion notificacion;
    /**
     * Read once here and compared with the associated-group count to choose the single "all
     * groups" bubble.
     */
    private int gruposTotal;
    /**
     * Stays true when the institution has no ADMINISTRACION_GRUPOS setting.
     */
    private boolean gruposEditables = true;

    public AdaptadorListaNotificacionesRespuestas(Context contexto, Notificacion notificacion) {
        this.notificacion = notificacion;
        this.contexto = contexto;

        gruposTotal = notificacion.getGruposTotal();

        // A missing setting keeps the default; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException and the constructor fails.
        String configGrupos = SesionUsuario.getInstancia().getInstitucion().getConfiguracion("ADMINISTRACION_GRUPOS");
        if (configGrupos != null) {
            // When groups are server-administered, every associated group is listed by name even
            // if all of them are selected.
            if (Integer.parseInt(configGrupos) == Constantes.ADMINISTRACION_GRUPO_SERVIDOR) {
                gruposEditables = false;
            } else {
                gruposEditables = true;
            }
        }
    }


    public Notificacion getNotificacion() {
        return notificacion;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both branches inflate with attachToRoot false because RecyclerView attaches the item
        // view itself.
        if (viewType == NOTIFICACION_ORIGINAL) {
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.item_lista_notificaciones_respuesta_original, parent, false);
            return new ViewHolderOriginal(itemView);
        } else {
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.item_lista_notificaciones_respuesta, parent, false);
            return new ViewHolderRespuesta(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderRespuesta) {
            // Position 0 is the original, so replies are shifted by one: position 3 binds reply
            // index 2.
            Respuesta respuesta = notificacion.getRespuestas().get(position - 1);
            procesarNotificacionRespuesta(respuesta, (ViewHolderRespuesta) holder);
        } else if (holder instanceof ViewHolderOriginal) {
            procesarNotificacionOriginal(notificacion, (ViewHolderOriginal) holder, gruposEditables);
        }
    }

    @Override
    public long getItemId(int position) {
        // The original row has no reply id, so -1 stands for it; reply rows use their reply id.
        if (position == 0) {
            return -1;
        } else {
            return notificacion.getRespuestas().get(position - 1).getIdRespuesta();
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the original, so an empty reply list still yields one row.
        return notificacion.getRespuestas().size() + 1;
    }


    private void procesarNotificacionOriginal(Notificacion notificacion, ViewHolderOriginal holderOriginal, boolean isGruposEditables) {

        // With a null notification nothing is set, so a recycled holder keeps its previous
        // contents.
        if (notificacion != null) {

            holderOriginal.background.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_CLARO"), contexto));
            // Day number, the literal "de", then the full month name in the device's default
            // locale; the time goes into a separate view below.
            SimpleDateFormat df = new SimpleDateFormat("d 'de' MMMM");
            df.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
            holderOriginal.fecha.setTextColor(Util.getColor("COLOR_NEGRO"));
            holderOriginal.fecha.setText(df.format(notificacion.getFechaEnvio()));

            df = new SimpleDateFormat("HH:mm");
            df.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
            holderOriginal.hora.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
            holderOriginal.hora.setText(df.format(notificacion.getFechaEnvio()));

            //Eliminar todas las vistas anteriores
            holderOriginal.grupos.removeAllViews();

            //Crear las vistas de grupos desde cero
            if (notificacion.getGruposAsociados().size() == 0) {
                // An empty group list gets one bubble built from the etiqueta_mi text followed by
                // the session subscriber's name in parentheses.
                String nombre = contexto.getResources().getString(R.string.etiqueta_mi) + " (" + SesionUsuario.getInstancia().getSuscriptor().getNombre() + ")";
                TextView etiqueta = Util.crearBurbuja(nombre, Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
                holderOriginal.grupos.addView(etiqueta);
            } else if (isGruposEditables && gruposTotal == notificacion.getGruposAsociados().size()) {
                // Reached only when groups are editable and the counts match: with gruposTotal 4
                // and 4 associated groups one bubble is shown, while 3 groups give three bubbles.
                String nombre = contexto.getResources().getString(R.string.todos_los_grupos);
                TextView etiqueta = Util.crearBurbuja(nombre, Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
                holderOriginal.grupos.addView(etiqueta);
            } else {
                // One bubble per group, in list order.
                for (Grupo g : notificacion.getGruposAsociados()) {
                    TextView etiqueta = Util.crearBurbuja(g.getNombre(), Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
                    holderOriginal.grupos.addView(etiqueta);
                }
            }

            holderOriginal.mensaje.setTextColor(Util.getColor("COLOR_NEGRO"));
            holderOriginal.mensaje.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
            holderOriginal.mensaje.setText(notificacion.getMensaje());
        }
    }

    /**
     * Binds one reply row: date and time joined by a space, then icon, sender label, colour and
     * weight chosen by sender, then the message text.
     */
    private void procesarNotificacionRespuesta(Respuesta respuesta, ViewHolderRespuesta holderRespuesta) {

        holderRespuesta.background.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_CLARO"), contexto));
        SimpleDateFormat formatoFecha = new SimpleDateFormat("d 'de' MMMM");
        formatoFecha.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");
        formatoHora.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        holderRespuesta.fecha.setText(String.format("%s %s", formatoFecha.format(respuesta.getFechaEnvio()), formatoHora.format(respuesta.getFechaEnvio())));
        holderRespuesta.fecha.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        String emisor = "";

        if (respuesta.getEmisor() == EMISOR_INSTITUCION) {
            holderRespuesta.icono.setImageResource(R.drawable.ic_respuesta_institucion);
            emisor = SesionUsuario.getInstancia().getInstitucion().getNombre();
            holderRespuesta.emisor.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
            // Unread institution replies are bolded by reapplying the current typeface with the
            // BOLD style.
            if (!respuesta.isLeida()) {
                holderRespuesta.mensaje.setTypeface(holderRespuesta.mensaje.getTypeface(), Typeface.BOLD);
            } else {
                // Typeface.create with NORMAL clears bold left on a recycled holder that last
                // showed an unread reply.
                holderRespuesta.mensaje.setTypeface(Typeface.create(holderRespuesta.mensaje.getTypeface(), Typeface.NORMAL));
            }

        } else {
            holderRespuesta.icono.setImageResource(R.drawable.ic_respuesta_suscriptor);
            // Only the subscriber icon is tinted; the institution icon keeps its own colours.
            holderRespuesta.icono.getDrawable().setColorFilter(Util.getColor("COLOR_GRIS_MEDIO"), PorterDuff.Mode.SRC_ATOP);
            emisor = contexto.getResources().getString(R.string.yo);
            holderRespuesta.emisor.setTextColor(Util.getColor("COLOR_NEGRO"));
            // Subscriber replies are never bold, whatever their read state.
            holderRespuesta.mensaje.setTypeface(Typeface.create(holderRespuesta.mensaje.getTypeface(), Typeface.NORMAL));
        }

        holderRespuesta.emisor.setText(emisor);
        // The sender label is bolded on every bind.
        holderRespuesta.emisor.setTypeface(holderRespuesta.emisor.getTypeface(), Typeface.BOLD);
        holderRespuesta.mensaje.setText(respuesta.getMensaje());
        holderRespuesta.mensaje.setTextColor(Util.getColor("COLOR_NEGRO"));
        holderRespuesta.mensaje.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            //Es el primer item, asi que es el original
            return NOTIFICACION_ORIGINAL;
        } else {
            return NOTIFICACION_RESPUESTA;
        }
    }

    /**
     * Holds the views of the original-notification row, looked up once per inflated item; grupos
     * is a flexbox that receives one bubble per label.
     */
    class ViewHolderOriginal extends RecyclerView.ViewHolder {
        private LinearLayout background;
        private TextView fecha;
        private TextView hora;
        private FlexboxLayout grupos;
        private TextView mensaje;

        ViewHolderOriginal(View itemView) {
            super(itemView);

            background = itemView.findViewById(R.id.layout_notificacion_original);
            grupos = itemView.findViewById(R.id.layout_grupos);
            fecha = itemView.findViewById(R.id.textview_fecha_notificacion);
            hora = itemView.findViewById(R.id.textview_hora_notificacion);
            mensaje = itemView.findViewById(R.id.textview_mensaje_notificacion);
        }
    }

    /**
     * Holds the views of a reply row; it reuses the fecha and mensaje view ids of the original
     * layout, but inside a different layout.
     */
    class ViewHolderRespuesta extends RecyclerView.ViewHolder {
        private LinearLayout background;
        private ImageView icono;
        private TextView emisor;
        private TextView fecha;
        private TextView mensaje;

        ViewHolderRespuesta(View itemView) {
            super(itemView);

            background = itemView.findViewById(R.id.layout_notificacion_lista_respuesta);
            icono = itemView.findViewById(R.id.imageview_icono_emisor);
            emisor = itemView.findViewById(R.id.textview_emisor_notificacion);
            fecha = itemView.findViewById(R.id.textview_fecha_notificacion);
            mensaje = itemView.findViewById(R.id.textview_mensaje_notificacion);
        }
    }
}
