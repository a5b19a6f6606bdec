package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * A meal time of the canteen (for example breakfast or lunch).
 */
public class MomentoComida implements Serializable {

    private static final long serialVersionUID = 1141574193977703819L;

    private int idMomentoComida;
    private String nombre;

    public MomentoComida() {
    }

    /**
     * Copy of original, which must be non-null.
     */
    public MomentoComida(MomentoComida original) {
        this.idMomentoComida = original.idMomentoComida;
        this.nombre = original.nombre;
    }

    public int getIdMomentoComida() {
        return idMomentoComida;
    }

    public void setIdMomentoComida(int idMomentoComida) {
        this.idMomentoComida = idMomentoComida;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
