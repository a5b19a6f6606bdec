/*
 * Checks the profile screen against the in-memory server JSON that Anfitrion exposes. Each test
 * enters through PanelPrincipal and opens the profile with abrirPerfil, which clicks the first
 * drawer row. It then acts on the form and reads the server arrays suscriptores and dispositivos
 * to confirm the effect. Logging out is covered for a single signed-in account, which returns to
 * the login options, and for a guest session followed by a sign-in, where logging out falls back
 * to the guest's panel. The helpers scan server arrays by id, and suscriptor fails the test when
 * the id is absent.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityLoginOpciones;
import com.pelvebex.template.activities.ActivityPerfil;
import com.pelvebex.template.activities.ActivityPrincipal;
import com.pelvebex.template.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: editing the profile and logging out (ActivityPerfil). */
@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

    @Test
    public void losCambiosDelPerfilQuedanEnElServidor() {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        abrirPerfil(anfitrion);
        assertTrue(anfitrion.actual() instanceof ActivityPerfil);
        // View id 7 is the same number as the idAtributo checked on the server in the loop below.
        // View 8 must show a date as two digits, two digits and four digits, for example
        // 05-03-2010.
        assertEquals("12345678", ((TextView) anfitrion.actual().findViewById(7)).getText().toString());
        assertTrue(((TextView) anfitrion.actual().findViewById(8)).getText().toString().matches("\\d\\d-\\d\\d-\\d{4}"));

        // An empty name must be refused with the error_perfil_completar_datos toast, leaving the
        // form open so the test can go on typing in it.
        anfitrion.escribir("editText_nombre", "");
        anfitrion.tocar("boton_guardar_cambios");
        assertEquals(PanelPrincipal.texto(R.string.error_perfil_completar_datos), ShadowToast.getTextOfLatestToast());
        anfitrion.escribir("editText_nombre", "Anabel");
        ((TextView) anfitrion.actual().findViewById(7)).setText("87654321");
        // The phone is locked while the changes are sent: the panel shows once unlocked.
        anfitrion.tocarYBloquear("boton_guardar_cambios");

        // Only the first name was edited, yet the drawer shows it with the unchanged surname, so
        // the drawer name comes from the saved profile.
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);
        assertEquals("Anabel Pérez", PanelPrincipal.nombreEnElPanel(anfitrion));
        // Subscriber 1 on the server must hold the new name, and the attribute entry with
        // idAtributo 7 must hold the value typed into view 7. Other attributes are not compared.
        JsonObject ana = suscriptor(1);
        assertEquals("Anabel", ana.get("nombre").getAsString());
        for (JsonElement atributo : ana.getAsJsonArray("atributos"))
            if (atributo.getAsJsonObject().get("idAtributo").getAsLong() == 7)
                assertEquals("87654321", atributo.getAsJsonObject().get("valor").getAsString());
    }

    @Test
    public void sinFechaDeNacimientoElPerfilSeGuardaYSeCierraLaSesion() {
        Anfitrion anfitrion = PanelPrincipal.entrar("carla@correo.test", "docente");
        abrirPerfil(anfitrion);
        // This account has no birth date, so field 8 is empty, and saving must still succeed and
        // update the drawer.
        assertEquals("", ((TextView) anfitrion.actual().findViewById(8)).getText().toString());
        anfitrion.escribir("editText_nombre", "Carolina");
        anfitrion.tocar("boton_guardar_cambios");
        assertEquals("Carolina Díaz", PanelPrincipal.nombreEnElPanel(anfitrion));

        // Reopening the profile after saving shows that logout from here reaches the login
        // options.
        abrirPerfil(anfitrion);
        anfitrion.tocar("boton_logout");
        assertTrue(anfitrion.actual() instanceof ActivityLoginOpciones);
    }

    @Test
    public void conUnaSolaCuentaCerrarSesionVuelveAlLogin() {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        // On entering, exactly one device row is stored for subscriber 1, and logging out must
        // remove it, so the count goes from 1 to 0.
        assertEquals(1, dispositivosDe(1));
        abrirPerfil(anfitrion);
        anfitrion.tocar("boton_logout");

        assertTrue(anfitrion.actual() instanceof ActivityLoginOpciones);
        assertEquals(0, dispositivosDe(1));
    }

    @Test
    public void conVariasCuentasCerrarSesionPasaALaSiguiente() {
        // First enter as a guest on a fresh host.
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        anfitrion.tocar("button_entrar_como_invitado");
        // The app is opened again with the guest's session, then Ana signs in from the panel.
        anfitrion.iniciar(SplashActivity.class);
        // For a guest, the first drawer row opens the login options instead of the profile.
        abrirPerfil(anfitrion);
        assertTrue(anfitrion.actual() instanceof ActivityLoginOpciones);
        anfitrion.ingresar("ana@correo.test", "clave123");
        assertEquals("Ana Pérez", PanelPrincipal.nombreEnElPanel(anfitrion));

        abrirPerfil(anfitrion);
        anfitrion.tocar("boton_logout");
        // With a guest session behind it, logging out the signed-in account returns to the panel
        // under the inicio_invitado name instead of the login.
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);
        assertEquals(PanelPrincipal.texto(R.string.inicio_invitado), PanelPrincipal.nombreEnElPanel(anfitrion));
    }

    /** The first row of the panel: the profile, or the login for a guest. */
    private static void abrirPerfil(Anfitrion anfitrion) {
        // The row is clicked with a null view at position 0 and id 0. asentar runs before callers
        // read actual(), so the activity the click opens is the one they see.
        ListView panel = anfitrion.actual().findViewById(R.id.lista_drawer);
        panel.performItemClick(null, 0, 0);
        anfitrion.asentar();
    }

    /**
     * Counts entries of the server's dispositivos whose idSuscriptor matches, giving 0 when there
     * are none.
     */
    private static int dispositivosDe(long idSuscriptor) {
        int n = 0;
        for (JsonElement d : Anfitrion.datosDelServidor().getAsJsonArray("dispositivos"))
            if (d.getAsJsonObject().get("idSuscriptor").getAsLong() == idSuscriptor) n++;
        return n;
    }

    /**
     * Returns the first subscriber with that id. An AssertionError fails the test when the server
     * has none.
     */
    private static JsonObject suscriptor(long id) {
        for (JsonElement s : Anfitrion.datosDelServidor().getAsJsonArray("suscriptores"))
            if (s.getAsJsonObject().get("idSuscriptor").getAsLong() == id) return s.getAsJsonObject();
        throw new AssertionError("El servidor no tiene al suscriptor " + id);
    }
}
