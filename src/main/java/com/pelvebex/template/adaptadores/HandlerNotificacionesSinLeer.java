/*
 * Abstract Retrofit callback whose response is a Cantidad; subclasses must implement both
 * onResponse and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Cantidad;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerNotificacionesSinLeer implements Callback<Cantidad> {

    @Override
    public abstract void onResponse(Response<Cantidad> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
