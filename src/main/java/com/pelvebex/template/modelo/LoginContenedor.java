/*
 * Serializable pair of an institution and a subscriber. Either may be null, and equals and
 * hashCode compare both fields with null treated as a value.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

public class LoginContenedor implements Serializable {
    private static final long serialVersionUID = 8953254802516254151L;

    private Institucion institucion;
    private Suscriptor suscriptor;

    public LoginContenedor() {
    }

    public Suscriptor getSuscriptor() {
        return suscriptor;
    }

    public void setSuscriptor(Suscriptor suscriptor) {
        this.suscriptor = suscriptor;
    }

    public Institucion getInstitucion() {
        return institucion;
    }

    public void setInstitucion(Institucion institucion) {
        this.institucion = institucion;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field adds 0; with both fields null the hash is 31 × (31 × 1 + 0) + 0 = 961.
        result = prime * result + ((institucion == null) ? 0 : institucion.hashCode());
        result = prime * result + ((suscriptor == null) ? 0 : suscriptor.hashCode());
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
        LoginContenedor other = (LoginContenedor) obj;
        // Two containers are equal only when both institutions are null or equal and both
        // subscribers are null or equal.
        if (institucion == null) {
            if (other.institucion != null)
                return false;
        } else if (!institucion.equals(other.institucion))
            return false;
        if (suscriptor == null) {
            return other.suscriptor == null;
        } else return suscriptor.equals(other.suscriptor);
    }

}
