package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * A group of the institution as seen by one subscriber: whether the subscriber belongs to it and,
 * for a private group, the key that must be typed to join it.
 */
public class GrupoSuscriptor implements Serializable {

    private static final long serialVersionUID = -2232978990440098802L;

    private int idGrupo;
    private String nombre;
    private String descripcion;
    private boolean privado;
    private String clave;
    private boolean suscripto;

    public GrupoSuscriptor() {
    }

    public int getIdGrupo() {
        return idGrupo;
    }

    public void setIdGrupo(int idGrupo) {
        this.idGrupo = idGrupo;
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

    public boolean isPrivado() {
        return privado;
    }

    public void setPrivado(boolean privado) {
        this.privado = privado;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public boolean isSuscripto() {
        return suscripto;
    }

    public void setSuscripto(boolean suscripto) {
        this.suscripto = suscripto;
    }
}
