/*
 * Abstract Retrofit callback whose response is the raw OkHttp ResponseBody; subclasses implement
 * both onResponse and onFailure.
 */
package com.pelvebex.template.adaptadores;

import com.squareup.okhttp.ResponseBody;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class HandlerArchivo implements Callback<ResponseBody> {

    @Override
    public abstract void onResponse(Response<ResponseBody> response, Retrofit retrofit);

    @Override
    public abstract void onFailure(Throwable t);

}
