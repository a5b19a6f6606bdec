/*
 * Holds one event row for a list: a subset of Evento plus idEvento, with no description, place,
 * attachments or enrolment data. It is a plain mutable bean with no checks. The EventoFoto and the
 * group list are stored and returned by reference, and the fields keep Java defaults (0 or null)
 * until set.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class EventoLista implements Serializable {

    /**
     * Keep this value fixed, because instances serialized under a different value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2052595360626513255L;

    private int idEvento;
    private String titulo;
    /**
     * Uses the same tipoFecha codes as Evento, but nothing here checks the value.
     */
    private int tipoFecha;
    private Date fechaDesde;
    private Date fechaHasta;
    private EventoFoto foto;
    private List<Grupo> gruposAsociados;

    public EventoLista() {
    }

    public int getIdEvento() {
        return idEvento;
    }

    public void setIdEvento(int idEvento) {
        this.idEvento = idEvento;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public int getTipoFecha() {
        return tipoFecha;
    }

    public void setTipoFecha(int tipoFecha) {
        this.tipoFecha = tipoFecha;
    }

    public Date getFechaDesde() {
        return fechaDesde;
    }

    public void setFechaDesde(Date fechaDesde) {
        this.fechaDesde = fechaDesde;
    }

    public Date getFechaHasta() {
        return fechaHasta;
    }

    public void setFechaHasta(Date fechaHasta) {
        this.fechaHasta = fechaHasta;
    }

    public EventoFoto getFoto() {
        return foto;
    }

    public void setFoto(EventoFoto foto) {
        this.foto = foto;
    }

    public List<Grupo> getGruposAsociados() {
        return gruposAsociados;
    }

    public void setGruposAsociados(List<Grupo> gruposAsociados) {
        this.gruposAsociados = gruposAsociados;
    }
}
