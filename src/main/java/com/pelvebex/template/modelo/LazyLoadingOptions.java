package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * Paging of a list request, sent as JSON in the "options" field: skip the first desde items and
 * return at most cantidad.
 */
public class LazyLoadingOptions implements Serializable {

    private static final long serialVersionUID = -8058466320119914592L;

    private int desde;
    private int cantidad;

    public LazyLoadingOptions(int desde, int cantidad) {
        this.desde = desde;
        this.cantidad = cantidad;
    }
}
