package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A canteen order: the products ordered for each consumer, date and meal time.
 */
public class Pedido implements Serializable {

    private static final long serialVersionUID = 7342303514068779032L;

    private int idPedido;
    private Integer estado;
    private Float total;
    private List<PedidoProducto> productos;

    /**
     * -1 marks an order not yet sent to the server. It starts with an empty product list.
     */
    public Pedido() {
        this.idPedido = -1;
        this.productos = new ArrayList<>();
    }

    public int getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(int idPedido) {
        this.idPedido = idPedido;
    }

    public Integer getEstado() {
        return estado;
    }

    public void setEstado(Integer estado) {
        this.estado = estado;
    }

    /**
     * Recomputes the sum of the products' totals (PedidoProducto.obtenerTotal) on every call and
     * stores it, so the stored value travels with the order. An empty list gives 0.
     */
    public Float getTotal() {
        total = 0f;
        for (PedidoProducto pedidoProducto : productos) {
            total += pedidoProducto.obtenerTotal();
        }
        return total;
    }

    public List<PedidoProducto> getProductos() {
        return productos;
    }

    public void setProductos(List<PedidoProducto> productos) {
        this.productos = productos;
    }
}
