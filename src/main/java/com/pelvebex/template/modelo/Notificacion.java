/*
 * Holds one notification's detail: the message, when it was sent, its groups and a list of
 * Respuesta. It is a plain mutable bean with no checks, and both lists are stored and returned by
 * reference, not copied.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Notificacion implements Serializable {

    /**
     * Keep this value fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = 8188997142920656354L;

    private String mensaje;
    private Date fechaEnvio;
    /**
     * Set on its own, and nothing here keeps it equal to the size of gruposAsociados.
     */
    private int gruposTotal;
    private List<Grupo> gruposAsociados;
    private List<Respuesta> respuestas;

    public Notificacion() {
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

    public List<Respuesta> getRespuestas() {
        return respuestas;
    }

    public void setRespuestas(List<Respuesta> respuestas) {
        this.respuestas = respuestas;
    }
}
