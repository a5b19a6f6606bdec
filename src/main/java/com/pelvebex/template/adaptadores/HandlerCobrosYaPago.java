/*
 * Abstract Retrofit callback for a single CobrosYaPago result; subclasses must implement both
 * onResponse and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Integraciones.CobrosYaPago;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerCobrosYaPago implements Callback<CobrosYaPago> {

    @Override
    public abstract void onResponse(Response<CobrosYaPago> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
