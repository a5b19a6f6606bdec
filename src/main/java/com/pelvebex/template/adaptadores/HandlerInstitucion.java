/*
 * Abstract Retrofit callback for a single Institucion; subclasses must implement both onResponse
 * and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Institucion;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerInstitucion implements Callback<Institucion> {

    @Override
    public abstract void onResponse(Response<Institucion> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
