/*
 * Abstract Retrofit callback for a single Album; subclasses must implement both onResponse and
 * onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.pelvebex.template.modelo.Album;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerAlbum implements Callback<Album> {

    @Override
    public abstract void onResponse(Response<Album> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
