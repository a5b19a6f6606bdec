/*
 * Abstract Retrofit callback for a list of MomentoComida items; both onResponse and onFailure are
 * left abstract for subclasses.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.MomentoComida;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerMomentosComida implements Callback<List<MomentoComida>> {

    @Override
    public abstract void onResponse(Response<List<MomentoComida>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
