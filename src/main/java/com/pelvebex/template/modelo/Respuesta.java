/*
 * Serializable bean for one message in a notification thread: its id, sender code, text, send date
 * and read flag, with getters and setters only.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;

/**
 * A reply in a notification thread. emisor 0 is the institution; any other value is the subscriber.
 */
public class Respuesta implements Serializable {

    private static final long serialVersionUID = 6030708279384906409L;

    private long idRespuesta;
    /**
     * Defaults to 0 when unset, which the rule above reads as the institution.
     */
    private int emisor;
    private String mensaje;
    private Date fechaEnvio;
    /**
     * False by default, so a new reply counts as unread until setLeida(true).
     */
    private boolean leida;

    public Respuesta() {
    }

    public long getIdRespuesta() {
        return idRespuesta;
    }

    public void setIdRespuesta(long idRespuesta) {
        this.idRespuesta = idRespuesta;
    }

    public int getEmisor() {
        return emisor;
    }

    public void setEmisor(int emisor) {
        this.emisor = emisor;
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
}
