/*
 * Serializable bean for one transport offered in a list: id, name, description, price and seat
 * capacity, both total and occupied, with getters and setters and no logic.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

public class TransporteLista implements Serializable {

    private static final long serialVersionUID = 8281156601789986508L;

    private int idTransporte;
    private String nombre;
    private String descripcion;
    private Float precio;
    /**
     * Both capacities are Integer and may be null, and nothing here keeps the occupied count
     * within the total, so free seats, as total minus occupied, need null checks wherever they are
     * computed.
     */
    private Integer capacidadTotal;
    private Integer capacidadOcupada;

    public TransporteLista() {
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

    public Integer getCapacidadTotal() {
        return capacidadTotal;
    }

    public void setCapacidadTotal(Integer capacidadTotal) {
        this.capacidadTotal = capacidadTotal;
    }

    public Integer getCapacidadOcupada() {
        return capacidadOcupada;
    }

    public void setCapacidadOcupada(Integer capacidadOcupada) {
        this.capacidadOcupada = capacidadOcupada;
    }
}
