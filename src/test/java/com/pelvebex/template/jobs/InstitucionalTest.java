/*
 * Tests the institution screens. It checks the contact data and the About screen's version text.
 * It also checks that a custom page, loaded in a WebView, greets the signed-in subscriber by name.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstitucionalTest {

    @Test
    public void laInstitucionMuestraSuInformacionYContactos() {
        Anfitrion anfitrion = PanelPrincipal.entrar(null, null);
        anfitrion.abrirDelPanel("Institucional");
        List<String> textos = anfitrion.textosVisibles();
        assertTrue(textos.toString(), textos.contains("2600 0000") && textos.contains("secretaria@colegio.test")
                && textos.contains("http://colegio.test"));
        anfitrion.abrirDelPanel("Acerca de");
        // Same version name that InicioTest compares minimum versions against.
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Versión 2.6.4"));
    }

    @Test
    public void laPaginaPropiaRecibeAlSuscriptor() throws Exception {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        anfitrion.abrirDelPanel("Reglamento");
        WebView web = anfitrion.actual().findViewById(R.id.webview);
        // Robolectric's WebView only records the URL it was asked to load. The test therefore
        // fetches that URL itself and expects the reply to name the subscriber.
        String url = shadowOf(web).getLastLoadedUrl();
        try (InputStream entrada = new URL(url).openStream()) {
            String pagina = new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(pagina, pagina.contains("Hola, Ana Pérez."));
        }
    }
}
