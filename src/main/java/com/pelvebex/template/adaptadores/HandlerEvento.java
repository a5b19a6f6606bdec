/*
 * Abstract Retrofit callback for a single Evento; subclasses must implement both onResponse and
 * onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Evento;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerEvento implements Callback<Evento> {

    @Override
    public abstract void onResponse(Response<Evento> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
