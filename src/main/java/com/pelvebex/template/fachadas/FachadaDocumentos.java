/*
 * Requests the documents visible to one user, paged by lazy-loading options, through a lazily
 * created single facade instance. The call builds a Gson-backed Retrofit client on URLs.BASE, adds
 * the application key from the institution in SesionUsuario, and enqueues with the handler, which
 * receives the attachments asynchronously.
 */
package com.pelvebex.template.fachadas;

import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerAdjuntos;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class FachadaDocumentos {

    private static FachadaDocumentos instancia;

    /**
     * Returns the one instance, creating it on the first call.
     */
    public static FachadaDocumentos getInstancia(){
        if(instancia ==null)
            instancia=new FachadaDocumentos();
        return instancia;
    }

    private FachadaDocumentos(){

    }


    /**
     * filtro is forwarded unchanged alongside usuario. Nothing here checks it for null or
     * empty.
     */
    public void obtenerDocumentos(HandlerAdjuntos adjuntos, long usuario, String filtro,
                                  LazyLoadingOptions lazyLoadingOptions) {

        // Options travel as a JSON string, and null options are written as "null".
        String lazyOptions = Util.createGsonObject().toJson(lazyLoadingOptions);
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerDocumentos(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                usuario,filtro,lazyOptions).enqueue(adjuntos);
    }
}
