/*
 * Builds a sticky-header list of attachments grouped by month. Each row shows the file name, a
 * date plus optional size line, a bordered thumbnail box and bubbles for the groups the file is
 * shared with. Row dates, header month names and header ids are read in the institution's time
 * zone from the user session, so the month a file falls in follows that zone rather than the
 * device. The list library starts a new header whenever consecutive rows' getHeaderId values
 * differ, so files of one month form a single section only when they are adjacent.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.modelo.AdjuntoCompleto;
import com.pelvebex.template.modelo.Grupo;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AdaptadorListaAdjuntos extends BaseAdapter implements StickyListHeadersAdapter {
    private List<AdjuntoCompleto> adjuntos;
    private Context contexto;
    private LayoutInflater inflater;
    private boolean gruposEditables;
    private int gruposTotal;

    public AdaptadorListaAdjuntos(Context contexto, List<AdjuntoCompleto> adjuntos, int gruposTotal, boolean gruposEditables) {
        this.adjuntos = adjuntos;
        this.contexto = contexto;
        inflater = LayoutInflater.from(contexto);
        this.gruposTotal = gruposTotal;
        this.gruposEditables = gruposEditables;
    }

    @Override
    public int getCount() {
        if (adjuntos != null) {
            return adjuntos.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return adjuntos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, not attachment ids, so they do not follow an attachment if the data
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        ViewHolder vh;

        if (view == null) {
            vh = new ViewHolder();
            // Holder fields are looked up once on inflation, and recycled rows reuse them through
            // the tag.
            v = inflater.inflate(R.layout.item_lista_adjuntos, viewGroup, false);
            vh.nombre = (TextView) v.findViewById(R.id.textview_nombre_archivo);
            vh.contenedorMiniatura = (LinearLayout) v.findViewById(R.id.contenedor_miniatura);
            vh.miniatura = (ImageView) v.findViewById(R.id.imageview_miniatura_adjunto);
            vh.metadata = (TextView) v.findViewById(R.id.textview_metadata_adjunto);
            vh.listaGrupos = (FlexboxLayout) v.findViewById(R.id.layout_grupos);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        AdjuntoCompleto file = adjuntos.get(i);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));

        vh.nombre.setText(file.getNombre());
        vh.nombre.setTextColor(Util.getColor("COLOR_NEGRO"));
        // The metadata reads like "dd/MM/yyyy • size"; the bullet and size are added only when the
        // formatted size is non-null and non-empty, otherwise only the date shows.
        String textoMetadata = sdf.format(file.getFecha());

        if (file.getPesoFormateado() != null && !file.getPesoFormateado().isEmpty()) {
            textoMetadata += " \u2022 " + file.getPesoFormateado();
        }
        vh.metadata.setTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        vh.metadata.setText(textoMetadata);

        // The extra pixels leave room for the 1 px stroke set below on each side of the thumbnail.
        int widthMiniatura = Util.dpToPixels(Constantes.ANCHO_MINIATURA_ADJUNTO_DP, contexto) + 2; //2 por el borde

        vh.contenedorMiniatura.getLayoutParams().width = widthMiniatura;
        vh.contenedorMiniatura.getLayoutParams().height = widthMiniatura;
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Util.getColor("COLOR_GRIS_CLARO")); // Changes this drawable to use a single color instead of a gradient
        gd.setCornerRadius(Util.dpToPixels(2, contexto));
        gd.setStroke(1, Util.getColor("COLOR_GRIS_MEDIO"));
        vh.contenedorMiniatura.setBackground(gd);

        // Audio files get a fixed 24 dp icon instead of a remote thumbnail; every other format
        // loads the thumbnail URL at the configured width and height.
        if (file.getFormato().startsWith("audio/")) {
            vh.miniatura.getLayoutParams().width = Util.dpToPixels(24, contexto);
            vh.miniatura.getLayoutParams().height = Util.dpToPixels(24, contexto);
            vh.miniatura.setImageDrawable(ContextCompat.getDrawable(contexto, R.drawable.ic_miniatura_adjunto_audio));
        } else {
            vh.miniatura.getLayoutParams().width = Util.dpToPixels(Constantes.ANCHO_MINIATURA_ADJUNTO_DP, contexto);
            vh.miniatura.getLayoutParams().height = Util.dpToPixels(Constantes.ALTO_MINIATURA_ADJUNTO_DP, contexto);

            Picasso.with(contexto)
                    .load(file.getUrlMiniatura())
                    .into(vh.miniatura);

        }

        // Clearing first is required because recycled rows still hold the previous file's bubbles.
        vh.listaGrupos.removeAllViews();

        // With no associated groups, a single bubble shows a label resource followed by the
        // subscriber's name in parentheses.
        if (file.getGruposAsociados().size() == 0) {

            final TextView textView = Util.crearBurbuja(contexto.getResources().getString(R.string.etiqueta_mi) + " (" + SesionUsuario.getInstancia().getSuscriptor().getNombre() + ")", Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
            vh.listaGrupos.addView(textView);

        } else {

            // When groups are editable and the file is linked to as many groups as exist in total,
            // one all-groups bubble replaces the per-group list; e.g. 5 of 5 gives one bubble,
            // while 4 of 5 gives four.
            if (gruposEditables && gruposTotal == file.getGruposAsociados().size()) {
                final TextView textView = Util.crearBurbuja(contexto.getResources().getString(R.string.todos_los_grupos), Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
                vh.listaGrupos.addView(textView);
            } else {

                for (Grupo grupo : file.getGruposAsociados()) {

                    final TextView textView = Util.crearBurbuja(grupo.getNombre(), Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
                    vh.listaGrupos.addView(textView);

                }
            }

        }

        return v;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        View v = view;

        HeaderViewHolder hvh;
        if (view == null) {
            hvh = new HeaderViewHolder();
            v = inflater.inflate(R.layout.header_lista_adjuntos, viewGroup, false);
            hvh.titulo = (TextView) v.findViewById(R.id.textview_titulo_header_adjuntos);
            hvh.layout = (LinearLayout) v.findViewById(R.id.layout_header_adjuntos);

            v.setTag(hvh);
        } else {
            hvh = (HeaderViewHolder) view.getTag();
        }


        AdjuntoCompleto item = adjuntos.get(i);

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
        sdf.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        String textoPrincipal = sdf.format(item.getFecha());
        String textoCapitalizado = "";
        // Capitalizes the first letter of the month name; the length check avoids calling
        // substring on an empty result.
        if (textoPrincipal.length() > 0) {
            textoCapitalizado = textoPrincipal.substring(0, 1).toUpperCase() + textoPrincipal.substring(1);
        }

        Calendar calendarHoy = Calendar.getInstance();
        Calendar calendarFecha = Calendar.getInstance(sdf.getTimeZone());
        calendarFecha.setTime(item.getFecha());
        int annio = calendarFecha.get(Calendar.YEAR);
        // The year is appended only when it differs from today's year, which comes from a calendar
        // in the device's default zone, so a month in the current year shows its bare name.
        if (annio != calendarHoy.get(Calendar.YEAR)) {
            textoCapitalizado += " " + annio;
        }

        hvh.titulo.setTextColor(Util.getColor("COLOR_NEGRO"));
        hvh.titulo.setText(textoCapitalizado);

        hvh.layout.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
        return v;
    }

    @Override
    public long getHeaderId(int i) {

        Calendar calendario = Calendar.getInstance(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        calendario.setTime(adjuntos.get(i).getFecha());
        // Builds the id by concatenating the zero-based month and the year as digits and parsing
        // them as a long, so all files of the same month and year share a header; e.g. month index
        // 3 and year digits Y give the number 3Y.
        String anio_mes = "" + calendario.get(Calendar.MONTH) + "" + calendario.get(Calendar.YEAR);
        return Long.valueOf(anio_mes);
    }


    private class ViewHolder {
        TextView nombre;
        TextView metadata;
        ImageView miniatura;
        LinearLayout contenedorMiniatura;
        FlexboxLayout listaGrupos;
    }

    private class HeaderViewHolder {
        TextView titulo;
        LinearLayout layout;
    }
}
