/*
 * Shows the summary of the canteen order held in the shared CantinaManager, either a local order
 * being built or a stored order fetched from the server by id, and lets the user edit it, submit
 * it or start another one. onCreate reads the intent extras into idPedido, estadoPedido and
 * soloLectura, then either calls obtenerPedido, which stores the server order into CantinaManager
 * before drawing, or draws at once with mostrarResumenPedido. Two local broadcasts trigger a
 * redraw or a return to the main screen; both receivers are registered in onCreate and
 * unregistered in onDestroy. The options menu flips CantinaManager's editing flag and refreshes
 * the adapter. crearPedido submits the order and opens either a payment screen or a confirmation
 * screen, depending on an institution module.
 */
package com.pelvebex.template.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorCantinaResumenConsumidores;
import com.pelvebex.template.adaptadores.HandlerPedido;
import com.pelvebex.template.fachadas.CantinaManager;
import com.pelvebex.template.fachadas.FachadaCantina;
import com.pelvebex.template.modelo.Pedido;
import com.pelvebex.template.modelo.PedidoProducto;
import com.pelvebex.template.modelo.PedidoResumenSuscriptor;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

public class ActivityCantinaResumenPedido extends AppCompatActivity {

    private CantinaManager cantinaManager;
    private RelativeLayout cargando;
    private LinearLayout error;
    /**
     * -1 means the order is not on the server and lives only in CantinaManager; any other value is
     * the id used by obtenerPedido.
     */
    private int idPedido;
    /**
     * Null when the intent has no state, because onCreate maps the getInt default of 0 to null.
     */
    private Integer estadoPedido;
    /**
     * True only for a fetched order whose state equals ACCION_PEDIDO_APROBADO; it hides the
     * buttons and the options menu and is passed to the adapter.
     */
    boolean soloLectura;
    /**
     * Read only by obtenerPedido's failure callback.
     */
    private boolean activityCorriendo;
    /**
     * Created anew by each mostrarResumenPedido call and null before the first one; the edit and
     * finish menu actions call notifyDataSetChanged on it.
     */
    private AdaptadorCantinaResumenConsumidores adaptadorResumen;

    //Receptor de broadcast para actualizar los datos cuando el usuario edite el pedido
    private BroadcastReceiver receptorBroadcastActualizar = new BroadcastReceiver()
    {
        // Rebuilds the whole screen from CantinaManager's current state, so the empty-order and
        // read-only branches apply again.
        public void onReceive(Context context, Intent intent) {
            mostrarResumenPedido();
        }
    };

    //Receptor de broadcast para volver a la pantalla principal y hacer un nuevo pedido
    private BroadcastReceiver receptorBroadcastCrearNuevoMomento = new BroadcastReceiver()
    {
        // Same navigation as the "make another order" button, but the current product in
        // CantinaManager is left as it is.
        public void onReceive(Context context, Intent intent) {
            nuevoPedido();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onResume. onDestroy clears it, so a request failure that arrives
        // once the screen is gone leaves the views alone.
        activityCorriendo = true;

        // Singleton that holds the current order and the editing flag shared with other screens.
        cantinaManager = CantinaManager.getInstancia();

        //Si no hay institucion en la sesion, redirigir a la pantalla de carga.
        if (SesionUsuario.getInstancia().getInstitucion() == null)
        {
            // Clearing the task restarts the app at the loading screen; the return keeps the rest
            // of onCreate, which reads the institution, from running.
            Intent intent = new Intent(this, ActivityCargando.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // When this screen was opened from a notification, RESULT_OK is set for whichever
            // activity started it.
            boolean abierto = bundle.getBoolean("actividadAbiertaDesdeNotificacion",false);
            if (abierto) {
                this.setResult(RESULT_OK);
            }
        }

        setContentView(R.layout.activity_cantina_resumen_pedido);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Util.setEstiloActionBar(this);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Util.setTituloActionBar(this, getResources().getString(R.string.resumen_pedido));

        //Instanciar receptor de broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(receptorBroadcastActualizar, new IntentFilter("actualizarResumen"));

        // Each register here has a matching unregister in onDestroy; the two must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(receptorBroadcastCrearNuevoMomento, new IntentFilter("crearMomento"));

        //Elementos de la interfaz
        cargando = (RelativeLayout) findViewById(R.id.progress_cargando);
        TextView textoCargando = (TextView) findViewById(R.id.progress_cargando_texto);
        textoCargando.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        error = (LinearLayout) findViewById(R.id.layout_error);
        TextView mensajeError = (TextView) findViewById(R.id.textview_error);
        mensajeError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        TextView botonReintentar = (TextView) findViewById(R.id.boton_reintentar);
        botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        botonReintentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id other than -1 means this screen shows an order from the server, so
                // retrying fetches it again. With -1 the order only exists locally, so it is
                // redrawn as an editable order.
                if (idPedido != -1)
                {
                    obtenerPedido();
                }
                else {
                    soloLectura = false;
                    mostrarResumenPedido();
                }
            }
        });

        TextView botonHacerOtroPedido = (TextView) findViewById(R.id.textview_boton_hacer_otro_pedido);
        botonHacerOtroPedido.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_CLARO"), 4, this));
        botonHacerOtroPedido.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        botonHacerOtroPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh PedidoProducto is set before leaving, so the next product selection
                // starts empty.
                cantinaManager.setProductoActual(new PedidoProducto());
                nuevoPedido();
            }
        });

        TextView textviewBotonFinalizar = (TextView) findViewById(R.id.textview_boton_finalizar);
        textviewBotonFinalizar.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, this));
        textviewBotonFinalizar.setTextColor(Util.getColor("COLOR_OPUESTO_1"));
        textviewBotonFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The minimum comes from the institution configuration as text; when it is absent
                // the minimum stays 0, so any total passes. Example: with "150", a total of 120
                // shows the dialog, while 150 is not below it and is submitted.
                String minStr = SesionUsuario.getInstancia().getInstitucion().getConfiguracion("CANTINA_PEDIDO_MINIMO");
                Float minimo = 0.0f;
                if (minStr != null)
                    minimo = Float.valueOf(minStr);

                if (minimo != null && cantinaManager.getPedido().getTotal() < minimo){
                    //El monto es menor al minimo para realizar el pedido.
                    final AlertDialog alertDialog = new AlertDialog.Builder(ActivityCantinaResumenPedido.this).create();
                    alertDialog.setTitle(R.string.monto_pedido_insuficiente_titulo);
                    // The minimum is formatted with the currency pattern and then placed into the
                    // message text.
                    alertDialog.setMessage(String.format(getResources().getString(R.string.monto_pedido_insuficiente_mensaje), String.format(getResources().getString(R.string.importe_con_simbolo_moneda), minimo)));
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.entendido),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    // The colour is set in the show listener because AlertDialog.getButton only
                    // returns the button once the dialog has been shown.
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                        }
                    });
                    alertDialog.show();
                }
                else
                    crearPedido();
            }
        });


        //Obtener los elementos pasados en el intent (si no hay alguno, se muestra la pantalla
        //   de resumen con el elemento que hay en CantinaManager.

        idPedido = -1;
        // estadoPedido starts as null and only the bundle can set it; a state extra of 0, or no
        // extra at all, both end up null.
        estadoPedido = null;

        if (bundle != null) {
            idPedido = bundle.getInt("idPedido", -1);
            estadoPedido = bundle.getInt("estadoPedido", 0);
            if (estadoPedido == 0)
                estadoPedido = null;
        }

        // With an id the order is fetched and drawn in the response callback; without one, what
        // CantinaManager already holds is drawn straight away and stays editable.
        if (idPedido != -1)
        {
            //estadoPedido puede ser null.
            soloLectura = (estadoPedido != null && estadoPedido == Constantes.ACCION_PEDIDO_APROBADO);
            obtenerPedido();
        }
        else
        {
            soloLectura = false;
            mostrarResumenPedido();
        }

    }

    /**
     * Builds the list from CantinaManager.obtenerResumenPedido and the shared order's total. It is
     * called from onCreate, the retry button, the update broadcast and the fetch callback.
     * Read-only mode hides the buttons and shows the total bar. Editable mode sets the finish
     * label and, when the summary is empty, disables that button and returns before any adapter is
     * set.
     */
    private void mostrarResumenPedido()
    {
        List<PedidoResumenSuscriptor> datos = cantinaManager.obtenerResumenPedido();

        ListView listaResumen = (ListView) findViewById(R.id.lista_cantina_resumen_suscriptores);
        TextView textoSinProductosAgregados = (TextView) findViewById(R.id.textview_mensaje_pedido);
        TextView textoAccionFinalizar = (TextView) findViewById(R.id.textview_boton_finalizar);

        if (soloLectura)
        {
            //Configurar interfaz para mostrar solo la lista. Sin el parte de botones.
            findViewById(R.id.layout_container_botones).setVisibility(View.GONE);
            TextView textoTotal = (TextView) findViewById(R.id.textview_total_pedido);
            textoTotal.setTextColor(Util.getColor("COLOR_BARRA_OPUESTO"));
            textoTotal.setBackgroundColor(Util.getColor("COLOR_BARRA"));
            // The total is the order total from CantinaManager, formatted with the currency
            // pattern inside the total text.
            textoTotal.setText(String.format(getResources().getString(R.string.total_pedido), String.format(getResources().getString(R.string.importe_con_simbolo_moneda), cantinaManager.getPedido().getTotal())));
            textoTotal.setVisibility(View.VISIBLE);
        }
        else
        {
            LinearLayout layoutBotones = (LinearLayout) findViewById(R.id.layout_container_botones);
            layoutBotones.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
            layoutBotones.setVisibility(View.VISIBLE);
            // With the payments module active, the finish button shows the pay label; either way
            // it carries the current total.
            if (SesionUsuario.getInstancia().getInstitucion().moduloActivo(Constantes.CANTINA_PAGOS_COBROS_YA)) {
                // Si el modulo de cobro de cantina esta activo, el texto del boton cambia a "Pagar"
                textoAccionFinalizar.setText(String.format(getResources().getString(R.string.finalizar_pedido_pagar), String.format(getResources().getString(R.string.importe_con_simbolo_moneda), cantinaManager.getPedido().getTotal())));
            } else {
                textoAccionFinalizar.setText(String.format(getResources().getString(R.string.finalizar_pedido), String.format(getResources().getString(R.string.importe_con_simbolo_moneda), cantinaManager.getPedido().getTotal())));
            }

            // Only reached in editable mode; a read-only order with no rows still goes on to the
            // list code.
            if (datos == null || datos.isEmpty())
            {
                //Mostrar el mensaje "no hay productos agregados", ocultar la lista y desactivar el
                //  boton finalizar pedido.

                textoSinProductosAgregados.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                textoSinProductosAgregados.setVisibility(View.VISIBLE);
                listaResumen.setVisibility(View.GONE);
                textoAccionFinalizar.setEnabled(false);
                textoAccionFinalizar.setAlpha(0.5F);
                // Turns editing off in the shared manager, and the menu rebuild then shows edit
                // rather than finish.
                cantinaManager.setEditandoPedido(false);
                invalidateOptionsMenu();
                return;
            }
            else
            {
                textoAccionFinalizar.setEnabled(true);
                textoAccionFinalizar.setAlpha(1.0F);
            }
        }

        //Mostrar la lista
        textoSinProductosAgregados.setVisibility(View.GONE);
        listaResumen.setBackgroundColor(Util.getColor("COLOR_BLANCO"));

        // The grey 10 dp divider is only set when there are two or more rows; a single row needs
        // no separator.
        if (datos != null && datos.size() > 1)
        {
            GradientDrawable divider = new GradientDrawable();
            divider.setShape(GradientDrawable.RECTANGLE);
            divider.setColor(Util.getColor("COLOR_GRIS_CLARO"));
            listaResumen.setDivider(divider);
            listaResumen.setDividerHeight(Util.dpToPixels(10, this));
            listaResumen.setFooterDividersEnabled(false);
        }
        listaResumen.setVisibility(View.VISIBLE);

        //Set list view
        adaptadorResumen = new AdaptadorCantinaResumenConsumidores(this, datos, soloLectura);
        listaResumen.setAdapter(adaptadorResumen);
        findViewById(R.id.layout_container).setVisibility(View.VISIBLE);

        // Rebuilds the menu so the enabled state and the edit/finish choice follow the data just
        // drawn.
        invalidateOptionsMenu();
    }

    /**
     * Hides the error panel, shows the spinner and requests the order with id idPedido. A success
     * replaces CantinaManager's order and redraws the screen. Any status other than OK is passed
     * to onFailure with a null throwable, which shows the retry panel.
     */
    public void obtenerPedido()
    {
        //Enviar al server en una peticion.
        error.setVisibility(View.GONE);
        cargando.setVisibility(View.VISIBLE);

        HandlerPedido handler = new HandlerPedido() {
            @Override
            public void onResponse(Response<Pedido> response, Retrofit retrofit) {
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                    onFailure(null);
                    return;
                }
                cargando.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                findViewById(R.id.layout_container).setVisibility(View.VISIBLE);

                // The fetched order replaces the shared one, so mostrarResumenPedido and the total
                // read the server data.
                cantinaManager.setPedido(response.body());

                mostrarResumenPedido();
            }

            @Override
            public void onFailure(Throwable t) {
                // Returns early once onDestroy has run, so the views are not changed after the
                // screen is gone.
                if (!activityCorriendo)
                    return;
                cargando.setVisibility(View.GONE);
                findViewById(R.id.layout_container).setVisibility(View.GONE);
                TextView textoError = (TextView) findViewById(R.id.textview_error);
                textoError.setText(getResources().getText(R.string.error_conexion));
                error.setVisibility(View.VISIBLE);
            }
        };

        FachadaCantina.getInstancia().obtenerPedido(handler, idPedido);
    }

    /**
     * Makes the window ignore touches while the request is in flight. Both callbacks clear that
     * flag again: a non-OK status is routed to onFailure, which shows a toast, and an OK status
     * opens the next screen.
     */
    public void crearPedido() {
        //Enviar al server en una peticion.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        HandlerPedido handler = new HandlerPedido() {
            @Override
            public void onResponse(Response<Pedido> response, Retrofit retrofit) {
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK)
                {
                    onFailure(null);
                    return;
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // Si el modulo de cobro de cantina esta activo, se pide elegir un medio de pago
                if (SesionUsuario.getInstancia().getInstitucion().moduloActivo(Constantes.CANTINA_PAGOS_COBROS_YA)) {
                    // With payments, the local order keeps its products and takes the server's id
                    // and state, so the payment screen works on the order that was just created.
                    cantinaManager.getPedido().setIdPedido(response.body().getIdPedido());
                    cantinaManager.getPedido().setEstado(response.body().getEstado());
                    Intent intent = new Intent(ActivityCantinaResumenPedido.this, ActivityCantinaElegirMetodoPago.class);
                    startActivity(intent);
                } else {
                    //Borrar pedido. Se desbloquea para realizar un nuevo pedido.
                    cantinaManager.setPedido(new Pedido());
                    cantinaManager.setProductoActual(new PedidoProducto());

                    Intent intent = new Intent(ActivityCantinaResumenPedido.this, ActivityCantinaPedidoConfirmadoSinPago.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                //Mostrar mensaje de error.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(ActivityCantinaResumenPedido.this, getResources().getString(R.string.ocurrio_un_error_al_hacer_el_pedido), Toast.LENGTH_LONG).show();
            }
        };

        // Submits the order currently held by CantinaManager, not a copy taken when the screen was
        // opened.
        FachadaCantina.getInstancia().crearPedido(handler, cantinaManager.getPedido());
    }

    /**
     * Rebuilt by each invalidateOptionsMenu call. In read-only mode it returns without inflating,
     * so no actions appear. Otherwise CantinaManager's editing flag picks whether edit or finish
     * is visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (soloLectura)
            return true;

        getMenuInflater().inflate(R.menu.menu_resumen, menu);

        // Posted so that the lookup runs after the menu has been placed on the toolbar; until then
        // findViewById finds nothing for these ids, and the instanceof checks skip a null view.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                View editar = findViewById(R.id.accion_editar);
                View finalizar = findViewById(R.id.accion_finalizar);

                if (editar instanceof TextView)
                    ((TextView) editar).setTextColor(Util.getColor("COLOR_BARRA_OPUESTO"));
                if (finalizar instanceof TextView)
                    ((TextView) finalizar).setTextColor(Util.getColor("COLOR_BARRA_OPUESTO"));
            }
        });

        if (cantinaManager.isEditandoPedido()){
            menu.findItem(R.id.accion_editar).setVisible(false);
            menu.findItem(R.id.accion_finalizar).setVisible(true);
        }
        else {
            menu.findItem(R.id.accion_editar).setVisible(true);
            menu.findItem(R.id.accion_finalizar).setVisible(false);
        }

        //Cambiar color de los titulos.
        for (int i = 0; i < menu.size(); i++){
            MenuItem mi = menu.getItem(i);

            //Si no hay productos agregados al pedido, deshabilitar opciones.
            if (cantinaManager.getPedido().getProductos() == null || cantinaManager.getPedido().getProductos().isEmpty())
                mi.setEnabled(false);
            else
                mi.setEnabled(true);

            // The span recolours the title text for menu items shown as text.
            SpannableString s = new SpannableString(mi.getTitle().toString());
            s.setSpan(new ForegroundColorSpan(Util.getColor("COLOR_BARRA_OPUESTO")), 0, s.length(), 0);
            mi.setTitle(s);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:

                onBackPressed();

                return true;

            case R.id.accion_editar:

                // Turns editing on in the shared manager, refreshes the rows and rebuilds the menu
                // so finish replaces edit.
                cantinaManager.setEditandoPedido(true);
                adaptadorResumen.notifyDataSetChanged();
                invalidateOptionsMenu();

                return true;

            case R.id.accion_finalizar:

                // Turns editing off and swaps the menu back to edit.
                cantinaManager.setEditandoPedido(false);
                adaptadorResumen.notifyDataSetChanged();
                invalidateOptionsMenu();


                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A read-only order was fetched into the shared manager; replacing it with an empty Pedido
        // means it does not stay there after leaving this screen.
        if (soloLectura)
            cantinaManager.setPedido(new Pedido());

        super.onBackPressed();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume rebuilds the menu, so the edit/finish choice follows the editing flag as it
        // stands at that moment.
        activityCorriendo = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        activityCorriendo = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receptorBroadcastActualizar);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receptorBroadcastCrearNuevoMomento);
        // The editing flag lives in the shared manager and would outlast this screen, so it is
        // reset here.
        cantinaManager.setEditandoPedido(false);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above ActivityPrincipal when it is already
     * in the task, this screen included, so the new order starts from the main screen.
     */
    public void nuevoPedido(){
        //Volver a la pantalla principal para hacer un nuevo pedido.
        Intent intent = new Intent(this, ActivityPrincipal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
