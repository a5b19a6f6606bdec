/*
 * Abstract Retrofit callback for a GenericRequest response; subclasses must implement both
 * onResponse and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Integraciones.GenericRequest;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerGenericRequest implements Callback<GenericRequest> {

    @Override
    public abstract void onResponse(Response<GenericRequest> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
