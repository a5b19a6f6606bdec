/*
 * Abstract Retrofit callback for a list of ProductoLista items; both onResponse and onFailure are
 * left abstract for subclasses.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.ProductoLista;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerProductos implements Callback<List<ProductoLista>> {

    @Override
    public abstract void onResponse(Response<List<ProductoLista>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
