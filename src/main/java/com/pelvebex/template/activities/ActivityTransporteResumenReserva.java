/*
 * Shows the current transport reservation, held by the shared TransporteManager, as a list sorted
 * by date, and lets the user edit it, start another reservation or submit it. onCreate sends the
 * user to the loading screen when the session has no institution. Otherwise it styles the buttons,
 * registers a local receiver that redraws the summary, and draws it once. Submitting checks the
 * detail lines for duplicates, may ask for confirmation, then sends the reservation through
 * FachadaTransporte with the window blocked to touches until the callback answers. The editing
 * flag lives in TransporteManager; the action bar items toggle it, an empty list and onDestroy
 * clear it, and the menu reads it.
 */
package com.pelvebex.template.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorTransporteResumen;
import com.pelvebex.template.adaptadores.HandlerReserva;
import com.pelvebex.template.fachadas.FachadaTransporte;
import com.pelvebex.template.fachadas.TransporteManager;
import com.pelvebex.template.modelo.TransporteReserva;
import com.pelvebex.template.modelo.TransporteReservaDetalle;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import retrofit.Response;
import retrofit.Retrofit;

public class ActivityTransporteResumenReserva extends AppCompatActivity {

    /**
     * Shared singleton holding the reservation, the item being built and the editing flag; this
     * activity reads and changes it instead of keeping its own copy.
     */
    private TransporteManager transporteManager;
    /**
     * Assigned only on the non-empty branch of mostrarResumenReserva; the menu actions that call
     * notifyDataSetChanged on it are enabled only while the detail list is non-empty.
     */
    private AdaptadorTransporteResumen adaptadorResumen;

    /**
     * Runs for any local broadcast with action actualizarResumen and rebuilds the list, the finish
     * label and the buttons from the manager's current reservation.
     */
    private BroadcastReceiver receptorBroadcastActualizar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            mostrarResumenReserva();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        transporteManager = TransporteManager.getInstancia();

        // Later code reads the institution's modules and time zone, so without one the task is
        // reset to the loading activity and this screen finishes before inflating its layout.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {

            Intent intent = new Intent(this, ActivityCargando.class);
            // NEW_TASK together with CLEAR_TASK removes every activity of the task, so going back
            // does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_transporte_resumen_reserva);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Util.setEstiloActionBar(this);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Util.setTituloActionBar(this, getResources().getString(R.string.resumen_reserva));

        // Registered before the first draw and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(receptorBroadcastActualizar, new IntentFilter("actualizarResumen"));

        TextView textoError = (TextView) findViewById(R.id.textview_error);
        textoError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));



        TextView botonNuevaReserva = (TextView) findViewById(R.id.textview_boton_hacer_otra_reserva);

        botonNuevaReserva.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_GRIS_CLARO"),Util.getColor("COLOR_GRIS_CLARO"),4,this));
        botonNuevaReserva.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));

        botonNuevaReserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the item being built is reset to an empty detail before returning to the
                // main screen; the accumulated reservation is left untouched.
                transporteManager.setTransporteActual(new TransporteReservaDetalle());
                nuevaReserva();
            }
        });

        TextView botonFinalizar = (TextView) findViewById(R.id.textview_boton_finalizar);

        botonFinalizar.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, this));
        botonFinalizar.setTextColor(Util.getColor("COLOR_OPUESTO_1"));

        botonFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing first looks for duplicate lines; crearReserva runs directly only when
                // none is found.
                buscarDuplicados();
            }
        });

        mostrarResumenReserva();

    }



    /**
     * Sorts the manager's detail list in place by trip date, so the adapter and buscarDuplicados
     * see the same order, then picks the finish label and either shows the empty message or binds
     * a new adapter over that same list. Each call creates a fresh adapter.
     */
    private void mostrarResumenReserva () {

        List<TransporteReservaDetalle> items = transporteManager.getReserva().getDetalle();
        // The sort is in place on the manager's list, and every line needs a non-null trip date,
        // because compareTo is called on it.
        Collections.sort(items, new Comparator<TransporteReservaDetalle>() {
            @Override
            public int compare(TransporteReservaDetalle lhs, TransporteReservaDetalle rhs) {
                return lhs.getViajeFecha().compareTo(rhs.getViajeFecha());
            }
        });

        ListView lstResumenReserva = (ListView) findViewById(R.id.lista_transporte_resumen);
        TextView textoMensaje = (TextView) findViewById(R.id.textview_mensaje_reserva);
        TextView textoFinalizar = (TextView) findViewById(R.id.textview_boton_finalizar);

        LinearLayout layoutBotones = (LinearLayout) findViewById(R.id.layout_container_botones);
        layoutBotones.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        layoutBotones.setVisibility(View.VISIBLE);

        // Módulo 502: pago en línea de la reserva
        if (SesionUsuario.getInstancia().getInstitucion().moduloActivo(Constantes.TRANSPORTE_PAGOS_COBROS_YA)) {
            // With the payment module on, the total is formatted into importe_con_simbolo_moneda
            // and then into finalizar_reserva_pagar; this branch is taken even when the total is
            // zero.
            textoFinalizar.setText(String.format(getResources().getString(R.string.finalizar_reserva_pagar), String.format(getResources().getString(R.string.importe_con_simbolo_moneda), transporteManager.getReserva().getTotal())));
        } else if (transporteManager.getReserva().getTotal() != null && transporteManager.getReserva().getTotal().floatValue() != 0.0f) {
            textoFinalizar.setText(String.format(getResources().getString(R.string.finalizar_reserva_con_monto), String.format(getResources().getString(R.string.importe_con_simbolo_moneda), transporteManager.getReserva().getTotal())));
        } else {
            textoFinalizar.setText(getResources().getString(R.string.finalizar_reserva));
        }

        if (items.isEmpty()) {

            textoMensaje.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
            textoMensaje.setVisibility(View.VISIBLE);
            lstResumenReserva.setVisibility(View.GONE);


            textoFinalizar.setEnabled(false);
            textoFinalizar.setAlpha(0.5f);

            // An empty reservation cannot stay in editing mode; clearing the flag and rebuilding
            // the menu brings back the edit item, disabled because the list is empty.
            transporteManager.setEditandoReserva(false);
            invalidateOptionsMenu();


        } else {

            textoFinalizar.setEnabled(true);
            textoFinalizar.setAlpha(1f);

            textoMensaje.setVisibility(View.GONE);

            lstResumenReserva.setBackgroundColor(Util.getColor("COLOR_BLANCO"));

            // A divider only shows between rows, so it is styled only when there are two or more
            // lines.
            if (items.size() > 1) {
                GradientDrawable divider = new GradientDrawable();
                divider.setShape(GradientDrawable.RECTANGLE);
                divider.setColor(Util.getColor("COLOR_GRIS_CLARO"));

                lstResumenReserva.setDivider(divider);
                lstResumenReserva.setDividerHeight(Util.dpToPixels(1, this));
                lstResumenReserva.setFooterDividersEnabled(false);
            }

            lstResumenReserva.setVisibility(View.VISIBLE);

            adaptadorResumen = new AdaptadorTransporteResumen(this, items);
            lstResumenReserva.setAdapter(adaptadorResumen);

            findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
            // Rebuilds the menu so its items become enabled now that the list has lines.
            invalidateOptionsMenu();

        }
    }

    /**
     * Compares every pair with i before j; for lines A, B and C that is A-B, A-C and B-C. A pair
     * counts as a duplicate when the transport id, subscriber id and trip date all match. The
     * first duplicate opens the warning and stops the scan; with none, the reservation is sent.
     */
    public void buscarDuplicados () {

        for (int i = 0; i < transporteManager.getReserva().getDetalle().size(); i++) {

            for (int j = i + 1 ; j < transporteManager.getReserva().getDetalle().size() ; j++) {

                TransporteReservaDetalle itemPrincipal = transporteManager.getReserva().getDetalle().get(i);
                TransporteReservaDetalle itemActual = transporteManager.getReserva().getDetalle().get(j);

                if (itemPrincipal.getIdTransporte() == itemActual.getIdTransporte() && itemPrincipal.getViajeSuscriptor().getIdSuscriptor() == itemActual.getViajeSuscriptor().getIdSuscriptor() && itemPrincipal.getViajeFecha().equals(itemActual.getViajeFecha())) {

                    mostrarAlertDuplicados(itemPrincipal);
                    return;
                }
            }
        }

        crearReserva();
    }



    public void mostrarAlertDuplicados (TransporteReservaDetalle item) {

        // Built with create() rather than show(), so the buttons can be coloured once they exist.
        final AlertDialog alert = new AlertDialog.Builder(ActivityTransporteResumenReserva.this).create();

        alert.setTitle(getString(R.string.reserva_duplicada_titulo));

        // The date is formatted in the institution's time zone as a full weekday name, the
        // unpadded day, a two-digit month and a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE d/MM/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));

        String mensaje = String.format(getString(R.string.reserva_duplicada_mensaje), sdf.format(item.getViajeFecha()) ,item.getNombre() ,item.getViajeSuscriptor().getNombre() + " " + item.getViajeSuscriptor().getApellido());
        mensaje = mensaje + "\n\n" + getString(R.string.seguro_que_quieres_continuar);

        alert.setMessage(mensaje);
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        // Yes sends the reservation with the duplicate lines included.
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                crearReserva();
            }
        });

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        // The dialog's buttons exist only once it is shown, so their colours are set here.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));

            }
        });

        alert.show();

    }


    /**
     * Blocks touches on the window, then posts the manager's reservation; every path of the
     * callback lifts the block.
     */
    public void crearReserva() {

        // Bloquea los toques mientras se envía la reserva
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        HandlerReserva callback = new HandlerReserva() {


            @Override
            public void onResponse(Response<TransporteReserva> resp, Retrofit retrofit) {



                // Touches are restored first, so no response branch leaves the window locked.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // 409: no quedan lugares en alguno de los viajes
                if (resp.code() == 409) {

                    // The 409 error body is parsed as a single detail that names the trip without
                    // free seats.
                    Gson gson = Util.createGsonObject();

                    try {
                        TransporteReservaDetalle detalle = gson.fromJson(resp.errorBody().string(), TransporteReservaDetalle.class);

                        if (detalle != null) {

                            SimpleDateFormat sdf = new SimpleDateFormat("EEEE d/MM/yyyy");
                            sdf.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));

                            for (TransporteReservaDetalle item: transporteManager.getReserva().getDetalle()) {

                                // Matched only by transport id; the first matching local line
                                // gives the name, and the date comes from the server's detail. The
                                // return skips the generic error below.
                                if (item.getIdTransporte() == detalle.getIdTransporte()) {

                                    Toast.makeText(ActivityTransporteResumenReserva.this, String.format(getResources().getString(R.string.error_no_hay_lugares_disponibles), sdf.format(detalle.getViajeFecha()), item.getNombre()), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }

                        }
                        // With no detail, or one whose transport is not in this reservation, the
                        // generic error is shown.
                        onFailure(null);
                    } catch (Exception e) {
                        // An unreadable or unparsable error body falls back to the generic error
                        // toast.
                        e.printStackTrace();
                        onFailure(null);
                    }

                } else if (resp.code() == Constantes.HTTP_STATUS_CODE_OK) {

                    // With payment, the server's id and state are copied onto the local
                    // reservation, which is kept for the payment screen. Without payment, the
                    // reservation and the current item are replaced with empty ones before the
                    // confirmation screen opens.
                    if (SesionUsuario.getInstancia().getInstitucion().moduloActivo(Constantes.TRANSPORTE_PAGOS_COBROS_YA)) {


                        transporteManager.getReserva().setIdTransporteReserva(resp.body().getIdTransporteReserva());
                        transporteManager.getReserva().setEstado(resp.body().getEstado());

                        Intent intent = new Intent(ActivityTransporteResumenReserva.this, ActivityCantinaElegirMetodoPago.class);
                        startActivity(intent);

                    } else {

                        transporteManager.setReserva(new TransporteReserva());
                        transporteManager.setTransporteActual(new TransporteReservaDetalle());

                        Intent intent = new Intent(ActivityTransporteResumenReserva.this, ActivityTransporteReservaConfirmadaSinPago.class);
                        startActivity(intent);
                    }

                } else {

                    // Any status other than 409 or OK gets the generic error.
                    onFailure(null);
                }


            }

            @Override
            public void onFailure(Throwable t) {

                // Also called with null from onResponse, so it does not read the throwable and
                // only unblocks the window and shows the toast.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(ActivityTransporteResumenReserva.this, getResources().getString(R.string.ocurrio_un_error_al_hacer_la_reserva), Toast.LENGTH_LONG).show();
            }
        };

        // The result arrives later through the callback.
        FachadaTransporte.getInstancia().crearReserva(callback, transporteManager.getReserva());

    }

    /**
     * Shows exactly one of the edit and finish items, according to the editing flag. Every item is
     * enabled only when the detail list is non-empty, and every title is recoloured. The action
     * views exist only after layout, so their text colour is set in a posted Runnable; the
     * instanceof checks skip views that are null or not TextViews.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_resumen, menu);

        Handler handlerQuitarTint = new Handler();
        handlerQuitarTint.post(new Runnable() {
            @Override
            public void run() {

                View vistaAccionEditar = findViewById(R.id.accion_editar);
                View vistaAccionFinalizar = findViewById(R.id.accion_finalizar);

                if (vistaAccionEditar instanceof TextView) {
                    ((TextView) vistaAccionEditar).setTextColor(Util.getColor("COLOR_BARRA_OPUESTO"));
                }

                if (vistaAccionFinalizar instanceof TextView) {
                    ((TextView) vistaAccionFinalizar).setTextColor(Util.getColor("COLOR_BARRA_OPUESTO"));
                }

            }
        });

        if (transporteManager.isEditandoReserva()) {

            menu.findItem(R.id.accion_editar).setVisible(false);
            menu.findItem(R.id.accion_finalizar).setVisible(true);
        } else {

            menu.findItem(R.id.accion_editar).setVisible(true);
            menu.findItem(R.id.accion_finalizar).setVisible(false);
        }

        // Enabling depends on the same emptiness test for every item, so edit and finish are both
        // disabled on an empty reservation.
        for (int i = 0; i < menu.size(); i++) {

            MenuItem item = menu.getItem(i);

            if (transporteManager.getReserva().getDetalle() != null && !transporteManager.getReserva().getDetalle().isEmpty()) {
                item.setEnabled(true);

            } else {

                item.setEnabled(false);
            }

            // Recolours the title with a span covering its whole length, from 0 to s.length().
            SpannableString s = new SpannableString(item.getTitle().toString());
            s.setSpan(new ForegroundColorSpan(Util.getColor("COLOR_BARRA_OPUESTO")), 0, s.length(), 0);
            item.setTitle(s);
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow behaves like back.
            case android.R.id.home:

                onBackPressed();

                return true;

            case R.id.accion_editar:

                // Turns editing on, redraws the rows after the flag changes and swaps the visible
                // menu item to finish.
                transporteManager.setEditandoReserva(true);
                adaptadorResumen.notifyDataSetChanged();
                invalidateOptionsMenu();

                return true;

            case R.id.accion_finalizar:

                transporteManager.setEditandoReserva(false);
                adaptadorResumen.notifyDataSetChanged();
                invalidateOptionsMenu();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Besides unregistering the receiver, clears the editing flag, which lives in the shared
     * manager and would otherwise carry over to the next time the summary opens.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receptorBroadcastActualizar);

        transporteManager.setEditandoReserva(false);
    }

    /**
     * Opens ActivityPrincipal with CLEAR_TOP, which finishes the activities above an existing
     * instance of it in the task.
     */
    public void nuevaReserva() {

        Intent intent = new Intent(this, ActivityPrincipal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
