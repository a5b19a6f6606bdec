/*
 * One date inside a consumer's order summary, together with the list of moment entries ordered for
 * that date.
 */
package com.pelvebex.template.modelo;

import java.util.Date;
import java.util.List;

public class PedidoResumenSuscriptorFecha {
    private Date fecha;
    /**
     * The list is stored and returned as given, with no copy and no default, so it is null until
     * set.
     */
    private List<PedidoResumenSuscriptorFechaMomento> momentosFecha;

    public PedidoResumenSuscriptorFecha() {
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public List<PedidoResumenSuscriptorFechaMomento> getMomentosFecha() {
        return momentosFecha;
    }

    public void setMomentosFecha(List<PedidoResumenSuscriptorFechaMomento> momentosFecha) {
        this.momentosFecha = momentosFecha;
    }

}
