/*
 * Fetches sports and sport types for the current institution through one shared facade instance.
 * Both methods build a Gson-backed Retrofit client on URLs.BASE, read the application key from
 * SesionUsuario, and enqueue the call on the caller's handler, which gets the result
 * asynchronously.
 */
package com.pelvebex.template.fachadas;

import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerDeportes;
import com.pelvebex.template.adaptadores.HandlerTiposDeportes;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;

import java.util.List;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class FachadaDeportes {

    private static FachadaDeportes instancia;

    /**
     * Lazily creates the sole instance, which every later call returns.
     */
    public static FachadaDeportes getInstancia(){
        if(instancia==null)
            instancia=new FachadaDeportes();
        return instancia;
    }

    private FachadaDeportes(){

    }

    public void obtenerDeportes(HandlerDeportes deportes,int idTipo, long usuario, List<Integer> grupos, LazyLoadingOptions lazyLoadingOptions){
        String lazyOptions = Util.createGsonObject().toJson(lazyLoadingOptions);
        // Unlike the album request, a null group list is not special-cased here, so it reaches the
        // service as the text "null"; an empty list goes as "[]".
        String gruposJson = Util.createGsonObject().toJson(grupos);
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        // The service takes usuario before idTipo, the reverse of this method's parameter
        // order. Keep that order when editing.
        service.obtenerDeportes(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                usuario, idTipo,gruposJson, lazyOptions).enqueue(deportes);
    }

    /**
     * Sends only the application key.
     */
    public void obtenerTiposDeportes(HandlerTiposDeportes deportes){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerTiposDeportes(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion()).enqueue(deportes);
    }

}
