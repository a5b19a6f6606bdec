package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * A single count sent by the server, such as the unread notifications.
 */
public class Cantidad implements Serializable {

    private static final long serialVersionUID = -1004069775450619742L;

    private int cantidad;

    public Cantidad() {
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }
}
