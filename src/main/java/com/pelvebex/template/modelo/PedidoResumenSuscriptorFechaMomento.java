/*
 * Pairs one MomentoComida with the PedidoProducto list under it. The setter keeps the caller's
 * list reference, so later changes to that list show through the getter. Both fields start null.
 */
package com.pelvebex.template.modelo;

import java.util.List;

public class PedidoResumenSuscriptorFechaMomento {

    private MomentoComida momentoComida;
    private List<PedidoProducto> productosMomento;

    public MomentoComida getMomentoComida() {
        return momentoComida;
    }

    public void setMomentoComida(MomentoComida momentoComida) {
        this.momentoComida = momentoComida;
    }

    public List<PedidoProducto> getProductosMomento() {
        return productosMomento;
    }

    public void setProductosMomento(List<PedidoProducto> productosMomento) {
        this.productosMomento = productosMomento;
    }

}
