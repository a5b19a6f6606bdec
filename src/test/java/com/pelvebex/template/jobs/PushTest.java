/*
 * Simulates Firebase data messages and checks where a tap on the resulting notification leads.
 * recibir puts the key/value pairs as string extras on an intent with the messaging action and
 * runs MyFcmListenerService's start command. It then drains the main looper and returns the single
 * notification posted. Each test starts the intent saved inside that notification's PendingIntent
 * on an Anfitrion and checks which activity opened and what it shows. In these tests, tipo 1 with
 * an idAsociado leads to an event's detail and tipo 2 with an idRespuesta to a reply thread.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.MyFcmListenerService;
import com.pelvebex.template.activities.ActivityDetalleEvento;
import com.pelvebex.template.activities.ActivityNotificacionAbierta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 10: a tapped push message opens its content (MyFcmListenerService → ActivityCargando → ActivityPrincipal). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tocarElPushDeUnEventoAbreElEventoConLaAppCerrada() {
        // Ana leaves the app and its process is gone when the message arrives.
        Anfitrion antes = PanelPrincipal.entrar("ana@correo.test", "clave123");
        // The activity is finished and settled, and a new host is made, so the notification is
        // opened without any activity of the earlier host.
        antes.actual().finish();
        antes.asentar();
        Anfitrion anfitrion = new Anfitrion();
        // idNotificacion 2 is the value that the log check below matches as idAsociado.
        Notification aviso = recibir("idNotificacion", "2", "tipo", "1", "idModuloAsociado", "100", "idAsociado", "1",
                "idSuscriptor", "1", "title", "Acto patrio", "message", "El acto será el viernes a las 10.", "badge", "3");
        // The notification's title extra copies the message's title field.
        assertEquals("Acto patrio", aviso.extras.getString(Notification.EXTRA_TITLE));
        // The one channel keeps the app's name, whatever each message is titled.
        assertEquals("Pelvebex", RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(aviso.getChannelId()).getName().toString());
        // Android refuses, for apps targeting 31 and above, a PendingIntent neither mutable nor immutable.
        assertTrue(shadowOf(aviso.contentIntent).isImmutable());

        // getSavedIntent returns the intent wrapped by the PendingIntent, so starting it does what
        // a tap on the notification would.
        anfitrion.iniciar(shadowOf(aviso.contentIntent).getSavedIntent());
        assertTrue(anfitrion.actual() instanceof ActivityDetalleEvento);
        // "Patio central" is not in the message, so finding it shows that the screen loaded the
        // event behind idAsociado 1.
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Patio central"));
        // Its arrival is logged as opened (action 50) for that notification.
        boolean registrado = false;
        // The |= keeps registrado true once any log entry matches, so the order of the logs does
        // not matter.
        for (JsonElement log : Anfitrion.datosDelServidor().getAsJsonArray("logs"))
            registrado |= log.getAsJsonObject().get("idAccion").getAsLong() == 50 && log.getAsJsonObject().get("idAsociado").getAsLong() == 2;
        assertTrue(registrado);
    }

    @Test
    public void tocarElPushDeUnaRespuestaAbreSuHilo() {
        // Here the app stays open, and tipo 2 with idRespuesta 2 must open the reply thread
        // showing the message text.
        Anfitrion anfitrion = PanelPrincipal.entrar("ana@correo.test", "clave123");
        Notification aviso = recibir("idNotificacion", "1", "tipo", "2", "idModuloAsociado", "110", "idRespuesta", "2",
                "idSuscriptor", "1", "message", "La primera reunión es el 15 a las 19 horas.");

        anfitrion.iniciar(shadowOf(aviso.contentIntent).getSavedIntent());
        assertTrue(anfitrion.actual() instanceof ActivityNotificacionAbierta);
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("La primera reunión es el 15 a las 19 horas."));
    }

    /** Delivers a data message as Firebase does (string extras) and returns the notification posted. */
    private static Notification recibir(String... datos) {
        // This action is the one Firebase uses to deliver messages to a messaging service.
        Intent mensaje = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments alternate key and value, so an even count is needed: an odd one throws at
        // datos[i + 1].
        for (int i = 0; i < datos.length; i += 2) mensaje.putExtra(datos[i], datos[i + 1]);
        // startCommand(0, 1) passes flags 0 and start id 1, delivering the intent the way a
        // started service receives it.
        Robolectric.buildService(MyFcmListenerService.class, mensaje).create().startCommand(0, 1);
        // Idling the main looper runs anything the service posted, before the notifications are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> avisos = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted per test. None or a duplicate fails here.
        assertEquals(1, avisos.size());
        return avisos.get(0);
    }
}
