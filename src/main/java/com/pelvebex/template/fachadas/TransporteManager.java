/*
 * Holds process-wide state for a transport reservation in progress: the reservation being built,
 * the detail currently selected, a flag for editing an existing reservation, and a counter for
 * temporary ids. Both object fields start as new empty instances, so their getters return non-null
 * until a setter is given null.
 */
package com.pelvebex.template.fachadas;

import com.pelvebex.template.modelo.TransporteReserva;
import com.pelvebex.template.modelo.TransporteReservaDetalle;

public class TransporteManager {

    private static TransporteManager instancia;
    private int idAuxiliar = 0; //Contador que se incrementa en cada llamada a getIdAuxiliar
    private TransporteReserva reserva = new TransporteReserva();
    private boolean editandoReserva;
    private TransporteReservaDetalle transporteActual = new TransporteReservaDetalle();

    public static TransporteManager getInstancia() {
        if(instancia == null) {
            instancia = new TransporteManager();
        }

        return instancia;
    }

    private TransporteManager() {

    }

    public TransporteReserva getReserva() {
        return reserva;
    }

    public void setReserva(TransporteReserva reserva) {
        this.reserva = reserva;
    }

    public TransporteReservaDetalle getTransporteActual() {
        return transporteActual;
    }

    public void setTransporteActual(TransporteReservaDetalle transporteActual) {
        this.transporteActual = transporteActual;
    }

    public boolean isEditandoReserva() {
        return editandoReserva;
    }

    public void setEditandoReserva(boolean editandoReserva) {
        this.editandoReserva = editandoReserva;
    }

    /**
     * Returns the current value and then increments it: successive calls give 0, 1, 2, and nothing
     * resets the counter.
     */
    public int getIdAuxiliar() {
        return idAuxiliar++;
    }

    /**
     * Acts on whatever reservation setReserva last stored, so removal changes that same object.
     */
    public void eliminarDetalle(TransporteReservaDetalle detalle) {
        reserva.getDetalle().remove(detalle);
    }

}
