package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * A group as it appears on a publication (notification, event, album, menu, sport). Only the name
 * is shown, in a bubble.
 */
public class Grupo implements Serializable {

    private static final long serialVersionUID = 8281388538911101846L;

    private String nombre;

    public Grupo() {
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
