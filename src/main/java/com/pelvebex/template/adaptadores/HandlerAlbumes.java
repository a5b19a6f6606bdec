/*
 * Abstract Retrofit callback for a list of AlbumLista items; subclasses must implement both
 * onResponse and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.AlbumLista;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerAlbumes implements Callback<List<AlbumLista>> {

    @Override
    public abstract void onResponse(Response<List<AlbumLista>> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
