package com.pelvebex.template.fachadas;

import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerMenus;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;

import java.util.List;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class FachadaMenus {

    private static FachadaMenus instancia;

    public static FachadaMenus getInstancia(){
        if(instancia==null)
            instancia=new FachadaMenus();
        return instancia;
    }

    private FachadaMenus(){

    }

    /**
     * Group IDs and options are both sent as JSON text, and a null list or null options arrive as
     * "null". The application key is read from the session, which must hold an institution.
     */
    public void obtenerMenus(HandlerMenus menus, long usuario, List<Integer> grupos, LazyLoadingOptions lazyLoadingOptions){
        String lazyOptions = Util.createGsonObject().toJson(lazyLoadingOptions);
        String gruposJson = Util.createGsonObject().toJson(grupos);
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerMenus(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), usuario, gruposJson, lazyOptions).enqueue(menus);
    }

}
