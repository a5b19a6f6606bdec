/*
 * Abstract Retrofit callback for a list of EventoLista items; subclasses must implement both
 * onResponse and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.EventoLista;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerEventos implements Callback<List<EventoLista>> {

    @Override
    public abstract void onResponse(Response<List<EventoLista>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
