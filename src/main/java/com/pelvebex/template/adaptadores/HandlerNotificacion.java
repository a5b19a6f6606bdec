/*
 * Abstract Retrofit callback for a single Notificacion; subclasses must implement both onResponse
 * and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Notificacion;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerNotificacion implements Callback<Notificacion> {

    @Override
    public abstract void onResponse(Response<Notificacion> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
