/*
 * Abstract Retrofit callback for a single Producto; subclasses must implement both onResponse and
 * onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Producto;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerProducto implements Callback<Producto> {

    @Override
    public abstract void onResponse(Response<Producto> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
