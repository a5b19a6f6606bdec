/*
 * Holds one etiqueta and valor pair as a plain mutable bean with no checks. Both strings stay null
 * until set, and DeporteLista keeps a list of these.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

public class DeporteItem implements Serializable {

    private static final long serialVersionUID = -4163825005477207346L;

    private String etiqueta;
    private String valor;

    public DeporteItem() {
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
