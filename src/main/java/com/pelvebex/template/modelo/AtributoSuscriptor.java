package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * The value one subscriber holds for an institution attribute. valor is text: typed text, a date
 * as epoch milliseconds, or "true"/"false".
 */
public class AtributoSuscriptor implements Serializable {

    private static final long serialVersionUID = 2383796728636201799L;

    private long idAtributo;
    private int tipoDato;
    private String valor;

    public AtributoSuscriptor() {
    }

    public long getIdAtributo() {
        return idAtributo;
    }

    public void setIdAtributo(long idAtributo) {
        this.idAtributo = idAtributo;
    }

    public int getTipoDato() {
        return tipoDato;
    }

    public void setTipoDato(int tipoDato) {
        this.tipoDato = tipoDato;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
