package com.pelvebex.template.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorListaNotificacionesRespuestas;
import com.pelvebex.template.adaptadores.HandlerNotificacion;
import com.pelvebex.template.adaptadores.HandlerNotificacionesSinLeer;
import com.pelvebex.template.fachadas.FachadaNotificaciones;
import com.pelvebex.template.modelo.Cantidad;
import com.pelvebex.template.modelo.Notificacion;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.pelvebex.template.util.UtilBadge;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ActivityNotificacionAbierta extends AppCompatActivity {

    private RecyclerView listaRespuestas;
    private AdaptadorListaNotificacionesRespuestas adaptadorRespuestas;
    private LinearLayoutManager layoutManager;
    private Intent returnIntent;
    private long idNotificacion;
    private static final int DELAY_ANIMACION_MILLIS = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            //Mientras la aplicación se carga se depende de la información cargada en la sesión
            //actual del usuario. Arrancando al usuario a ActivityCargando, se evita el uso de
            //datos faltantes.
            Intent intent = new Intent(this, ActivityCargando.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        returnIntent = new Intent();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            //Si la actividad se abrió al tocar una notificación, se pone el resultado de la
            //actividad como RESULT_OK.
            if (bundle.getBoolean("actividadAbiertaDesdeNotificacion", false)) {
                setResult(Activity.RESULT_OK);
            }

            //Se devuelven el id y la posición de la notificación.
            idNotificacion = bundle.getLong("idNotificacion", 0);
            returnIntent.putExtra("idNotificacion", idNotificacion);
            returnIntent.putExtra("posicion", bundle.getInt("posicion"));
        }

        setContentView(R.layout.activity_notificacion_abierta);
        findViewById(R.id.layout_activity_notificacion_abierta).
                setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Util.setEstiloActionBar(this);

        //Se muestra el botón para volver atrás en la barra.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //La barra se deja sin título.
        Util.setTituloActionBar(this,"");

        setComportamientoBotonEnviar();

        TextView texto = (TextView)findViewById(R.id.progress_cargando_texto);
        texto.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"),
                PorterDuff.Mode.SRC_ATOP);

        final SwipeRefreshLayout swipeToRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeToRefreshLayout.setColorSchemeColors(Util.getColor("COLOR_PRINCIPAL_1"));
        swipeToRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        procesarNotificacion();
                    }
                }
        );

        procesarNotificacion();
    }

    /**
     * Se obtiene desde la API la notificación seleccionada por el usuario y se actualiza la lista
     * con las respuestas.
     */
    public void procesarNotificacion() {

        final RelativeLayout layoutProgress =
                (RelativeLayout) findViewById(R.id.progress_cargando);
        final SwipeRefreshLayout swipeToRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        HandlerNotificacion callback = new HandlerNotificacion() {
            @Override
            public void onResponse(Response<Notificacion> response, Retrofit retrofit) {
                if ( response.code() == Constantes.HTTP_STATUS_CODE_OK ) {

                    final SesionUsuario sesionUsuario = SesionUsuario.getInstancia();
                    final Context contexto = getApplicationContext();
                    HandlerNotificacionesSinLeer callback = new HandlerNotificacionesSinLeer() {
                        @Override
                        public void onResponse(Response<Cantidad> respuesta, Retrofit retrofit) {
                            if (respuesta.code() == Constantes.HTTP_STATUS_CODE_OK) {

                                int cantidadSinLeer = respuesta.body().getCantidad();
                                sesionUsuario.getSuscriptor().setNotificacionesSinLeer(cantidadSinLeer);

                                if (cantidadSinLeer > 0) {
                                    UtilBadge.setBadge(getApplicationContext(), cantidadSinLeer);
                                } else {
                                    UtilBadge.clearBadge(contexto);
                                }

                                Intent intentActualizar = new Intent("actualizarCuenta");
                                //Se avisa mediante un local broadcast que se debe actualizar
                                //la cuenta del usuario.
                                LocalBroadcastManager.getInstance(contexto).sendBroadcast(intentActualizar);
                            } else {
                                onFailure(null);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    };

                    FachadaNotificaciones.getInstancia().obtenerCantidadNotificacionesSinLeer
                            (callback, sesionUsuario.getIdSuscriptor(contexto));

                    listaRespuestas = (RecyclerView) findViewById(R.id.lista_notificaciones);

                    layoutManager = new LinearLayoutManager(getApplicationContext());

                    adaptadorRespuestas =
                            new AdaptadorListaNotificacionesRespuestas(
                                    getApplicationContext(),
                                    response.body()
                            );

                    listaRespuestas.setAdapter(adaptadorRespuestas);

                    listaRespuestas.setLayoutManager(layoutManager);

                    //Se devuelve la cantidad de respuestas de la notificación.
                    returnIntent.putExtra("cantidadRespuestas",
                            response.body().getRespuestas().size());

                    //Si se llega a este punto sin errores, el resultado de la actividad es
                    //RESULT_OK.
                    setResult(Activity.RESULT_OK, returnIntent);

                    findViewById(R.id.layout_contenedor_mensaje).
                            setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                    findViewById(R.id.layout_contenedor_mensaje_borde).
                            setBackgroundColor(Util.getColor("COLOR_GRIS_MEDIO"));

                    //Se habilita el mensaje para poder enviar las respuestas.
                    habilitarMensaje(true);

                    layoutProgress.setVisibility(View.GONE);
                    swipeToRefreshLayout.setVisibility(View.VISIBLE);

                    if (swipeToRefreshLayout.isRefreshing()) {
                        swipeToRefreshLayout.setRefreshing(false);
                    }

                    //El scroll automático al final de la lista se realiza siempre cuando se
                    //actualiza la lista.
                    scrollAlFinal(DELAY_ANIMACION_MILLIS);

                } else {
                    onFailure(null);
                }
            }

            /**
             * Se muestra un mensaje indicando al usuario que se produjo un error al obtener la
             * notificación, ocultando la lista y el layout de carga.
             * @param t El valor t no se utiliza porque siempre se utiliza el mismo mensaje.
             */
            @Override
            public void onFailure(Throwable t) {
                setResult(Activity.RESULT_CANCELED, returnIntent);
                if (swipeToRefreshLayout.isRefreshing()) {
                    swipeToRefreshLayout.setRefreshing(false);
                }
                swipeToRefreshLayout.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.GONE);

                TextView texto = (TextView) findViewById(R.id.textview_error);
                texto.setText(R.string.error_conexion);
                texto.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

                TextView botonReintentar = (TextView) findViewById(R.id.boton_reintentar);
                botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                botonReintentar.setBackground(Util.crearBotonFlat(
                        Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"),
                        getApplicationContext()
                ));
                findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
            }
        };

        long idSuscriptor = SesionUsuario.getInstancia().getIdSuscriptor(getApplicationContext());
        FachadaNotificaciones.getInstancia().obtenerNotificacion(callback, idSuscriptor, idNotificacion);
    }

    /**
     * Método para enviar la respuesta a un mensaje y actualizar la lista de respuestas una vez
     * realizada y guardada correctamente la respuesta.
     * @param mensaje El mensaje escrito por el usuario que se desea enviar.
     */
    public void enviarRespuesta(String mensaje) {

        Callback<com.squareup.okhttp.Response> callback =
                new Callback<com.squareup.okhttp.Response>() {
                    @Override
                    public void onResponse(
                            Response<com.squareup.okhttp.Response> response, Retrofit retrofit) {
                        if ( response.code() == Constantes.HTTP_STATUS_CODE_OK ) {
                            procesarNotificacion();
                        } else {
                            onFailure(null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Toast.makeText(
                                getApplicationContext(), R.string.error_al_enviar_mensaje,
                                Toast.LENGTH_LONG).show();
                        habilitarMensaje(false);
                    }
                };

        SesionUsuario sesion = SesionUsuario.getInstancia();
        FachadaNotificaciones.getInstancia().responderNotificacion
                (callback, sesion.getIdSuscriptor(this), idNotificacion, mensaje);

        //Se oculta el botón para enviar y se muestra un ProgressBar mientras se envía el mensaje.
        bloquearMensaje();
    }

    /**
     * Realiza un smoothScroll a la última respuesta de la notificación abierta por el usuario.
     */
    public void scrollAlFinal(long delayMillis) {
        //El smoothScroll se repite tras el delay indicado.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.smoothScrollToPosition(
                                listaRespuestas, null, adaptadorRespuestas.getItemCount() - 1);
                    }
                }, delayMillis
        );

        listaRespuestas.getLayoutManager().smoothScrollToPosition(
                listaRespuestas, null, adaptadorRespuestas.getItemCount()-1);
    }

    /**
     * Habilita el mensaje para poder escribir una respuesta, ocultando el ProgressBar de envío y
     * mostrando el botón para enviar. Si limpiar es true, se borra el texto del mensaje.
     */
    public void habilitarMensaje(boolean limpiar) {
        ImageButton botonEnviar = findViewById(R.id.button_enviar);
        ProgressBar progressBar = findViewById(R.id.progress_enviando_mensaje);
        EditText textoMensaje = findViewById(R.id.edittext_mensaje);

        if (limpiar) {
            textoMensaje.setText("");
        }

        //Se cambia el estilo del EditText a habilitado.
        textoMensaje.setSingleLine(false);
        textoMensaje.setMaxLines(6);

        textoMensaje.setBackground(Util.crearEditTextMensaje(
                Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"),
                getApplicationContext())
        );
        textoMensaje.setTextColor(Util.getColor("COLOR_NEGRO"));

        progressBar.setVisibility(View.GONE);

        if (textoMensaje.getText().toString().trim().isEmpty()) {
            //Si el mensaje está vacío, el botón se pinta de gris.
            botonEnviar.getDrawable().setColorFilter(Util.getColor("COLOR_GRIS_MEDIO"),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            //Si el mensaje tiene texto, el botón se pinta con el color principal.
            botonEnviar.getDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"),
                    PorterDuff.Mode.SRC_ATOP);
        }

        textoMensaje.setEnabled(true);
        botonEnviar.setVisibility(View.VISIBLE);
    }

    /**
     * Bloquea el mensaje para no permitir el envío de una respuesta y cambia el color al EditText.
     */
    public void bloquearMensaje() {
        ImageButton botonEnviar = findViewById(R.id.button_enviar);
        ProgressBar progressBar = findViewById(R.id.progress_enviando_mensaje);
        EditText textoMensaje = findViewById(R.id.edittext_mensaje);

        textoMensaje.setEnabled(false);

        textoMensaje.setSingleLine(false);

        //Se cambia el color del EditText para que se vea bloqueado.
        textoMensaje.setBackground(Util.crearEditTextMensaje(
                Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"),
                getApplicationContext())
        );
        textoMensaje.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

        //Se oculta el botón para evitar que se duplique una respuesta.
        botonEnviar.setVisibility(View.GONE);
        progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"),
                PorterDuff.Mode.SRC_ATOP);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Se controla el comportamiento del mensaje para evitar el envío de mensajes vacíos y para
     * actualizar el color del botón.
     */
    public void setComportamientoBotonEnviar() {

        final EditText textMensaje = (EditText) findViewById(R.id.edittext_mensaje);

        textMensaje.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                //Sin uso
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                ImageButton botonEnviar = (ImageButton) findViewById(R.id.button_enviar);

                if ( charSequence.toString().trim().isEmpty() ) {
                    //Sin texto, se deshabilita el botón y se pinta de gris.
                    botonEnviar.setOnClickListener(null);
                    botonEnviar.setEnabled(false);
                    botonEnviar.setClickable(false);
                    botonEnviar.getDrawable().setColorFilter(Util.getColor("COLOR_GRIS_MEDIO"),
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    botonEnviar.setEnabled(true);
                    botonEnviar.setClickable(true);
                    botonEnviar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enviarRespuesta(textMensaje.getText().toString().trim());
                        }
                    });
                    botonEnviar.getDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Sin uso
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Si se produce un error al obtener los datos, se muestra un botón para poder volver a
     * intentarlo.
     */
    public void reintentarConexion(View view) {
        findViewById(R.id.layout_error).setVisibility(View.GONE);
        findViewById(R.id.progress_cargando).setVisibility(View.VISIBLE);
        procesarNotificacion();
    }
}
