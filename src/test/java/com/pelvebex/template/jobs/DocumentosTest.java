/*
 * End-to-end tests of the documents screen, driven through Anfitrion and PanelPrincipal. Both
 * tests sign in with no credentials. The first opens the list from the drawer, narrows it with the
 * toolbar search and opens a PDF in an outside viewer. The second opens the list while the server
 * is unreachable, expects the connection-error text, then restores the server and loads the list
 * again with Reintentar.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentosTest {

    /**
     * The exact connection-error text that list screens are expected to show. MenusDeportesTest
     * reads this constant too, so editing it changes what both test classes expect.
     */
    static final String SIN_CONEXION = "No se pudo conectar. Revisa tu conexión e inténtalo de nuevo.";

    @Test
    public void seBuscaUnDocumentoYSeAbreSuPdf() throws Exception {
        Anfitrion anfitrion = PanelPrincipal.entrar(null, null);
        // The phone is locked while the documents load: they show once unlocked.
        anfitrion.tocar("Abrir menú");
        anfitrion.tocarYBloquear("Documentos");
        List<String> textos = anfitrion.textosVisibles();
        assertTrue(textos.toString(), textos.contains("Reglamento interno.pdf"));
        // Before any search, the list is expected to hold some documents and not others, so this
        // one must be absent.
        assertFalse(textos.contains("Actas docentes.pdf"));

        Toolbar barra = anfitrion.actual().findViewById(R.id.toolbar);
        SearchView busqueda = (SearchView) barra.getMenu().findItem(R.id.accion_buscar).getActionView();
        busqueda.setQuery("plan", false);
        // The main looper is advanced 300 ms before settling, so any filtering the query queues
        // with a delay gets to run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        anfitrion.asentar();
        assertFalse(anfitrion.textosVisibles().contains("Reglamento interno.pdf"));

        anfitrion.tocar("Plan de estudios primaria.pdf");
        // ultimoAOtraApp gives the last intent sent outside the app. The test then reads its
        // content with leer and expects PDF text that holds the document's body.
        Intent visor = PanelPrincipal.ultimoAOtraApp(anfitrion);
        assertEquals(Intent.ACTION_VIEW, visor.getAction());
        assertEquals("application/pdf", visor.getType());
        String pdf = PanelPrincipal.leer(visor);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Plan de estudios de primaria."));
    }

    @Test
    public void sinConexionSeReintentaYSeVenLosDocumentos() {
        Anfitrion anfitrion = PanelPrincipal.entrar(null, null);
        // The screen is opened while sinServidor is in effect, so the first load fails and shows
        // SIN_CONEXION. conServidor is called before Reintentar so that the retry can succeed.
        Anfitrion.sinServidor();
        anfitrion.abrirDelPanel("Documentos");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains(SIN_CONEXION));
        Anfitrion.conServidor();
        anfitrion.tocar("Reintentar");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Reglamento interno.pdf"));
    }
}
