/*
 * Tests the menus and sports screens. Menus are limited to the viewer's groups and to dates from
 * today on. Sports are split into tabs by type. Both screens can be reached from a notification's
 * go-to button, and a failed sports load can be retried.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.activities.ActivityDeportes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenusDeportesTest {

    @Test
    public void losMenusSonLosDeSusGruposDesdeHoy() {
        Anfitrion anfitrion = PanelPrincipal.entrar(null, null);
        // The phone is locked while the menus of the notification load: they show once unlocked.
        anfitrion.bloquearAlAbrir();
        // Ir a Menús is the go-to button on a notification row of the main list.
        anfitrion.tocar("Ir a Menús");
        List<String> textos = anfitrion.textosVisibles();
        assertTrue(textos.toString(), textos.contains("Milanesa con puré"));
        assertTrue(textos.toString(), textos.contains("Tallarines"));
        // The two dishes are excluded for different reasons: one belongs to another group, the
        // other is dated before today.
        assertFalse("menú de Secundaria", textos.contains("Tarta de verduras"));
        assertFalse("menú pasado", textos.contains("Guiso"));
    }

    @Test
    public void losDeportesSeVenPorTipo() {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        anfitrion.abrirDelPanel("Deportes");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Sub 12 contra Escuela 5"));
        assertFalse(anfitrion.textosVisibles().contains("Entrenamiento de básquetbol"));
        // The phone is locked while the tab loads: it shows once unlocked.
        anfitrion.tocarYBloquear("Básquetbol");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Entrenamiento de básquetbol"));
        assertFalse(anfitrion.textosVisibles().contains("Sub 12 contra Escuela 5"));
    }

    @Test
    public void desdeLaNotificacionSeAbrenLosDeportesDeSuTipo() {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        anfitrion.tocar("Ir a Deportes");
        assertTrue(String.valueOf(anfitrion.actual()), anfitrion.actual() instanceof ActivityDeportes);
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Sub 12 contra Escuela 5"));
    }

    @Test
    public void sinConexionLosDeportesSeReintentan() {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        // The server is off when sports opens from the notification, so the screen shows
        // DocumentosTest's connection text along with Reintentar.
        Anfitrion.sinServidor();
        anfitrion.tocar("Ir a Deportes");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains(DocumentosTest.SIN_CONEXION));
        Anfitrion.conServidor();
        anfitrion.tocar("Reintentar");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Sub 12 contra Escuela 5"));
    }
}
