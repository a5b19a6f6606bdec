/*
 * Tests the events list and the event detail screen against the server data from
 * Anfitrion.datosDelServidor. A signed-in subscriber sees only the events of her groups that are
 * not over, signs up, and later cancels. A guest who tries to sign up is sent to login instead. An
 * event is also added to the calendar and shared. Sign-ups are checked directly in the server's
 * event entries through inscriptos, which reads them fresh on each call.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityDetalleEvento;
import com.pelvebex.template.activities.ActivityLoginOpciones;
import com.pelvebex.template.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventosTest {

    /**
     * JUnit builds a new instance for each test, so each test drives its own host.
     */
    private final Anfitrion anfitrion = new Anfitrion();

    /**
     * Scans the server's eventos array at call time and returns the inscriptos array of the entry
     * whose idEvento matches, so each call sees what the app has written since. It fails the test
     * when no entry has that id.
     */
    private static JsonArray inscriptos(int idEvento) {
        for (com.google.gson.JsonElement e : Anfitrion.datosDelServidor().getAsJsonArray("eventos")) {
            JsonObject evento = e.getAsJsonObject();
            if (evento.get("idEvento").getAsInt() == idEvento) return evento.getAsJsonArray("inscriptos");
        }
        throw new AssertionError("Sin evento " + idEvento);
    }

    @Test
    public void anaVeSusEventosSeAnotaYCancela() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        anfitrion.abrirDelPanel("Eventos");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Acto patrio"));
        // Paseo al museo is for Secundaria; Feria del libro is over.
        assertFalse(anfitrion.textosVisibles().contains("Paseo al museo"));
        assertFalse(anfitrion.textosVisibles().contains("Feria del libro"));

        // The phone is locked while the event loads: it shows once unlocked.
        anfitrion.bloquearAlAbrir();
        anfitrion.tocar("Fin de cursos");
        assertTrue(anfitrion.actual() instanceof ActivityDetalleEvento);
        assertTrue(anfitrion.textosVisibles().contains("Confirmo asistencia"));
        anfitrion.tocar("btn_asistir");
        // Subscriber id 1 must now be in event 3's list, and the button must show as selected.
        assertTrue(inscriptos(3).contains(new JsonPrimitive(1)));
        assertTrue(anfitrion.buscar("btn_asistir").isSelected());

        // Coming back later, she sees she is signed up and can cancel.
        anfitrion.actual().onBackPressed();
        anfitrion.asentar();
        anfitrion.tocar("Fin de cursos");
        View asistir = anfitrion.buscar("btn_asistir");
        assertTrue(asistir.isSelected());
        // The button stays enabled while signed up, so the same button cancels the sign-up.
        assertTrue(asistir.isEnabled());
        anfitrion.tocar("btn_asistir");
        assertFalse(inscriptos(3).contains(new JsonPrimitive(1)));
        assertFalse(anfitrion.buscar("btn_asistir").isSelected());

        // Without the server she is told that signing up did not go through.
        Anfitrion.sinServidor();
        anfitrion.tocar("btn_asistir");
        assertEquals(anfitrion.actual().getString(R.string.error_conexion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unInvitadoQueQuiereAnotarseVaAlLogin() {
        anfitrion.iniciar(SplashActivity.class);
        anfitrion.tocar("button_entrar_como_invitado");
        anfitrion.abrirDelPanel("Eventos");
        anfitrion.tocar("Fin de cursos");
        anfitrion.tocar("btn_asistir");
        assertTrue(String.valueOf(anfitrion.actual()), anfitrion.actual() instanceof ActivityLoginOpciones);
        // Event 3 still has its single earlier entry, so the guest's tap added nothing.
        assertEquals(1, inscriptos(3).size());
    }

    @Test
    public void unEventoSeAgregaAlCalendarioYSeComparte() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        anfitrion.abrirDelPanel("Eventos");
        anfitrion.tocar("Acto patrio");

        anfitrion.tocar("btn_guardar_evento");
        Intent calendario = PanelPrincipal.ultimoAOtraApp(anfitrion);
        assertNotNull(calendario);
        assertEquals(Intent.ACTION_INSERT, calendario.getAction());
        assertEquals("Acto patrio", calendario.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Patio central", calendario.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        long desde = calendario.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // End minus begin must be 2 × 3600 × 1000 = 7,200,000 ms, which is two hours. This matches
        // the 10:00 a 12:00 range checked in the shared text.
        assertEquals(2 * 3600 * 1000L, calendario.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - desde);

        anfitrion.tocar("btn_compartir_evento");
        Intent selector = PanelPrincipal.ultimoAOtraApp(anfitrion);
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // The share goes through a chooser, so the ACTION_SEND intent itself is read from the
        // chooser's EXTRA_INTENT.
        Intent compartir = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        String texto = compartir.getStringExtra(Intent.EXTRA_TEXT);
        // Expected layout of the shared text: the title, then a Fecha line that holds the time
        // range, with the Lugar line last.
        assertTrue(texto, texto.startsWith("Acto patrio\nFecha: "));
        assertTrue(texto, texto.contains("10:00 a 12:00"));
        assertTrue(texto, texto.endsWith("\nLugar: Patio central"));
    }
}
