/*
 * Tests the groups screen. Subscriptions toggled there, including a private group that needs a
 * key, are sent to the server when the user leaves the screen. The menus shown afterwards follow
 * the new groups. Leaving is done by opening another panel item. gruposEnElServidor reads the
 * subscriber's groups straight from the server data to check what was saved.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GruposTest {

    /** The groups the server holds for a subscriber. */
    private static Set<Long> gruposEnElServidor(long idSuscriptor) {
        // Collects group ids from every subscriber entry with this id into a set, so repeated ids
        // count once. An id with no entry gives an empty set.
        Set<Long> grupos = new TreeSet<>();
        for (JsonElement s : Anfitrion.datosDelServidor().getAsJsonArray("suscriptores")) {
            if (s.getAsJsonObject().get("idSuscriptor").getAsLong() == idSuscriptor)
                for (JsonElement g : s.getAsJsonObject().getAsJsonArray("grupos")) grupos.add(g.getAsLong());
        }
        return grupos;
    }

    @Test
    public void alSalirSeGuardanLasSuscripcionesYElGrupoPrivadoConSuClave() {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        anfitrion.abrirDelPanel("Grupos");
        anfitrion.tocar("Primaria");
        anfitrion.tocar("Secundaria");
        anfitrion.tocar("Docentes");
        anfitrion.escribir("clave_grupo_privado", "docentes2024");
        anfitrion.tocar("Suscribirse");
        anfitrion.abrirDelPanel("Menús");
        // Starting from {1, 3} (as the other tests expect), the three taps and the correct key
        // leave {2, 3, 4}. The menus then show Tarta de verduras, which MenusDeportesTest treats
        // as a Secundaria menu, and no longer show Tallarines.
        assertEquals(Set.of(2L, 3L, 4L), gruposEnElServidor(1));
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Tarta de verduras"));
        assertFalse(anfitrion.textosVisibles().contains("Tallarines"));
    }

    @Test
    public void unaClaveEquivocadaNoSuscribeAlGrupoPrivado() {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        anfitrion.abrirDelPanel("Grupos");
        anfitrion.tocar("Docentes");
        anfitrion.escribir("clave_grupo_privado", "otra");
        anfitrion.tocar("Suscribirse");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("La clave es incorrecta"));
        // Cancel closes the key prompt. With no other change, the groups stay at the starting {1,
        // 3}.
        anfitrion.tocar("Cancelar");
        anfitrion.abrirDelPanel("Menús");
        assertEquals(Set.of(1L, 3L), gruposEnElServidor(1));

        // Without the server, leaving the groups says that they were not saved.
        anfitrion.abrirDelPanel("Grupos");
        // The server is dropped only after the groups screen is already open, so the failure
        // happens on leaving and is reported with the connection-error toast.
        Anfitrion.sinServidor();
        anfitrion.abrirDelPanel("Menús");
        assertEquals(anfitrion.actual().getString(R.string.error_conexion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinConexionSalirDeLosGruposNoCambiaNada() {
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        // The groups screen opens without the server, and the server is back before leaving. The
        // saved groups and the menus are both expected to stay as they were.
        Anfitrion.sinServidor();
        anfitrion.abrirDelPanel("Grupos");
        Anfitrion.conServidor();
        anfitrion.abrirDelPanel("Menús");
        assertEquals(Set.of(1L, 3L), gruposEnElServidor(1));
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Tallarines"));
    }
}
