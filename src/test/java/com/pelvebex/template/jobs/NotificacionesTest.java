/*
 * Tests the notifications list on the main screen, for a signed-in subscriber and for a guest. It
 * covers which rows show, the unread badge and marks, the group bubbles, the filter spinner,
 * replying in a thread, and jumping from a row to its event, menu, album or sports screen. The
 * helpers read the ListView through its adapter items. fila scrolls a row on screen before
 * returning its child view, since only visible rows have views; hayFila checks the adapter without
 * scrolling. Reading and replying are checked both on screen and in the server data.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityAlbum;
import com.pelvebex.template.activities.ActivityDeportes;
import com.pelvebex.template.activities.ActivityDetalleEvento;
import com.pelvebex.template.activities.ActivityLoginOpciones;
import com.pelvebex.template.activities.ActivityMenus;
import com.pelvebex.template.activities.ActivityNotificacionAbierta;
import com.pelvebex.template.activities.ActivityPrincipal;
import com.pelvebex.template.activities.SplashActivity;
import com.pelvebex.template.modelo.NotificacionLista;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {

    // Ana, once signed in: groups Primaria and Deportes, a personal notification, an unread reply.
    private final Anfitrion anfitrion = new Anfitrion();

    private String badge() {
        TextView badge = anfitrion.actual().findViewById(R.id.badge_notificaciones_sin_leer);
        // Returns an empty string when the current activity has no badge view, so the count can be
        // checked on any screen.
        return badge == null ? "" : badge.getText().toString();
    }

    /** The notification row that shows this message, scrolled into view. */
    private View fila(String mensaje) {
        ListView lista = anfitrion.actual().findViewById(R.id.listview_notificaciones);
        for (int i = 0; i < lista.getCount(); i++) {
            if (mensaje.equals(((NotificacionLista) lista.getItemAtPosition(i)).getMensaje())) {
                // setSelection scrolls the row on screen. After settling, the adapter position
                // becomes a child index by subtracting the first visible position.
                lista.setSelection(i);
                anfitrion.asentar();
                return lista.getChildAt(i - lista.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("Sin fila '" + mensaje + "' en " + anfitrion.textosVisibles());
    }

    /** The group bubbles of a notification row. */
    private List<String> burbujas(View fila) {
        ViewGroup grupos = fila.findViewById(R.id.layout_grupos);
        List<String> textos = new ArrayList<>();
        // Every child of the bubble container is read as a TextView, in display order; a child of
        // any other type would fail the cast.
        for (int i = 0; i < grupos.getChildCount(); i++) textos.add(((TextView) grupos.getChildAt(i)).getText().toString());
        return textos;
    }

    private boolean hayFila(String mensaje) {
        // Looks at adapter items only, so rows that are off screen still count and nothing is
        // scrolled.
        ListView lista = anfitrion.actual().findViewById(R.id.listview_notificaciones);
        for (int i = 0; i < lista.getCount(); i++)
            if (mensaje.equals(((NotificacionLista) lista.getItemAtPosition(i)).getMensaje())) return true;
        return false;
    }

    /**
     * Whole messages used as row keys; fila and hayFila match them exactly.
     */
    private static final String ACTO = "El acto será el viernes a las 10. Les dejamos una foto y el ensayo del himno.";
    private static final String BIENVENIDOS = "Bienvenidos al nuevo año lectivo. Adjuntamos el calendario.";

    @Test
    public void anaVeLasDeSusGruposConMarcasDeNoLeidaYAlLeerUnaBajaLaCuenta() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        // The Secundaria showcase row and the private Docentes row are absent, since neither
        // belongs to her groups.
        assertTrue(hayFila("Se inaugura la cancha nueva. Vean los horarios de deportes."));
        assertFalse(hayFila("Gracias por venir a la muestra. Aquí el video resumen."));
        assertFalse(hayFila("Reunión de docentes el jueves."));
        // Five unread notifications (one of them personal) and one unread reply of the school.
        assertEquals("6", badge());
        assertEquals(View.VISIBLE, fila(BIENVENIDOS).findViewById(R.id.notificacion_no_leida).getVisibility());
        // A notification for everyone names all groups (a personal one, its recipient: below).
        assertEquals(List.of("Todos los grupos"), burbujas(fila(BIENVENIDOS)));

        // A row without a linked module is tapped like any other.
        anfitrion.tocar(BIENVENIDOS);

        // Reading the row is expected to add notification 1 to the server's leidas array under key
        // "1", and the badge drops from 6 to 5.
        assertTrue(Anfitrion.datosDelServidor().getAsJsonObject("leidas").getAsJsonArray("1").contains(new JsonPrimitive(1)));
        assertEquals("5", badge());
        assertEquals(View.GONE, fila(BIENVENIDOS).findViewById(R.id.notificacion_no_leida).getVisibility());
    }

    @Test
    public void elFiltroMuestraLasPersonalesOUnGrupo() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        Spinner filtro = anfitrion.actual().findViewById(R.id.spinner_filtro_notificaciones);
        // [MÍ (ANA), MIS GRUPOS, PRIMARIA, SECUNDARIA, DEPORTES]: private Docentes is not hers
        filtro.setSelection(0);
        anfitrion.asentar();
        assertEquals(List.of("Mí (Ana)"), burbujas(fila("Ana: recuerde traer la lista de materiales firmada.")));
        assertFalse(hayFila("Ya está publicado el menú de esta semana."));

        // Index 3 is Secundaria. Its rows appear even though she is not in that group, and
        // Deportes rows go away.
        filtro.setSelection(3);
        anfitrion.asentar();
        assertTrue(hayFila("Gracias por venir a la muestra. Aquí el video resumen."));
        assertFalse(hayFila("Se inaugura la cancha nueva. Vean los horarios de deportes."));
    }

    @Test
    public void responderUnaNotificacionGuardaLaRespuestaYLaMuestra() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        View fila = fila(BIENVENIDOS);
        // The row shows the school's unread replies as a count text.
        assertEquals("1 sin leer", ((TextView) fila.findViewById(R.id.badge_respuestas_sin_leer)).getText().toString());
        // The reply button is found inside the row view, which is why fila scrolls the row on
        // screen first.
        fila.findViewById(R.id.boton_respuesta).performClick();
        anfitrion.asentar();
        assertTrue(anfitrion.actual() instanceof ActivityNotificacionAbierta);
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("La primera reunión es el 15 a las 19 horas."));

        anfitrion.escribir("edittext_mensaje", "Gracias, allí estaremos.");
        anfitrion.tocar("button_enviar");

        JsonArray respuestas = Anfitrion.datosDelServidor().getAsJsonArray("respuestas");
        // The newest reply is the last array element, and it must carry the sent text and
        // notification id 1.
        JsonObject ultima = respuestas.get(respuestas.size() - 1).getAsJsonObject();
        assertEquals("Gracias, allí estaremos.", ultima.get("mensaje").getAsString());
        assertEquals(1, ultima.get("idNotificacion").getAsInt());
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Gracias, allí estaremos."));
        // After a successful send, the input is cleared.
        assertEquals("", ((TextView) anfitrion.buscar("edittext_mensaje")).getText().toString());

        anfitrion.actual().onBackPressed();
        anfitrion.asentar();
        // Back on the list: the thread was read (no unread reply, the notification read).
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);
        fila = fila(BIENVENIDOS);
        assertEquals(View.GONE, fila.findViewById(R.id.badge_respuestas_sin_leer).getVisibility());
        assertEquals(View.GONE, fila.findViewById(R.id.notificacion_no_leida).getVisibility());
        // The badge goes from 6 to 4, because opening the thread counts both the unread reply and
        // the notification as read.
        assertEquals("4", badge());
    }

    @Test
    public void sinConexionLaRespuestaNoSePierde() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        fila(BIENVENIDOS).findViewById(R.id.boton_respuesta).performClick();
        anfitrion.asentar();
        Anfitrion.sinServidor();
        anfitrion.escribir("edittext_mensaje", "¿Hay reunión?");
        anfitrion.tocar("button_enviar");
        // After a failed send, the typed text and the send button both stay, so the reply can be
        // sent again.
        assertEquals(anfitrion.actual().getString(R.string.error_al_enviar_mensaje), ShadowToast.getTextOfLatestToast());
        assertEquals("¿Hay reunión?", ((TextView) anfitrion.buscar("edittext_mensaje")).getText().toString());
        assertEquals(View.VISIBLE, anfitrion.buscar("button_enviar").getVisibility());
    }

    @Test
    public void unInvitadoQueQuiereResponderVaAlLogin() {
        anfitrion.iniciar(SplashActivity.class);
        anfitrion.tocar("button_entrar_como_invitado");
        // A guest also sees the group-wide row labelled for all groups.
        assertEquals(List.of("Todos los grupos"), burbujas(fila(BIENVENIDOS)));
        fila(ACTO).findViewById(R.id.boton_respuesta).performClick();
        anfitrion.asentar();
        // For a guest, the reply button leads to login instead of a thread.
        assertTrue(String.valueOf(anfitrion.actual()), anfitrion.actual() instanceof ActivityLoginOpciones);
    }

    @Test
    public void desdeUnaNotificacionSeVaASuEventoMenuAlbumODeporte() {
        PanelPrincipal.entrar(anfitrion, "ana@correo.test", "clave123");
        // The row's go-to button opens the module linked to that notification. Each jump is
        // followed by back and asentar, so the next row is looked up on the main list.
        fila(ACTO).findViewById(R.id.boton_ir_a_modulo_asociado).performClick();
        anfitrion.asentar();
        assertTrue(anfitrion.actual() instanceof ActivityDetalleEvento);
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Acto en el patio central con todos los grados."));
        anfitrion.actual().onBackPressed();
        anfitrion.asentar();

        // fila is called here only to scroll the row on screen, so that tocar can find its Ir a
        // button by text.
        fila("Ya está publicado el menú de esta semana.");
        anfitrion.tocar("Ir a Menús");
        assertTrue(anfitrion.actual() instanceof ActivityMenus);
        anfitrion.actual().onBackPressed();
        anfitrion.asentar();

        fila("Se inaugura la cancha nueva. Vean los horarios de deportes.");
        anfitrion.tocar("Ir a Deportes");
        assertTrue(anfitrion.actual() instanceof ActivityDeportes);
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Sub 12 contra Escuela 5"));
        anfitrion.actual().onBackPressed();
        anfitrion.asentar();

        Spinner filtro = anfitrion.actual().findViewById(R.id.spinner_filtro_notificaciones);
        // The album's notification is for Secundaria, which is outside her groups, so the filter
        // is switched to index 3 to list it first.
        filtro.setSelection(3);
        anfitrion.asentar();
        fila("Gracias por venir a la muestra. Aquí el video resumen.");
        anfitrion.tocar("Ir a Álbumes");
        assertTrue(anfitrion.actual() instanceof ActivityAlbum);
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Trabajos de los alumnos."));
    }
}
