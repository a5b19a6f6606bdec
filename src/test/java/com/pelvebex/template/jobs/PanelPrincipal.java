package com.pelvebex.template.jobs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityPrincipal;
import com.pelvebex.template.activities.SplashActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The user's way to a module: start, enter (guest or signed in), then a row of the drawer. */
final class PanelPrincipal {

    private PanelPrincipal() {
    }

    /** Starts the app and enters: as a guest when email is null. */
    static Anfitrion entrar(String email, String password) {
        Anfitrion anfitrion = new Anfitrion();
        entrar(anfitrion, email, password);
        return anfitrion;
    }

    /** Starts the app on that host and enters: as a guest when email is null. */
    static void entrar(Anfitrion anfitrion, String email, String password) {
        anfitrion.iniciar(SplashActivity.class);
        if (email == null) {
            anfitrion.tocar("button_entrar_como_invitado");
        } else {
            anfitrion.ingresar(email, password);
        }
        assertTrue(String.valueOf(anfitrion.actual()), anfitrion.actual() instanceof ActivityPrincipal);
    }

    /** The name at the head of the drawer: the subscriber's, or the guest's. */
    static String nombreEnElPanel(Anfitrion anfitrion) {
        return ((TextView) anfitrion.actual().findViewById(R.id.textview_drawer_nombre)).getText().toString();
    }

    /** The institution's active modules on the server (id to name); the app reads them when it starts. */
    static JsonObject modulosDelServidor() {
        return Anfitrion.datosDelServidor().getAsJsonObject("institucion").getAsJsonObject("modulos");
    }

    /** The app's string with that id. */
    static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The last intent the app handed to another app (a viewer, the calendar, a share). */
    static Intent ultimoAOtraApp(Anfitrion anfitrion) {
        return anfitrion.aOtrasApps.get(anfitrion.aOtrasApps.size() - 1);
    }

    /** What a viewer would read: the file behind the intent's content URI. */
    static String leer(Intent intent) throws IOException {
        File archivo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), intent.getData().getLastPathSegment());
        return new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.ISO_8859_1);
    }
}
