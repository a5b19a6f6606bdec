/*
 * Screen where the user picks how to pay a cantina order, then is sent to the matching payment
 * screen. onCreate checks that the session has an institution, builds the views and calls
 * obtenerMediosDePago, whose handler adds one RadioButton per returned method to a RadioGroup. The
 * radio-button click listeners record the choice in medioDePago and cuotas; methods with
 * installments also open a dialog listing installment options. The pay button stays disabled until
 * a button is checked. When pressed, it first asks for an email if the subscriber has none, saves
 * it through FachadaSuscriptores and clicks itself again, then opens ActivityCobrosYa for online
 * methods or the offline confirmation screen otherwise.
 */
package com.pelvebex.template.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorListaCantinaMedioDePagoOpcionesCuotas;
import com.pelvebex.template.adaptadores.HandlerCobrosYaMedioDePago;
import com.pelvebex.template.fachadas.CantinaManager;
import com.pelvebex.template.fachadas.FachadaCantina;
import com.pelvebex.template.fachadas.FachadaSuscriptores;
import com.pelvebex.template.modelo.Integraciones.CobrosYaMedioDePago;
import com.pelvebex.template.modelo.Integraciones.CobrosYaMedioDePagoCuotas;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import retrofit.Callback;
import retrofit.Retrofit;

/**
 * Shared state between the asynchronous fetch handler, the radio-button listeners and the pay
 * button lives in the fields below, all touched from UI callbacks.
 */
public class ActivityCantinaElegirMetodoPago extends AppCompatActivity {

    /**
     * Alias of this activity, used inside the anonymous listeners where "this" would refer to the
     * listener.
     */
    private Context contexto;
    /**
     * Cleared in onDestroy; the payment-method response handler checks it and drops any response
     * that arrives once the activity is gone.
     */
    private boolean activityCorriendo;
    /**
     * Loading overlay: shown at the start of every fetch and hidden when the handler gets a
     * response or a failure.
     */
    private RelativeLayout cargando;
    /**
     * Error panel shown on a failed fetch or an empty list; its retry button calls
     * obtenerMediosDePago again.
     */
    private LinearLayout error;
    /**
     * Method the user chose; null until a radio button is clicked, and read by the pay button to
     * decide where to go.
     */
    private CobrosYaMedioDePago medioDePago;
    /**
     * List from the last response; child i of the RadioGroup is assumed to be the button for
     * element i when names are restored by index.
     */
    private List<CobrosYaMedioDePago> mediosDePago;
    /**
     * Installment count for the chosen method, or null when the chosen method has no installments;
     * sent as the "cuotas" extra.
     */
    private Integer cuotas;
    private CantinaManager cantinaManager;
    /**
     * Address typed in the email dialog, kept in a field so the request callback can copy it into
     * the subscriber once the server accepts it.
     */
    private String email;
    /**
     * Taken from the session once per creation; the pay button reads its email each time it is
     * clicked.
     */
    private Suscriptor suscriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Setup inicial.
        super.onCreate(savedInstanceState);
        // Set before the fetch starts so that its response is processed rather than dropped.
        activityCorriendo = true;
        contexto = this;
        cantinaManager = CantinaManager.getInstancia();
        medioDePago = null;
        cuotas = null;
        suscriptor = SesionUsuario.getInstancia().getSuscriptor();

        //Si no tengo instancia de institucion cargada, reinicio todo
        if (SesionUsuario.getInstancia().getInstitucion() == null){
            // With no institution in the session the app restarts at ActivityCargando in a cleared
            // task; the return skips all view setup below.
            Intent logInIntent = new Intent(this, ActivityCargando.class);
            logInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(logInIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_cantina_elegir_medio_de_pago);

        //Setup Action Bar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Util.setEstiloActionBar(this);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Util.setTituloActionBar(this, getResources().getString(R.string.elegir_metodo_pago));

        //Setup Cargando
        cargando = findViewById(R.id.progress_cargando);
        ((TextView)findViewById(R.id.progress_cargando_texto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ((ProgressBar)findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        // Visible from the start because the fetch at the end of onCreate begins right away.
        cargando.setVisibility(View.VISIBLE);

        //Setup Error
        error = findViewById(R.id.layout_error);
        ((TextView)findViewById(R.id.textview_error)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

        //Setup boton reintentar
        TextView botonReintentar = (TextView) findViewById(R.id.boton_reintentar);
        botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"),
                Util.getColor("COLOR_GRIS_MEDIO"), this) );
        botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        // Retry reruns the same fetch; obtenerMediosDePago hides the error panel and shows the
        // loader again.
        botonReintentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerMediosDePago();
            }
        });

        //Setup Boton Pagar
        final TextView btnPagar = (TextView) findViewById(R.id.textview_boton_continuar);
        btnPagar.setBackground( Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"),
                Util.getColor("COLOR_PRINCIPAL_1"),
                4, this) );
        btnPagar.setTextColor(Util.getColor("COLOR_OPUESTO_1"));
        // Disabled and half transparent until the RadioGroup listener sees a checked button.
        btnPagar.setEnabled(false);
        btnPagar.setAlpha(0.5f);
        btnPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email comes first: with no email the dialog is shown and the click returns
                // without navigating.
                if (suscriptor.getEmail() == null || suscriptor.getEmail().isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
                    builder.setTitle(R.string.agrega_un_email);
                    builder.setMessage(R.string.ingresa_un_email_para_continuar_con_el_pago);

                    final EditText input = new EditText(contexto);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setSingleLine();

                    FrameLayout container = new FrameLayout(contexto);
                    FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = Util.dpToPixels(24, contexto);
                    params.rightMargin = Util.dpToPixels(24, contexto);
                    input.setLayoutParams(params);
                    container.addView(input);
                    builder.setView(container);

                    // Set up the buttons
                    builder.setPositiveButton(R.string.aceptar, null);
                    builder.setNegativeButton(R.string.cancelar, null);

                    final AlertDialog dialog = builder.create();


                    // AlertDialog.getButton only returns the buttons once the dialog is showing,
                    // hence the wiring happens here.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            Button btnPositivo = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            Button btnNegativo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            btnPositivo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    email = input.getText().toString().trim();

                                    //Si se ingreso un mail correcto, actualizo los datos del usuario
                                    if(!email.isEmpty() && Util.isValidEmail(email)) {
                                        // Not cancelable while the request is in flight, so the
                                        // user can't dismiss it before the callback runs.
                                        dialog.setCancelable(false);
                                        Callback<Response> callback = new Callback<Response>() {
                                            @Override
                                            public void onResponse(retrofit.Response<Response> response, Retrofit retrofit) {
                                                // Any status other than OK goes through onFailure: a
                                                // toast, cancel re-enabled, and the dialog stays
                                                // open for another try.
                                                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                                                    onFailure(null);
                                                    return;
                                                }
                                                // The local subscriber gets the address only after
                                                // the server confirms it.
                                                suscriptor.setEmail(email);
                                                dialog.setCancelable(true);
                                                dialog.dismiss();
                                                // Rerunning the pay click now passes the email
                                                // check, since the email is non-empty, and goes on
                                                // to navigation with the current selection.
                                                btnPagar.performClick();
                                            }
                                            @Override
                                            public void onFailure(Throwable t) {
                                                Toast.makeText(contexto, R.string.error_conexion, Toast.LENGTH_SHORT).show();
                                                dialog.setCancelable(true);
                                            }
                                        };
                                        // Sends every current subscriber field unchanged except
                                        // the new email.
                                        FachadaSuscriptores.getInstancia().modificarDatosSuscriptor(callback, suscriptor.getNombre(), suscriptor.getApellido(),
                                                email, suscriptor.getUsuario(), suscriptor.getPassword(), suscriptor.getIdSuscriptor(), suscriptor.getAtributos());
                                    }else{
                                        Toast.makeText(contexto, R.string.error_email_invalido, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            btnNegativo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                        }
                    });
                    dialog.show();
                    return;
                }

                //Si el medio de pago es online, ir a cobrosya
                if (medioDePago.isOnline()) {
                    Intent intentPago = new Intent(contexto, ActivityCobrosYa.class);
                    intentPago.putExtra("idMedioPago", medioDePago.getIdMedioDePago());
                    // cuotas is null here when the chosen online method has no installments.
                    intentPago.putExtra("cuotas", cuotas);
                    startActivity(intentPago);

                //Si no es online, simplemente continuar con la compra directamente
                } else {
                    // Offline payments pass only the method name; no installment count is sent.
                    Intent intentPago = new Intent(contexto, ActivityCantinaPedidoConfirmadoPagoOffline.class);
                    intentPago.putExtra("nombreMedioPago", medioDePago.getNombre());
                    startActivity(intentPago);
                }
            }
        });

        //Setup Layout
        findViewById(R.id.layout_container).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        RadioGroup rgMedios = (RadioGroup) findViewById(R.id.radiogroup_medios_de_pago);
        rgMedios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The listener only ever enables the button; unchecking is not handled.
                if (group.getChildCount() != 0 && group.getCheckedRadioButtonId() != -1){
                    btnPagar.setEnabled(true);
                    btnPagar.setAlpha(1.0f);
                }
            }
        });

        //Obtener medios de pago de la fachada
        obtenerMediosDePago();
    }

    /**
     * Starts the asynchronous fetch of payment methods; the handler builds the radio buttons and
     * switches between the list, error and loading views.
     */
    public void obtenerMediosDePago() {
        error.setVisibility(View.GONE);
        cargando.setVisibility(View.VISIBLE);

        HandlerCobrosYaMedioDePago handler = new HandlerCobrosYaMedioDePago() {
            @Override
            public void onResponse(retrofit.Response<List<CobrosYaMedioDePago>> response, Retrofit retrofit) {
                //Si la activity no corre mas, salir
                if (!activityCorriendo) return;

                //Si la respuesta no es correcta, avisar y salir
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
                    onFailure(null);
                    return;
                }

                //Obtener el radiogroup de opciones
                final RadioGroup radiogroupMediosDePago = (RadioGroup) findViewById(R.id.radiogroup_medios_de_pago);

                //Mostrar los medios de pago obtenidos.
                mediosDePago = response.body();

                // A null body skips the loop and falls into the empty-list branch below.
                if (mediosDePago != null) for (final CobrosYaMedioDePago m : mediosDePago) {
                    final RadioButton rb = new RadioButton(contexto);
                    // The button id is the method id, so the group's checked id equals the chosen
                    // method's id; ids are assumed distinct.
                    rb.setId(m.getIdMedioDePago());
                    rb.setTextSize(16);
                    rb.setText(m.getNombre());
                    rb.setCompoundDrawablePadding(Util.dpToPixels(10, contexto));
                    // The logo loads asynchronously and is attached to the button whenever it
                    // arrives; a failed load just leaves the button without an icon.
                    Picasso.with(getBaseContext()).load(m.getUrlImagen()).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Scaled to 50 by 32 dp and placed at the start of the text.
                            Drawable drawable = new BitmapDrawable(getBaseContext().getResources(), Bitmap.createScaledBitmap(bitmap, Util.dpToPixels(50, contexto), Util.dpToPixels(32, contexto), true));
                            rb.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {}
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {}
                    });

                    rb.setTextColor(Util.getColor("COLOR_NEGRO"));
                    // Two-state tint: dark gray when unchecked, primary color when checked.
                    rb.setButtonTintList(new ColorStateList(
                        new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                        new int[]{Util.getColor("COLOR_GRIS_OSCURO"),Util.getColor("COLOR_PRINCIPAL_1")})
                    );
                    rb.invalidate();
                    rb.setPadding(0,Util.dpToPixels(10, contexto),0,Util.dpToPixels(10, contexto));

                    // Methods with installments open a chooser dialog on each click instead of
                    // just recording the choice.
                    if (m.isCuotas()) {
                        final LayoutInflater layoutInflater = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Breaking here stops the whole loop before addView, so this method and
                        // all later ones get no button; for three methods where the second has
                        // installments, only the first would appear.
                        if (layoutInflater == null) break;

                        rb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final AlertDialog dialog = new AlertDialog.Builder(ActivityCantinaElegirMetodoPago.this).create();
                                // A fresh dialog layout is inflated on each click.
                                View v = layoutInflater.inflate(R.layout.layout_dialog_elegir_medio_de_pago_opcion_cuota, null);
                                dialog.setView(v);
                                v.setPadding(0, Util.dpToPixels(20, contexto), 0, Util.dpToPixels(10, contexto));
                                dialog.setTitle(m.getNombre());
                                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, contexto.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialogInterface) {
                                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                                    }
                                });

                                final ListView listaOpcionesCuotas = (ListView) v.findViewById(R.id.lista_opciones_cuotas);
                                if (listaOpcionesCuotas == null) return;
                                listaOpcionesCuotas.setDivider(null);

                                //Si el medio de pago seleccionado es igual que el clickeado, mostrar la opcion de cuotas que estaba seleccionada
                                if (medioDePago != null && m.getIdMedioDePago() == medioDePago.getIdMedioDePago()) {
                                    listaOpcionesCuotas.setAdapter(new AdaptadorListaCantinaMedioDePagoOpcionesCuotas(contexto, m.getOpcionesCuotas(), cuotas));
                                //Si el medio de pago seleccionado es distinto que el clickeado, mostrar las nuevas opciones y elegir la primera.
                                }else{
                                    // get(0) needs a non-empty options list; an empty one throws
                                    // IndexOutOfBoundsException.
                                    final CobrosYaMedioDePagoCuotas primeraOpcionCuota = m.getOpcionesCuotas().get(0);
                                    // Restores every button to its plain name by index, removing
                                    // any suffix shown on a previously chosen method.
                                    for (int i = 0; i < radiogroupMediosDePago.getChildCount(); i++ ) {
                                        ((RadioButton)radiogroupMediosDePago.getChildAt(i)).setText(mediosDePago.get(i).getNombre());
                                    }
                                    // Shows the default option on the button: name "N" with
                                    // description "D" reads "N (D)".
                                    rb.setText(m.getNombre() + " (" + primeraOpcionCuota.getDescripcion() + ")");
                                    // Switching to this method defaults the installment count to
                                    // its first option.
                                    cuotas = m.getOpcionesCuotas().get(0).getCuotas();
                                    listaOpcionesCuotas.setAdapter(new AdaptadorListaCantinaMedioDePagoOpcionesCuotas(contexto, m.getOpcionesCuotas(), m.getOpcionesCuotas().get(0).getCuotas()));
                                }

                                listaOpcionesCuotas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Position i indexes the same options list the adapter was
                                        // built from.
                                        CobrosYaMedioDePagoCuotas opcionCuota = m.getOpcionesCuotas().get(i);
                                        cuotas = opcionCuota.getCuotas();

                                        ((AdaptadorListaCantinaMedioDePagoOpcionesCuotas)listaOpcionesCuotas.getAdapter()).notifyDataSetChanged();
                                        // Same reset by index as above before the new suffix is
                                        // applied to this button.
                                        for (int j = 0; j < radiogroupMediosDePago.getChildCount(); j++ ) {
                                            ((RadioButton)radiogroupMediosDePago.getChildAt(j)).setText(mediosDePago.get(j).getNombre());
                                        }
                                        rb.setText(m.getNombre() + " (" + opcionCuota.getDescripcion() + ")");
                                        dialog.dismiss();
                                    }
                                });

                                // Set when the dialog opens, before any option is picked:
                                // cancelling after switching from another method keeps this one
                                // chosen with cuotas at its first option.
                                medioDePago = m;
                                dialog.show();
                            }
                        });
                        //Si no tiene cuotas, setear variables
                    } else {
                        rb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Drops any installment suffix shown on a previously chosen method,
                                // and its installment count, before switching to one without
                                // installments.
                                for (int i = 0; i < radiogroupMediosDePago.getChildCount(); i++ ) {
                                    ((RadioButton)radiogroupMediosDePago.getChildAt(i)).setText(mediosDePago.get(i).getNombre());
                                }
                                // A method without installments clears cuotas, so the pay screen
                                // gets no installment count.
                                medioDePago = m;
                                cuotas = null;
                            }
                        });
                    }
                    // Added after its listener is wired, in the order of the response list, which
                    // the by-index name resets depend on.
                    radiogroupMediosDePago.addView(rb);
                }

                //Sacar el cargando y mostrar el layout
                cargando.setVisibility(View.GONE);

                //En caso de que la activity no haya cargado la lista de mediosDePago, mostrar error o mostrar lista.
                if (mediosDePago == null || mediosDePago.isEmpty()) {
                    findViewById(R.id.layout_container).setVisibility(View.GONE);
                    TextView text = (TextView)findViewById(R.id.textview_error);
                    text.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                    text.setText(contexto.getResources().getText(R.string.error_no_hay_medios_de_pago));
                    error.setVisibility(View.VISIBLE);
                    // Retry is hidden here because the server answered correctly with nothing to
                    // show.
                    findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
                } else {
                    error.setVisibility(View.GONE);
                    findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Failure keeps the list container as it was and only swaps the loader for the
                // connection error, with retry still usable.
                cargando.setVisibility(View.GONE);
                TextView text = (TextView)findViewById(R.id.textview_error);
                text.setText(getResources().getText(R.string.error_conexion));
                error.setVisibility(View.VISIBLE);
            }
        };

        // Returns at once; the handler runs later on the response.
        FachadaCantina.getInstancia().obtenerMediosDePagoCobrosYa(handler);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar up arrow behaves like back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after super so any fetch response that still arrives is ignored.
        activityCorriendo = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume, so the flag is false only after onDestroy.
        activityCorriendo = true;
    }
}
