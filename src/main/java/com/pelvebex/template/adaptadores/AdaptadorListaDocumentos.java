/*
 * Shows a list of attachments as rows. Each row has the name, a line with the date and size, and
 * an optional bordered thumbnail. The list can be narrowed to names containing a given text,
 * ignoring case. The full list passed in is kept apart from the list being shown: getCount,
 * getItem and getView read the shown list, while the filter always searches the full one.
 * publishResults swaps the filter's result into the shown list and asks the list view to redraw.
 * Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.modelo.AdjuntoCompleto;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AdaptadorListaDocumentos extends BaseAdapter implements Filterable {

    /**
     * Full list from the caller. The filter reads it on every run and never changes it.
     */
    private List<AdjuntoCompleto> adjuntos;
    /**
     * The list actually displayed. It starts as the same list object as adjuntos, so nothing is
     * hidden until a filter result replaces it.
     */
    private List<AdjuntoCompleto> adjuntosFiltrados;
    private Context contexto;
    private LayoutInflater inflater;
    private ItemFilter mFilter = new ItemFilter();

    public AdaptadorListaDocumentos(Context contexto, List<AdjuntoCompleto> adjuntos) {
        this.adjuntos = adjuntos;
        this.adjuntosFiltrados = adjuntos;
        this.contexto = contexto;
        inflater = LayoutInflater.from(contexto);
    }

    @Override
    public int getCount() {
        if(adjuntosFiltrados != null){
            return adjuntosFiltrados.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return adjuntosFiltrados.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        // A new row is inflated and its child views are looked up once. Recycled rows get those
        // views back from the tag instead of searching again.
        if (view == null) {

            holder = new ViewHolder();

            view = inflater.inflate(R.layout.item_lista_documentos, viewGroup, false);

            holder.nombre = view.findViewById(R.id.textview_nombre_archivo);

            holder.contenedorMiniatura = view.findViewById(R.id.contenedor_miniatura);

            holder.miniatura = view.findViewById(R.id.imageview_miniatura_adjunto);

            holder.metadata = view.findViewById(R.id.textview_metadata_adjunto);

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }

        // An index outside the shown list produces no row.
        if(adjuntosFiltrados != null && i < adjuntosFiltrados.size()){

            AdjuntoCompleto adjunto = adjuntosFiltrados.get(i);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // Dates are printed in the time zone of the institution in the user session, not the
            // device's, so the day shown follows the institution's calendar.
            dateFormat.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));

            holder.nombre.setText(adjunto.getNombre());
            holder.nombre.setTextColor(Util.getColor("COLOR_NEGRO"));


            String metadata = dateFormat.format(adjunto.getFecha());

            // The size is added only when it is present. The line then reads as the dd/MM/yyyy
            // date, then " • ", then the size text. With no size, the line is the date alone.
            if(adjunto.getPesoFormateado() != null && !adjunto.getPesoFormateado().isEmpty()){
                metadata = metadata.concat(" \u2022 " + adjunto.getPesoFormateado());
            }

            holder.metadata.setTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
            holder.metadata.setText(metadata);

            if (adjunto.getUrlMiniatura() != null) {

                int size = Util.dpToPixels(Constantes.ANCHO_MINIATURA_ADJUNTO_DP, contexto);

                // The container gets two pixels more than the computed thumbnail size, which
                // leaves room for the one-pixel stroke set below on each side.
                holder.contenedorMiniatura.getLayoutParams().width = size+2;
                holder.contenedorMiniatura.getLayoutParams().height = size+2;

                GradientDrawable borderDrawable = new GradientDrawable();
                borderDrawable.setShape(GradientDrawable.RECTANGLE);
                borderDrawable.setColor(Util.getColor("COLOR_GRIS_CLARO"));
                borderDrawable.setCornerRadius(Util.dpToPixels(2, contexto));
                borderDrawable.setStroke(1, Util.getColor("COLOR_GRIS_MEDIO"));

                holder.contenedorMiniatura.setBackground(borderDrawable);
                // Visibility has to be set back to VISIBLE here because a recycled row may have
                // been hidden by the else branch, for an attachment without a thumbnail.
                holder.contenedorMiniatura.setVisibility(View.VISIBLE);

                // Picasso fetches the image asynchronously and fills the ImageView once it is
                // ready.
                Picasso.with(contexto)
                        .load(adjunto.getUrlMiniatura())
                        .into(holder.miniatura);
            } else {
                holder.contenedorMiniatura.setVisibility(View.GONE);
            }

            return view;

        }else {
            return null;
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Matching ignores case on both sides. An empty constraint is contained in every name,
            // so it brings back the full list.
            String filterString = charSequence.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<AdjuntoCompleto> list = adjuntos;

            int count = list.size();
            // Capacity is the full count, since at most every attachment can match.
            final ArrayList<AdjuntoCompleto> nlist = new ArrayList<AdjuntoCompleto>(count);


            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getNombre();
                if (filterableString.toLowerCase().toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replacing the shown list and then notifying makes getCount and getView use the
            // matches on the next layout pass.
            adjuntosFiltrados = (ArrayList<AdjuntoCompleto>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        TextView nombre;
        LinearLayout contenedorMiniatura;
        ImageView miniatura;
        TextView metadata;
    }
}
