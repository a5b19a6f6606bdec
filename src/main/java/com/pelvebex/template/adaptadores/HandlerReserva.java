/*
 * Abstract Retrofit callback for a single TransporteReserva; subclasses must implement both
 * onResponse and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.TransporteReserva;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerReserva implements Callback<TransporteReserva> {

    @Override
    public abstract void onResponse(Response<TransporteReserva> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
