/*
 * Abstract Retrofit callback for a single Pedido; subclasses must implement both onResponse and
 * onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Pedido;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerPedido implements Callback<Pedido> {

    @Override
    public abstract void onResponse(Response<Pedido> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
