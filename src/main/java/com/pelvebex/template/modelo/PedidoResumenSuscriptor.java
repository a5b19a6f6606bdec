/*
 * Groups one consumer's order summary into a list of per-date entries; unlike the other model
 * classes shown, it is not Serializable.
 */
package com.pelvebex.template.modelo;

import java.util.List;

public class PedidoResumenSuscriptor {
    private Suscriptor consumidor;
    /**
     * Each entry holds one date and the meal moments ordered on it.
     */
    private List<PedidoResumenSuscriptorFecha> fechasSuscriptor;

    public PedidoResumenSuscriptor() {
    }

    public Suscriptor getConsumidor() {
        return consumidor;
    }

    public void setConsumidor(Suscriptor consumidor) {
        this.consumidor = consumidor;
    }

    public List<PedidoResumenSuscriptorFecha> getFechasSuscriptor() {
        return fechasSuscriptor;
    }

    public void setFechasSuscriptor(List<PedidoResumenSuscriptorFecha> fechasSuscriptor) {
        this.fechasSuscriptor = fechasSuscriptor;
    }

}
