/*
 * Holds one menu row for a list: idMenu, fecha, comentario, its MenuItem pairs and the groups it
 * goes to. It is a plain mutable bean with no checks, its lists are stored and returned by
 * reference, not copied, and its fields keep Java defaults until set.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MenuLista implements Serializable {

    /**
     * Keep this value fixed, because instances serialized under a different value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 7736117467232692430L;

    private int idMenu;
    private Date fecha;
    private List<MenuItem> items;
    private String comentario;
    private List<Grupo> gruposAsociados;

    public MenuLista() {
    }

    public int getIdMenu() {
        return idMenu;
    }

    public void setIdMenu(int idMenu) {
        this.idMenu = idMenu;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public void setItems(List<MenuItem> items) {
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
