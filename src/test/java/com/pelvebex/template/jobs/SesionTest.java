/*
 * Covers the login options screen that the splash reaches on a fresh host. The tests check email
 * sign-in, the separate messages for a wrong password and a pending account, sign-in by a
 * configured attribute, and guest entry with the server down and back. They also check that guest
 * entry is hidden when the configuration forbids it. Configuration is set with
 * Anfitrion.configuracion before iniciar, and results are read from toasts, view texts and the
 * drawer name.
 */
package com.pelvebex.template.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityLoginOpciones;
import com.pelvebex.template.activities.ActivityPrincipal;
import com.pelvebex.template.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: signing in (e-mail or CAMPO_LOGIN) and entering as a guest (ActivityLoginOpciones). */
@RunWith(RobolectricTestRunner.class)
public class SesionTest {

    @Test
    public void unSuscriptorAprobadoEntraConSuEmail() {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        // The fields are typed one by one here instead of through ingresar, so the tap goes
        // through tocarYBloquear.
        anfitrion.escribir("edittext_campo_login", "ana@correo.test");
        anfitrion.escribir("edittext_password", "clave123");
        // The phone is locked while the login is sent: the panel shows once unlocked.
        anfitrion.tocarYBloquear("textview_boton_login");
        assertTrue(String.valueOf(anfitrion.actual()), anfitrion.actual() instanceof ActivityPrincipal);
        assertEquals("Ana Pérez", PanelPrincipal.nombreEnElPanel(anfitrion));
    }

    @Test
    public void unaClaveIncorrectaYUnaCuentaPendienteSeAvisanDistinto() {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        // A wrong password gives error_login_incorrecto_email, while the correct password of a
        // pending account gives error_login_suscriptor_pendiente. Both leave the login options
        // open.
        anfitrion.ingresar("ana@correo.test", "otra");
        assertTrue(anfitrion.actual() instanceof ActivityLoginOpciones);
        assertEquals(PanelPrincipal.texto(R.string.error_login_incorrecto_email), ShadowToast.getTextOfLatestToast());
        // The form comes back with what was typed.
        assertEquals("ana@correo.test", ((TextView) anfitrion.buscar("edittext_campo_login")).getText().toString());

        anfitrion.ingresar("bruno@correo.test", "clave456");
        assertTrue(anfitrion.actual() instanceof ActivityLoginOpciones);
        assertEquals(PanelPrincipal.texto(R.string.error_login_suscriptor_pendiente), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conCampoLoginSeEntraConEseAtributo() {
        Anfitrion anfitrion = new Anfitrion();
        // With CAMPO_LOGIN set to 7 the login field is labelled with that attribute's name.
        Anfitrion.configuracion("CAMPO_LOGIN", "7");
        anfitrion.iniciar(SplashActivity.class);
        assertEquals("Documento", ((TextView) anfitrion.buscar("textview_campo_login_etiqueta")).getText().toString());

        // The attribute value replaces the email, and the wrong-password message names the
        // attribute instead of the email.
        anfitrion.ingresar("12345678", "otra");
        assertEquals("Documento o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        anfitrion.ingresar("12345678", "clave123");
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);
        assertEquals("Ana Pérez", PanelPrincipal.nombreEnElPanel(anfitrion));
    }

    @Test
    public void elInvitadoVeLasNotificacionesDeSusGrupos() {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        assertTrue(anfitrion.actual() instanceof ActivityLoginOpciones);
        // Without the network the guest is told so, and can try again.
        Anfitrion.sinServidor();
        anfitrion.tocar("button_entrar_como_invitado");
        assertEquals(PanelPrincipal.texto(R.string.error_conexion), ShadowToast.getTextOfLatestToast());
        Anfitrion.conServidor();
        anfitrion.tocar("button_entrar_como_invitado");
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);
        // The guest's panel must list a notification of its groups, checked by its text.
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Ya está publicado el menú de esta semana."));
    }

    @Test
    public void sinAccesoInvitadoNoSeOfreceEntrarComoInvitado() {
        Anfitrion anfitrion = new Anfitrion();
        Anfitrion.configuracion("ACCESO_INVITADO", "false");
        anfitrion.iniciar(SplashActivity.class);
        // GONE means the button takes no space, not just that it is invisible.
        assertEquals(View.GONE, anfitrion.buscar("button_entrar_como_invitado").getVisibility());
    }

    @Test
    public void unNuevoArranqueEmpiezaSinSesion() {
        Anfitrion anfitrion = new Anfitrion();
        // iniciar returns the activity reached, which on a fresh host is the login options, not
        // the panel.
        assertTrue(anfitrion.iniciar(SplashActivity.class) instanceof ActivityLoginOpciones);
    }
}
