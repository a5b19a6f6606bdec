/*
 * Report cards and account statements each have a listing call, answered through HandlerAdjuntos,
 * and a call for a single item named by a document string, answered through HandlerArchivo. Each
 * method builds a Gson-backed Retrofit client on URLs.BASE, adds the application key from the
 * institution stored in SesionUsuario, and enqueues with the handler, so results arrive
 * asynchronously. The session must hold an institution before any of these calls.
 */
package com.pelvebex.template.fachadas;

import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerAdjuntos;
import com.pelvebex.template.adaptadores.HandlerArchivo;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class FachadaEduka {

    private static FachadaEduka instancia;

    /**
     * Creates the single instance lazily and returns that same instance afterwards.
     */
    public static FachadaEduka getInstancia(){
        if(instancia==null)
            instancia=new FachadaEduka();
        return instancia;
    }

    private FachadaEduka(){

    }

    /**
     * Lists report cards for usuario; nothing besides the key and the user ID is sent.
     */
    public void verBoletines(HandlerAdjuntos boletines, long usuario){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.edukaVerBoletines(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                                         usuario).enqueue(boletines);
    }

    /**
     * documento is forwarded as given, together with usuario, and nothing here validates it.
     */
    public void obtenerBoletin(HandlerArchivo archivo,long usuario, String documento){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        // The user ID precedes the document, as in this method's signature.
        service.edukaObtenerBoletin(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                usuario, documento).enqueue(archivo);
    }

    /**
     * Same shape as verBoletines, for account statements.
     */
    public void verEstadosDeCuenta(HandlerAdjuntos estados, long usuario){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.edukaVerEstadosDeCuenta(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                usuario).enqueue(estados);
    }

    /**
     * Same as obtenerBoletin but for an account statement; documento is passed through without
     * checks.
     */
    public void obtenerEstadoDeCuenta(HandlerArchivo archivo, long usuario, String documento){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.edukaObtenerEstadoDeCuenta(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                usuario,documento).enqueue(archivo);
    }



}
