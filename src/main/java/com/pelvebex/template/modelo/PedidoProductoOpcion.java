/*
 * Holds one option choice of an ordered product as a serializable bean: the option's id and name,
 * the chosen value's id and text, and its extra unit price. The copy constructor duplicates a
 * choice field by field, so the copy can then be changed on its own.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * The value chosen for one option of an ordered product. precio is the option's extra price per
 * unit and may be null.
 */
public class PedidoProductoOpcion implements Serializable {

    private static final long serialVersionUID = -1797751123229952173L;

    private int idProductoOpcion;
    private String opcion;
    private int idProductoOpcionValor;
    private String valor;
    /**
     * Unboxing a null precio, as in arithmetic, throws NullPointerException, so callers check it
     * first.
     */
    private Float precio;

    public PedidoProductoOpcion() {
    }

    /**
     * Copy of original, which must be non-null.
     */
    public PedidoProductoOpcion(PedidoProductoOpcion original) {
        // All five fields are primitives or immutable values, so this shallow copy shares nothing
        // changeable with original.
        this.idProductoOpcion = original.idProductoOpcion;
        this.opcion = original.opcion;
        this.idProductoOpcionValor = original.idProductoOpcionValor;
        this.valor = original.valor;
        this.precio = original.precio;
    }

    public int getIdProductoOpcion() {
        return idProductoOpcion;
    }

    public void setIdProductoOpcion(int idProductoOpcion) {
        this.idProductoOpcion = idProductoOpcion;
    }

    public String getOpcion() {
        return opcion;
    }

    public void setOpcion(String opcion) {
        this.opcion = opcion;
    }

    public int getIdProductoOpcionValor() {
        return idProductoOpcionValor;
    }

    public void setIdProductoOpcionValor(int idProductoOpcionValor) {
        this.idProductoOpcionValor = idProductoOpcionValor;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public Float getPrecio() {
        return precio;
    }

    public void setPrecio(Float precio) {
        this.precio = precio;
    }
}
