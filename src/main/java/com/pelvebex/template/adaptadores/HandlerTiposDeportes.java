/*
 * Abstract Retrofit callback for a list of DeporteTipo items; both onResponse and onFailure are
 * left abstract for subclasses.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.DeporteTipo;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerTiposDeportes implements Callback<List<DeporteTipo>> {

    @Override
    public abstract void onResponse(Response<List<DeporteTipo>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
