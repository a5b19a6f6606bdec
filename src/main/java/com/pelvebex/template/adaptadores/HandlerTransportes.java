/*
 * Abstract Retrofit callback for a list of TransporteLista items; both onResponse and onFailure
 * are left abstract for subclasses.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.TransporteLista;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerTransportes implements Callback<List<TransporteLista>> {

    @Override
    public abstract void onResponse(Response<List<TransporteLista>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
