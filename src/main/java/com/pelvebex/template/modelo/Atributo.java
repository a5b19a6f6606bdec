/*
 * Plain mutable bean with a getter and setter per field, and nothing limits tipoDato to the three
 * codes listed below.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * A custom subscriber attribute defined by the institution. tipoDato: 0 text, 1 date, 2 checkbox.
 */
public class Atributo implements Serializable {

    /**
     * Keep this value fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = 4017274107449282252L;

    private long idAtributo;
    private String nombre;
    private int tipoDato;
    /**
     * Starts as false, so an attribute reads as optional unless setObligatorio(true) is called.
     */
    private boolean obligatorio;

    public Atributo() {
    }

    public long getIdAtributo() {
        return idAtributo;
    }

    public void setIdAtributo(long idAtributo) {
        this.idAtributo = idAtributo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getTipoDato() {
        return tipoDato;
    }

    public void setTipoDato(int tipoDato) {
        this.tipoDato = tipoDato;
    }

    public boolean isObligatorio() {
        return obligatorio;
    }

    public void setObligatorio(boolean obligatorio) {
        this.obligatorio = obligatorio;
    }
}
