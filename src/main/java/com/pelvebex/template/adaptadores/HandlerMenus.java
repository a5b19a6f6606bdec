/*
 * Abstract Retrofit callback for a list of MenuLista items; subclasses must implement both
 * onResponse and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.MenuLista;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerMenus implements Callback<List<MenuLista>> {

    @Override
    public abstract void onResponse(Response<List<MenuLista>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
