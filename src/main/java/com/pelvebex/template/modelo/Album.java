/*
 * Holds one album's full detail as a plain mutable bean, with a getter and setter per field and no
 * checks or derived values. Every field keeps its Java default (null or 0) until set. Both lists
 * are stored and returned by reference, not copied, so later changes a caller makes to them show
 * here.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Album implements Serializable {

    /**
     * Keep this value fixed, because instances serialized under a different value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 106669155472929719L;

    private String nombre;
    private String descripcion;
    private Date fecha;
    private int cantidad;
    /**
     * Set on its own, and nothing here keeps it equal to the size of gruposAsociados.
     */
    private int gruposTotal;
    private List<Grupo> gruposAsociados;
    private List<AlbumFoto> fotos;

    public Album() {
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public int getGruposTotal() {
        return gruposTotal;
    }

    public void setGruposTotal(int gruposTotal) {
        this.gruposTotal = gruposTotal;
    }

    public List<Grupo> getGruposAsociados() {
        return gruposAsociados;
    }

    public void setGruposAsociados(List<Grupo> gruposAsociados) {
        this.gruposAsociados = gruposAsociados;
    }

    public List<AlbumFoto> getFotos() {
        return fotos;
    }

    public void setFotos(List<AlbumFoto> fotos) {
        this.fotos = fotos;
    }
}
