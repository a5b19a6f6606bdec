package com.pelvebex.template.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvebex.template.BuildConfig;
import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.HandlerGrupos;
import com.pelvebex.template.adaptadores.HandlerInstitucion;
import com.pelvebex.template.adaptadores.HandlerSuscriptores;
import com.pelvebex.template.fachadas.FachadaGrupos;
import com.pelvebex.template.fachadas.FachadaInstitucional;
import com.pelvebex.template.fachadas.FachadaSuscriptores;
import com.pelvebex.template.modelo.GrupoSuscriptor;
import com.pelvebex.template.modelo.Institucion;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.UtilFcm;

import java.util.List;
import java.util.UUID;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Start of the app. Loads the institution, checks the minimum version, restores the stored
 * subscriber (with its groups and the device token) and then opens the login or the main screen,
 * handing on the extras of a tapped push notification.
 */
public class ActivityCargando extends AppCompatActivity {

    // Valores del extra "requestCode" que lee ActivityLoginOpciones
    private static final int REQUEST_ABRIR_LOGIN = 3;
    private static final int REQUEST_FORZAR_LOGIN = 4;

    private final SesionUsuario sesionUsuario = SesionUsuario.getInstancia();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_cargando);

        // Identificador del dispositivo: se crea una sola vez y queda en las preferencias.
        if (sesionUsuario.getUuid(this) == null) {
            sesionUsuario.setUuid(this, UUID.randomUUID().toString());
        }

        cargarInstitucion();
    }

    /**
     * Pide la institucion al servidor. Sin institucion ninguna otra pantalla puede abrirse.
     */
    public void cargarInstitucion() {
        mostrarCargando();
        HandlerInstitucion handler = new HandlerInstitucion() {
            @Override
            public void onResponse(Response<Institucion> response, Retrofit retrofit) {
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK || response.body() == null) {
                    onFailure(null);
                    return;
                }
                Institucion institucion = response.body();
                if (!versionSoportada(institucion)) {
                    mostrarError(getResources().getString(R.string.inicio_version_no_soportada), false);
                    return;
                }
                sesionUsuario.setInstitucion(institucion);
                restaurarSesion();
            }

            @Override
            public void onFailure(Throwable t) {
                mostrarError(getResources().getString(R.string.error_conexion), true);
            }
        };
        FachadaInstitucional.getInstancia().obtenerInstitucion(handler);
    }

    /**
     * MINIMA_VERSION_REQUERIDA is compared with the version name when it is dotted (e.g. "2.7.0")
     * and with the version code otherwise (e.g. "52"). Without the setting every version is
     * accepted.
     */
    private boolean versionSoportada(Institucion institucion) {
        String minima = institucion.getConfiguracion(Constantes.CONFIG_INSTITUCION_MINIMA_VERSION_REQUERIDA);
        if (minima == null || minima.trim().isEmpty()) {
            return true;
        }
        minima = minima.trim();
        if (!minima.contains(".")) {
            return Integer.parseInt(minima) <= BuildConfig.VERSION_CODE;
        }
        String[] requerida = minima.split("\\.");
        String[] actual = BuildConfig.VERSION_NAME.split("\\.");
        for (int i = 0; i < Math.max(requerida.length, actual.length); i++) {
            int parteRequerida = i < requerida.length ? Integer.parseInt(requerida[i]) : 0;
            int parteActual = i < actual.length ? Integer.parseInt(actual[i]) : 0;
            if (parteActual != parteRequerida) {
                return parteActual > parteRequerida;
            }
        }
        return true;
    }

    /**
     * Con un suscriptor guardado lo obtiene del servidor, inicia la sesion y carga sus grupos.
     */
    private void restaurarSesion() {
        long idSuscriptor = sesionUsuario.getIdSuscriptor(this);
        if (idSuscriptor == -1) {
            continuar();
            return;
        }
        HandlerSuscriptores handler = new HandlerSuscriptores() {
            @Override
            public void onResponse(Response<Suscriptor> response, Retrofit retrofit) {
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK || response.body() == null) {
                    onFailure(null);
                    return;
                }
                Suscriptor suscriptor = response.body();
                sesionUsuario.inicializarSesion(getApplicationContext(), suscriptor);
                // Keeps the list of signed-in accounts that a logout falls back on.
                sesionUsuario.agregarSuscriptorActivo(getApplicationContext(), suscriptor);
                obtenerGruposSuscrito(suscriptor.getIdSuscriptor());
            }

            @Override
            public void onFailure(Throwable t) {
                mostrarError(getResources().getString(R.string.error_conexion), true);
            }
        };
        FachadaSuscriptores.getInstancia().obtenerSuscriptor(handler, idSuscriptor);
    }

    /**
     * Los grupos suscritos quedan en la sesion (los leen los menus y los deportes) y luego se
     * envia el token del dispositivo.
     */
    private void obtenerGruposSuscrito(long idSuscriptor) {
        HandlerGrupos handler = new HandlerGrupos() {
            @Override
            public void onResponse(Response<List<GrupoSuscriptor>> response, Retrofit retrofit) {
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK || response.body() == null) {
                    onFailure(null);
                    return;
                }
                sesionUsuario.setGruposSuscrito(response.body());
                UtilFcm.enviarTokenAlServidor(getApplicationContext());
                continuar();
            }

            @Override
            public void onFailure(Throwable t) {
                mostrarError(getResources().getString(R.string.error_conexion), true);
            }
        };
        FachadaGrupos.getInstancia().obtenerGrupos(handler, idSuscriptor);
    }

    /**
     * Without a stored subscriber, or when module LOGIN_OBLIGATORIO asks for a signed-in one, the
     * login opens; otherwise the main screen, with the notification extras this screen got.
     */
    private void continuar() {
        boolean sinSuscriptor = sesionUsuario.getIdSuscriptor(this) == -1;
        boolean forzarLogin = sesionUsuario.getInstitucion().moduloActivo(Constantes.LOGIN_OBLIGATORIO)
                && (sinSuscriptor || !sesionUsuario.isSesionIniciada());
        Intent intent;
        if (sinSuscriptor || forzarLogin) {
            sesionUsuario.setForzarLogin(forzarLogin);
            intent = new Intent(this, ActivityLoginOpciones.class);
            intent.putExtra("requestCode", forzarLogin ? REQUEST_FORZAR_LOGIN : REQUEST_ABRIR_LOGIN);
        } else {
            intent = new Intent(this, ActivityPrincipal.class);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
        }
        startActivity(intent);
        finish();
    }

    private void mostrarCargando() {
        findViewById(R.id.layout_cargando_error).setVisibility(View.GONE);
        findViewById(R.id.layout_cargando_progreso).setVisibility(View.VISIBLE);
    }

    private void mostrarError(String mensaje, boolean reintentar) {
        findViewById(R.id.layout_cargando_progreso).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.textview_cargando_error)).setText(mensaje);
        findViewById(R.id.boton_cargando_reintentar).setVisibility(reintentar ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_cargando_error).setVisibility(View.VISIBLE);
    }

    /**
     * Boton reintentar del layout: vuelve a empezar por la institucion.
     */
    public void reintentarConexion(View view) {
        cargarInstitucion();
    }
}
