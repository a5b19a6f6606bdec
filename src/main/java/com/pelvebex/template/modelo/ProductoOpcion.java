/*
 * Serializable bean for one choosable option of a product (Producto.getOpciones) and its possible
 * values.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.List;

public class ProductoOpcion implements Serializable {

    private static final long serialVersionUID = -1411644699085739937L;

    private int idOpcion;
    private String nombre;
    /**
     * Null until set; holds the caller's list, not a copy.
     */
    private List<ProductoOpcionValor> valores;

    public ProductoOpcion() {
    }

    public int getIdOpcion() {
        return idOpcion;
    }

    public void setIdOpcion(int idOpcion) {
        this.idOpcion = idOpcion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public List<ProductoOpcionValor> getValores() {
        return valores;
    }

    public void setValores(List<ProductoOpcionValor> valores) {
        this.valores = valores;
    }
}
