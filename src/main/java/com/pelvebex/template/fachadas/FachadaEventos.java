/*
 * Requests event lists and single events, and enrols a subscriber in an event or removes them,
 * through a lazily created single facade. Every method builds a Gson-backed Retrofit client on
 * URLs.BASE and sends the application key from the institution in SesionUsuario. Lookups hand
 * their result to the caller's handler asynchronously. The enrolment calls use their own
 * callbacks, which discard the body and show an error toast only when the call fails or the status
 * is not Constantes.HTTP_STATUS_CODE_OK.
 */
package com.pelvebex.template.fachadas;

import android.content.Context;
import android.widget.Toast;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerEvento;
import com.pelvebex.template.adaptadores.HandlerEventos;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class FachadaEventos {

    private static FachadaEventos instancia;

    /**
     * Lazily builds the sole instance and returns it on each later call.
     */
    public static FachadaEventos getInstancia(){
        if(instancia ==null)
            instancia=new FachadaEventos();
        return instancia;
    }

    private FachadaEventos(){

    }


    /**
     * Sends the current time rather than a caller-supplied date: new Date() is formatted to the
     * minute in the institution's zone, so at 18:05:59 UTC with a zone two hours ahead the service
     * gets 20:05.
     */
    public void obtenerEventos(HandlerEventos eventos, long usuario, LazyLoadingOptions lazyLoadingOptions) {

        String lazyOptions = Util.createGsonObject().toJson(lazyLoadingOptions);
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        service.obtenerEventos(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                sdf.format(new Date()),usuario,lazyOptions).enqueue(eventos);
    }

    /**
     * This overload adds the categories as a JSON array string, such as "[3,7]" for two IDs, and a
     * null list is sent as "null". The time is formatted the same way as in the other overload.
     */
    public void obtenerEventos(HandlerEventos eventos, long usuario, List<Integer> categorias, LazyLoadingOptions lazyLoadingOptions) {

        String lazyOptions = Util.createGsonObject().toJson(lazyLoadingOptions);
        String categoriasJson = Util.createGsonObject().toJson(categorias);
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        service.obtenerEventos(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                sdf.format(new Date()),usuario, categoriasJson, lazyOptions).enqueue(eventos);
    }

    public void obtenerEvento(HandlerEvento evento,int idEvento,long idSuscriptor) {
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        // The subscriber ID goes before the event ID, the reverse of this method's parameters;
        // keep that order when editing.
        service.obtenerEvento(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),idSuscriptor,idEvento).enqueue(evento);
    }

    /**
     * An error status or a network failure is told to the user, since the caller already shows the
     * change. No retry happens.
     */
    public void inscribirSuscriptorEvento(int idEvento, long idSuscriptor, final Context contexto){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.inscribirSuscriptorEvento(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idEvento, idSuscriptor)
                .enqueue(new Callback<Response>() {
            @Override
            public void onResponse(retrofit.Response<Response> response, Retrofit retrofit) {
                // Non-OK statuses reuse onFailure, passing null because onFailure never reads the
                // Throwable; any code other than the constant, even another success code, shows
                // the error.
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) onFailure(null);
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(contexto, R.string.error_conexion, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * As with inscribirSuscriptorEvento, an error status or a network failure is told to the user.
     */
    public void desinscribirSuscriptorEvento(int idEvento, long idSuscriptor, final Context contexto){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.desinscribirSuscriptorEvento(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idEvento, idSuscriptor)
                .enqueue(new Callback<Response>() {
            @Override
            public void onResponse(retrofit.Response<Response> response, Retrofit retrofit) {
                // Same status check as for enrolment: any other code reaches the toast through
                // onFailure(null).
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK) onFailure(null);
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(contexto, R.string.error_conexion, Toast.LENGTH_LONG).show();
            }
        });
    }

}
