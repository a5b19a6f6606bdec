package com.pelvebex.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvebex.template.modelo.NavDrawerItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import servidor.Servidor;

/**
 * Does the host's part under Robolectric, as a device would: points the app at the replacement
 * server, starts the activities that the app asks for, hands results back when they finish, lets
 * the app settle, and reads, taps and draws the screen.
 */
public class Anfitrion {

    private static Servidor servidor;

    private static class Pantalla {
        final ActivityController<? extends Activity> controlador;
        final Intent intent;
        Pantalla(ActivityController<? extends Activity> controlador, Intent intent) {
            this.controlador = controlador;
            this.intent = intent;
        }
    }

    private final List<Pantalla> pila = new ArrayList<>();
    /** The screen left while its answers come (the phone locked), and whether the next one to open is left so. */
    private Pantalla bloqueada;
    private boolean bloquearLaProxima;
    /** Holds all of the server's threads, so that no answer comes until the screen has been left. */
    private CountDownLatch servidorRetenido;
    /** What the app handed to other apps (a viewer, the calendar, a share), newest last. */
    public final List<Intent> aOtrasApps = new ArrayList<>();
    private final Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * Starts the replacement server with its seed data, on the same port each time (the app reads
     * its base URL once), and starts the app with no session.
     */
    public Anfitrion() {
        try {
            int puerto = 0;
            if (servidor != null) {
                puerto = servidor.getPuerto();
                servidor.detener();
            }
            servidor = Servidor.iniciar(puerto);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("pelvebex.base", "http://127.0.0.1:" + servidor.getPuerto() + "/app/");
        // The app keeps its session in singletons: a new start begins without them.
        for (String clase : new String[]{"com.pelvebex.template.activities.SesionUsuario", "com.pelvebex.template.fachadas.CantinaManager",
                "com.pelvebex.template.fachadas.TransporteManager",
                // Screens of an earlier start would still get this start's broadcasts.
                "androidx.localbroadcastmanager.content.LocalBroadcastManager"})
            limpiarInstancia(clase);
        // FileProvider keeps the files folder of the first start it served.
        try {
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void limpiarInstancia(String nombreClase) {
        try {
            for (Field campo : Class.forName(nombreClase).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(campo.getModifiers()) && campo.getType().getName().equals(nombreClase)) {
                    campo.setAccessible(true);
                    campo.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's state, kept by stubs/servidor as Gson trees (read and changed by the tests). */
    public static JsonObject datosDelServidor() {
        return (JsonObject) campoDelServidor("d");
    }

    /** Changes one of the institution's settings on the server; the app reads it when it starts. */
    public static void configuracion(String clave, String valor) {
        ((JsonObject) campoDelServidor("inst")).getAsJsonObject("configuraciones").addProperty(clave, valor);
    }

    private static Object campoDelServidor(String nombre) {
        try {
            Field campo = Servidor.class.getDeclaredField(nombre);
            campo.setAccessible(true);
            return campo.get(servidor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The network goes: the server stops answering until conServidor(). */
    public static void sinServidor() {
        servidor.detener();
    }

    /** The server answers again, on the same port, with its seed data. */
    public static void conServidor() {
        try {
            servidor = Servidor.iniciar(servidor.getPuerto());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity iniciar(Class<? extends Activity> clase) {
        return iniciar(new Intent(RuntimeEnvironment.getApplication(), clase));
    }

    public Activity iniciar(Intent intent) {
        abrir(intent);
        asentar();
        return actual();
    }

    public Activity actual() {
        return pila.isEmpty() ? null : pila.get(pila.size() - 1).controlador.get();
    }

    @SuppressWarnings("unchecked")
    private void abrir(Intent intent) {
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!pila.isEmpty()) cerrar(pila.remove(pila.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = pila.size() - 1; i >= 0; i--) {
                if (pila.get(i).controlador.get().getComponentName().equals(intent.getComponent())) {
                    while (pila.size() > i) cerrar(pila.remove(pila.size() - 1));
                    break;
                }
            }
        }
        if (!pila.isEmpty() && pila.get(pila.size() - 1) != bloqueada) pila.get(pila.size() - 1).controlador.pause().stop();
        Class<? extends Activity> clase;
        try {
            clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        pila.add(new Pantalla(Robolectric.buildActivity(clase, intent).setup(), intent));
        if (bloquearLaProxima) bloquear();
    }

    /** The next screen that opens is left at once, before its answers come, and shown again once the app has settled. */
    public void bloquearAlAbrir() {
        retenerServidor();
        bloquearLaProxima = true;
    }

    /** Taps, and the screen is left at once, before any answer comes; it is shown again once the app has settled. */
    public void tocarYBloquear(String idOTexto) {
        retenerServidor();
        pulsar(idOTexto);
        bloquear();
        asentar();
    }

    private void bloquear() {
        bloquearLaProxima = false;
        bloqueada = pila.get(pila.size() - 1);
        bloqueada.controlador.pause().stop();
        servidorRetenido.countDown();
    }

    private void retenerServidor() {
        CountDownLatch retenido = new CountDownLatch(1);
        servidorRetenido = retenido;
        ThreadPoolExecutor hilos = (ThreadPoolExecutor) campoDelServidor("hilos");
        for (int i = 0; i < hilos.getMaximumPoolSize(); i++) {
            hilos.execute(() -> {
                try {
                    retenido.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
    }

    private void cerrar(Pantalla pantalla) {
        ActivityController<? extends Activity> c = pantalla.controlador;
        if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    /**
     * Runs the main thread until the app and the server have been quiet for a while: answers from the server,
     * activities that it starts, and activities that finish (their result goes to the one below).
     */
    public void asentar() {
        long limite = System.currentTimeMillis() + 15000;
        long quietoDesde = System.currentTimeMillis();
        while (System.currentTimeMillis() < limite && System.currentTimeMillis() - quietoDesde < 600) {
            // The device's clock goes on too, so that animations and delayed tasks play out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Draws a frame, as the screen would: drawers and scrolls move on while drawn.
            if (!pila.isEmpty()) ventana().draw(new Canvas(pixel));
            boolean cambio = false;
            Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (siguiente != null) {
                if (siguiente.getComponent() != null) {
                    abrir(siguiente);
                    cambio = true;
                } else {
                    aOtrasApps.add(siguiente);
                }
                siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            for (int i = pila.size() - 1; i >= 0; i--) {
                Activity activity = pila.get(i).controlador.get();
                if (activity.isFinishing()) {
                    Pantalla pantalla = pila.remove(i);
                    boolean eraLaActual = i == pila.size();
                    cerrar(pantalla);
                    if (i > 0) {
                        Pantalla debajo = pila.get(i - 1);
                        try {
                            shadowOf(debajo.controlador.get()).receiveResult(pantalla.intent,
                                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                        } catch (RuntimeException noLaPidio) {
                            // Started without a request code: nothing to hand back.
                        }
                        if (eraLaActual) debajo.controlador.restart().resume();
                    }
                    cambio = true;
                }
            }
            boolean servidorOcupado = ((ThreadPoolExecutor) campoDelServidor("hilos")).getActiveCount() > 0;
            if (cambio || servidorOcupado || !shadowOf(Looper.getMainLooper()).isIdle()) quietoDesde = System.currentTimeMillis();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (bloqueada != null) {
            Pantalla pantalla = bloqueada;
            bloqueada = null;
            if (!pila.isEmpty() && pila.get(pila.size() - 1) == pantalla) {
                pantalla.controlador.restart().resume();
                asentar();
            }
        }
    }

    /** The window on top: a showing dialog, else the current activity. */
    public View ventana() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) return dialogo.getWindow().getDecorView();
        return actual().getWindow().getDecorView();
    }

    /**
     * Taps the view with that id name (R.id), or else the first visible text or content
     * description equal to it, then settles.
     */
    public void tocar(String idOTexto) {
        pulsar(idOTexto);
        asentar();
    }

    private void pulsar(String idOTexto) {
        View vista = buscar(idOTexto);
        if (vista == null) throw new AssertionError("No se ve '" + idOTexto + "' en " + textosVisibles());
        // A row of a list is tapped through its list, as a finger on the screen would.
        View tocable = vista;
        while (!tocable.isClickable() && tocable.getParent() instanceof View && !(tocable.getParent() instanceof AdapterView))
            tocable = (View) tocable.getParent();
        if (!tocable.isClickable() && tocable.getParent() instanceof AdapterView) {
            AdapterView<?> lista = (AdapterView<?>) tocable.getParent();
            int posicion = lista.getPositionForView(tocable);
            lista.performItemClick(tocable, posicion, lista.getItemIdAtPosition(posicion));
        } else {
            tocable.performClick();
        }
    }

    public View buscar(String idOTexto) {
        View raiz = ventana();
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idOTexto, "id", "com.pelvebex.template");
        if (id != 0) {
            View vista = raiz.findViewById(id);
            if (vista != null) return vista;
        }
        List<View> vistas = new ArrayList<>();
        recorrer(raiz, vistas);
        for (View vista : vistas) {
            if (vista.isShown() && (vista instanceof TextView && idOTexto.contentEquals(((TextView) vista).getText())
                    || idOTexto.contentEquals(String.valueOf(vista.getContentDescription()))))
                return vista;
        }
        return null;
    }

    /** Signs in from the login screen on top. */
    public void ingresar(String login, String clave) {
        escribir("edittext_campo_login", login);
        escribir("edittext_password", clave);
        tocar("textview_boton_login");
    }

    /** Taps the row of ActivityPrincipal's drawer with that title, as a finger on the list would. */
    public void abrirDelPanel(String titulo) {
        ListView panel = actual().findViewById(R.id.lista_drawer);
        for (int posicion = 0; posicion < panel.getCount(); posicion++) {
            if (titulo.equals(((NavDrawerItem) panel.getItemAtPosition(posicion)).getTitle())) {
                panel.performItemClick(panel.getAdapter().getView(posicion, null, panel), posicion, panel.getItemIdAtPosition(posicion));
                asentar();
                return;
            }
        }
        throw new AssertionError("No hay fila '" + titulo + "' en el panel");
    }

    /** Types into the EditText with that id name. */
    public void escribir(String id, String texto) {
        ((TextView) buscar(id)).setText(texto);
    }

    public List<String> textosVisibles() {
        List<View> vistas = new ArrayList<>();
        recorrer(ventana(), vistas);
        List<String> textos = new ArrayList<>();
        for (View vista : vistas) {
            if (vista instanceof TextView && vista.isShown() && ((TextView) vista).getText().length() > 0)
                textos.add(((TextView) vista).getText().toString());
        }
        return textos;
    }

    private static void recorrer(View vista, List<View> vistas) {
        vistas.add(vista);
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) recorrer(grupo.getChildAt(i), vistas);
        }
    }

    /** Draws the window on top into a PNG file (needs GraphicsMode NATIVE). */
    public void guardarPng(String archivo) throws IOException {
        View raiz = ventana();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, raiz.getWidth()), Math.max(1, raiz.getHeight()), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bitmap));
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
