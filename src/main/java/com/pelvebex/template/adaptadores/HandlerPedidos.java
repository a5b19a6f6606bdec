/*
 * Abstract Retrofit callback for a list of PedidoLista items; subclasses must implement both
 * onResponse and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.PedidoLista;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerPedidos implements Callback<List<PedidoLista>> {

    @Override
    public abstract void onResponse(Response<List<PedidoLista>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
