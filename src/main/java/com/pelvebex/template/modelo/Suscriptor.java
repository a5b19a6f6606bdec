/*
 * Serializable bean for a subscriber's account and profile: names, email, login, password,
 * institution key, anonymous and approved flags, unread count, attributes and associated
 * subscribers. Two constructors give either the no-session placeholder or a copy of another
 * subscriber. equals and hashCode look only at idSuscriptor, so two objects with different data
 * but the same id are equal and hash alike, and collections treat them as one entry.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A subscriber (user) of the institution. Identity rests only on idSuscriptor, which SesionUsuario
 * relies on when it removes a subscriber from its active list.
 */
public class Suscriptor implements Serializable {

    private static final long serialVersionUID = 3015892283752462565L;

    private long idSuscriptor;
    private String nombre;
    private String apellido;
    private String email;
    private String usuario;
    private String password;
    private String claveInstitucion;
    private boolean anonimo;
    private boolean aprobado;
    /**
     * Integer, so it can be null when no count is known; unboxing it while null throws
     * NullPointerException.
     */
    private Integer notificacionesSinLeer;
    private List<AtributoSuscriptor> atributos;
    /**
     * Holds other Suscriptor objects, so a subscriber can list further subscribers; the copy
     * constructor copies this list but not the subscribers inside it.
     */
    private List<Suscriptor> suscriptoresAsociados;

    /**
     * An empty subscriber stands for "no session": id -1, as SesionUsuario stores when nobody is
     * signed in, and anonymous, so isSesionIniciada is false until a real subscriber is set.
     */
    public Suscriptor() {
        this.idSuscriptor = -1;
        this.anonimo = true;
    }

    /**
     * Copy: the attribute and associated-subscriber lists are new lists holding the same elements.
     * original must be non-null.
     */
    public Suscriptor(Suscriptor original) {
        this.idSuscriptor = original.idSuscriptor;
        this.nombre = original.nombre;
        this.apellido = original.apellido;
        this.email = original.email;
        this.usuario = original.usuario;
        this.password = original.password;
        this.claveInstitucion = original.claveInstitucion;
        this.anonimo = original.anonimo;
        this.aprobado = original.aprobado;
        this.notificacionesSinLeer = original.notificacionesSinLeer;
        // New lists mean that adding to or removing from the copy's lists leaves the original's
        // untouched, while a change to a shared element shows through both; a null list stays
        // null.
        this.atributos = original.atributos != null ? new ArrayList<>(original.atributos) : null;
        this.suscriptoresAsociados = original.suscriptoresAsociados != null
                ? new ArrayList<>(original.suscriptoresAsociados) : null;
    }

    public long getIdSuscriptor() {
        return idSuscriptor;
    }

    public void setIdSuscriptor(long idSuscriptor) {
        this.idSuscriptor = idSuscriptor;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClaveInstitucion() {
        return claveInstitucion;
    }

    public void setClaveInstitucion(String claveInstitucion) {
        this.claveInstitucion = claveInstitucion;
    }

    public boolean isAnonimo() {
        return anonimo;
    }

    public void setAnonimo(boolean anonimo) {
        this.anonimo = anonimo;
    }

    public boolean isAprobado() {
        return aprobado;
    }

    public void setAprobado(boolean aprobado) {
        this.aprobado = aprobado;
    }

    public Integer getNotificacionesSinLeer() {
        return notificacionesSinLeer;
    }

    public void setNotificacionesSinLeer(Integer notificacionesSinLeer) {
        this.notificacionesSinLeer = notificacionesSinLeer;
    }

    public List<AtributoSuscriptor> getAtributos() {
        return atributos;
    }

    public void setAtributos(List<AtributoSuscriptor> atributos) {
        this.atributos = atributos;
    }

    public List<Suscriptor> getSuscriptoresAsociados() {
        return suscriptoresAsociados;
    }

    public void setSuscriptoresAsociados(List<Suscriptor> suscriptoresAsociados) {
        this.suscriptoresAsociados = suscriptoresAsociados;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XOR of its high and low halves, then adds it to 31 *
        // 1. For id -1 both halves are all ones, the XOR's low 32 bits are 0, so the hash is 31.
        result = prime * result + (int) (idSuscriptor ^ (idSuscriptor >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares getClass rather than using instanceof, so a subclass instance never equals a
        // plain Suscriptor even with the same id; keep this in step with hashCode, which also uses
        // only idSuscriptor.
        if (getClass() != obj.getClass())
            return false;
        Suscriptor other = (Suscriptor) obj;
        return idSuscriptor == other.idSuscriptor;
    }
}
