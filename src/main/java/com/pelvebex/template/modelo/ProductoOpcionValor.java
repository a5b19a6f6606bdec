/*
 * Serializable bean for one possible value of a product option, with its own id, text and price;
 * the price may be null, because the Float field has no default.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

public class ProductoOpcionValor implements Serializable {

    private static final long serialVersionUID = 635558592022960034L;

    private int idValor;
    private String valor;
    private Float precio;

    public ProductoOpcionValor() {
    }

    public int getIdValor() {
        return idValor;
    }

    public void setIdValor(int idValor) {
        this.idValor = idValor;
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
