/*
 * Abstract Retrofit callback for a list of CobrosYaMedioDePago items; both onResponse and
 * onFailure are left abstract for subclasses to implement.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Integraciones.CobrosYaMedioDePago;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerCobrosYaMedioDePago implements Callback<List<CobrosYaMedioDePago>> {

    @Override
    public abstract void onResponse(Response<List<CobrosYaMedioDePago>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
