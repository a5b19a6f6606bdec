/*
 * Declares the Retrofit endpoints for subscriber accounts: activity logging, login, logout,
 * registration, device registration, profile changes, password recovery and unread-notification
 * counts. Each is a form-encoded POST. Each sends the API key as `key` except `loginContenedora`,
 * which sends container, user and password instead. Parameters typed `Long` rather than `long` may
 * be null, and Retrofit then omits that field from the form.
 */
package com.pelvebex.template.fachadas;

import com.pelvebex.template.modelo.Atributo;
import com.pelvebex.template.modelo.Cantidad;
import com.pelvebex.template.modelo.LoginContenedor;
import com.pelvebex.template.modelo.Suscriptor;
import com.squareup.okhttp.Response;

import java.util.List;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PelvebexServiceUsuario {

    //suscriptores:
    @FormUrlEncoded
    @POST("suscriptores/log")
    Call<Response> log(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("idAccion") int idAccion);

    /**
     * Overload that adds `idAsociado` to the same log path.
     */
    @FormUrlEncoded
    @POST("suscriptores/log")
    Call<Response> log(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("idAccion") int idAccion, @Field("idAsociado") long idAsociado);

    /**
     * Records a notification as read and returns a `Cantidad`.
     */
    @FormUrlEncoded
    @POST("suscriptores/logNotificacion")
    Call<Cantidad> logNotificacionLeida(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("idNotificacion") long idNotificacion);

    /**
     * The only call with no API key; it posts container, user and password and returns a
     * `LoginContenedor`.
     */
    @FormUrlEncoded
    @POST("suscriptores/login/contenedor")
    Call<LoginContenedor> loginContenedora(@Field("contenedor") String contenedor, @Field("usuario") String usuario, @Field("password") String password);

    @FormUrlEncoded
    @POST("suscriptores/login")
    Call<Suscriptor> loginManual(@Field("key") String apiKey, @Field("email") String email, @Field("password") String password);

    /**
     * Sends the device id and optional subscriber id.
     */
    @FormUrlEncoded
    @POST("suscriptores/logout")
    Call<Response> logout(@Field("key") String apiKey, @Field("idDispositivo") String idDispositivo, @Field("idSuscriptor") Long idSuscriptor);

    /**
     * `idSuscriptor` is boxed, so null omits it; attributes travel as one string field.
     */
    @FormUrlEncoded
    @POST("suscriptores/modificar")
    Call<Response> modificarDatosSuscriptor(@Field("key") String apiKey, @Field("nombre") String nombre, @Field("apellido") String apellido, @Field("email") String email, @Field("usuario") String usuario, @Field("password") String password, @Field("idSuscriptor") Long idSuscriptor, @Field("atributos") String json);

    @FormUrlEncoded
    @POST("suscriptores/cantidadNotificacionesSinLeer")
    Call<Cantidad> obtenerCantidadNotificacionesSinLeer(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor);

    @FormUrlEncoded
    @POST("suscriptores/obtenerListaDeAtributos")
    Call<List<Atributo>> obtenerListaDeAtributos(@Field("key") String apiKey);

    @FormUrlEncoded
    @POST("suscriptores/obtener")
    Call<Suscriptor> obtenerSuscriptor(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor);

    @FormUrlEncoded
    @POST("suscriptores/recuperar")
    Call<Response> recuperarPassword(@Field("key") String apiKey, @Field("email") String email);

    /**
     * Registers a device id and token with an operating-system id; `idSuscriptor` may be null.
     */
    @FormUrlEncoded
    @POST("suscriptores/registrar/dispositivo")
    Call<Response> registrarDispositivo(@Field("key") String apiKey, @Field("idDispositivo") String idDispositivo, @Field("token") String token, @Field("idSistemaOperativo") int idSistemaOperativo, @Field("idSuscriptor") Long idSuscriptor);

    @FormUrlEncoded
    @POST("suscriptores/registrar/anonimo")
    Call<Suscriptor> registrarSuscriptorAnonimo(@Field("key") String apiKey);

    /**
     * Registers by email; attributes are sent as one string and a null `idSuscriptor` is left out.
     */
    @FormUrlEncoded
    @POST("suscriptores/registrar/email")
    Call<Suscriptor> registrarSuscriptorManual(@Field("key") String apiKey, @Field("nombre") String nombre, @Field("apellido") String apellido, @Field("email") String email, @Field("password") String password, @Field("telefono") String telefono, @Field("idSuscriptor") Long idSuscriptor, @Field("atributos") String json);

}
