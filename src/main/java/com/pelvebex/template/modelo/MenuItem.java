/*
 * Holds one etiqueta and valor pair as a plain mutable bean with no checks. Both strings stay null
 * until set, and MenuLista keeps a list of these.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

public class MenuItem implements Serializable {

    private static final long serialVersionUID = -4027947925460430379L;

    private String etiqueta;
    private String valor;

    public MenuItem() {
    }

    public String getEtiqueta() {
        return etiqueta;
    }

    public void setEtiqueta(String etiqueta) {
        this.etiqueta = etiqueta;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
