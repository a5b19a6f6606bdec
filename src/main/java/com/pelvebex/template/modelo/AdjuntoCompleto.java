/*
 * Serializable record of an attachment: id, name, format, date, size in raw and preformatted form,
 * a URL, a thumbnail URL and the groups it is linked to. Identity, for equals and hashCode, rests
 * only on idAdjunto.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AdjuntoCompleto implements Serializable {
    private static final long serialVersionUID = -6220977912684481767L;
    private int idAdjunto;
    private String nombre;
    private String formato;
    private Date fecha;
    /**
     * Raw size and its display text are set separately; nothing here derives one from the other,
     * so they can disagree.
     */
    private long peso;
    private String pesoFormateado;
    private String url;
    private String urlMiniatura;

    /**
     * The full constructor does not set this list, so it stays null until setGruposAsociados is
     * called.
     */
    private List<Grupo> gruposAsociados;

    public AdjuntoCompleto() {
    }

    public AdjuntoCompleto(int idAdjunto, String nombre, String formato, Date fecha,
                           long peso, String pesoFormateado, String url, String urlMiniatura) {
        this.idAdjunto = idAdjunto;
        this.nombre = nombre;
        this.formato = formato;
        this.fecha = fecha;
        this.peso = peso;
        this.pesoFormateado = pesoFormateado;
        this.url = url;
        this.urlMiniatura = urlMiniatura;
    }

    public int getIdAdjunto() {
        return idAdjunto;
    }

    public void setIdAdjunto(int idAdjunto) {
        this.idAdjunto = idAdjunto;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it changes this attachment's date
     * too.
     */
    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public long getPeso() {
        return peso;
    }

    public void setPeso(long peso) {
        this.peso = peso;
    }

    public String getPesoFormateado() {
        return pesoFormateado;
    }

    public void setPesoFormateado(String pesoFormateado) {
        this.pesoFormateado = pesoFormateado;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlMiniatura() {
        return urlMiniatura;
    }

    public void setUrlMiniatura(String urlMiniatura) {
        this.urlMiniatura = urlMiniatura;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Grupo> getGruposAsociados() {
        return gruposAsociados;
    }

    public void setGruposAsociados(List<Grupo> gruposAsociados) {
        this.gruposAsociados = gruposAsociados;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the id is hashed; for example, id 7 gives 31 + 7 = 38.
        result = prime * result + idAdjunto;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so subclass instances never equal an AdjuntoCompleto.
        if (getClass() != obj.getClass())
            return false;
        AdjuntoCompleto other = (AdjuntoCompleto) obj;
        return idAdjunto == other.idAdjunto;
    }
}
