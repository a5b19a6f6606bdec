/*
 * Wraps the subscriber endpoints: anonymous and manual registration, profile update, device
 * registration, logins, logout, lookup, password recovery and action logging. Each method builds a
 * new Retrofit client for PelvebexServiceUsuario and queues an asynchronous call. Most take the
 * application key from the institution in SesionUsuario; loginContenedora passes a fixed literal
 * instead and logOffline asks SesionUsuario for a key through a Context. Methods that take a
 * handler hand it the result, while registrarDispositivo, recuperarPassword, log and logOffline
 * supply their own callbacks, so their callers never learn the outcome.
 */
package com.pelvebex.template.fachadas;

import android.content.Context;

import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerLoginContenedor;
import com.pelvebex.template.adaptadores.HandlerSuscriptores;
import com.pelvebex.template.modelo.AtributoSuscriptor;
import com.pelvebex.template.modelo.LoginContenedor;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.squareup.okhttp.Response;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class FachadaSuscriptores {

    /**
     * Created on the first getInstancia call and kept for the life of the process.
     */
    private static FachadaSuscriptores instancia; //Singleton

    //Devuelve la instancia del Singleton
    public static FachadaSuscriptores getInstancia() {

        if(instancia == null) {
            instancia = new FachadaSuscriptores();
        }

        return instancia;
    }

    //El constructor del Singleton siempre tiene que ser privado
    private FachadaSuscriptores() {

    }

    /**
     * Asks the server to create an anonymous subscriber for the session's application key; the new
     * Suscriptor arrives at handler.
     */
    public void registrarSuscriptorAnonimo(HandlerSuscriptores handler) {
        PelvebexServiceUsuario service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexServiceUsuario.class);

        Call<Suscriptor> usuarioCall = service.registrarSuscriptorAnonimo(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion());
        usuarioCall.enqueue(handler);
    }

    /**
     * Registers a subscriber with personal data and extra attributes, the attributes sent as one
     * JSON string; idSuscriptorAnonimo is passed through unchanged. The created Suscriptor goes to
     * handler.
     */
    public void registrarSuscriptorManual(HandlerSuscriptores handler, String nombre, String apellido,
                                          String email, String password,
                                          String telefono, long idSuscriptorAnonimo,
                                          List<AtributoSuscriptor> atributos) {

        // A null attribute list serializes to the text "null", not to an empty array.
        String atributosJson = Util.createGsonObject().toJson(atributos);
        PelvebexServiceUsuario service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexServiceUsuario.class);

        Call<Suscriptor> usuarioCall = service.registrarSuscriptorManual(SesionUsuario.
                        getInstancia().getInstitucion().getClaveAplicacion(), nombre, apellido, email,
                password, telefono, idSuscriptorAnonimo, atributosJson);

        usuarioCall.enqueue(handler);
    }

    /**
     * Updates the subscriber identified by idSuscriptor, sending the attributes as JSON like
     * registration plus a user name; handler receives only the raw response.
     */
    public void modificarDatosSuscriptor(Callback<Response> handler, String nombre, String apellido,
                                          String email, String usuario,
                                          String password, long idSuscriptor,
                                          List<AtributoSuscriptor> atributos) {

        String atributosJson = Util.createGsonObject().toJson(atributos);
        PelvebexServiceUsuario service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexServiceUsuario.class);

        Call<Response> updateCall = service.modificarDatosSuscriptor(SesionUsuario.getInstancia()
                .getInstitucion().getClaveAplicacion(), nombre, apellido, email, usuario, password,
                idSuscriptor, atributosJson);

        updateCall.enqueue(handler);
    }

    /**
     * Sends a device id and a token for a subscriber, tagged with the operating system id from
     * Constantes. Nothing is returned to the caller.
     */
    public void registrarDispositivo(String idDispositivo, String token, long idSuscriptor) {

        PelvebexServiceUsuario service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexServiceUsuario.class);

        Call<Response> dispositivoCall = service.registrarDispositivo(
                SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idDispositivo,
                token, Constantes.ID_SISTEMA_OPERATIVO, idSuscriptor);

        // Only the HTTP status code is printed to standard output; onFailure is empty, so network
        // errors produce no effect.
        dispositivoCall.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(retrofit.Response<Response> response, Retrofit retrofit) {
                System.out.println(response.code());
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Logs in with user name and password for the session's application; the Suscriptor found goes
     * to handlerSuscriptores, the same handler type used by registration and obtenerSuscriptor.
     */
    public void loginManual(HandlerSuscriptores handlerSuscriptores, String usuario, String clave) {
        PelvebexServiceUsuario service = new Retrofit.Builder()
                .baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
                .build()
                .create(PelvebexServiceUsuario.class);

        Call<Suscriptor> usuarioCall = service.loginManual(
                SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), usuario, clave);

        usuarioCall.enqueue(handlerSuscriptores);

    }

    /**
     * Logs in through the container login with a fixed literal as application key, so unlike the
     * other methods it never reads SesionUsuario; the result is a LoginContenedor.
     */
    public void loginContenedora(HandlerLoginContenedor handler, String usuario, String clave) {
        PelvebexServiceUsuario service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexServiceUsuario.class);

        Call<LoginContenedor> usuarioCall = service.loginContenedora("CLAVE_APLICACION_PLACEHOLDER",
                usuario, clave);

        usuarioCall.enqueue(handler);
    }

    /**
     * Sends the device id together with the user id to end the session; handler receives the raw
     * response.
     */
    public void logout(Callback<Response> handler, String idDispositivo, long idUsuario) {
        PelvebexServiceUsuario service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexServiceUsuario.class);

        Call<Response> usuarioCall = service.logout(
                SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idDispositivo, idUsuario);

        usuarioCall.enqueue(handler);
    }

    /**
     * Loads one subscriber by id and passes it to handlerSuscriptores.
     */
    public void obtenerSuscriptor(HandlerSuscriptores handlerSuscriptores, long idSuscriptor) {
        PelvebexServiceUsuario service = new Retrofit.Builder()
            .baseUrl(URLs.BASE)
            .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
            .build()
            .create(PelvebexServiceUsuario.class);

        Call<Suscriptor> usuarioCall = service.obtenerSuscriptor(
                SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idSuscriptor);
        usuarioCall.enqueue(handlerSuscriptores);
    }

    /**
     * Asks the server to start password recovery for an email. Both callbacks are empty, so the
     * caller gets no outcome either way.
     */
    public void recuperarPassword(String email) {
        PelvebexServiceUsuario service = new Retrofit.Builder()
                .baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
                .build()
                .create(PelvebexServiceUsuario.class);

        Call<Response> recuperarCall = service.recuperarPassword(
                SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), email);

        recuperarCall.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(retrofit.Response<Response> response, Retrofit retrofit) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Records an action code and a related record id for a subscriber as fire and forget: the
     * response and any failure are discarded.
     */
    public void log(long idSuscriptor, int accion, long idRegistro) {
        PelvebexServiceUsuario service = new Retrofit.Builder()
                .baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
                .build()
                .create(PelvebexServiceUsuario.class);

        Call<Response> logCall = service.log(
                SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idSuscriptor,
                accion, idRegistro);

        logCall.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(retrofit.Response<Response> response, Retrofit retrofit) {
                //Nothing to do...
            }

            @Override
            public void onFailure(Throwable t) {
                //Nothing to do...
            }
        });
    }

    /**
     * Same request as log, but the application key comes from getClaveAplicacionOffline with the
     * given Context instead of from the loaded institution, so getInstitucion is not called here.
     */
    public void logOffline(long idSuscriptor, int accion, long idRegistro, Context c) {
        PelvebexServiceUsuario service = new Retrofit.Builder()
                .baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(Util.createGsonObject()))
                .build()
                .create(PelvebexServiceUsuario.class);

        Call<Response> logCall = service.log(
                SesionUsuario.getInstancia().getClaveAplicacionOffline(c), idSuscriptor, accion,
                idRegistro);

        logCall.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(retrofit.Response<Response> response, Retrofit retrofit) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

}
