/*
 * Serializable bean for one row of the order history, with a no-arg constructor and a getter and
 * setter per field but no logic, so each value is whatever the caller or deserializer stored.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.Date;

/**
 * An order in the history list. estado: 201 pending, 202 approved, 203 rejected.
 */
public class PedidoLista implements Serializable {

    private static final long serialVersionUID = -1453769262591798191L;

    private int idPedido;
    private int estado;
    private Date fecha;
    private String resumen;
    /**
     * Stored as given, unlike Pedido.getTotal, which recomputes from its products; it is null
     * until set.
     */
    private Float total;

    public PedidoLista() {
    }

    public int getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(int idPedido) {
        this.idPedido = idPedido;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getResumen() {
        return resumen;
    }

    public void setResumen(String resumen) {
        this.resumen = resumen;
    }

    public Float getTotal() {
        return total;
    }

    public void setTotal(Float total) {
        this.total = total;
    }
}
