/*
 * Serializable bean for one entry in a product listing, carrying what a list row needs: id, name,
 * description, price, thumbnail URL and availability date; it has no logic beyond getters and
 * setters.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;

/**
 * A product offered for a date and meal time. disponibleFecha is null for products that are
 * always available.
 */
public class ProductoLista implements Serializable {

    private static final long serialVersionUID = -4645458708330929942L;

    private int idProducto;
    private String nombre;
    private String descripcion;
    private Float precio;
    /**
     * Held as a string only; nothing here checks it or loads the image.
     */
    private String urlFotoMiniatura;
    /**
     * The Date object is stored and returned as is, so changing it through the getter also changes
     * this entry.
     */
    private Date disponibleFecha;

    public ProductoLista() {
    }

    public int getIdProducto() {
        return idProducto;
    }

    public void setIdProducto(int idProducto) {
        this.idProducto = idProducto;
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

    public Float getPrecio() {
        return precio;
    }

    public void setPrecio(Float precio) {
        this.precio = precio;
    }

    public String getUrlFotoMiniatura() {
        return urlFotoMiniatura;
    }

    public void setUrlFotoMiniatura(String urlFotoMiniatura) {
        this.urlFotoMiniatura = urlFotoMiniatura;
    }

    public Date getDisponibleFecha() {
        return disponibleFecha;
    }

    public void setDisponibleFecha(Date disponibleFecha) {
        this.disponibleFecha = disponibleFecha;
    }
}
