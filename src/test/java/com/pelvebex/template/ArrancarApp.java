package com.pelvebex.template;

import com.pelvebex.template.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app from its launcher under Robolectric, against the replacement server.
 * -Dtocar=a,b taps those views (id names or visible texts) in turn, and id=text types into a field;
 * -Dpng=FILE names the picture.
 * Its name keeps it out of the test suite; it runs when named with -Dtest=ArrancarApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArrancarApp {

    @Test
    public void arrancar() throws Exception {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar(SplashActivity.class);
        for (String toque : System.getProperty("tocar", "").split(",")) {
            if (toque.contains("=")) anfitrion.escribir(toque.substring(0, toque.indexOf('=')).trim(), toque.substring(toque.indexOf('=') + 1));
            else if (!toque.isEmpty()) anfitrion.tocar(toque.trim());
        }
        String png = System.getProperty("png", "pantalla.png");
        anfitrion.guardarPng(png);
        System.out.println("Pantalla: " + anfitrion.actual().getClass().getSimpleName());
        for (String texto : anfitrion.textosVisibles()) System.out.println("  " + texto);
        System.out.println("PNG: " + png);
    }
}
