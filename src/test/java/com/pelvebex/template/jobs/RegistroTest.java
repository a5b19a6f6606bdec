/*
 * Drives registration and password recovery from the splash and checks their effect on the server
 * JSON that Anfitrion keeps. completar fills every registration field, including the attribute
 * field reached by view id 7, and suscriptor finds a server subscriber by email. By default a new
 * subscriber is saved approved and enters the panel. Adding module 20 to the server's modules
 * before start turns registration into a request that is saved unapproved, after which login
 * reports the account as pending. Recovery rejects a malformed email without recording anything,
 * and then records a request in recuperaciones for the matching subscriber.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityLoginOpciones;
import com.pelvebex.template.activities.ActivityPrincipal;
import com.pelvebex.template.activities.ActivityRecuperarPassword;
import com.pelvebex.template.activities.ActivityRegistrarSuscriptor;
import com.pelvebex.template.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: registering (or asking to, at a private institution) and recovering a password. */
@RunWith(RobolectricTestRunner.class)
public class RegistroTest {

    @Test
    public void alRegistrarseSeEntraConLaCuentaNueva() {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        anfitrion.tocar("boton_registro");
        assertTrue(anfitrion.actual() instanceof ActivityRegistrarSuscriptor);
        completar(anfitrion, "diego@correo.test", "secreta");
        // The phone is locked while the registration is sent: the panel shows once unlocked.
        anfitrion.tocarYBloquear("boton_registro");

        // The new account reaches the panel under the typed first name and surname.
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);
        assertEquals("Diego Suárez", PanelPrincipal.nombreEnElPanel(anfitrion));
        // On the server the subscriber is approved, and its first attribute holds the value typed
        // into field 7.
        JsonObject nuevo = suscriptor("diego@correo.test");
        assertTrue(nuevo.get("aprobado").getAsBoolean());
        assertEquals("45678901", nuevo.getAsJsonArray("atributos").get(0).getAsJsonObject().get("valor").getAsString());
    }

    @Test
    public void elRegistroRechazaClavesDistintasYUnEmailYaRegistrado() {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        anfitrion.tocar("boton_registro");
        completar(anfitrion, "ana@correo.test", "secreta");
        // Mismatched confirmation is refused with the error_registro_password_confirmacion toast.
        anfitrion.escribir("editText_confirmar_password", "otra");
        anfitrion.tocar("boton_registro");
        assertEquals(PanelPrincipal.texto(R.string.error_registro_password_confirmacion), ShadowToast.getTextOfLatestToast());

        // With matching passwords the already-registered email is refused: the screen stays, the
        // toast only has to start with the string, and the typed name is kept.
        anfitrion.escribir("editText_confirmar_password", "secreta");
        anfitrion.tocar("boton_registro");
        assertTrue(anfitrion.actual() instanceof ActivityRegistrarSuscriptor);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(PanelPrincipal.texto(R.string.error_registro_usuario_registrado)));
        assertEquals("Diego", ((TextView) anfitrion.buscar("editText_nombre")).getText().toString());
    }

    @Test
    public void enUnaInstitucionPrivadaSeEnviaUnaSolicitudQueQuedaPendiente() {
        Anfitrion anfitrion = new Anfitrion();
        // The module must be added before iniciar, since the app reads its modules when it starts.
        // Added later, the form would not change.
        PanelPrincipal.modulosDelServidor().addProperty("20", "Institución privada");
        anfitrion.iniciar(SplashActivity.class);
        anfitrion.tocar("boton_registro");
        // In this mode the register button reads enviar_solicitud_registro.
        assertEquals(PanelPrincipal.texto(R.string.enviar_solicitud_registro), ((TextView) anfitrion.buscar("boton_registro")).getText().toString());
        completar(anfitrion, "diego@correo.test", "secreta");
        anfitrion.tocar("boton_registro");
        // A dialog confirms the request, and its OK button leads to the login options.
        assertTrue(anfitrion.textosVisibles().contains(PanelPrincipal.texto(R.string.solicitud_registro_enviada)));
        anfitrion.tocar(PanelPrincipal.texto(R.string.ok));

        assertTrue(anfitrion.actual() instanceof ActivityLoginOpciones);
        // The request is stored with aprobado false, so logging in with it gives the
        // pending-account error.
        assertFalse(suscriptor("diego@correo.test").get("aprobado").getAsBoolean());
        anfitrion.ingresar("diego@correo.test", "secreta");
        assertEquals(PanelPrincipal.texto(R.string.error_login_suscriptor_pendiente), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alRecuperarLaClaveSeLaPideAlServidor() {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        anfitrion.tocar("textview_olvide_mi_password");
        assertTrue(anfitrion.actual() instanceof ActivityRecuperarPassword);
        // An address with no domain suffix is rejected as invalid, and recuperaciones stays empty,
        // so no request was recorded.
        anfitrion.escribir("edittext_email", "ana@correo");
        anfitrion.tocar("textview_boton_enviar");
        assertEquals(PanelPrincipal.texto(R.string.error_email_invalido), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Anfitrion.datosDelServidor().getAsJsonArray("recuperaciones").size());

        anfitrion.escribir("edittext_email", "ana@correo.test");
        anfitrion.tocar("textview_boton_enviar");
        // A valid address shows the sent dialog, and aceptar closes it to the login options.
        assertTrue(anfitrion.textosVisibles().contains(PanelPrincipal.texto(R.string.recuperar_password_enviado)));
        anfitrion.tocar(PanelPrincipal.texto(R.string.aceptar));
        assertTrue(anfitrion.actual() instanceof ActivityLoginOpciones);
        // The recorded request belongs to subscriber 1, the account with that email.
        assertEquals(1, Anfitrion.datosDelServidor().getAsJsonArray("recuperaciones").get(0).getAsJsonObject().get("idSuscriptor").getAsLong());
    }

    /** Fills the registration form; the institution asks for attribute 7 (Documento). */
    private static void completar(Anfitrion anfitrion, String email, String clave) {
        // All five named fields are filled, with the same password twice, so a test only has to
        // change the one field it checks.
        anfitrion.escribir("editText_nombre", "Diego");
        anfitrion.escribir("editText_apellido", "Suárez");
        anfitrion.escribir("editText_email", email);
        anfitrion.escribir("edittext_password", clave);
        anfitrion.escribir("editText_confirmar_password", clave);
        ((TextView) anfitrion.actual().findViewById(7)).setText("45678901");
    }

    /**
     * Returns the first subscriber whose email matches, skipping entries with no email. When none
     * matches, assertNotNull on null fails the test, so the final return only satisfies the
     * compiler.
     */
    private static JsonObject suscriptor(String email) {
        for (JsonElement s : Anfitrion.datosDelServidor().getAsJsonArray("suscriptores")) {
            JsonElement e = s.getAsJsonObject().get("email");
            if (e != null && email.equals(e.getAsString())) return s.getAsJsonObject();
        }
        assertNotNull("El servidor no tiene a " + email, null);
        return null;
    }
}
