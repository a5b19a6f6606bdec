/*
 * Models a TransporteReserva made of TransporteReservaDetalle lines, and getTotal sums their
 * prices on every call. A new instance copies the Suscriptor that the SesionUsuario singleton
 * holds at construction time, so it reflects whichever subscriber is in session at that moment.
 * equals and hashCode rest on idTransporteReserva alone.
 */
package com.pelvebex.template.modelo;

import com.pelvebex.template.activities.SesionUsuario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransporteReserva implements Serializable {

    private static final long serialVersionUID = -4909797332834431491L;

    private int idTransporteReserva;
    private Suscriptor suscriptor;
    private Date fecha;
    private Float total;
    private Accion estado;
    private List<TransporteReservaDetalle> detalle;

    public TransporteReserva() {
        // The id stays -1 until setIdTransporteReserva is called; because equals compares only
        // ids, any two instances still at -1 are equal and hash alike.
        this.idTransporteReserva = -1;
        this.suscriptor = SesionUsuario.getInstancia().getSuscriptor();
        this.detalle = new ArrayList<>();
    }

    public int getIdTransporteReserva() {
        return idTransporteReserva;
    }

    public void setIdTransporteReserva(int idTransporteReserva) {
        this.idTransporteReserva = idTransporteReserva;
    }

    public Suscriptor getSuscriptor() {
        return suscriptor;
    }

    public void setSuscriptor(Suscriptor suscriptor) {
        this.suscriptor = suscriptor;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Float getTotal() {
        // Recomputes from detalle on every call and overwrites the field, so a value passed to
        // setTotal is replaced on the next read. Lines with a null price are skipped: prices 10.5,
        // null and 4 give 14.5. detalle must not be null here.
        total = 0f;
        for (TransporteReservaDetalle reservaDetalle : detalle) {
            if (reservaDetalle.getPrecio() != null)
                total += reservaDetalle.getPrecio();
        }
        return total;
    }

    public void setTotal(Float total) {
        this.total = total;
    }

    public Accion getEstado() {
        return estado;
    }

    public void setEstado(Accion estado) {
        this.estado = estado;
    }

    public List<TransporteReservaDetalle> getDetalle() {
        return detalle;
    }

    public void setDetalle(List<TransporteReservaDetalle> detalle) {
        this.detalle = detalle;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 31 * 1 + id, so id 7 hashes to 38; it depends only on the id, which keeps it
        // consistent with equals.
        result = prime * result + idTransporteReserva;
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
        TransporteReserva other = (TransporteReserva) obj;
        if (idTransporteReserva != other.idTransporteReserva)
            return false;
        return true;
    }

}
