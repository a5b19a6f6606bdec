/*
 * Serializable bean for one trip line of a transport booking: the detail id, the transport's id,
 * name, description and price, the trip date, the traveling subscriber and whether the trip has
 * been used.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;

/**
 * One trip of one child in a transport booking.
 */
public class TransporteReservaDetalle implements Serializable {

    private static final long serialVersionUID = 5839714654244776434L;

    private int idDetalle;
    private int idTransporte;
    private String nombre;
    private String descripcion;
    /**
     * A Float, so it may be null and throws NullPointerException if unboxed while unset.
     */
    private Float precio;
    private Date viajeFecha;
    /**
     * Holds a full Suscriptor reference; serializing this detail serializes that subscriber too,
     * since Suscriptor is Serializable.
     */
    private Suscriptor viajeSuscriptor;
    /**
     * False by default, so a new detail counts as not used until setConsumido(true).
     */
    private boolean consumido;

    public TransporteReservaDetalle() {
    }

    public int getIdDetalle() {
        return idDetalle;
    }

    public void setIdDetalle(int idDetalle) {
        this.idDetalle = idDetalle;
    }

    public int getIdTransporte() {
        return idTransporte;
    }

    public void setIdTransporte(int idTransporte) {
        this.idTransporte = idTransporte;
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

    public Float getPrecio() {
        return precio;
    }

    public void setPrecio(Float precio) {
        this.precio = precio;
    }

    public Date getViajeFecha() {
        return viajeFecha;
    }

    public void setViajeFecha(Date viajeFecha) {
        this.viajeFecha = viajeFecha;
    }

    public Suscriptor getViajeSuscriptor() {
        return viajeSuscriptor;
    }

    public void setViajeSuscriptor(Suscriptor viajeSuscriptor) {
        this.viajeSuscriptor = viajeSuscriptor;
    }

    public boolean isConsumido() {
        return consumido;
    }

    public void setConsumido(boolean consumido) {
        this.consumido = consumido;
    }
}
