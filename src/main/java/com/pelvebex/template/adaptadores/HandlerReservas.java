/*
 * Abstract Retrofit callback for a list of TransporteReservaDetalle items; both onResponse and
 * onFailure are left abstract for subclasses to implement.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.TransporteReservaDetalle;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerReservas implements Callback<List<TransporteReservaDetalle>> {

    @Override
    public abstract void onResponse(Response<List<TransporteReservaDetalle>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
