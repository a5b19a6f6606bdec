/*
 * Loads the groups of a user and saves a user's group changes, through a lazily created single
 * facade. Both methods build a Gson-backed Retrofit client on URLs.BASE and send the application
 * key of the institution in SesionUsuario. Loading hands the result to the caller's handler
 * asynchronously. Saving uses its own callback, which ignores the body and shows a toast only on
 * failure or a non-OK status.
 */
package com.pelvebex.template.fachadas;

import android.content.Context;
import android.widget.Toast;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerGrupos;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class FachadaGrupos {
    private static FachadaGrupos instancia;

    /**
     * Creates the instance on the first call and returns it thereafter.
     */
    public static FachadaGrupos getInstancia(){
        if(instancia ==null)
            instancia=new FachadaGrupos();
        return instancia;
    }

    private FachadaGrupos(){

    }

    /**
     * Only the key and the user ID are sent; no lazy-loading options apply to groups.
     */
    public void obtenerGrupos(HandlerGrupos grupos, long usuario){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerGrupos(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), usuario).enqueue(grupos);
    }

    /**
     * The added and removed groups are sent unchanged, as the caller's strings. An error status or
     * a network failure is told to the user, since the caller already shows the change.
     */
    public void guardarGruposSuscriptor(String gruposAgregados, String gruposEliminados, long usuario, final Context contexto){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.guardarGruposSuscriptor(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), usuario,
                gruposAgregados, gruposEliminados).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(retrofit.Response<Response> response, Retrofit retrofit) {
                // A status other than Constantes.HTTP_STATUS_CODE_OK is routed to onFailure with
                // null, which ignores its argument and shows the same connection error.
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) onFailure(null);
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(contexto, R.string.error_conexion, Toast.LENGTH_LONG).show();
            }
        });
    }


}
