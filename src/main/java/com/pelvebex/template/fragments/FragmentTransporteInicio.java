/*
 * Drives the first step of a transport booking: a calendar limited to the days between today and a
 * configured number of days ahead, in the institution's time zone. The chosen day is written as a
 * midnight Date into the current transport held by the shared TransporteManager, and the continue
 * button then opens the transport-choice screen. The action bar shows a cart with a count badge
 * while the shared reservation has details, and the history entry otherwise. cancelarReserva and
 * prevenirAbrirMenu read the same reservation for the host activity. Without an institution in
 * SesionUsuario, onCreate opens the loading screen, and the calendar code in onCreateView and
 * onResume is skipped.
 */
package com.pelvebex.template.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.ActivityTransporteElegirTransporte;
import com.pelvebex.template.activities.ActivityTransporteHistorial;
import com.pelvebex.template.activities.ActivityTransporteResumenReserva;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.fachadas.TransporteManager;
import com.pelvebex.template.modelo.TransporteReserva;
import com.pelvebex.template.modelo.TransporteReservaDetalle;
import com.pelvebex.template.util.Util;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.TimeZone;

public class FragmentTransporteInicio extends Fragment {
    /**
     * The hosting activity, captured in onCreate and used for intents, dialogs and drawables; it
     * is null if the fragment is not attached at that point.
     */
    private Context contexto;
    private TextView btnEmpezarPedido;
    /**
     * Stays null when onCreateView returns early because no institution is set; onResume relies on
     * that null to skip seleccionarFecha, which dereferences it.
     */
    private MaterialCalendarView calendario;
    /**
     * Shared singleton that holds the reservation being built and the transport currently being
     * edited; every screen reached from here reads and writes the same state.
     */
    private TransporteManager transporteManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transporteManager = TransporteManager.getInstancia();
        contexto = getActivity();
        // Without an institution the options menu is never enabled, so onCreateOptionsMenu does
        // not run for this fragment and the reservation is not read there.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            Intent i = new Intent(getActivity(), ActivityCargando.class);
            startActivity(i);
        } else {
            setHasOptionsMenu(true);//Asignar esta funcion para indicar que se añadirán items al action bar
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_transporte_inicio, menu);
        //Código necesario para que los iconos del menu se pinten correctamente
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
            }
        }
        //Mostrar el carrito con su contador si la reserva tiene detalles, si no mostrar el historial
        if (transporteManager.getReserva().getDetalle() != null && transporteManager.getReserva().getDetalle().size() != 0) {
            MenuItem accionVerCarrito = menu.findItem(R.id.accion_ver_carrito);
            accionVerCarrito.setVisible(true);
            menu.findItem(R.id.accion_ver_pedidos).setVisible(false);
            final MenuItem menuItem = menu.findItem(R.id.accion_ver_carrito);
            // The cart item uses a custom action view, and taps on such a view do not reach
            // onOptionsItemSelected by themselves, so the listener forwards the item.
            View actionView = menuItem.getActionView();
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vista) {
                    onOptionsItemSelected(menuItem);
                }
            });
            TextView textViewNotificacionCantidad = (TextView) actionView.findViewById(R.id.textview_badge);
            ImageView imageView = (ImageView) actionView.findViewById(R.id.imageview_icono);
            imageView.setImageDrawable(ContextCompat.getDrawable(contexto, R.drawable.ic_menu_ticket));
            ((ImageView) actionView.findViewById(R.id.imageview_icono)).setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
            if (textViewNotificacionCantidad != null) {
                if (transporteManager.getReserva().getDetalle().size() == 0) {
                    if (textViewNotificacionCantidad.getVisibility() != View.GONE) {
                        textViewNotificacionCantidad.setVisibility(View.GONE);
                    }
                } else {
                    // The badge is capped at two digits; for example, 150 details show "99".
                    textViewNotificacionCantidad.setText(String.valueOf(Math.min(transporteManager.getReserva().getDetalle().size(), 99)));
                    if (textViewNotificacionCantidad.getVisibility() != View.VISIBLE) {
                        textViewNotificacionCantidad.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            menu.findItem(R.id.accion_ver_pedidos).setVisible(true);
            menu.findItem(R.id.accion_ver_carrito).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        //Control de click en los items del action bar
        switch (id) {
            // Both cases open another activity and return true so the host does not handle the
            // same item again.
            case R.id.accion_ver_carrito:
                Intent i = new Intent(contexto, ActivityTransporteResumenReserva.class);
                startActivity(i);
                return true;
            case R.id.accion_ver_pedidos:
                Intent intent = new Intent(contexto, ActivityTransporteHistorial.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Tells the caller whether the reservation has at least one detail; a null or empty list gives
     * false.
     */
    public boolean prevenirAbrirMenu() {
        boolean evitarAbrirMenu = false;
        if (transporteManager.getReserva().getDetalle() != null && transporteManager.getReserva().getDetalle().size() > 0) {
            evitarAbrirMenu = true;
        }
        return evitarAbrirMenu;
    }

    /**
     * Does nothing when the reservation has no details, so no dialog appears for an empty booking.
     */
    public void cancelarReserva() {
        if (transporteManager.getReserva().getDetalle() != null && transporteManager.getReserva().getDetalle().size() > 0) {
            final androidx.appcompat.app.AlertDialog alertDialog;
            alertDialog = new androidx.appcompat.app.AlertDialog.Builder(contexto).create();
            alertDialog.setTitle(contexto.getResources().getString(R.string.cancelar_reserva));
            alertDialog.setMessage(contexto.getText(R.string.cancelar_reserva_mensaje));
            // Only dismissing the dialog through cancel (back or a tap outside) sends the local
            // "broadcastCerrarMenu" broadcast; neither button sends it.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogo) {
                    dialogo.dismiss();
                    //Enviar broadcast para cerrar el menu
                    Intent i = new Intent("broadcastCerrarMenu");
                    LocalBroadcastManager.getInstance(contexto).sendBroadcast(i);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, contexto.getResources().getString(R.string.si_salir), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo, int which) {
                    //Vaciar la reserva y el transporte actual
                    transporteManager.setReserva(new TransporteReserva());
                    transporteManager.setTransporteActual(new TransporteReservaDetalle());
                    // Rebuilding the menu runs onCreateOptionsMenu again against the new
                    // reservation, which swaps the cart back to history once no details remain.
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                    dialogo.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, contexto.getResources().getString(R.string.no_continuar_reservando), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo, int which) {
                    dialogo.dismiss();
                }
            });
            // Button colors are set in onShow because AlertDialog creates its buttons only when
            // the dialog is shown; getButton returns null before that.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogo) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup contenedor, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_transporte_inicio, contenedor, false);
        vista.findViewById(R.id.layout_container).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        vista.findViewById(R.id.layout_container_botones).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        ((TextView) vista.findViewById(R.id.textview_elegir_fecha_pedido_titulo)).setTextColor(Util.getColor("COLOR_NEGRO"));
        ((TextView) vista.findViewById(R.id.textview_elegir_fecha_pedido_texto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        btnEmpezarPedido = vista.findViewById(R.id.textview_boton_continuar);
        btnEmpezarPedido.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, contexto));
        btnEmpezarPedido.setTextColor(Util.getColor("COLOR_OPUESTO_1"));
        // The trip date is already stored in the current transport by the calendar listener or by
        // seleccionarFecha, so only the next screen is started here.
        btnEmpezarPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vista) {
                Intent intent = new Intent(contexto, ActivityTransporteElegirTransporte.class);
                startActivity(intent);
            }
        });
        // Without an institution onCreate opened the loading screen; the calendar below needs one.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            return vista;
        }
        // CALENDARIO
        Calendar calendarioAux = Calendar.getInstance(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        // Calendar months are zero-based while CalendarDay.from takes them one-based here, hence
        // the +1; March gives 2 from Calendar and 3 for CalendarDay.
        CalendarDay fechaMinima = CalendarDay.from(calendarioAux.get(Calendar.YEAR), calendarioAux.get(Calendar.MONTH) + 1, calendarioAux.get(Calendar.DAY_OF_MONTH));
        calendario = vista.findViewById(R.id.calendarview_elegir_fecha);
        // The configured value must be a numeric string; otherwise Integer.valueOf throws while
        // the view is being built.
        int diasMaximos = Integer.valueOf(SesionUsuario.getInstancia().getInstitucion().getConfiguracion("TRANSPORTE_MAXIMA_ANTICIPACION"));
        // Calendar.add rolls over the month and year, so adding 5 days to the 28th of a 30-day
        // month gives the 3rd of the next month.
        calendarioAux.add(Calendar.DAY_OF_MONTH, diasMaximos);
        CalendarDay fechaMaxima = CalendarDay.from(calendarioAux.get(Calendar.YEAR), calendarioAux.get(Calendar.MONTH) + 1, calendarioAux.get(Calendar.DAY_OF_MONTH));
        calendario.state().edit()
                .setMinimumDate(fechaMinima)
                .setMaximumDate(fechaMaxima)
                .commit();//Establecer el rango de fechas a mostrar en el calendario
        calendario.setSelectionColor(Util.getColor("COLOR_PRINCIPAL_1"));
        calendario.getLeftArrow().setColorFilter(Util.getColor("COLOR_GRIS_OSCURO"), PorterDuff.Mode.SRC_ATOP);
        calendario.getRightArrow().setColorFilter(Util.getColor("COLOR_GRIS_OSCURO"), PorterDuff.Mode.SRC_ATOP);
        // Each tap turns the chosen day into midnight in the institution's time zone, stores it in
        // the current transport and enables the continue button.
        calendario.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay fechaCalendario, boolean seleccionado) {
                Calendar calendarioAux = Calendar.getInstance(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                // The month goes back to zero-based with -1; set() leaves the milliseconds of the
                // current time untouched, which the next line clears.
                calendarioAux.set(fechaCalendario.getYear(), fechaCalendario.getMonth() - 1, fechaCalendario.getDay(), 0, 0, 0);
                calendarioAux.set(Calendar.MILLISECOND, 0);
                transporteManager.getTransporteActual().setViajeFecha(calendarioAux.getTime());
                btnEmpezarPedido.setEnabled(true);
                btnEmpezarPedido.setAlpha(1);
            }
        });
        // Must run after calendario is assigned, because seleccionarFecha uses it and the button.
        seleccionarFecha();//Cargar la fecha seleccionada
        return vista;
    }

    /**
     * Funcion para seleccionar la página del día seleccionado en el calendario.
     */
    public void seleccionarFecha() {
        // Requires an institution and a non-null calendario; both are ensured by the callers in
        // this class.
        Calendar fechaCalendario = Calendar.getInstance(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));//Instanciar un calendario con la zona horaria de la institucion
        // When no date was chosen yet, today at midnight in the institution's zone becomes the
        // stored trip date.
        if (transporteManager.getTransporteActual().getViajeFecha() == null) {
            fechaCalendario.set(Calendar.HOUR_OF_DAY, 0);
            fechaCalendario.set(Calendar.MINUTE, 0);
            fechaCalendario.set(Calendar.SECOND, 0);
            fechaCalendario.set(Calendar.MILLISECOND, 0);
            transporteManager.getTransporteActual().setViajeFecha(fechaCalendario.getTime());
        }
        fechaCalendario.setTime(transporteManager.getTransporteActual().getViajeFecha());
        //Asegurarse que no pueda escoger un dia anterior al actual
        Calendar calendarioAux = Calendar.getInstance(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        CalendarDay fechaCalendarioAux = CalendarDay.from(fechaCalendario.get(Calendar.YEAR), fechaCalendario.get(Calendar.MONTH) + 1, fechaCalendario.get(Calendar.DAY_OF_MONTH));
        CalendarDay fechaActualAux = CalendarDay.from(calendarioAux.get(Calendar.YEAR), calendarioAux.get(Calendar.MONTH) + 1, calendarioAux.get(Calendar.DAY_OF_MONTH));
        // Days are compared as CalendarDay so the time of day is ignored; a stored day before
        // today leaves the calendar selection unchanged and dims the button to half opacity.
        if (!fechaCalendarioAux.isBefore(fechaActualAux)) {
            calendario.setSelectedDate(CalendarDay.from(fechaCalendario.get(Calendar.YEAR), fechaCalendario.get(Calendar.MONTH) + 1, fechaCalendario.get(Calendar.DAY_OF_MONTH)));//Marcar la fecha actual seleccionada en el calendario
            // Selecting here does not call the listener, so a button disabled for an earlier past
            // date is enabled again.
            btnEmpezarPedido.setEnabled(true);
            btnEmpezarPedido.setAlpha(1);
        } else {
            btnEmpezarPedido.setEnabled(false);
            btnEmpezarPedido.setAlpha(.5f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing the menu keeps the cart or history choice in step with the shared
        // reservation, which other screens may change while this one is hidden.
        if (getActivity() != null && calendario != null) {
            getActivity().invalidateOptionsMenu();
            seleccionarFecha();
        }
    }
}
