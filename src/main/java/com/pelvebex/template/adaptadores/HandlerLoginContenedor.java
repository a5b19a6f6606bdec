/*
 * Abstract Retrofit callback for a LoginContenedor response; subclasses must implement both
 * onResponse and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.LoginContenedor;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerLoginContenedor implements Callback<LoginContenedor> {

    @Override
    public abstract void onResponse(Response<LoginContenedor> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
