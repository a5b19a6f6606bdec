/*
 * Abstract Retrofit callback for a list of NotificacionLista items; both onResponse and onFailure
 * are left abstract for subclasses.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.NotificacionLista;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerNotificaciones implements Callback<List<NotificacionLista>> {

    @Override
    public abstract void onResponse(Response<List<NotificacionLista>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
