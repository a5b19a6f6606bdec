package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * An attachment of a notification or an event. formato is a MIME type ("image/png", "video/mp4",
 * "audio/mpeg", "application/pdf"). ancho and alto are the image size in pixels and may be null.
 */
public class Adjunto implements Serializable {

    private static final long serialVersionUID = -6320189307720328637L;

    private int idAdjunto;
    private String nombre;
    private String formato;
    private String url;
    private String urlMiniatura;
    private Integer ancho;
    private Integer alto;

    public Adjunto() {
    }

    public int getIdAdjunto() {
        return idAdjunto;
    }

    public void setIdAdjunto(int idAdjunto) {
        this.idAdjunto = idAdjunto;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlMiniatura() {
        return urlMiniatura;
    }

    public void setUrlMiniatura(String urlMiniatura) {
        this.urlMiniatura = urlMiniatura;
    }

    public Integer getAncho() {
        return ancho;
    }

    public void setAncho(Integer ancho) {
        this.ancho = ancho;
    }

    public Integer getAlto() {
        return alto;
    }

    public void setAlto(Integer alto) {
        this.alto = alto;
    }
}
