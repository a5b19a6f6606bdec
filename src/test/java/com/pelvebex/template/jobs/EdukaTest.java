/*
 * Tests the report-card and account-statement screens. A signed-in parent opens a child's report
 * card and a statement as PDFs in an outside viewer. A guest sees an empty report-card list. The
 * statements search filters regardless of case and falls back to a no-results message. The first
 * test opens lists from the drawer with tocarYBloquear; the others open them with abrirDelPanel.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EdukaTest {

    @Test
    public void seAbrenUnBoletinDeUnHijoYUnEstadoDeCuenta() throws Exception {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        // The phone is locked while each list loads: it shows once unlocked.
        anfitrion.tocar("Abrir menú");
        anfitrion.tocarYBloquear("Boletines");
        anfitrion.tocar("Boletín Lucía 1er período.pdf");
        Intent visor = PanelPrincipal.ultimoAOtraApp(anfitrion);
        assertEquals(Intent.ACTION_VIEW, visor.getAction());
        // Only the body text is checked for the report card; the MIME type is checked on the
        // statement below.
        assertTrue(PanelPrincipal.leer(visor).contains("Boletin de Lucia Perez."));

        anfitrion.tocar("Abrir menú");
        anfitrion.tocarYBloquear("Estados de cuenta");
        anfitrion.tocar("Estado de cuenta abril.pdf");
        visor = PanelPrincipal.ultimoAOtraApp(anfitrion);
        assertEquals("application/pdf", visor.getType());
        assertTrue(PanelPrincipal.leer(visor).contains("Saldo: 1500."));
    }

    @Test
    public void unInvitadoNoTieneBoletines() {
        Anfitrion anfitrion = PanelPrincipal.entrar(null, null);
        anfitrion.abrirDelPanel("Boletines");
        // The visible text is exactly the title and the empty message, so the guest sees no rows
        // at all.
        assertEquals(Arrays.asList("Boletines", "No hay boletines para mostrar"), anfitrion.textosVisibles());
    }

    @Test
    public void laBusquedaFiltraLosEstadosDeCuenta() {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        anfitrion.abrirDelPanel("Estados de cuenta");
        SearchView busqueda = (SearchView) ((Toolbar) anfitrion.actual().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.accion_buscar).getActionView();
        // The query is upper case while the row name is lower case, so the filter is expected to
        // ignore case. Passing false to setQuery changes the text without submitting it.
        busqueda.setQuery("MARZO", false);
        anfitrion.asentar();
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Estado de cuenta marzo.pdf"));
        assertFalse(anfitrion.textosVisibles().contains("Estado de cuenta abril.pdf"));
        busqueda.setQuery("junio", false);
        anfitrion.asentar();
        // A query that matches nothing leaves only the title and the no-results text.
        assertEquals(Arrays.asList("Estados de cuenta", "No hay resultados"), anfitrion.textosVisibles());
    }
}
