/*
 * Walks the transport booking flow on one Anfitrion per test instance. entrarAlTransporte signs in
 * and opens the module, and elegirViaje picks a day, a trip and children, then continues.
 * reservarYEditarElHistorial books one trip and opens the history in edit mode. Assertions read
 * the server's reservas array and the reservation held by the TransporteManager singleton, whose
 * detail list holds the trips not yet finished. Days are counted from today in a fixed zone, and
 * elegirDia pages the calendar forward at most once to find them.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityPrincipal;
import com.pelvebex.template.activities.ActivityTransporteElegirHijos;
import com.pelvebex.template.activities.ActivityTransporteElegirTransporte;
import com.pelvebex.template.activities.ActivityTransporteHistorial;
import com.pelvebex.template.activities.ActivityTransporteReservaConfirmadaSinPago;
import com.pelvebex.template.activities.ActivityTransporteResumenReserva;
import com.pelvebex.template.fachadas.TransporteManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;

/** Jobs 23, 24 and the transport half of 25: book trips, the history and cancelling, leaving the module. */
@RunWith(RobolectricTestRunner.class)
public class TransporteTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own host, which the helpers
     * share without passing it.
     */
    private final Anfitrion anfitrion = new Anfitrion();

    @Test
    public void reservarUnViajeParaLosDosHijosGuardaLaReservaYOcupaLosLugares() {
        entrarAlTransporte();
        elegirViaje(2, "Ruta Norte 7:00", "Tomás Pérez", "Lucía Pérez");
        assertTrue(anfitrion.actual() instanceof ActivityTransporteResumenReserva);
        // The label carries the total formatted with two decimals in the default locale, so 100f
        // must match the app's own formatting of the price.
        anfitrion.tocar(String.format("Finalizar reserva ($%.2f)", 100f));
        assertTrue(anfitrion.actual() instanceof ActivityTransporteReservaConfirmadaSinPago);

        // One reservation is saved for subscriber 1, with a total of 100 and one detail per chosen
        // child, so two here.
        JsonArray reservas = Anfitrion.datosDelServidor().getAsJsonArray("reservas");
        assertEquals(1, reservas.size());
        JsonObject reserva = reservas.get(0).getAsJsonObject();
        assertEquals(100.0, reserva.get("total").getAsDouble(), 0.001);
        assertEquals(1, reserva.getAsJsonObject("suscriptor").get("idSuscriptor").getAsInt());
        assertEquals(2, reserva.getAsJsonArray("detalle").size());
        // After finishing, the singleton's in-progress detail is empty, so the next booking starts
        // from nothing.
        assertTrue(TransporteManager.getInstancia().getReserva().getDetalle().isEmpty());

        // The trip had two seats: on that day it is full and can't be picked.
        anfitrion.tocar("textview_boton_volver");
        // The phone is locked while the trips load: they show once unlocked.
        anfitrion.bloquearAlAbrir();
        // The same day, two days ahead, now lists the trip as full, and tapping it keeps the trip
        // list open with the same message as a toast.
        listaDelDia(2);
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("No hay lugares disponibles"));
        anfitrion.tocar("Ruta Norte 7:00");
        assertTrue(anfitrion.actual() instanceof ActivityTransporteElegirTransporte);
        assertEquals("No hay lugares disponibles", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinLugaresAlReservarElServidorLoDiceYNoGuardaNada() {
        entrarAlTransporte();
        elegirViaje(2, "Ruta Norte 7:00", "Tomás Pérez", "Lucía Pérez");
        // Another trip in the same booking for Tomás: three seats asked on a trip of two.
        anfitrion.tocar("textview_boton_hacer_otra_reserva");
        elegirViaje(2, "Ruta Norte 7:00", "Tomás Pérez");
        anfitrion.tocar("textview_boton_finalizar");
        // The app first warns of a duplicate booking for the same trip, and answering Sí sends the
        // booking anyway.
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Reserva duplicada"));
        anfitrion.tocar("Sí");
        assertTrue(anfitrion.actual() instanceof ActivityTransporteResumenReserva);
        // Only the start and end of the toast are checked, because the date between them depends
        // on the day the test runs.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("No quedan lugares disponibles el "));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" en Ruta Norte 7:00"));
        // The server refused the whole booking: no reservation is saved, not even for the first
        // two seats.
        assertEquals(0, Anfitrion.datosDelServidor().getAsJsonArray("reservas").size());
    }

    @Test
    public void cancelarUnaReservaDelHistorialLiberaElLugar() {
        reservarYEditarElHistorial();
        // After confirming, the server keeps the reservation with an empty detail and a total of
        // 0, and the child leaves the history.
        anfitrion.tocar("boton_eliminar_reserva");
        anfitrion.tocar("Sí");
        assertEquals("Reserva cancelada", ShadowToast.getTextOfLatestToast());
        assertEquals(0, detallesGuardados());
        assertEquals(0.0, Anfitrion.datosDelServidor().getAsJsonArray("reservas").get(0).getAsJsonObject().get("total").getAsDouble(), 0.001);
        assertTrue(anfitrion.textosVisibles().toString(), !anfitrion.textosVisibles().contains("Tomás Pérez"));
    }

    @Test
    public void fueraDelPlazoLaAppNoCancela() {
        // This is set before booking, so the app knows the 72-hour limit. The trip is 24 to 48
        // hours away, so the app refuses by itself without asking, and the detail stays.
        Anfitrion.configuracion("TRANSPORTE_HORAS_CANCELACION", "72");
        reservarYEditarElHistorial();
        anfitrion.tocar("boton_eliminar_reserva");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Las reservas solo se pueden cancelar hasta 72 horas antes del viaje"));
        assertEquals(1, detallesGuardados());
    }

    @Test
    public void fueraDelPlazoDelServidorSeDiceYLaReservaQueda() {
        reservarYEditarElHistorial();
        // The app was told 12 hours; the institution now asks 72 and the server answers 406.
        Anfitrion.configuracion("TRANSPORTE_HORAS_CANCELACION", "72");
        anfitrion.tocar("boton_eliminar_reserva");
        anfitrion.tocar("Sí");
        // The toast quotes 12 hours, the limit the app had loaded, though the server now applies
        // 72. The detail stays on the server.
        assertEquals("Las reservas solo se pueden cancelar hasta 12 horas antes del viaje", ShadowToast.getTextOfLatestToast());
        assertEquals(1, detallesGuardados());
    }

    @Test
    public void salirDelTransporteDesdeElPanelPreguntaYCancelaLaReservaEnCurso() {
        entrarAlTransporte();
        // After one trip the test returns to the panel with the booking still in progress.
        elegirViaje(2, "Ruta Sur 7:15", "Tomás Pérez");
        anfitrion.tocar("textview_boton_hacer_otra_reserva");
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);
        // Opening another module asks first. "No, seguir reservando" keeps the one trip, and "Sí,
        // salir" empties the detail.
        anfitrion.abrirDelPanel("Notificaciones");
        anfitrion.tocar("No, seguir reservando");
        assertEquals(1, TransporteManager.getInstancia().getReserva().getDetalle().size());
        anfitrion.abrirDelPanel("Notificaciones");
        anfitrion.tocar("Sí, salir");
        assertTrue(TransporteManager.getInstancia().getReserva().getDetalle().isEmpty());
        // With nothing in progress the module opens without asking and shows its notification.
        anfitrion.abrirDelPanel("Notificaciones");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Ya está publicado el menú de esta semana."));
    }

    // ------------------------------------------------------------------ helpers

    private void entrarAlTransporte() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        anfitrion.abrirDelPanel("Transporte");
    }

    /** From the transport start: a day some days ahead, a trip, the children, on to the summary. */
    private void elegirViaje(int dias, String viaje, String... hijos) {
        // Children are tapped by their names, and continuing leads to the summary that callers
        // then check.
        listaDelDia(dias);
        anfitrion.tocar(viaje);
        assertTrue(anfitrion.actual() instanceof ActivityTransporteElegirHijos);
        for (String hijo : hijos) anfitrion.tocar(hijo);
        anfitrion.tocar("textview_boton_continuar");
    }

    private void listaDelDia(int dias) {
        // The date is computed in a fixed zone, so "days ahead" does not depend on the zone of the
        // machine running the test.
        elegirDia(LocalDate.now(ZoneId.of("America/Montevideo")).plusDays(dias));
        anfitrion.tocar("textview_boton_continuar");
        assertTrue(anfitrion.actual() instanceof ActivityTransporteElegirTransporte);
    }

    /** A trip in 2 days (24 to 48 hours ahead) for Tomás, booked; the history in edit mode. */
    private void reservarYEditarElHistorial() {
        // Finishing is followed by volver, which returns to the module's start where Mis reservas
        // is offered.
        entrarAlTransporte();
        elegirViaje(2, "Ruta Sur 7:15", "Tomás Pérez");
        anfitrion.tocar("textview_boton_finalizar");
        anfitrion.tocar("textview_boton_volver");
        // The phone is locked while the bookings load: they show once unlocked.
        anfitrion.bloquearAlAbrir();
        abrirHistorial();
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Tomás Pérez"));
        // Editar switches the history to edit mode, where boton_eliminar_reserva is used by the
        // tests.
        anfitrion.tocar("Editar");
    }

    private static int detallesGuardados() {
        // Reads the first reservation only; each of these tests saves a single one.
        return Anfitrion.datosDelServidor().getAsJsonArray("reservas").get(0).getAsJsonObject().getAsJsonArray("detalle").size();
    }

    private void abrirHistorial() {
        anfitrion.tocar("Mis reservas");
        assertTrue(anfitrion.actual() instanceof ActivityTransporteHistorial);
    }

    private void elegirDia(LocalDate dia) {
        MaterialCalendarView calendario = anfitrion.actual().findViewById(R.id.calendarview_elegir_fecha);
        // Two passes cover a day in this month or the next: the current page is searched, and if
        // the day is missing the right arrow shows the next month. For example, two days ahead on
        // the 30th is found on the second pass. Otherwise the test fails with the day.
        for (int mes = 0; mes < 2; mes++) {
            View celda = conEtiqueta(calendario, CalendarDay.from(dia));
            if (celda != null) {
                celda.performClick();
                return;
            }
            calendario.getRightArrow().performClick();
        }
        throw new AssertionError("No está el día " + dia);
    }

    /**
     * Depth-first search, parent before children, for the first view whose tag equals the label,
     * here a CalendarDay. It returns null when no view in the tree has it.
     */
    private static View conEtiqueta(View vista, Object etiqueta) {
        if (etiqueta.equals(vista.getTag())) return vista;
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View v = conEtiqueta(((ViewGroup) vista).getChildAt(i), etiqueta);
                if (v != null) return v;
            }
        return null;
    }
}
