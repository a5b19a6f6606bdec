/*
 * Plain mutable bean with no checks: cuotas starts at 0 and descripcion at null until set, and
 * nothing keeps the text in step with the number.
 */
package com.pelvebex.template.modelo.Integraciones;

import java.io.Serializable;

/**
 * One instalment option of a payment method, such as 3 with the text "3 cuotas".
 */
public class CobrosYaMedioDePagoCuotas implements Serializable {

    /**
     * Keep this value fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = 8682292673174234542L;

    private int cuotas;
    private String descripcion;

    public CobrosYaMedioDePagoCuotas() {
    }

    public int getCuotas() {
        return cuotas;
    }

    public void setCuotas(int cuotas) {
        this.cuotas = cuotas;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
