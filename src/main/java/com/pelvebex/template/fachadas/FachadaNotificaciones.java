/*
 * Wraps the notification endpoints of the remote service. Each method serializes its filters to
 * JSON strings, builds a fresh Retrofit client with the shared Gson setup, and queues an
 * asynchronous call, so it returns at once and the result goes to the handler passed in. Every
 * request except none carries the application key of the institution held by SesionUsuario, so a
 * session with an institution must exist first. List queries, single reads, replies and read
 * tracking go through PelvebexService or PelvebexServiceUsuario; the class keeps no state of its
 * own besides the singleton.
 */
package com.pelvebex.template.fachadas;

import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerAdjuntos;
import com.pelvebex.template.adaptadores.HandlerNotificacion;
import com.pelvebex.template.adaptadores.HandlerNotificaciones;
import com.pelvebex.template.adaptadores.HandlerNotificacionesSinLeer;
import com.pelvebex.template.modelo.AdjuntoCompleto;
import com.pelvebex.template.modelo.Cantidad;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.modelo.Notificacion;
import com.pelvebex.template.modelo.NotificacionLista;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class FachadaNotificaciones {

    /**
     * Created on the first getInstancia call and kept for the life of the process.
     */
    private static FachadaNotificaciones instancia; //Singleton

    //Devuelve la instancia del Singleton
    public static FachadaNotificaciones getInstancia() {

        if(instancia == null) {
            instancia = new FachadaNotificaciones();
        }

        return instancia;
    }

    //El constructor del Singleton siempre tiene que ser privado
    private FachadaNotificaciones() {

    }

    /**
     * Requests a page of notification summaries. Paging options travel as one JSON string, and a
     * null opciones is turned by Gson into the text "null". The list of NotificacionLista arrives
     * at handlerNotificaciones, which must be the Retrofit callback for that type.
     */
    public void obtenerNotificaciones(HandlerNotificaciones handlerNotificaciones, long idPersona, boolean soloPersonales,
                                      String filtro, LazyLoadingOptions opciones) {
        String lazyOpciones = Util.createGsonObject().toJson(opciones);

        // A new Retrofit client and service proxy is built on each call; nothing is cached between
        // requests.
        PelvebexService service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexService.class);

        // The application key is read through the session's institution, so that chain must be
        // non-null when this runs.
        Call<List<NotificacionLista>> notificacionesCall = service.obtenerNotificaciones
            (SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                idPersona, soloPersonales, filtro, lazyOpciones);

        notificacionesCall.enqueue(handlerNotificaciones);
    }

    /**
     * Same request as the overload above plus a category filter sent as a JSON array string:
     * categories 2 and 5 become "[2,5]". Here a null list is serialized too, giving "null", unlike
     * obtenerAdjuntos.
     */
    public void obtenerNotificaciones(HandlerNotificaciones handlerNotificaciones, long idPersona,
                                      List<Integer> categorias, boolean soloPersonales, String filtro,
                                      LazyLoadingOptions opciones) {
        String lazyOpciones = Util.createGsonObject().toJson(opciones);
        String categoriasJson = Util.createGsonObject().toJson(categorias);

        PelvebexService service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexService.class);

        Call<List<NotificacionLista>> notificacionesCall = service.obtenerNotificaciones
            (SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                idPersona, categoriasJson, soloPersonales, filtro, lazyOpciones);

        notificacionesCall.enqueue(handlerNotificaciones);
    }

    /**
     * Fetches one full Notificacion by id for the given person and passes it to handler when the
     * queued call completes.
     */
    public void obtenerNotificacion(HandlerNotificacion handler, long idPersona, long idNotificacion) {
        PelvebexService service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexService.class);

        Call<Notificacion> notificacionCall = service.obtenerNotificacion(
                SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idPersona, idNotificacion);

        notificacionCall.enqueue(handler);
    }

    /**
     * Sends the person's reply text for one notification; the callback is typed on OkHttp's
     * Response rather than a model class.
     */
    public void responderNotificacion(Callback<Response> handler, long idPersona,
                                      long idNotificacion, String respuesta) {

        PelvebexService service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexService.class);

        Call<Response> notificacionCall = service.responderNotificacion(
                SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idPersona,
                idNotificacion, respuesta);

        notificacionCall.enqueue(handler);
    }

    /**
     * Records that the person read a notification through the user service. The answer is a
     * Cantidad delivered to the same handler type as obtenerCantidadNotificacionesSinLeer, so one
     * handler can take both results.
     */
    public void logNotificacionLeida(HandlerNotificacionesSinLeer handler, long idPersona, long idNotificacion) {

        PelvebexServiceUsuario service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexServiceUsuario.class);

        Call<Cantidad> notificacionCall = service.logNotificacionLeida(
                SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idPersona,
                idNotificacion);

        notificacionCall.enqueue(handler);
    }

    /**
     * Asks for the number of unread notifications of the person; the count arrives as a Cantidad
     * at handler.
     */
    public void obtenerCantidadNotificacionesSinLeer(HandlerNotificacionesSinLeer handler, long idPersona) {

        PelvebexServiceUsuario service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexServiceUsuario.class);

        Call<Cantidad> notificacionCall = service.obtenerCantidadNotificacionesSinLeer(
                SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idPersona);

        notificacionCall.enqueue(handler);
    }

    /**
     * Fetches attachments with thumbnails of anchoMiniatura by altoMiniatura, filtered like the
     * notification list by categories, personal flag, text and paging options.
     */
    public void obtenerAdjuntos(HandlerAdjuntos handler, long idPersona, List<Integer> categorias,
                                boolean soloPersonales, int anchoMiniatura, int altoMiniatura, String filtro,
                                LazyLoadingOptions opciones) {
        String lazyOpciones = Util.createGsonObject().toJson(opciones);
        String categoriasJson;

        PelvebexService service = new Retrofit.Builder()
                .baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
                .build()
                .create(PelvebexService.class);

        // A null category list stays null instead of being serialized, so no "null" text is sent;
        // a list [1, 4] becomes "[1,4]".
        if(categorias != null) {
            Gson gson = Util.createGsonObject();
            categoriasJson = gson.toJson(categorias);
        } else {
            categoriasJson = null;
        }

        Call<List<AdjuntoCompleto>> adjuntosCall = service.obtenerAdjuntos
            (SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                idPersona, categoriasJson, soloPersonales, anchoMiniatura, altoMiniatura, filtro, lazyOpciones);

        adjuntosCall.enqueue(handler);
    }

}
