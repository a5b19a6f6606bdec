/*
 * Abstract Retrofit callback for a single Suscriptor; subclasses must implement both onResponse
 * and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Suscriptor;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerSuscriptores implements Callback<Suscriptor> {

    @Override
    public abstract void onResponse(Response<Suscriptor> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
