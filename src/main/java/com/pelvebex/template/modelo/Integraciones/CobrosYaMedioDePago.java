/*
 * Plain mutable bean with a getter and setter per field and no checks. The rule above that
 * opcionesCuotas has at least one option when cuotas is true is not enforced here, because
 * setCuotas and setOpcionesCuotas work independently. A reader should still test the list for null
 * or empty before using it.
 */
package com.pelvebex.template.modelo.Integraciones;

import java.io.Serializable;
import java.util.List;

/**
 * A payment method. An online method is paid in ActivityCobrosYa; when cuotas is true,
 * opcionesCuotas holds at least one option.
 */
public class CobrosYaMedioDePago implements Serializable {

    /**
     * Keep this value fixed, because instances serialized under a different value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -1425579463535614597L;

    private int idMedioDePago;
    private String nombre;
    private String urlImagen;
    private boolean online;
    private boolean cuotas;
    /**
     * Stored and returned by reference, not copied, and null until set.
     */
    private List<CobrosYaMedioDePagoCuotas> opcionesCuotas;

    public CobrosYaMedioDePago() {
    }

    public int getIdMedioDePago() {
        return idMedioDePago;
    }

    public void setIdMedioDePago(int idMedioDePago) {
        this.idMedioDePago = idMedioDePago;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isCuotas() {
        return cuotas;
    }

    public void setCuotas(boolean cuotas) {
        this.cuotas = cuotas;
    }

    public List<CobrosYaMedioDePagoCuotas> getOpcionesCuotas() {
        return opcionesCuotas;
    }

    public void setOpcionesCuotas(List<CobrosYaMedioDePagoCuotas> opcionesCuotas) {
        this.opcionesCuotas = opcionesCuotas;
    }
}
