package com.pelvebex.template.modelo.Integraciones;

import java.io.Serializable;

/**
 * Reply of the online payment request (generarTalonOnline). The app reads no member of it.
 */
public class GenericRequest implements Serializable {

    private static final long serialVersionUID = 6460440490160295082L;

    public GenericRequest() {
    }
}
