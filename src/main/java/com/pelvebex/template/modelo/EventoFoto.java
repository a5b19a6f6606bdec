/*
 * Plain mutable bean with no checks. setAncho and setAlto accept 0 or negative values, and both
 * ints start at 0 when never set, so the non-zero rule above must be kept by whoever fills the
 * object.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * Cover photo of an event; ancho and alto are its size in pixels and must not be 0.
 */
public class EventoFoto implements Serializable {

    /**
     * Keep this value fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = -278875651509030973L;

    private String url;
    private String urlPortada;
    private int ancho;
    private int alto;

    public EventoFoto() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlPortada() {
        return urlPortada;
    }

    public void setUrlPortada(String urlPortada) {
        this.urlPortada = urlPortada;
    }

    public int getAncho() {
        return ancho;
    }

    public void setAncho(int ancho) {
        this.ancho = ancho;
    }

    public int getAlto() {
        return alto;
    }

    public void setAlto(int alto) {
        this.alto = alto;
    }
}
