/*
 * Holds one album row for a list, lighter than Album: it adds idAlbum and urlPortada and has no
 * description, date, photos or group total. It is a plain mutable bean with no checks, and its
 * fields keep Java defaults until set.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.List;

public class AlbumLista implements Serializable {

    /**
     * Keep this value fixed, because instances serialized under a different value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -3008760551560321864L;

    private int idAlbum;
    private String nombre;
    private String urlPortada;
    private int cantidad;
    private List<Grupo> gruposAsociados;

    public AlbumLista() {
    }

    public int getIdAlbum() {
        return idAlbum;
    }

    public void setIdAlbum(int idAlbum) {
        this.idAlbum = idAlbum;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUrlPortada() {
        return urlPortada;
    }

    public void setUrlPortada(String urlPortada) {
        this.urlPortada = urlPortada;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public List<Grupo> getGruposAsociados() {
        return gruposAsociados;
    }

    public void setGruposAsociados(List<Grupo> gruposAsociados) {
        this.gruposAsociados = gruposAsociados;
    }
}
