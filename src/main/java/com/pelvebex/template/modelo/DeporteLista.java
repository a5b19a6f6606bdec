/*
 * Holds one sport entry for a list: nombre, fecha, comentario, its DeporteItem pairs and the
 * groups it goes to. It is a plain mutable bean with no checks, its lists are stored and returned
 * by reference, not copied, and every field stays null until set.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DeporteLista implements Serializable {

    /**
     * Keep this value fixed, because instances serialized under a different value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 308827339218829782L;

    private String nombre;
    private Date fecha;
    private List<DeporteItem> items;
    private String comentario;
    private List<Grupo> gruposAsociados;

    public DeporteLista() {
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public List<DeporteItem> getItems() {
        return items;
    }

    public void setItems(List<DeporteItem> items) {
        this.items = items;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public List<Grupo> getGruposAsociados() {
        return gruposAsociados;
    }

    public void setGruposAsociados(List<Grupo> gruposAsociados) {
        this.gruposAsociados = gruposAsociados;
    }
}
