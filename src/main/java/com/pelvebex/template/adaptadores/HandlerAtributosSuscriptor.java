/*
 * Abstract Retrofit callback for a list of Atributo items; subclasses must implement both
 * onResponse and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Atributo;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerAtributosSuscriptor implements Callback<List<Atributo>> {

    @Override
    public abstract void onResponse(Response<List<Atributo>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
