/*
 * Pairs an idDeporteTipo with a nombre as a plain mutable bean with no checks, so the id starts at
 * 0 and the name at null until set.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

public class DeporteTipo implements Serializable {

    private static final long serialVersionUID = -1777688972164610556L;

    private int idDeporteTipo;
    private String nombre;

    public DeporteTipo() {
    }

    public int getIdDeporteTipo() {
        return idDeporteTipo;
    }

    public void setIdDeporteTipo(int idDeporteTipo) {
        this.idDeporteTipo = idDeporteTipo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
