/*
 * Binds TransporteReservaDetalle items to rows of the item_transporte_resumen layout, showing trip
 * date, subscriber full name, transport name and an optional price. Each row has a delete icon
 * whose click removes the detail through the TransporteManager singleton and then sends a local
 * broadcast with action "actualizarResumen" so a registered receiver can refresh the summary. The
 * icon is visible only while TransporteManager reports that a reservation is being edited. Rows
 * are recycled through a ViewHolder kept in the row tag, so each bind resets colors, texts,
 * visibility and the click listener.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.fachadas.TransporteManager;
import com.pelvebex.template.modelo.TransporteReservaDetalle;
import com.pelvebex.template.util.Util;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class AdaptadorTransporteResumen extends BaseAdapter {

    private List<TransporteReservaDetalle> reserva;
    private LayoutInflater inflater;
    private Context contexto;
    /**
     * Not set by the constructor: it stays null until the first getView call, and every row's
     * delete listener reads it afterwards.
     */
    private TransporteManager transporteManager;

    public AdaptadorTransporteResumen(Context contexto, List<TransporteReservaDetalle> reserva) {
        this.reserva = reserva;
        inflater = LayoutInflater.from(contexto);
        this.contexto = contexto;
    }

    @Override
    public int getCount(){
        if(reserva != null)
            return reserva.size();

        return 0;
    }

    @Override
    public Object getItem(int position){
        return reserva.get(position);
    }

    @Override
    public long getItemId(int position){
        return ((TransporteReservaDetalle) getItem(position)).getIdDetalle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Assigned on each bind, before the listener and the editing check below that both depend
        // on it.
        transporteManager = TransporteManager.getInstancia();

        ViewHolder viewHolder = null;

        // A new row is inflated and its nine views are cached in the tag only when the list offers
        // none to reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_transporte_resumen, parent, false);

            viewHolder.eliminar = (ImageView) convertView.findViewById(R.id.boton_eliminar_producto);

            viewHolder.fecha = (TextView) convertView.findViewById(R.id.textview_fecha_reserva);

            viewHolder.nombre = (TextView) convertView.findViewById(R.id.textview_nombre_suscriptor);
            viewHolder.iconoNombre = (ImageView) convertView.findViewById(R.id.imageview_nombre_suscriptor);

            viewHolder.transporte = (TextView) convertView.findViewById(R.id.textview_transporte);
            viewHolder.iconoTransporte = (ImageView) convertView.findViewById(R.id.imageview_transporte);

            viewHolder.contenedorPrecio = (LinearLayout) convertView.findViewById(R.id.contenedor_precio);
            viewHolder.precio = (TextView) convertView.findViewById(R.id.textview_precio_transporte);
            viewHolder.iconoPrecio = (ImageView) convertView.findViewById(R.id.imageview_precio_transporte);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TransporteReservaDetalle detalle = reserva.get(position);

        viewHolder.transporte.setTextColor(Util.getColor("COLOR_NEGRO"));

        viewHolder.fecha.setTextColor(Util.getColor("COLOR_NEGRO"));

        viewHolder.nombre.setTextColor(Util.getColor("COLOR_NEGRO"));

        viewHolder.iconoTransporte.setColorFilter(Util.getColor("COLOR_GRIS_OSCURO"), PorterDuff.Mode.SRC_ATOP);
        viewHolder.iconoNombre.setColorFilter(Util.getColor("COLOR_GRIS_OSCURO"), PorterDuff.Mode.SRC_ATOP);

        // The pattern gives the full weekday name, the day without padding, a two-digit month and
        // a four-digit year; the zone comes from the session's institution, so the date follows
        // that zone rather than the device's.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE d/MM/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        viewHolder.fecha.setText(sdf.format(detalle.getViajeFecha()));

        viewHolder.nombre.setText(detalle.getViajeSuscriptor().getNombre() + " " + detalle.getViajeSuscriptor().getApellido());

        viewHolder.transporte.setText(detalle.getNombre());

        //Muestro el precio del transporte si es distinto de cero
        if(detalle.getPrecio() != null && detalle.getPrecio() != 0f) {
            viewHolder.precio.setText(String.format(contexto.getResources().getString(R.string.importe_con_simbolo_moneda), detalle.getPrecio()));
            viewHolder.precio.setTextColor(Util.getColor("COLOR_NEGRO"));
            viewHolder.iconoPrecio.setColorFilter(Util.getColor("COLOR_GRIS_OSCURO"), PorterDuff.Mode.SRC_ATOP);

            viewHolder.contenedorPrecio.setVisibility(View.VISIBLE);
        }
        else {
            // The whole container, icon included, is hidden for null or zero prices, and shown
            // again otherwise because recycled rows keep the previous item's state.
            viewHolder.contenedorPrecio.setVisibility(View.GONE);
        }

        // Stores the detail on the icon; the listener below uses the captured final detalle rather
        // than reading this tag.
        viewHolder.eliminar.setTag(detalle);
        viewHolder.eliminar.setColorFilter(Util.getColor("COLOR_ROJO"), PorterDuff.Mode.SRC_ATOP);
        // A new listener is set on every bind so a recycled row deletes the item it currently
        // shows, not the one it first displayed.
        viewHolder.eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail is removed from the manager first; the broadcast then only signals
                // the change, and LocalBroadcastManager keeps it inside the app's process.
                transporteManager.eliminarDetalle(detalle);

                Intent intent =  new Intent("actualizarResumen");
                LocalBroadcastManager.getInstance(contexto).sendBroadcast(intent);
            }
        });

        //Solo se muestra la "x" si el usuario está editando una reserva
        if(transporteManager.isEditandoReserva())
            viewHolder.eliminar.setVisibility(View.VISIBLE);
        else
            viewHolder.eliminar.setVisibility(View.GONE);

        return convertView;
    }

    private class ViewHolder {
        ImageView eliminar;
        TextView transporte;
        ImageView iconoTransporte;
        TextView fecha;
        TextView nombre;
        ImageView iconoNombre;
        LinearLayout contenedorPrecio;
        TextView precio;
        ImageView iconoPrecio;
    }
}
