/*
 * Builds server URLs by appending paths and query parameters to BASE. The no-argument image method
 * reads the application key from the SesionUsuario singleton and needs a session with an
 * institution loaded; the other methods take every value as an argument.
 */
package com.pelvebex.template.util;

import com.pelvebex.template.activities.SesionUsuario;

@SuppressWarnings("unused")
public class URLs {

    /**
     * The system property pelvebex.base, given at start, points the app at another server.
     */
    public static final String BASE = System.getProperty("pelvebex.base", "https://www.servidor-app.example/Plataforma/app/");

    public static String obtenerImagenInstitucional(){

        String claveAplicacion = SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion();

        return obtenerImagenInstitucional(claveAplicacion);
    }

    @SuppressWarnings("WeakerAccess")
    public static String obtenerImagenInstitucional(String claveAplicacion){

        return URLs.BASE + "institucional/imagen?key=" + claveAplicacion;
    }

    public static String obtenerUrlCantinaPagoCobrosYa(String claveAplicacion, long idSuscriptor, int idMedioPago, int idPedido, Integer cantidadCuotas) {

        // Values are joined as plain text: key abc, suscriptor 12, medio 3, pedido 45 and 6 cuotas
        // give BASE +
        // pagos/cobrosya/pagar?key=abc&idSuscriptor=12&idMedioPago=3&idPedido=45&cantidadCuotas=6.
        // A null cantidadCuotas leaves off that last parameter.
        String url = URLs.BASE + "pagos/cobrosya/pagar?key=" + claveAplicacion
                + "&idSuscriptor=" + idSuscriptor
                + "&idMedioPago=" + idMedioPago
                + "&idPedido=" + idPedido;

        if(cantidadCuotas != null)
            url = url.concat("&cantidadCuotas=" + cantidadCuotas);

        return url;
    }
}
