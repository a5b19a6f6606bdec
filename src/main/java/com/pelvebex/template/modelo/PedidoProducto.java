/*
 * Serializable line of an order: a product with its price, chosen options, meal moment, quantity,
 * notes, consumption date and consuming subscriber. The copy constructor builds new option,
 * moment, date and subscriber objects so a copy can be edited apart from its source. obtenerTotal
 * prices the line from its own price, its options and its quantity. Identity rests only on
 * idPedidoProducto.
 */
package com.pelvebex.template.modelo;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PedidoProducto implements Serializable {
    private static final long serialVersionUID = 1587609160849338816L;
    private int idPedidoProducto;
    private int idProducto;
    private String nombre;
    private String descripcion;
    /**
     * Boxed, so it can be null; obtenerTotal unboxes it and needs a value.
     */
    private Float precio;
    private List<PedidoProductoOpcion> opciones;
    private MomentoComida momentoComida;
    /**
     * Multiplies the whole line total, options included.
     */
    private float cantidad;
    private String notas;
    private Date consumoFecha;
    private Suscriptor consumoSuscriptor;

    public PedidoProducto() {
    }

    public PedidoProducto(int idPedidoProducto) {
        this.idPedidoProducto = idPedidoProducto;
    }

    /**
     * A null option list in the source becomes an empty list in the copy; consumoFecha must be
     * non-null because its getTime() is read.
     */
    public PedidoProducto(@NonNull PedidoProducto original) {
        this.idPedidoProducto = original.idPedidoProducto;
        this.idProducto = original.idProducto;
        this.nombre = original.nombre;
        this.descripcion = original.descripcion;
        this.precio = original.precio;
        List<PedidoProductoOpcion> lista = new ArrayList<>();
        if (original.opciones != null) {
            for (PedidoProductoOpcion ppo : original.opciones) {
                lista.add(new PedidoProductoOpcion(ppo));
            }
        }
        this.opciones = lista;
        this.momentoComida = new MomentoComida(original.momentoComida);
        this.cantidad = original.cantidad;
        this.notas = original.notas;
        this.consumoFecha = new Date(original.consumoFecha.getTime());
        this.consumoSuscriptor = new Suscriptor(original.consumoSuscriptor);
    }

    public int getIdPedidoProducto() {
        return idPedidoProducto;
    }

    public void setIdPedidoProducto(int idPedidoProducto) {
        this.idPedidoProducto = idPedidoProducto;
    }

    public int getIdProducto() {
        return idProducto;
    }

    public void setIdProducto(int idProducto) {
        this.idProducto = idProducto;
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

    public List<PedidoProductoOpcion> getOpciones() {
        return opciones;
    }

    public void setOpciones(List<PedidoProductoOpcion> opciones) {
        this.opciones = opciones;
    }

    public MomentoComida getMomentoComida() {
        return momentoComida;
    }

    public void setMomentoComida(MomentoComida momentoComida) {
        this.momentoComida = momentoComida;
    }

    public float getCantidad() {
        return cantidad;
    }

    public void setCantidad(float cantidad) {
        this.cantidad = cantidad;
    }

    public String getNotas() {
        return notas;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }

    public Date getConsumoFecha() {
        return consumoFecha;
    }

    public void setConsumoFecha(Date consumoFecha) {
        this.consumoFecha = consumoFecha;
    }

    public Suscriptor getConsumoSuscriptor() {
        return consumoSuscriptor;
    }

    public void setConsumoSuscriptor(Suscriptor consumoSuscriptor) {
        this.consumoSuscriptor = consumoSuscriptor;
    }

    /**
     * Obtiene la opcion con el id igual al recibido por parametro.
     *
     * @param idOpcion Id de la opcion buscada
     * @return Objeto PedidoProductoOpcion
     */
    public PedidoProductoOpcion getOpcion(int idOpcion) {
        // Returns the first option whose product option id matches, or null when there is no match
        // or no list.
        if (opciones == null) {
            return null;
        }
        for (PedidoProductoOpcion ppo : opciones) {
            if (ppo.getIdProductoOpcion() == idOpcion) {
                return ppo;
            }
        }
        return null;
    }

    /**
     * Computes (precio + the sum of option prices) × cantidad; for example, price 5 with options
     * 1.5 and 0.5 and quantity 2 gives (5 + 2) × 2 = 14. It needs a non-null price and option
     * list.
     */
    public float obtenerTotal() {
        float total = precio;
        for (PedidoProductoOpcion ppo : opciones) {
            total += ppo.getPrecio();
        }
        return total * cantidad;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the order-line id is hashed, so lines with equal ids collide and compare equal
        // whatever their content.
        result = prime * result + idPedidoProducto;
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PedidoProducto other = (PedidoProducto) obj;
        return idPedidoProducto == other.idPedidoProducto;
    }

}
