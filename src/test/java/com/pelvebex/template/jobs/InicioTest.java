/*
 * Tests app start-up from SplashActivity, using anfitrion.iniciar and checking the activity it
 * returns. A saved session is restored on a new host, and the device token reaches the server. A
 * minimum version in the server configuration holds start-up on the loading screen. A wrong app
 * key shows the connection error until a retry succeeds. A login-required module sends a guest to
 * login. The server data is changed between starts to steer each outcome.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.ActivityLoginOpciones;
import com.pelvebex.template.activities.ActivityPrincipal;
import com.pelvebex.template.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: opening the app (ActivityCargando). */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void alAbrirDeNuevoSeRestauraLaSesionYSeEnviaElToken() {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        // Finishing the activity and settling ends this run; the session is expected to carry over
        // to the next host.
        anfitrion.actual().finish();
        anfitrion.asentar();

        // A new start of the app, against a server that knows no device yet.
        anfitrion = new Anfitrion();
        Activity principal = anfitrion.iniciar(SplashActivity.class);
        assertTrue(principal instanceof ActivityPrincipal);
        assertEquals("Colegio Demo", ((TextView) principal.findViewById(R.id.textview_drawer_institucion)).getText().toString());
        assertEquals("Ana Pérez", PanelPrincipal.nombreEnElPanel(anfitrion));
        boolean enviado = false;
        // Sets enviado when any device entry belongs to subscriber 1 and has a non-null token.
        // Entries of other subscribers, or with a null token, leave it unchanged.
        for (JsonElement dispositivo : Anfitrion.datosDelServidor().getAsJsonArray("dispositivos"))
            enviado |= dispositivo.getAsJsonObject().get("idSuscriptor").getAsLong() == 1
                    && !dispositivo.getAsJsonObject().get("token").isJsonNull();
        assertTrue(enviado);
    }

    @Test
    public void unaVersionMinimaMayorQueLaDeLaAppDetieneElInicio() {
        Anfitrion anfitrion = new Anfitrion();
        // An undotted value is expected to block start-up as well.
        Anfitrion.configuracion("MINIMA_VERSION_REQUERIDA", "52");
        assertBloqueada(anfitrion.iniciar(SplashActivity.class), anfitrion);
        // Dotted, it is compared with the version name (2.6.4) part by part.
        Anfitrion.configuracion("MINIMA_VERSION_REQUERIDA", "2.6.10");
        // 2.6.10 blocks because its last part, 10, is above 4 when compared as a number, although
        // as text it would sort below 2.6.4.
        assertBloqueada(anfitrion.iniciar(SplashActivity.class), anfitrion);
        // 2.6 against 2.6.4 lets start-up go on, so a version with fewer parts ranks lower here.
        Anfitrion.configuracion("MINIMA_VERSION_REQUERIDA", "2.6");
        assertTrue(anfitrion.iniciar(SplashActivity.class) instanceof ActivityLoginOpciones);
    }

    /**
     * A blocked start stays on the loading screen, shows the unsupported-version text and hides
     * the retry button.
     */
    private static void assertBloqueada(Activity activity, Anfitrion anfitrion) {
        assertTrue(activity instanceof ActivityCargando);
        assertTrue(anfitrion.textosVisibles().contains(PanelPrincipal.texto(R.string.inicio_version_no_soportada)));
        assertFalse(activity.findViewById(R.id.boton_cargando_reintentar).isShown());
    }

    @Test
    public void sinInstitucionSeAvisaYSeReintenta() {
        Anfitrion anfitrion = new Anfitrion();
        JsonObject institucion = Anfitrion.datosDelServidor().getAsJsonObject("institucion");
        // Changing the institution's app key in the server data is expected to make start-up fail
        // with the connection error. The key is set back before Reintentar so that the retry
        // reaches the login options.
        institucion.addProperty("claveAplicacion", "OTRA_CLAVE");
        Activity cargando = anfitrion.iniciar(SplashActivity.class);
        assertTrue(cargando instanceof ActivityCargando);
        assertTrue(anfitrion.textosVisibles().contains(PanelPrincipal.texto(R.string.error_conexion)));

        institucion.addProperty("claveAplicacion", "YOUR_APP_KEY");
        anfitrion.tocar("boton_cargando_reintentar");
        assertTrue(anfitrion.actual() instanceof ActivityLoginOpciones);
    }

    @Test
    public void conLoginObligatorioElInvitadoDebeIniciarSesion() {
        Anfitrion anfitrion = PanelPrincipal.entrar(null, null);

        // Adding module 10 to the server's modules is expected to force login on the next start,
        // even though a guest session is already open.
        PanelPrincipal.modulosDelServidor().addProperty("10", "Login obligatorio");
        assertTrue(anfitrion.iniciar(SplashActivity.class) instanceof ActivityLoginOpciones);
        anfitrion.ingresar("ana@correo.test", "clave123");
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);
        assertEquals("Ana Pérez", PanelPrincipal.nombreEnElPanel(anfitrion));
    }
}
