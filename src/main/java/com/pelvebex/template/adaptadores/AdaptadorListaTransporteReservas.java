/*
 * Lists transport reservation details as rows showing the trip date, passenger name, transport
 * name, an optional price and an availability badge. While TransporteManager reports that a
 * reservation is being edited, unconsumed rows show a delete button. Pressing it first checks the
 * cancellation window from the institution's TRANSPORTE_HORAS_CANCELACION setting, then either
 * shows an error dialog or a confirmation dialog that calls FachadaTransporte.eliminarReserva. On
 * HTTP OK the detail is removed from the list shared with the caller and the adapter refreshes
 * itself. Time zone, configuration and subscriber id come from the SesionUsuario singleton.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.fachadas.FachadaTransporte;
import com.pelvebex.template.fachadas.TransporteManager;
import com.pelvebex.template.modelo.TransporteReservaDetalle;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.squareup.okhttp.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.Retrofit;

public class AdaptadorListaTransporteReservas extends BaseAdapter {

    private List<TransporteReservaDetalle> reservas;
    private LayoutInflater inflater;
    private Context contexto;

    /**
     * The list is kept by reference; a successful deletion removes the item from this same list.
     */
    public AdaptadorListaTransporteReservas(Context contexto, List<TransporteReservaDetalle> reservas) {
        this.reservas = reservas;
        this.contexto = contexto;
        inflater = LayoutInflater.from(contexto);
    }

    @Override
    public int getCount() {
        if (reservas != null) {
            return reservas.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return reservas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The detail id is also the id sent to eliminarReserva.
        return ((TransporteReservaDetalle)getItem(position)).getIdDetalle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lista_reservas_transportes, parent, false);

            holder.fecha = (TextView) convertView.findViewById(R.id.textview_fecha_reserva);
            holder.disponible = (TextView) convertView.findViewById(R.id.textview_disponible);

            holder.nombre = (TextView) convertView.findViewById(R.id.textview_nombre_suscriptor);
            holder.iconoNombre = (ImageView) convertView.findViewById(R.id.imageview_nombre_suscriptor);

            holder.transporte = (TextView) convertView.findViewById(R.id.textview_transporte);
            holder.iconoTransporte = (ImageView) convertView.findViewById(R.id.imageview_transporte);

            holder.contenedorPrecio = (LinearLayout) convertView.findViewById(R.id.contenedor_precio);
            holder.precio = (TextView) convertView.findViewById(R.id.textview_precio_transporte);
            holder.iconoPrecio = (ImageView) convertView.findViewById(R.id.imageview_precio_transporte);

            holder.botonEliminar = (ImageView) convertView.findViewById(R.id.boton_eliminar_reserva);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TransporteReservaDetalle detalle = reservas.get(position);

        holder.transporte.setTextColor(Util.getColor("COLOR_NEGRO"));
        holder.fecha.setTextColor(Util.getColor("COLOR_NEGRO"));
        holder.nombre.setTextColor(Util.getColor("COLOR_NEGRO"));

        holder.iconoTransporte.setColorFilter(Util.getColor("COLOR_GRIS_OSCURO"), PorterDuff.Mode.SRC_ATOP);
        holder.iconoNombre.setColorFilter(Util.getColor("COLOR_GRIS_OSCURO"), PorterDuff.Mode.SRC_ATOP);

        // Consumed trips can't be cancelled, so their button is disabled and hidden even while
        // editing.
        if (TransporteManager.getInstancia().isEditandoReserva()) {
            if (detalle.isConsumido()) {
                holder.botonEliminar.setEnabled(false);
                holder.botonEliminar.setVisibility(View.GONE);
            } else {
                holder.botonEliminar.setEnabled(true);
                holder.botonEliminar.setColorFilter(Util.getColor("COLOR_ROJO"), PorterDuff.Mode.SRC_ATOP);
                holder.botonEliminar.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside edit mode only visibility is set, so enabled and tint keep whatever a
            // recycled row last had.
            holder.botonEliminar.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind, so it captures this row's detalle.
        holder.botonEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read on each click; a missing or non-numeric setting makes Integer.valueOf
                // throw.
                final int horasCancelacion = Integer.valueOf(SesionUsuario.getInstancia().getInstitucion().getConfiguracion("TRANSPORTE_HORAS_CANCELACION"));

                // The deadline is the trip time minus the cancellation hours, in the institution's
                // time zone: with a trip at 08:00 and 12 hours it is 20:00 the day before, so a
                // click at 21:00 is too late.
                Calendar ahora = Calendar.getInstance(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                Calendar vencimiento = Calendar.getInstance(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                vencimiento.setTime(detalle.getViajeFecha());
                vencimiento.add(Calendar.HOUR, -horasCancelacion);

                // Past the deadline, an explanatory dialog with a single accept button is shown
                // and no request is sent.
                if (vencimiento.getTime().before(ahora.getTime())) {
                    final AlertDialog dialog = new AlertDialog.Builder(contexto).create();
                    dialog.setTitle(contexto.getResources().getString(R.string.eliminar_reserva_titulo));
                    dialog.setMessage(String.format(contexto.getResources().getString(R.string.error_al_eliminar_reserva_horario), horasCancelacion));

                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });

                    String aceptarTexto = contexto.getResources().getString(R.string.aceptar);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, aceptarTexto, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // Button colours are set in onShow because AlertDialog buttons exist only once
                    // the dialog is shown.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                        }
                    });

                    dialog.show();

                    return;
                }

                // Inside the window the user must confirm before the request is sent.
                final AlertDialog dialog = new AlertDialog.Builder(contexto).create();
                dialog.setTitle(contexto.getResources().getString(R.string.eliminar_reserva_titulo));
                dialog.setMessage(contexto.getText(R.string.eliminar_reserva_mensaje));

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

                String si = contexto.getResources().getString(R.string.si);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, si, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                            // Handles the server's answer; each branch shows a toast and dismisses
                            // the dialog.
                            Callback<Response> comm = new Callback<Response>()              {
                            @Override
                            public void onResponse(retrofit.Response<Response> response, Retrofit retrofit) {

                                // The not-acceptable code gets the same cancellation-window
                                // message as the local check, using the locally read hour count.
                                if (response.code() == Constantes.HTTP_STATUS_CODE_NOT_ACCEPTABLE) {
                                    Toast.makeText(contexto, String.format(contexto.getResources().getString(R.string.error_al_eliminar_reserva_horario),horasCancelacion), Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }else if (response.code() == Constantes.HTTP_STATUS_CODE_OK) {
                                    Toast.makeText(contexto, R.string.reserva_cancelada, Toast.LENGTH_LONG).show();
                                    reservas.remove(detalle);
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                } else {
                                    // Any other status code is routed to onFailure with a null
                                    // throwable, giving the generic error toast.
                                    onFailure(null);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Toast.makeText(contexto, R.string.error_al_eliminar_reserva, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        };

                        // Sends the detail id together with the current subscriber's id.
                        FachadaTransporte.getInstancia().eliminarReserva(comm, detalle.getIdDetalle(), SesionUsuario.getInstancia().getIdSuscriptor(contexto));
                    }
                });

                String no = contexto.getResources().getString(R.string.no);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                });

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                    }
                });
                dialog.show();

            }
        });


        // Full weekday name in the device's default locale, then day, month and year.
        SimpleDateFormat df = new SimpleDateFormat("EEEE d/MM/yyyy");
        df.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        holder.fecha.setText(df.format(detalle.getViajeFecha()));

        // Passenger name and surname are joined with a space.
        holder.nombre.setText(detalle.getViajeSuscriptor().getNombre() + " " + detalle.getViajeSuscriptor().getApellido());

        holder.transporte.setText(detalle.getNombre());

        // A null or zero price hides the whole price container, for example 0.00 is hidden while
        // 1.50 is shown through the importe_con_simbolo_moneda format.
        if (detalle.getPrecio() == null || detalle.getPrecio().floatValue() == 0) {
            holder.contenedorPrecio.setVisibility(View.GONE);
        } else {
            holder.precio.setText(String.format(contexto.getResources().getString(R.string.importe_con_simbolo_moneda), detalle.getPrecio()));
            holder.precio.setTextColor(Util.getColor("COLOR_NEGRO"));
            holder.iconoPrecio.setColorFilter(Util.getColor("COLOR_GRIS_OSCURO"), PorterDuff.Mode.SRC_ATOP);

            // Visibility is set in both branches, so a recycled row that hid its price shows it
            // again.
            holder.contenedorPrecio.setVisibility(View.VISIBLE);
        }

        // Consumed trips get a grey "not available" badge; others get a green badge with white
        // text, both with radius 2.
        if (detalle.isConsumido()) {
            holder.disponible.setBackground(Util.crearFondoBordesRedondeados(Util.getColor("COLOR_GRIS_CLARO"), 2, contexto));
            holder.disponible.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
            holder.disponible.setText(contexto.getText(R.string.no_disponible));
        } else {
            holder.disponible.setBackground(Util.crearFondoBordesRedondeados(Util.getColor("COLOR_VERDE"), 2, contexto));
            holder.disponible.setTextColor(Color.WHITE);
            holder.disponible.setText(contexto.getText(R.string.disponible));
        }

        return convertView;
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView fecha;
        TextView disponible;
        TextView nombre;
        ImageView iconoNombre;
        TextView transporte;
        TextView precio;
        ImageView iconoPrecio;
        LinearLayout contenedorPrecio;
        ImageView iconoTransporte;
        ImageView botonEliminar;
    }
}
