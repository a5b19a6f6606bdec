package com.pelvebex.template.jobs;

import static org.junit.Assert.assertTrue;

import com.pelvebex.template.Anfitrion;
import com.pelvebex.template.activities.ActivityLoginOpciones;
import com.pelvebex.template.activities.ActivityPrincipal;
import com.pelvebex.template.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvitadoTest {

    @Test
    public void elInvitadoVeLasNotificacionesDeSusGrupos() {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        assertTrue(anfitrion.actual() instanceof ActivityLoginOpciones);
        anfitrion.tocar("button_entrar_como_invitado");
        assertTrue(anfitrion.actual() instanceof ActivityPrincipal);
        assertTrue(anfitrion.textosVisibles().toString(), anfitrion.textosVisibles().contains("Ya está publicado el menú de esta semana."));
    }

    @Test
    public void unNuevoArranqueEmpiezaSinSesion() {
        Anfitrion anfitrion = new Anfitrion();
        assertTrue(anfitrion.iniciar(SplashActivity.class) instanceof ActivityLoginOpciones);
    }
}
