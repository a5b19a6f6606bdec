/*
 * Holds one payment record: a nroTalon number, an accion code, the payment method's id and name, a
 * payment date and a ultimos4Digitos string, read and written through plain getters and setters
 * with no checks. It is Serializable with a fixed serialVersionUID, so changing a field's type
 * makes instances serialized earlier fail to deserialize.
 */
package com.pelvebex.template.modelo.Integraciones;

import java.io.Serializable;
import java.util.Date;

public class CobrosYaPago implements Serializable {

    private static final long serialVersionUID = 6988459161421550664L;

    /**
     * nroTalon is a primitive long and starts at 0, while every other field starts null until its
     * setter is called.
     */
    private long nroTalon;
    private Integer accion;
    private Integer idMedioPago;
    private String medioPago;
    private Date fechaPago;
    private String ultimos4Digitos;

    public long getNroTalon() {
        return nroTalon;
    }

    public void setNroTalon(long nroTalon) {
        this.nroTalon = nroTalon;
    }

    public Integer getAccion() {
        return accion;
    }

    public void setAccion(Integer accion) {
        this.accion = accion;
    }

    public Integer getIdMedioPago() {
        return idMedioPago;
    }

    public void setIdMedioPago(Integer idMedioPago) {
        this.idMedioPago = idMedioPago;
    }

    public String getMedioPago() {
        return medioPago;
    }

    public void setMedioPago(String medioPago) {
        this.medioPago = medioPago;
    }

    public Date getFechaPago() {
        return fechaPago;
    }

    public void setFechaPago(Date fechaPago) {
        this.fechaPago = fechaPago;
    }

    public String getUltimos4Digitos() {
        return ultimos4Digitos;
    }

    public void setUltimos4Digitos(String ultimos4Digitos) {
        this.ultimos4Digitos = ultimos4Digitos;
    }
}
