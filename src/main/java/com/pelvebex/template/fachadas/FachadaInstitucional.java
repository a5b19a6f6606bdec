/*
 * Fetches an institution by application key through a lazily created single facade. Unlike the
 * other facades, it reads nothing from SesionUsuario: one overload sends a fixed key and the other
 * sends the key given by the caller. Both build a Gson-backed Retrofit client on URLs.BASE and
 * pass the handler to enqueue, so the result arrives asynchronously.
 */
package com.pelvebex.template.fachadas;

import com.pelvebex.template.adaptadores.HandlerInstitucion;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class FachadaInstitucional {

    private static FachadaInstitucional instancia;

    /**
     * Returns the single instance, creating it lazily on the first call.
     */
    public static FachadaInstitucional getInstancia(){
        if(instancia ==null)
            instancia=new FachadaInstitucional();
        return instancia;
    }

    private FachadaInstitucional(){

    }

    public void obtenerInstitucion(HandlerInstitucion handlerInstitucion){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        // Clave de aplicación fija de la institución por defecto
        service.obtenerInstitucion("YOUR_APP_KEY").enqueue(handlerInstitucion);

    }

    public void obtenerInstitucion(HandlerInstitucion handlerInstitucion, String claveAplicacion){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerInstitucion(claveAplicacion).enqueue(handlerInstitucion);

    }

}
