/*
 * Serializable bean for a product's detail: id, name, description, base price and the options the
 * customer can choose from, each with its values (ProductoOpcion, ProductoOpcionValor).
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.List;

public class Producto implements Serializable {

    private static final long serialVersionUID = 1426935675010999780L;

    private int idProducto;
    private String nombre;
    private String descripcion;
    private Float precio;
    /**
     * Starts null with the no-arg constructor, not empty; setOpciones keeps the caller's list
     * itself, so later changes to that list show here.
     */
    private List<ProductoOpcion> opciones;

    public Producto() {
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

    public List<ProductoOpcion> getOpciones() {
        return opciones;
    }

    public void setOpciones(List<ProductoOpcion> opciones) {
        this.opciones = opciones;
    }
}
