/*
 * Tests the album gallery. A signed-in subscriber sees the albums of her groups, opens one, and
 * taps a photo to reach a full-screen pager. Swiping to the next page shows an audio item that has
 * a player. Picking another group in the spinner shows that group's albums, where a photo tap
 * leads to a playing video. tocarFoto and elegirGrupo drive the grid and the spinner directly and
 * settle the host after each change. AdjuntosTest supplies the helpers that read the pager's
 * current fragment and check video playback.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityAlbum;
import com.pelvebex.template.activities.ActivityFotoGaleria;
import com.pelvebex.template.fragments.FragmentGaleriaGaleriaAudio;
import com.pelvebex.template.fragments.FragmentGaleriaGaleriaFoto;
import com.pelvebex.template.modelo.GrupoSuscriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaleriaTest {

    private final Anfitrion anfitrion = new Anfitrion();

    /** Taps the album's n-th photo in its grid (after the header row). */
    private void tocarFoto(int n) {
        GridView grilla = anfitrion.actual().findViewById(R.id.gridview_fotos);
        // posicion counts only non-null grid items, so null entries are skipped. For a grid [null,
        // a, b], n = 1 passes i = 1 with posicion 0, then matches at i = 2.
        int posicion = 0;
        for (int i = 0; i < grilla.getCount(); i++) {
            if (grilla.getItemAtPosition(i) != null && posicion++ == n) {
                // getChildAt takes an index among the children on screen, so the adapter position
                // is shifted by the first visible position. A cell that is not on screen would
                // come back null.
                View celda = grilla.getChildAt(i - grilla.getFirstVisiblePosition());
                grilla.performItemClick(celda, i, grilla.getItemIdAtPosition(i));
                anfitrion.asentar();
                return;
            }
        }
        throw new AssertionError("Sin foto " + n);
    }

    static void elegirGrupo(Anfitrion anfitrion, String nombre) {
        // Picks the first spinner entry whose group name equals nombre exactly, then settles so
        // the screen can react to the new selection. It fails the test when no entry matches.
        Spinner filtro = anfitrion.actual().findViewById(R.id.spinner_filtro_grupos);
        for (int i = 0; i < filtro.getCount(); i++) {
            if (nombre.equals(((GrupoSuscriptor) filtro.getItemAtPosition(i)).getNombre())) {
                filtro.setSelection(i);
                anfitrion.asentar();
                return;
            }
        }
        throw new AssertionError("Sin grupo " + nombre);
    }

    @Test
    public void anaAbreUnAlbumYVeSusFotosYAudioAPantallaCompleta() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        anfitrion.abrirDelPanel("Álbumes");
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Acto del año pasado"));
        assertFalse(anfitrion.textosVisibles().contains("Muestra de secundaria"));

        // The phone is locked while the album loads: it shows once unlocked.
        anfitrion.bloquearAlAbrir();
        anfitrion.tocar("Acto del año pasado");
        assertTrue(anfitrion.actual() instanceof ActivityAlbum);
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Fotos y audio del acto."));

        tocarFoto(1);
        assertTrue(anfitrion.actual() instanceof ActivityFotoGaleria);
        ViewPager pager = anfitrion.actual().findViewById(R.id.viewpager_foto);
        // Tapping the photo at n = 1 is expected to open the pager on page 1.
        assertEquals(1, pager.getCurrentItem());
        Fragment foto = AdjuntosTest.paginaActual(anfitrion);
        assertTrue(foto instanceof FragmentGaleriaGaleriaFoto);
        assertEquals(View.VISIBLE, foto.getView().findViewById(R.id.imageView_foto_album).getVisibility());

        // Page 2 of this album is the audio item, and its fragment must have a player attached.
        pager.setCurrentItem(2);
        anfitrion.asentar();
        Fragment audio = AdjuntosTest.paginaActual(anfitrion);
        assertTrue(audio instanceof FragmentGaleriaGaleriaAudio);
        assertNotNull(((PlayerView) audio.getView().findViewById(R.id.playerview)).getPlayer());
    }

    @Test
    public void otroGrupoMuestraSusAlbumesYSusVideos() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        anfitrion.abrirDelPanel("Álbumes");
        // Spinner names are matched exactly, so the upper-case form is required.
        elegirGrupo(anfitrion, "SECUNDARIA");
        assertFalse(anfitrion.textosVisibles().contains("Acto del año pasado"));
        anfitrion.tocar("Muestra de secundaria");
        tocarFoto(1);
        AdjuntosTest.elVideoSeReproduce(anfitrion);
    }
}
