package com.pelvebex.template.fachadas;

import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerAlbum;
import com.pelvebex.template.adaptadores.HandlerAlbumes;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;

import java.util.List;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Entry point for album requests. Each call runs asynchronously and reports back only through the
 * handler passed in.
 */
public class FachadaAlbumes {

    private static FachadaAlbumes instancia;

    public static FachadaAlbumes getInstancia(){
        if(instancia ==null)
            instancia=new FachadaAlbumes();
        return instancia;
    }

    private FachadaAlbumes(){

    }

    /**
     * Needs a session with an institution loaded, because the application key is read from it.
     */
    public void obtenerAlbumes(HandlerAlbumes albumes, long usuario, List<Integer> indices,
                               int userFilter, int getUserInfo, LazyLoadingOptions lazyLoadingOptions) {

        // Gson turns a null options object into the text "null", and that text is what gets sent.
        String lazyOptions = Util.createGsonObject().toJson(lazyLoadingOptions);
        // A null index list is not serialized like the options are. It stays null instead of
        // becoming "null".
        String indicesJson = null;
        if(indices!=null)
            indicesJson = Util.createGsonObject().toJson(indices);
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerAlbumes(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                usuario,indicesJson, userFilter, getUserInfo, lazyOptions).enqueue(albumes);
    }

    public void obtenerAlbum(HandlerAlbum album, int userFilter, long usuario, int adjuntoIndice,int getUserInfo, int getLikeInfo, int getUserPublicInfo) {

        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        Gson gson2 = Util.createGsonObject();
        service.obtenerAlbum(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                userFilter, usuario, adjuntoIndice, getUserInfo, getLikeInfo, getUserPublicInfo).enqueue(album);
    }






}
