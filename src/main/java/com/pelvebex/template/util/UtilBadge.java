package com.pelvebex.template.util;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Muestra la cantidad de notificaciones sin leer sobre el icono de la aplicación en el launcher,
 * en los launchers que lo permiten (los demás no muestran nada).
 */
public class UtilBadge {

    /**
     * Pone la cantidad en el icono. Sin cantidad, o con cero, el icono queda sin número.
     */
    public static void setBadge(Context context, Integer cantidad) {
        if (cantidad == null || cantidad <= 0) {
            clearBadge(context);
        } else {
            ShortcutBadger.applyCount(context, cantidad);
        }
    }

    /**
     * Quita el número del icono.
     */
    public static void clearBadge(Context context) {
        ShortcutBadger.removeCount(context);
    }
}
