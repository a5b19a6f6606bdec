/*
 * Binds a list of TransporteLista items to rows of the item_lista_transportes layout for an
 * Android list view. getView inflates a row only when none is offered for reuse, caches its four
 * text views in a ViewHolder stored as the row tag, and on reuse only rebinds values. Each row
 * shows the name, a seat message chosen from the free seat count, and the description and price
 * only when they are non-empty and non-zero. Colors are read by key through Util.getColor on every
 * bind.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.modelo.TransporteLista;
import com.pelvebex.template.util.Util;

import java.util.List;

//Adaptador de la lista de transportes
public class AdaptadorListaTransportes extends BaseAdapter {

    /**
     * Backing list, held by reference; when it is null getCount reports zero rows.
     */
    private List<TransporteLista> transportes;
    private LayoutInflater inflater;
    /**
     * Used to read the string resources for the seat and price messages.
     */
    private Context contexto;

    public AdaptadorListaTransportes(Context contexto, List<TransporteLista> transportes) {
        this.transportes = transportes;
        this.contexto = contexto;
        inflater = LayoutInflater.from(contexto);
    }

    @Override
    public int getCount() {
        if(transportes != null)
            return transportes.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return transportes.get(position);
    }

    /**
     * The transport id of the item at this position, reached through getItem, serves as the row
     * id.
     */
    @Override
    public long getItemId(int position) {
        return ((TransporteLista) getItem(position)).getIdTransporte();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // With no row to recycle, a new one is inflated and its views are looked up once and kept
        // in the tag; a recycled row takes that holder back and skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_lista_transportes, parent, false);

            viewHolder.nombre = (TextView) convertView.findViewById(R.id.textview_nombre_transporte);
            viewHolder.lugaresDisponibles = (TextView) convertView.findViewById(R.id.textview_lugares_disponibles);
            viewHolder.descripcion = (TextView) convertView.findViewById(R.id.textview_descripcion_transporte);
            viewHolder.precio = (TextView) convertView.findViewById(R.id.textview_precio_transporte);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TransporteLista t = transportes.get(position);

        viewHolder.nombre.setText(t.getNombre());
        viewHolder.nombre.setTextColor(Util.getColor("COLOR_NEGRO"));

        // Free seats are total minus occupied capacity: total 10 with 7 occupied gives 3, which
        // takes the formatted branch below, while 0 and 1 use fixed messages.
        int cantidad = t.getCapacidadTotal() - t.getCapacidadOcupada();

        //Si la cantidad de lugares es 0, se muestra el mensaje de que no hay lugares disponibles
        //El mensaje tiene formato diferente al resto
        if (cantidad == 0) {
            viewHolder.lugaresDisponibles.setTextColor(Util.getColor("COLOR_ROJO"));
            String mensajeSinLugares = contexto.getResources().getString(R.string.no_hay_lugares_disponibles);
            viewHolder.lugaresDisponibles.setText(mensajeSinLugares);
        } else {
            //Si la cantidad de lugares es 1, se muestra el mensaje de un lugar disponible
            //En el resto de los casos, la cantidad de lugares disponibles
            if (cantidad == 1) {
                String mensajeLugarDisponible = contexto.getResources().getString(R.string.un_lugar_disponible);
                viewHolder.lugaresDisponibles.setText(mensajeLugarDisponible);
            }
            else {
                String mensajeLugaresDisponibles = contexto.getResources().getString(R.string.lugares_disponibles);
                viewHolder.lugaresDisponibles.setText(String.format(mensajeLugaresDisponibles, String.valueOf(cantidad)));
            }
            // Set back to green here because a recycled row may still carry the red set for a full
            // transport.
            viewHolder.lugaresDisponibles.setTextColor(Util.getColor("COLOR_VERDE"));
        }

        //Si hay descripción del transporte, se muestra
        //En caso que no haya descripción, la oculto
        if(t.getDescripcion() != null && !t.getDescripcion().isEmpty()) {
            viewHolder.descripcion.setTextColor(Util.getColor("COLOR_NEGRO"));
            viewHolder.descripcion.setText(t.getDescripcion());
            // Visibility is set in both branches because a recycled row may have been hidden by an
            // earlier item with no description.
            viewHolder.descripcion.setVisibility(View.VISIBLE);
        }
        else
            viewHolder.descripcion.setVisibility(View.GONE);

        //Muestro el precio del transporte si es distinto de cero
        if(t.getPrecio() != null && t.getPrecio() != 0f) {
            // The nullable price is passed to the currency format string; null and exactly zero
            // both hide the field instead.
            viewHolder.precio.setText(String.format(contexto.getResources().getString(R.string.importe_con_simbolo_moneda), t.getPrecio()));
            viewHolder.precio.setTextColor(Util.getColor("COLOR_NEGRO"));
            viewHolder.precio.setVisibility(View.VISIBLE);
        }
        else
            viewHolder.precio.setVisibility(View.GONE);

        return convertView;
    }

    private class ViewHolder {
        TextView nombre;
        TextView lugaresDisponibles;
        TextView descripcion;
        TextView precio;
    }
}
