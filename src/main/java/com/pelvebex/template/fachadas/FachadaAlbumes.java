/*
 * Requests album lists and single albums from the remote service through one shared facade
 * instance. Each call builds a Gson-backed Retrofit client on URLs.BASE and adds the application
 * key of the institution held in SesionUsuario. It then passes the caller's handler to enqueue, so
 * results arrive asynchronously in that handler rather than being returned. The session must
 * already hold an institution before either method runs, or reading its key throws.
 */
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

public class FachadaAlbumes {

    private static FachadaAlbumes instancia;

    /**
     * The instance is created lazily on the first call, and every later call returns that same
     * instance.
     */
    public static FachadaAlbumes getInstancia(){
        if(instancia ==null)
            instancia=new FachadaAlbumes();
        return instancia;
    }

    private FachadaAlbumes(){

    }

    public void obtenerAlbumes(HandlerAlbumes albumes, long usuario, List<Integer> grupos,
                               int anchoPortada, int altoPortada, LazyLoadingOptions lazyLoadingOptions) {

        // The paging options travel as a JSON string parameter, not as a converted request body.
        String lazyOptions = Util.createGsonObject().toJson(lazyLoadingOptions);
        // A null group list is not serialized like the options are. It stays null instead of
        // becoming "null".
        String gruposJson = null;
        if(grupos!=null)
            gruposJson = Util.createGsonObject().toJson(grupos);
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerAlbumes(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                usuario,gruposJson, anchoPortada, altoPortada, lazyOptions).enqueue(albumes);
    }

    /**
     * The thumbnail and limit sizes are forwarded untouched, in the same order as this method's
     * parameters, alongside the album ID and user.
     */
    public void obtenerAlbum(HandlerAlbum album, int idAlbum, long usuario, int anchoMiniatura,int altoMiniatura, int anchoLimite, int altoLimite) {

        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerAlbum(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                idAlbum, usuario, anchoMiniatura, altoMiniatura, anchoLimite, altoLimite).enqueue(album);
    }






}
