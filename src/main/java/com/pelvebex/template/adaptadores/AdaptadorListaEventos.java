/*
 * Fills event cards in a list. Each card shows an optional cover photo sized for that event, the
 * title, a day and month badge, a longer date text chosen by the event's date type, and bubbles
 * for the event's groups. getView reuses or inflates a row, keeps its child views in a ViewHolder
 * stored in the view's tag, and hands the event to procesarEvento, which does all the binding.
 * Every date is formatted in the time zone of the institution in the current user session.
 * gruposTotal and gruposEditables, set in the constructor, decide whether an event tied to every
 * group gets one summary bubble.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.modelo.EventoLista;
import com.pelvebex.template.modelo.Grupo;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class AdaptadorListaEventos extends BaseAdapter {

    private Context contexto;
    private LayoutInflater inflater;
    private int idLayout;
    private List<EventoLista> eventos;
    /**
     * Holder of the row being bound. getView reassigns it on each call, so it only refers to the
     * right row during that call.
     */
    private ViewHolder holder;
    /**
     * Fetched again from the singleton on each getView, so procesarEvento reads the current
     * institution's time zone.
     */
    private SesionUsuario sesionUsuario;
    private int gruposTotal;
    private boolean gruposEditables;

    public AdaptadorListaEventos(Context contexto, int resourceId, List<EventoLista> list, int gruposTotal, boolean gruposEditables) {

        this.contexto = contexto;
        this.eventos = list;
        this.idLayout = resourceId;
        inflater = LayoutInflater.from(contexto);
        this.gruposTotal=gruposTotal;
        this.gruposEditables=gruposEditables;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        sesionUsuario = SesionUsuario.getInstancia();

        // New rows are inflated from item_lista_eventos and their child views are looked up once.
        // Recycled rows recover those views from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lista_eventos, parent, false);

            holder.layout = convertView.findViewById(R.id.layout_evento_lista);

            holder.layoutInformacion = convertView.findViewById(R.id.layout_informacion_evento);

            holder.imagen = convertView.findViewById(R.id.imageView_imagen_evento);
            holder.titulo = convertView.findViewById(R.id.textView_titulo_evento);

            holder.fechaEvento = convertView.findViewById(R.id.textView_fecha_evento);

            holder.fechaEventoCorta = convertView.findViewById(R.id.layout_fecha_evento_corta);
            holder.diaEvento= convertView.findViewById(R.id.textView_dia_evento);
            holder.mesEvento= convertView.findViewById(R.id.textView_mes_evento);

            holder.flexboxListaGrupos = convertView.findViewById(R.id.layout_grupos);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        procesarEvento(eventos.get(position), holder, convertView, gruposEditables);

        return convertView;
    }

    @Override
    public int getCount() {
        if (eventos!=null){
            return this.eventos.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return eventos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void procesarEvento(EventoLista evento, ViewHolder holder, View convertView, boolean gruposEditables) {

        if (evento != null) {


            // Cards with a photo use the background meant for an image. The image view is resized
            // to the height Util computes for that photo before loading starts, and the light grey
            // background shows until Picasso fills it.
            if (evento.getFoto() != null) {
                holder.layout.setBackgroundResource(R.drawable.background_tarjeta_con_imagen);
                int alto = Util.obtenerAlturaFotoEvento(evento.getFoto(), contexto);
                ViewGroup.LayoutParams layoutParams = holder.imagen.getLayoutParams();
                layoutParams.height = alto;
                holder.imagen.setLayoutParams(layoutParams);

                holder.imagen.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));

                holder.imagen.setVisibility(View.VISIBLE);
                Picasso.with(this.contexto).load(evento.getFoto().getUrlPortada()).into(holder.imagen);

            } else {
                // Both the background and the hidden image must be reset here, because a recycled
                // row may still carry the photo setup of another event.
                holder.layout.setBackgroundResource(R.drawable.background_tarjeta);
                holder.imagen.setVisibility(View.GONE);
            }

            holder.titulo.setTextColor(Util.getColor("COLOR_NEGRO"));
            holder.titulo.setText(evento.getTitulo());

            holder.diaEvento.setTextColor(Util.getColor("COLOR_NEGRO"));
            holder.mesEvento.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
            holder.fechaEvento.setTextColor(Util.getColor("COLOR_NEGRO"));

            // There are three date modes: date and time, date only, or hidden. A value that
            // matches no case leaves the date views as the recycled row last had them.
            switch (evento.getTipoFecha()) {

                case Constantes.TIPO_FECHA_MOSTRAR_FECHA_Y_HORA:

                    // The badge shows the start's two-digit day and short month name. Because no
                    // locale is given, the month name follows the device's default locale.
                    SimpleDateFormat formatoDia = new SimpleDateFormat("dd");
                    formatoDia.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                    holder.diaEvento.setText(formatoDia.format(evento.getFechaDesde()));

                    SimpleDateFormat formatoMes = new SimpleDateFormat("MMM");
                    formatoMes.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                    holder.mesEvento.setText(formatoMes.format(evento.getFechaDesde()));

                    // Identical start and end print a single timestamp. If both fall on the same
                    // day, judged by the values Util.dateWithoutTime returns, the text is the full
                    // start followed by " a " and the end hour. Otherwise both full timestamps are
                    // joined by " al ". For example, a start at 10:00 and an end at 12:00 on one
                    // day gives the start text ending in "10:00", then " a 12:00".
                    if (evento.getFechaDesde().equals(evento.getFechaHasta())) {
                        SimpleDateFormat formatoConHora = new SimpleDateFormat("d 'de' MMMM HH:mm");
                        formatoConHora.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                        holder.fechaEvento.setText(formatoConHora.format(evento.getFechaDesde()));
                    } else if(Util.dateWithoutTime(evento.getFechaDesde()).equals(Util.dateWithoutTime(evento.getFechaHasta()))){
                        SimpleDateFormat formatoConHora = new SimpleDateFormat("d 'de' MMMM HH:mm");
                        formatoConHora.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                        SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");
                        formatoHora.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                        holder.fechaEvento.setText(formatoConHora.format(evento.getFechaDesde()) + " a " + formatoHora.format(evento.getFechaHasta()));
                    }else {
                        SimpleDateFormat formatoConHora = new SimpleDateFormat("d 'de' MMMM HH:mm");
                        formatoConHora.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                        holder.fechaEvento.setText(formatoConHora.format(evento.getFechaDesde()) + " al " + formatoConHora.format(evento.getFechaHasta()));
                    }

                    // Both date views are made visible again because the hidden case may have set
                    // them GONE on this recycled row.
                    holder.fechaEvento.setVisibility(View.VISIBLE);
                    holder.fechaEventoCorta.setVisibility(View.VISIBLE);
                    break;

                case Constantes.TIPO_FECHA_MOSTRAR_SOLO_FECHA:

                    SimpleDateFormat formatoDia2 = new SimpleDateFormat("dd");
                    formatoDia2.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                    holder.diaEvento.setText(formatoDia2.format(evento.getFechaDesde()));

                    SimpleDateFormat formatoMes2= new SimpleDateFormat("MMM");
                    formatoMes2.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                    holder.mesEvento.setText(formatoMes2.format(evento.getFechaDesde()));

                    // Without hours, only the day matters. The same day prints one date; otherwise
                    // the text reads start " al " end, each with the literal "de" between day and
                    // month name.
                    if (Util.dateWithoutTime(evento.getFechaDesde()).equals(Util.dateWithoutTime(evento.getFechaHasta()))) {
                        SimpleDateFormat formatoConHora = new SimpleDateFormat("d 'de' MMMM");
                        formatoConHora.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                        holder.fechaEvento.setText(formatoConHora.format(evento.getFechaDesde()));
                    } else {
                        SimpleDateFormat formatoConHora = new SimpleDateFormat("d 'de' MMMM");
                        formatoConHora.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                        holder.fechaEvento.setText(formatoConHora.format(evento.getFechaDesde()) + " al " + formatoConHora.format(evento.getFechaHasta()));
                    }

                    holder.fechaEvento.setVisibility(View.VISIBLE);
                    holder.fechaEventoCorta.setVisibility(View.VISIBLE);
                    break;

                case Constantes.TIPO_FECHA_OCULTAR_FECHA:
                    holder.fechaEvento.setVisibility(View.GONE);
                    holder.fechaEventoCorta.setVisibility(View.GONE);
                    break;
            }

            // Bubbles from the row's previous event are cleared first; otherwise they would pile
            // up each time the row is reused.
            holder.flexboxListaGrupos.removeAllViews();
            // When groups are editable and the event has as many groups as gruposTotal, one bubble
            // with the "all groups" string replaces the individual bubbles. For example, with
            // gruposTotal 5, an event with 5 groups shows one bubble and an event with 4 groups
            // shows four. When groups are not editable, every group is always listed.
            if (gruposEditables && gruposTotal==evento.getGruposAsociados().size()){
                TextView burbuja = Util.crearBurbuja(contexto.getResources().getString(R.string.todos_los_grupos),Util.getColor("COLOR_GRIS_CLARO"),Util.getColor("COLOR_PRINCIPAL_1"),contexto);
                holder.flexboxListaGrupos.addView(burbuja);
            }else {
                for (Grupo grupo : evento.getGruposAsociados()) {
                    holder.flexboxListaGrupos.addView(Util.crearBurbuja(grupo.getNombre(),Util.getColor("COLOR_GRIS_CLARO"),Util.getColor("COLOR_PRINCIPAL_1"),contexto));
                }
            }

        }
    }


    private class ViewHolder {

        LinearLayout layout;
        LinearLayout layoutInformacion;
        ImageView imagen;
        TextView titulo;
        TextView fechaEvento;
        TextView diaEvento;
        TextView mesEvento;
        LinearLayout fechaEventoCorta;
        FlexboxLayout flexboxListaGrupos;

    }
}
