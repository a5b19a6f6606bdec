/*
 * Exercises the canteen module under Robolectric through an Anfitrion. Tests log in and pick a
 * child, a day and a meal, then build a two-sandwich order worth 280 and open the cart. From there
 * they pay by slip, by card on a payment page, or with no payment module, and they browse the
 * history. Server settings are set with Anfitrion.configuracion, or module 402 is dropped, before
 * entering the canteen. Results are checked both on screen and in the server data from
 * Anfitrion.datosDelServidor, whose size checks assume each test starts with no orders.
 * pagarEnLaPagina plays the payment web page's part by posting its form itself.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCantinaElegirProductos;
import com.pelvebex.template.activities.ActivityCantinaHistorial;
import com.pelvebex.template.activities.ActivityCantinaPedidoConfirmadoPagoOffline;
import com.pelvebex.template.activities.ActivityCantinaPedidoConfirmadoPagoOnline;
import com.pelvebex.template.activities.ActivityCantinaPedidoConfirmadoSinPago;
import com.pelvebex.template.activities.ActivityCobrosYa;
import com.pelvebex.template.activities.ActivityCantinaResumenPedido;
import com.pelvebex.template.activities.ActivityPrincipal;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Canteen: ordering (job 20), paying (21), the history (22) and leaving the module (25). */
@RunWith(RobolectricTestRunner.class)
public class CantinaTest {

    /**
     * JUnit creates a new instance per test, so each test has its own host.
     */
    private final Anfitrion anfitrion = new Anfitrion();

    @Test
    public void unPedidoConOpcionesParaUnHijoSePagaConTalon() {
        entrarALaCantina();
        pedirSandwichIntegralGrandeParaTomas();
        irAlCarrito();
        // 280 is two sandwiches at 140 each: a base of 90 plus 10 for wholemeal bread and 40 for
        // large.
        anfitrion.tocar("Pagar $280,00");
        anfitrion.tocar("Red de cobranza");
        // The phone is locked while the slip is made: it shows once unlocked.
        anfitrion.bloquearAlAbrir();
        anfitrion.tocar("textview_boton_continuar");

        assertTrue(anfitrion.actual() instanceof ActivityCantinaPedidoConfirmadoPagoOffline);
        JsonObject pedido = unicoPedido();
        assertEquals(280.0, pedido.get("total").getAsDouble(), 0.001);
        JsonObject linea = pedido.getAsJsonArray("productos").get(0).getAsJsonObject();
        // The order line carries the chosen child and meal by id, 10 and 2 in the served data.
        assertEquals(10, linea.getAsJsonObject("consumoSuscriptor").get("idSuscriptor").getAsInt());
        assertEquals(2, linea.getAsJsonObject("momentoComida").get("idMomentoComida").getAsInt());
        JsonObject pago = Anfitrion.datosDelServidor().getAsJsonArray("pagos").get(0).getAsJsonObject();
        // The slip points to the order just made, and its number must appear on the confirmation
        // screen.
        assertEquals(pedido.get("idPedido"), pago.get("idPedido"));
        assertTrue(anfitrion.textosVisibles().contains(pago.get("nroTalon").getAsString()));

        // The pending order, opened from the history and paid again, stays one order with one slip.
        anfitrion.tocar("textview_boton_volver");
        // The history opens from the options menu; asentar lets the started activity come up
        // before the tap.
        shadowOf(anfitrion.actual()).clickMenuItem(R.id.accion_ver_pedidos);
        anfitrion.asentar();
        anfitrion.tocar("2x Sándwich");
        anfitrion.tocar("Pagar $280,00");
        anfitrion.tocar("Red de cobranza");
        anfitrion.tocar("textview_boton_continuar");
        // The same idPedido and still one entry in pagos show that paying again reuses the pending
        // order and its slip.
        assertEquals(pedido.get("idPedido"), unicoPedido().get("idPedido"));
        assertEquals(1, Anfitrion.datosDelServidor().getAsJsonArray("pagos").size());
        assertTrue(anfitrion.textosVisibles().contains(pago.get("nroTalon").getAsString()));
    }

    @Test
    public void elCarritoSeEditaAntesDeEnviarlo() {
        entrarALaCantina();
        pedirSandwichIntegralGrandeParaTomas();
        irAlCarrito();
        // Adding a breakfast goes back to product selection for another meal of the same order.
        anfitrion.tocar("Agregar desayuno");
        assertTrue(anfitrion.actual() instanceof ActivityCantinaElegirProductos);
        // The phone is locked while the product loads: it shows once unlocked.
        anfitrion.bloquearAlAbrir();
        anfitrion.tocar("Jugo natural");
        anfitrion.tocar("textview_boton_agregar");
        irAlCarrito();
        // 340 is the 280 of sandwiches plus 60 for the juice, and both meals appear as sections.
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().containsAll(List.of("Desayuno", "Almuerzo", "Pagar $340,00")));
        shadowOf(anfitrion.actual()).clickMenuItem(R.id.accion_editar);
        anfitrion.asentar();
        // One line less, and the other one back to a single sandwich.
        ((View) anfitrion.buscar("1x Jugo natural").getParent().getParent()).findViewById(R.id.boton_eliminar_producto).performClick();
        anfitrion.asentar();
        anfitrion.tocar("2x Sándwich");
        // Minus takes the sandwich line from two to one, so the total drops to 140.
        anfitrion.tocar("textview_boton_menos");
        anfitrion.tocar("Guardar cambios ($140,00)");
        assertFalse(anfitrion.textosVisibles().contains("1x Jugo natural"));
        anfitrion.tocar("Pagar $140,00");

        JsonObject pedido = unicoPedido();
        assertEquals(140.0, pedido.get("total").getAsDouble(), 0.001);
        assertEquals(1, pedido.getAsJsonArray("productos").size());
    }

    @Test
    public void elPagoOnlineEnCuotasQuedaRegistrado() throws IOException {
        entrarALaCantina();
        pedirSandwichIntegralGrandeParaTomas();
        irAlCarrito();
        anfitrion.tocar("Pagar $280,00");
        anfitrion.tocar("Tarjeta de crédito");
        anfitrion.tocar("3 cuotas sin recargo");
        anfitrion.tocar("textview_boton_continuar");
        // Last digits 4321 produce an approved payment, while 12 in the next test is rejected.
        pagarEnLaPagina("4321");

        assertTrue(anfitrion.actual() instanceof ActivityCantinaPedidoConfirmadoPagoOnline);
        assertTrue(anfitrion.textosVisibles().contains("¡Tu pedido fue confirmado!"));
        JsonObject pago = Anfitrion.datosDelServidor().getAsJsonArray("pagos").get(0).getAsJsonObject();
        // The recorded payment keeps the chosen 3 instalments and the full 280; the order ends at
        // estado 202, against 201 after a rejection.
        assertEquals(211, pago.get("accion").getAsInt());
        assertEquals(3, pago.get("cantidadCuotas").getAsInt());
        assertEquals(280.0, pago.get("importe").getAsDouble(), 0.001);
        assertEquals(202, unicoPedido().get("estado").getAsInt());
    }

    @Test
    public void unPagoRechazadoDejaElPedidoParaPagarDeNuevo() throws IOException {
        entrarALaCantina();
        pedirSandwichIntegralGrandeParaTomas();
        irAlCarrito();
        anfitrion.tocar("Pagar $280,00");
        // Instalments picked on the credit card don't go with the debit card.
        anfitrion.tocar("Tarjeta de crédito");
        anfitrion.tocar("3 cuotas sin recargo");
        anfitrion.tocar("Tarjeta de débito");
        anfitrion.tocar("textview_boton_continuar");
        pagarEnLaPagina("12");
        assertTrue(anfitrion.textosVisibles().contains("El pago fue rechazado"));
        // A rejection leaves the order at estado 201, so it can still be paid.
        assertEquals(201, unicoPedido().get("estado").getAsInt());

        // Back, then continue, restarts payment on the same order, and this time it is approved.
        anfitrion.tocar("textview_boton_volver");
        anfitrion.tocar("textview_boton_continuar");
        pagarEnLaPagina("4321");
        assertTrue(anfitrion.textosVisibles().contains("¡Tu pedido fue confirmado!"));
        assertEquals(202, unicoPedido().get("estado").getAsInt());
    }

    @Test
    public void elDiaDeLaSemanaBloqueadoNoSePuedeElegir() {
        // getValue counts 1 = Monday to 7 = Sunday, so % 7 turns Sunday into 0 and keeps the
        // others; a Wednesday gives 3.
        LocalDate hoy = LocalDate.now(ZoneId.of("America/Montevideo"));
        // The setting counts 0 = Sunday ... 6 = Saturday.
        Anfitrion.configuracion("CANTINA_DIAS_BLOQUEADOS", String.valueOf(hoy.getDayOfWeek().getValue() % 7));
        // Orders only for today: the last day of the window is blocked too.
        Anfitrion.configuracion("CANTINA_MAXIMA_ANTICIPACION", "0");
        // Settings are stored before entering, so they are in place when the canteen loads.
        entrarALaCantina();
        // The phone is locked while the meals load: they show once unlocked.
        anfitrion.bloquearAlAbrir();
        anfitrion.tocar("Tomás Pérez");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Almuerzo"));

        // With today blocked and no later day allowed, no day can be picked, so continue stays
        // disabled.
        assertFalse(anfitrion.buscar("textview_boton_continuar").isEnabled());
        // Day cells carry their CalendarDay as tag, which is how today's cell is found and checked
        // as disabled.
        for (View celda : vistas(anfitrion.buscar("calendarview_elegir_fecha")))
            if (CalendarDay.from(hoy).equals(celda.getTag())) assertFalse(celda.isEnabled());
    }

    @Test
    public void unPedidoPorDebajoDelMinimoNoSeEnvia() {
        // A minimum of 300 is above the 280 order.
        Anfitrion.configuracion("CANTINA_PEDIDO_MINIMO", "300");
        entrarALaCantina();
        pedirSandwichIntegralGrandeParaTomas();
        irAlCarrito();
        anfitrion.tocar("Pagar $280,00");

        assertTrue(anfitrion.textosVisibles().contains("Monto insuficiente"));
        // Nothing reaches the server: the orders list stays empty.
        assertEquals(0, Anfitrion.datosDelServidor().getAsJsonArray("pedidos").size());
    }

    @Test
    public void sinModuloDePagoElPedidoQuedaAprobadoYSeVeEnElHistorial() {
        // Without module 402 there is no payment step, so the cart offers Finalizar pedido instead
        // of Pagar.
        PanelPrincipal.modulosDelServidor().remove("402");
        entrarALaCantina();
        pedirSandwichIntegralGrandeParaTomas();
        irAlCarrito();
        anfitrion.tocar("Finalizar pedido ($280,00)");
        assertTrue(anfitrion.actual() instanceof ActivityCantinaPedidoConfirmadoSinPago);
        assertEquals(202, unicoPedido().get("estado").getAsInt());
        anfitrion.tocar("textview_boton_volver");
        // Back after the confirmation leads to the main screen, not to the cart.
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);

        // The phone is locked while the history loads: it shows once unlocked.
        anfitrion.bloquearAlAbrir();
        shadowOf(anfitrion.actual()).clickMenuItem(R.id.accion_ver_pedidos);
        anfitrion.asentar();
        assertTrue(anfitrion.actual() instanceof ActivityCantinaHistorial);
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().containsAll(List.of("Aprobado", "2x Sándwich", "$280,00")));
        // The server can't find the order at first (404); once it can, retrying shows it.
        JsonArray pedidos = Anfitrion.datosDelServidor().getAsJsonArray("pedidos");
        JsonElement pedido = pedidos.remove(0);
        anfitrion.tocar("2x Sándwich");
        pedidos.add(pedido);
        anfitrion.tocar("boton_reintentar");
        assertTrue(anfitrion.actual() instanceof ActivityCantinaResumenPedido);
        List<String> textos = anfitrion.textosVisibles();
        assertTrue(textos.toString(), textos.containsAll(List.of("Para Tomás Pérez", "Integral, Grande", "Total: $280,00")));
        // The summary of an approved order offers no finish button.
        assertFalse(textos.contains("Finalizar pedido ($280,00)"));
    }

    @Test
    public void salirDeLaCantinaConUnPedidoEnCursoPreguntaYLoCancela() {
        entrarALaCantina();
        pedirSandwichIntegralGrandeParaTomas();
        irAlCarrito();
        // Making another order returns to the main screen while the cart still holds the sandwich.
        anfitrion.tocar("textview_boton_hacer_otro_pedido");
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);

        // Switching to another module with an order in progress asks first; declining keeps the
        // canteen at its first step.
        anfitrion.abrirDelPanel("Notificaciones");
        anfitrion.tocar("No, seguir pidiendo");
        assertTrue(anfitrion.textosVisibles().contains("¿Para quién es el pedido?"));
        anfitrion.abrirDelPanel("Notificaciones");
        // Accepting drops the order, so the next panel choice actually opens notifications.
        anfitrion.tocar("Sí, salir");
        anfitrion.abrirDelPanel("Notificaciones");
        assertTrue(anfitrion.textosVisibles().contains("Ya está publicado el menú de esta semana."));
        anfitrion.abrirDelPanel("Cantina");
        // With an empty cart the action bar offers the history instead of the cart.
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Mis pedidos"));
    }

    // ------------------------------------------------------------------ helpers

    private void entrarALaCantina() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        anfitrion.abrirDelPanel("Cantina");
    }

    /** Tomás, lunch, a sandwich with wholemeal bread (+10) and large (+40), two of them: 280. */
    private void pedirSandwichIntegralGrandeParaTomas() {
        anfitrion.tocar("Tomás Pérez");
        // Today if it can be picked, else the first day the calendar lets pick (maybe next month).
        MaterialCalendarView calendario = (MaterialCalendarView) anfitrion.buscar("calendarview_elegir_fecha");
        View continuar = anfitrion.buscar("textview_boton_continuar");
        // At most two months are tried: the current one and, after the right arrow, the next.
        for (int mes = 0; mes < 2 && !continuar.isEnabled(); mes++) {
            for (View celda : vistas(calendario))
                if (!continuar.isEnabled() && celda.isEnabled() && celda.getTag() instanceof CalendarDay) celda.performClick();
            // If this month had no pickable day, the right arrow moves the calendar on.
            if (!continuar.isEnabled()) calendario.getRightArrow().performClick();
        }
        anfitrion.tocar("Almuerzo");
        // The phone is locked while the products load: they show once unlocked.
        anfitrion.bloquearAlAbrir();
        anfitrion.tocar("textview_boton_continuar");
        anfitrion.tocar("Sándwich");
        anfitrion.tocar("Blanco");
        anfitrion.tocar("Integral (+ $10,00)");
        anfitrion.tocar("Chico");
        anfitrion.tocar("Grande (+ $40,00)");
        // Plus raises the count to two before the line is added at 280.
        anfitrion.tocar("textview_boton_mas");
        anfitrion.tocar("Agregar al pedido ($280,00)");
    }

    private void irAlCarrito() {
        shadowOf(anfitrion.actual()).clickMenuItem(R.id.accion_ver_carrito);
        anfitrion.asentar();
        // The cart must be on top with its loading indicator hidden, so tests read a fully loaded
        // cart.
        assertTrue(anfitrion.actual() instanceof ActivityCantinaResumenPedido);
        assertFalse(anfitrion.buscar("progress_cargando").isShown());
    }

    /**
     * Plays the payment page's part: the WebView of ActivityCobrosYa loads nothing here, so its
     * form is posted to the server as the page would, and the WebView client is handed the end URL.
     */
    private void pagarEnLaPagina(String ultimos4Digitos) throws IOException {
        assertTrue(anfitrion.actual() instanceof ActivityCobrosYa);
        WebView webView = anfitrion.actual().findViewById(R.id.webview);
        // The last loaded URL holds the payment endpoint and its form data as a query string.
        String pagina = shadowOf(webView).getLastLoadedUrl();
        // The part before '?' becomes the POST target and the rest becomes the request body.
        HttpURLConnection conexion = (HttpURLConnection) new URL(pagina.substring(0, pagina.indexOf('?'))).openConnection();
        conexion.setRequestMethod("POST");
        conexion.setDoOutput(true);
        // confirmar=1 and the card's last four digits are appended to the form data, and the
        // digits decide approval or rejection.
        conexion.getOutputStream().write((pagina.substring(pagina.indexOf('?') + 1) + "&confirmar=1&ultimos4Digitos=" + ultimos4Digitos)
                .getBytes(StandardCharsets.UTF_8));
        // 200 means the server accepted the form.
        assertEquals(200, conexion.getResponseCode());
        // The phone is locked while the payment's result loads: it shows once unlocked.
        anfitrion.bloquearAlAbrir();
        // getURL gives the address after any redirect the connection followed; the WebView client
        // gets it as if the page had navigated there.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, conexion.getURL().toString());
        anfitrion.asentar();
    }

    /**
     * Collects a view and all its descendants depth-first, root first, so calendar day cells can
     * be reached.
     */
    private static List<View> vistas(View raiz) {
        List<View> lista = new ArrayList<>();
        lista.add(raiz);
        if (raiz instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) lista.addAll(vistas(((ViewGroup) raiz).getChildAt(i)));
        return lista;
    }

    /**
     * Asserts that exactly one order exists on the server and returns it.
     */
    private static JsonObject unicoPedido() {
        JsonArray pedidos = Anfitrion.datosDelServidor().getAsJsonArray("pedidos");
        assertEquals(1, pedidos.size());
        return pedidos.get(0).getAsJsonObject();
    }
}
