package com.pelvebex.template.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityPrincipal;
import com.pelvebex.template.activities.SplashActivity;
import com.pelvebex.template.modelo.NavDrawerItem;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import servidor.Servidor;

/** The user's way to a module: start, enter (guest or signed in), then a row of the drawer. */
final class PanelPrincipal {

    private PanelPrincipal() {
    }

    /** Starts the app and enters: as a guest when email is null. */
    static Anfitrion entrar(String email, String password) {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        if (email == null) {
            anfitrion.tocar("button_entrar_como_invitado");
        } else {
            anfitrion.escribir("edittext_campo_login", email);
            anfitrion.escribir("edittext_password", password);
            anfitrion.tocar("textview_boton_login");
        }
        assertTrue(String.valueOf(anfitrion.actual()), anfitrion.actual() instanceof ActivityPrincipal);
        return anfitrion;
    }

    /** Taps the drawer row with that title, as a finger on the list would. */
    static void abrir(Anfitrion anfitrion, String modulo) {
        ListView panel = anfitrion.actual().findViewById(R.id.lista_drawer);
        for (int posicion = 0; posicion < panel.getCount(); posicion++) {
            if (modulo.equals(((NavDrawerItem) panel.getItemAtPosition(posicion)).getTitle())) {
                View fila = panel.getAdapter().getView(posicion, null, panel);
                panel.performItemClick(fila, posicion, panel.getItemIdAtPosition(posicion));
                anfitrion.asentar();
                return;
            }
        }
        throw new AssertionError("No hay fila '" + modulo + "' en el panel");
    }

    /** The server goes down; the returned task brings it back on the same port (the next Anfitrion stops it). */
    static Callable<Void> sinServidor() {
        int puerto = Anfitrion.servidor().getPuerto();
        Anfitrion.servidor().detener();
        return () -> {
            Field servidor = Anfitrion.class.getDeclaredField("servidor");
            servidor.setAccessible(true);
            servidor.set(null, Servidor.iniciar(puerto));
            return null;
        };
    }

    /** The last activity the app asked for (Robolectric keeps it after the host consumed it). */
    static Intent ultimaActividadPedida(Anfitrion anfitrion) {
        return shadowOf(anfitrion.actual()).peekNextStartedActivityForResult().intent;
    }

    /** What a viewer would read: the file behind the intent's content URI. */
    static String leer(Intent intent) throws IOException {
        File archivo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), intent.getData().getLastPathSegment());
        return new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.ISO_8859_1);
    }
}
