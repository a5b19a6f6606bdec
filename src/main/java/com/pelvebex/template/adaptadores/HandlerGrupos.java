/*
 * Abstract Retrofit callback for a list of GrupoSuscriptor items; both onResponse and onFailure
 * are left abstract for subclasses.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.GrupoSuscriptor;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerGrupos implements Callback<List<GrupoSuscriptor>> {

    @Override
    public abstract void onResponse(Response<List<GrupoSuscriptor>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
