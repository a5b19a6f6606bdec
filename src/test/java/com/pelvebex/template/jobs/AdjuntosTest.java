/*
 * Drives the attachments screen end to end under Robolectric through an Anfitrion. Each test logs
 * in with PanelPrincipal.entrar and opens "Archivos" from the panel. It then searches the list,
 * opens media in the full-screen gallery, plays a video, or hands a PDF to a viewer. Assertions
 * read the visible texts, the gallery's ViewPager and its current page fragment, and the file
 * saved in the app's external files directory. paginaActual and elVideoSeReproduce are static and
 * package-visible, so other tests in the package can reuse them with their own host.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityAdjuntos;
import com.pelvebex.template.activities.ActivityFotoGaleria;
import com.pelvebex.template.activities.ActivityPDF;
import com.pelvebex.template.fragments.FragmentGaleriaGaleriaAudio;
import com.pelvebex.template.fragments.FragmentGaleriaGaleriaFoto;
import com.pelvebex.template.fragments.FragmentGaleriaGaleriaVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdjuntosTest {

    /**
     * JUnit 4 builds a new test instance per test method, so each test gets a fresh host.
     */
    private final Anfitrion anfitrion = new Anfitrion();

    /** The page that the full-screen gallery shows (its adapter keeps one per position). */
    static Fragment paginaActual(Anfitrion anfitrion) {
        // The pager is looked up in whichever activity is current, so this only works while
        // ActivityFotoGaleria is on top.
        ViewPager pager = anfitrion.actual().findViewById(R.id.viewpager_foto);
        // The cast assumes the gallery uses a FragmentStatePagerAdapter; the pager's current
        // position picks the page, e.g. 1 for the second medium.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The page on show is a video that its player has prepared (on a slow machine, played to its end): no error, its length shown. */
    static void elVideoSeReproduce(Anfitrion anfitrion) {
        Fragment video = paginaActual(anfitrion);
        assertTrue(video instanceof FragmentGaleriaGaleriaVideo);
        Player player = ((PlayerView) video.getView().findViewById(R.id.playerview)).getPlayer();
        assertFalse(anfitrion.textosVisibles().toString(), video.getView().findViewById(R.id.error).isShown());
        // Either READY or ENDED passes, so a fast run that already played the short clip through
        // still counts.
        assertTrue(String.valueOf(player.getPlaybackState()), player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_ENDED);
        // The duration label must read 00:01, the length of the served clip as the player reports
        // it.
        assertEquals("00:01", ((TextView) video.getView().findViewById(R.id.exo_duration)).getText().toString());
    }

    private void entrarAAdjuntos() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        // The phone is locked while the list loads: it shows once unlocked.
        anfitrion.bloquearAlAbrir();
        // The assertion message prints the current activity, so a wrong screen is named on
        // failure.
        anfitrion.abrirDelPanel("Archivos");
        assertTrue(String.valueOf(anfitrion.actual()), anfitrion.actual() instanceof ActivityAdjuntos);
    }

    @Test
    public void anaVeLosAdjuntosDeSusNotificacionesYBusca() {
        entrarAAdjuntos();
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Cancha nueva.png"));
        // The video belongs to a notification of Secundaria.
        assertFalse(anfitrion.textosVisibles().contains("Resumen de la muestra.mp4"));

        // The SearchView is the action view of the options menu's search item, reached through the
        // activity's shadow.
        SearchView buscador = (SearchView) shadowOf(anfitrion.actual()).getOptionsMenu().findItem(R.id.accion_buscar).getActionView();
        buscador.setQuery("calendario", false);
        // Advancing the main looper by 300 ms lets any delayed filtering posted there run before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        anfitrion.asentar();
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Calendario escolar.pdf"));
        assertFalse(anfitrion.textosVisibles().contains("Cancha nueva.png"));

        // A term that matches no file name empties the list, which brings up the empty message.
        buscador.setQuery("boletín", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        anfitrion.asentar();
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("No hay archivos para mostrar"));
    }

    @Test
    public void unaImagenYUnAudioSeAbrenEnLaGaleria() {
        entrarAAdjuntos();
        // Media in the list's order: Cancha nueva.png, Himno ensayo.wav, Foto del acto.png.
        anfitrion.tocar("Himno ensayo.wav");
        assertTrue(anfitrion.actual() instanceof ActivityFotoGaleria);
        // Media keep the list's order, so the tapped audio is at index 1 (Cancha nueva.png is 0).
        assertEquals(1, ((ViewPager) anfitrion.buscar("viewpager_foto")).getCurrentItem());
        Fragment audio = paginaActual(anfitrion);
        assertTrue(audio instanceof FragmentGaleriaGaleriaAudio);
        assertNotNull(((PlayerView) audio.getView().findViewById(R.id.playerview)).getPlayer());

        // Closing the gallery returns to the list so the next file can be tapped.
        anfitrion.tocar("btnCerrar");
        anfitrion.tocar("Foto del acto.png");
        // Foto del acto.png is third among the media, hence index 2.
        assertEquals(2, ((ViewPager) anfitrion.buscar("viewpager_foto")).getCurrentItem());
        Fragment foto = paginaActual(anfitrion);
        assertTrue(foto instanceof FragmentGaleriaGaleriaFoto);
        assertEquals(View.VISIBLE, foto.getView().findViewById(R.id.imageView_foto_album).getVisibility());
    }

    @Test
    public void elVideoDeOtroGrupoSeReproduce() {
        entrarAAdjuntos();
        // The video is only listed under SECUNDARIA, so that group is picked before tapping it.
        GaleriaTest.elegirGrupo(anfitrion, "SECUNDARIA");
        anfitrion.tocar("Resumen de la muestra.mp4");
        elVideoSeReproduce(anfitrion);
    }

    @Test
    public void unPdfSeDescargaYSeEntregaAlVisor() throws Exception {
        entrarAAdjuntos();
        // The phone is locked while the file downloads: it still goes to the viewer.
        anfitrion.bloquearAlAbrir();
        anfitrion.tocar("Lista de materiales.pdf");
        // The viewer got the file: ActivityPDF is done and the list shows again.
        assertTrue(String.valueOf(anfitrion.actual()), anfitrion.actual() instanceof ActivityAdjuntos);
        // The download is expected in the app's external files directory under its listed name.
        File pdf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Lista de materiales.pdf");
        // ISO-8859-1 maps each byte to one char, so binary PDF content can be searched as text
        // without decoding errors.
        String contenido = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        // The %PDF header plus a word from the body show that the whole served file arrived.
        assertTrue(contenido.startsWith("%PDF"));
        assertTrue(contenido.contains("cuaderno"));
    }

    @Test
    public void sinVisorDePdfLaPantallaLoDice() {
        // checkActivities(true) makes Robolectric reject intents that no activity resolves, so
        // starting a PDF viewer fails as on a phone without one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        entrarAAdjuntos();
        anfitrion.tocar("Lista de materiales.pdf");
        // Without a viewer, ActivityPDF stays on top and shows its message instead of finishing.
        assertTrue(String.valueOf(anfitrion.actual()), anfitrion.actual() instanceof ActivityPDF);
        assertTrue(anfitrion.textosVisibles().toString(),
                anfitrion.textosVisibles().contains(anfitrion.actual().getString(R.string.pdf_sin_visor)));
    }
}
