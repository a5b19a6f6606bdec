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
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import servidor.Servidor;

/** Job 1: opening the app (ActivityCargando). */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void alAbrirDeNuevoSeRestauraLaSesionYSeEnviaElToken() {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        anfitrion.escribir("edittext_campo_login", "ana@correo.test");
        anfitrion.escribir("edittext_password", "clave123");
        anfitrion.tocar("textview_boton_login");
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);
        anfitrion.actual().finish();
        anfitrion.asentar();

        // A new start of the app, against a server that knows no device yet.
        anfitrion = new Anfitrion();
        Activity principal = anfitrion.iniciar(SplashActivity.class);
        assertTrue(principal instanceof ActivityPrincipal);
        assertEquals("Colegio Demo", texto(principal, R.id.textview_drawer_institucion));
        assertEquals("Ana Pérez", texto(principal, R.id.textview_drawer_nombre));
        boolean enviado = false;
        for (JsonElement dispositivo : estado("d").getAsJsonArray("dispositivos"))
            enviado |= dispositivo.getAsJsonObject().get("idSuscriptor").getAsLong() == 1
                    && !dispositivo.getAsJsonObject().get("token").isJsonNull();
        assertTrue(enviado);
    }

    @Test
    public void unaVersionMinimaMayorQueLaDeLaAppDetieneElInicio() {
        Anfitrion anfitrion = new Anfitrion();
        configuracion("MINIMA_VERSION_REQUERIDA", "52");
        assertBloqueada(anfitrion.iniciar(SplashActivity.class), anfitrion);
        // Dotted, it is compared with the version name (2.6.4) part by part.
        configuracion("MINIMA_VERSION_REQUERIDA", "2.6.10");
        assertBloqueada(anfitrion.iniciar(SplashActivity.class), anfitrion);
        configuracion("MINIMA_VERSION_REQUERIDA", "2.6");
        assertTrue(anfitrion.iniciar(SplashActivity.class) instanceof ActivityLoginOpciones);
    }

    private static void assertBloqueada(Activity activity, Anfitrion anfitrion) {
        assertTrue(activity instanceof ActivityCargando);
        assertTrue(anfitrion.textosVisibles().contains(texto(R.string.inicio_version_no_soportada)));
        assertFalse(activity.findViewById(R.id.boton_cargando_reintentar).isShown());
    }

    @Test
    public void sinInstitucionSeAvisaYSeReintenta() {
        Anfitrion anfitrion = new Anfitrion();
        JsonObject institucion = estado("inst");
        institucion.addProperty("claveAplicacion", "OTRA_CLAVE");
        Activity cargando = anfitrion.iniciar(SplashActivity.class);
        assertTrue(cargando instanceof ActivityCargando);
        assertTrue(anfitrion.textosVisibles().contains(texto(R.string.error_conexion)));

        institucion.addProperty("claveAplicacion", "YOUR_APP_KEY");
        anfitrion.tocar("boton_cargando_reintentar");
        assertTrue(anfitrion.actual() instanceof ActivityLoginOpciones);
    }

    @Test
    public void conLoginObligatorioElInvitadoDebeIniciarSesion() {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        anfitrion.tocar("button_entrar_como_invitado");
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);

        estado("inst").getAsJsonObject("modulos").addProperty("10", "Login obligatorio");
        assertTrue(anfitrion.iniciar(SplashActivity.class) instanceof ActivityLoginOpciones);
        anfitrion.escribir("edittext_campo_login", "ana@correo.test");
        anfitrion.escribir("edittext_password", "clave123");
        anfitrion.tocar("textview_boton_login");
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);
        assertEquals("Ana Pérez", texto(anfitrion.actual(), R.id.textview_drawer_nombre));
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void configuracion(String clave, String valor) {
        estado("inst").getAsJsonObject("configuraciones").addProperty(clave, valor);
    }

    /** The running server's loaded state: "inst" (the institution) or "d" (all its data). */
    private static JsonObject estado(String campo) {
        try {
            Field f = Servidor.class.getDeclaredField(campo);
            f.setAccessible(true);
            return (JsonObject) f.get(Anfitrion.servidor());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
