package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventosTest {

    private final Anfitrion anfitrion = new Anfitrion();

    /** Opens the drawer and taps a module's row. */
    static void abrirModulo(Anfitrion anfitrion, String modulo) {
        ((DrawerLayout) anfitrion.actual().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        anfitrion.asentar();
        anfitrion.tocar(modulo);
    }

    private static JsonArray inscriptos(int idEvento) {
        for (com.google.gson.JsonElement e : NotificacionesTest.estado().getAsJsonArray("eventos")) {
            JsonObject evento = e.getAsJsonObject();
            if (evento.get("idEvento").getAsInt() == idEvento) return evento.getAsJsonArray("inscriptos");
        }
        throw new AssertionError("Sin evento " + idEvento);
    }

    /** Taps a button that starts an outside app and returns the intent it started. */
    private Intent intentAlTocar(String id) {
        anfitrion.buscar(id).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        anfitrion.asentar();
        return intent;
    }

    @Test
    public void anaVeSusEventosSeAnotaYCancela() {
        NotificacionesTest.entrarComoAna(anfitrion);
        abrirModulo(anfitrion, "Eventos");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Acto patrio"));
        // Paseo al museo is for Secundaria; Feria del libro is over.
        assertFalse(anfitrion.textosVisibles().contains("Paseo al museo"));
        assertFalse(anfitrion.textosVisibles().contains("Feria del libro"));

        anfitrion.tocar("Fin de cursos");
        assertTrue(anfitrion.actual() instanceof ActivityDetalleEvento);
        assertTrue(anfitrion.textosVisibles().contains("Confirmo asistencia"));
        anfitrion.tocar("btn_asistir");
        assertTrue(inscriptos(3).contains(new JsonPrimitive(1)));
        assertTrue(anfitrion.buscar("btn_asistir").isSelected());

        // Coming back later, she sees she is signed up and can cancel.
        anfitrion.actual().onBackPressed();
        anfitrion.asentar();
        anfitrion.tocar("Fin de cursos");
        View asistir = anfitrion.buscar("btn_asistir");
        assertTrue(asistir.isSelected());
        assertTrue(asistir.isEnabled());
        anfitrion.tocar("btn_asistir");
        assertFalse(inscriptos(3).contains(new JsonPrimitive(1)));
        assertFalse(anfitrion.buscar("btn_asistir").isSelected());
    }

    @Test
    public void unInvitadoQueQuiereAnotarseVaAlLogin() {
        anfitrion.iniciar(SplashActivity.class);
        anfitrion.tocar("button_entrar_como_invitado");
        abrirModulo(anfitrion, "Eventos");
        anfitrion.tocar("Fin de cursos");
        anfitrion.tocar("btn_asistir");
        assertTrue(String.valueOf(anfitrion.actual()), anfitrion.actual() instanceof ActivityLoginOpciones);
        assertEquals(1, inscriptos(3).size());
    }

    @Test
    public void unEventoSeAgregaAlCalendarioYSeComparte() {
        NotificacionesTest.entrarComoAna(anfitrion);
        abrirModulo(anfitrion, "Eventos");
        anfitrion.tocar("Acto patrio");

        Intent calendario = intentAlTocar("btn_guardar_evento");
        assertNotNull(calendario);
        assertEquals(Intent.ACTION_INSERT, calendario.getAction());
        assertEquals("Acto patrio", calendario.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Patio central", calendario.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        long desde = calendario.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertEquals(2 * 3600 * 1000L, calendario.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - desde);

        Intent selector = intentAlTocar("btn_compartir_evento");
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent compartir = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        String texto = compartir.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.startsWith("Acto patrio\nFecha: "));
        assertTrue(texto, texto.contains("10:00 a 12:00"));
        assertTrue(texto, texto.endsWith("\nLugar: Patio central"));
    }
}
