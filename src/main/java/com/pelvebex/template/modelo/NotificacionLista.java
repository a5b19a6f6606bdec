/*
 * Holds one notification row as a plain mutable bean, with a getter and setter per field and no
 * checks. idNotificacion is a long, unlike the int ids of the other list rows. The lists and the
 * RespuestaMetadata are stored and returned by reference, not copied.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A notification row. idModuloAsociado (100 event, 40 menu, 50 album, 70 sport) is null when the
 * notification links to nothing; otherwise idAsociado is the id of the linked record.
 */
public class NotificacionLista implements Serializable {

    /**
     * Keep this value fixed, because instances serialized under a different value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -5002338675227937371L;

    private long idNotificacion;
    private String mensaje;
    private Date fechaEnvio;
    /**
     * Starts as false, so a row reads as unread until setLeida(true) is called.
     */
    private boolean leida;
    private List<Grupo> gruposAsociados;
    private List<Adjunto> adjuntos;
    private RespuestaMetadata metadataRespuestas;
    /**
     * Declared as Integer, not int, so it can hold null for a row that links to nothing. Unboxing
     * it into an int while it is null throws NullPointerException, so test for null first.
     */
    private Integer idModuloAsociado;
    /**
     * As an int it reads 0 when never set, which looks the same as a real id of 0, so check
     * idModuloAsociado before using it.
     */
    private int idAsociado;

    public NotificacionLista() {
    }

    public long getIdNotificacion() {
        return idNotificacion;
    }

    public void setIdNotificacion(long idNotificacion) {
        this.idNotificacion = idNotificacion;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public Date getFechaEnvio() {
        return fechaEnvio;
    }

    public void setFechaEnvio(Date fechaEnvio) {
        this.fechaEnvio = fechaEnvio;
    }

    public boolean isLeida() {
        return leida;
    }

    public void setLeida(boolean leida) {
        this.leida = leida;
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

    public RespuestaMetadata getMetadataRespuestas() {
        return metadataRespuestas;
    }

    public void setMetadataRespuestas(RespuestaMetadata metadataRespuestas) {
        this.metadataRespuestas = metadataRespuestas;
    }

    public Integer getIdModuloAsociado() {
        return idModuloAsociado;
    }

    public void setIdModuloAsociado(Integer idModuloAsociado) {
        this.idModuloAsociado = idModuloAsociado;
    }

    public int getIdAsociado() {
        return idAsociado;
    }

    public void setIdAsociado(int idAsociado) {
        this.idAsociado = idAsociado;
    }
}
