/*
 * Abstract Retrofit callback for a list of AdjuntoCompleto; both onResponse and onFailure are left
 * abstract for subclasses to implement.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.AdjuntoCompleto;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerAdjuntos implements Callback<List<AdjuntoCompleto>> {

    @Override
    public abstract void onResponse(Response<List<AdjuntoCompleto>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
