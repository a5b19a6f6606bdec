/*
 * Abstract Retrofit callback for a list of DeporteLista items; both onResponse and onFailure are
 * left abstract for subclasses.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.DeporteLista;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerDeportes implements Callback<List<DeporteLista>> {

    @Override
    public abstract void onResponse(Response<List<DeporteLista>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
