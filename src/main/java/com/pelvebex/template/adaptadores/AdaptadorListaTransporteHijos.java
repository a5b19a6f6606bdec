/*
 * Lists Suscriptor entries in a BaseAdapter, showing each full name and a check icon whose
 * visibility comes from a selection map keyed by subscriber id. The map and the list are held by
 * reference and shared with the caller, so after changing either the caller calls update() to
 * redraw the rows.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import com.pelvebex.template.R;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Util;

import java.util.List;

public class AdaptadorListaTransporteHijos extends BaseAdapter {

    private List<Suscriptor> suscriptores;
    private LayoutInflater inflater;
    private Context contexto;
    /**
     * Keyed by getIdSuscriptor(); a missing key counts as not selected.
     */
    private LongSparseArray<Boolean> hijosSeleccionados;

    public AdaptadorListaTransporteHijos(Context contexto, List<Suscriptor> suscriptores, LongSparseArray<Boolean> seleccionados) {
        this.suscriptores = suscriptores;
        this.hijosSeleccionados = seleccionados;
        inflater = LayoutInflater.from(contexto);

        this.contexto = contexto;
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter rather than an exception.
        if (suscriptores != null) {
            return suscriptores.size();
        }
        return 0;
    }

    /**
     * Call this after changing the shared selection map or list so visible rows are rebound.
     */
    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return suscriptores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are subscriber ids, the same keys used in hijosSeleccionados.
        return ((Suscriptor)getItem(position)).getIdSuscriptor();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lista_transporte_hijo, parent, false);

            holder.nombre = (TextView) convertView.findViewById(R.id.textview_nombre);
            holder.seleccionado = (ImageView) convertView.findViewById(R.id.imageview_seleccionado);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nombre.setTextColor(Util.getColor("COLOR_NEGRO"));
        holder.seleccionado.setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);

        Suscriptor suscriptor = suscriptores.get(position);

        // trim drops the extra space when one part is empty, for example "X" plus an empty surname
        // becomes "X".
        String nombreCompleto = (suscriptor.getNombre() + " " + suscriptor.getApellido()).trim();

        holder.nombre.setText(nombreCompleto);

        // The check icon is hidden with alpha 0 rather than removed, so it keeps its space in the
        // layout and rows keep the same size.
        if(hijosSeleccionados.get(suscriptor.getIdSuscriptor(), false)) {
            holder.seleccionado.setAlpha(1.0f);
        } else {
            holder.seleccionado.setAlpha(0.0f);

        }

        return convertView;
    }

    private class ViewHolder {
        TextView nombre;
        ImageView seleccionado;


    }

}
