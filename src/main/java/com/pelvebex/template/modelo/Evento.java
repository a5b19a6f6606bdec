/*
 * Holds one event's full detail as a plain mutable bean, with a getter and setter per field and no
 * checks or derived values. Nothing here enforces the tipoFecha codes or the lugar rule stated
 * below, so code that builds an Evento must keep them itself. The lists and the EventoFoto are
 * stored and returned by reference, not copied.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * tipoFecha: 0 date and time, 1 whole day(s), 2 no date. lugar is never null (empty when there is
 * no place).
 */
public class Evento implements Serializable {

    /**
     * Keep this value fixed, because instances serialized under a different value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -4489955695333113869L;

    private String titulo;
    private String descripcion;
    private String lugar;
    private int tipoFecha;
    /**
     * fechaDesde and fechaHasta are set independently, and no check here orders them or ties them
     * to tipoFecha.
     */
    private Date fechaDesde;
    private Date fechaHasta;
    private EventoFoto foto;
    /**
     * Set on its own, and nothing here keeps it equal to the size of gruposAsociados.
     */
    private int gruposTotal;
    private List<Grupo> gruposAsociados;
    private List<Adjunto> adjuntos;
    /**
     * inscripcion, inscripcionTexto and suscriptorInscripto are independent, because no setter
     * checks the others; suscriptorInscripto can even be true while inscripcion is false.
     */
    private boolean inscripcion;
    private String inscripcionTexto;
    private boolean suscriptorInscripto;

    public Evento() {
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getLugar() {
        return lugar;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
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

    public int getGruposTotal() {
        return gruposTotal;
    }

    public void setGruposTotal(int gruposTotal) {
        this.gruposTotal = gruposTotal;
    }

    public List<Grupo> getGruposAsociados() {
        return gruposAsociados;
    }

    public void setGruposAsociados(List<Grupo> gruposAsociados) {
        this.gruposAsociados = gruposAsociados;
    }

    public List<Adjunto> getAdjuntos() {
        return adjuntos;
    }

    public void setAdjuntos(List<Adjunto> adjuntos) {
        this.adjuntos = adjuntos;
    }

    public boolean isInscripcion() {
        return inscripcion;
    }

    public void setInscripcion(boolean inscripcion) {
        this.inscripcion = inscripcion;
    }

    public String getInscripcionTexto() {
        return inscripcionTexto;
    }

    public void setInscripcionTexto(String inscripcionTexto) {
        this.inscripcionTexto = inscripcionTexto;
    }

    public boolean isSuscriptorInscripto() {
        return suscriptorInscripto;
    }

    public void setSuscriptorInscripto(boolean suscriptorInscripto) {
        this.suscriptorInscripto = suscriptorInscripto;
    }
}
