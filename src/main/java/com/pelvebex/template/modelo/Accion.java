/*
 * Serializable value object for an action code with an optional name. The int constants list the
 * codes used for login, publication, notification, response, order and trial events, and all of
 * them are distinct. Equality and hash use only idAccion.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

public class Accion implements Serializable {
    public static final int ALBUM_VISTO = 20;
    //Accion de login
    public static final int LOGIN_APP = 1;
    public static final int LOGIN_GESTOR = 2;
    //Acciones para el logging de las publicaciones
    public static final int EVENTO_VISTO = 10;
    public static final int EVENTO_PROGRAMADO = 81;
    /**
     * Changing this value makes previously serialized Accion objects fail to deserialize.
     */
    private static final long serialVersionUID = -1797899892292731160L;
    public static final int EVENTO_BORRADOR = 82;
    //Acciones para las notificaciones
    public static final int NOTIFICACION_RECIBIDA = 50;
    public static final int NOTIFICACION_LEIDA = 51;
    public static final int NOTIFICACION_ENVIADA = 52;
    public static final int TRIAL_EMPEZAR_VISITA = 100;
    public static final int NOTIFICACION_CANCELADA = 53;
    public static final int NOTIFICACION_RESPONDIDA = 54;
    //Accion para los pedidos
    public static final int PEDIDO_PENDIENTE = 201;
    public static final int PEDIDO_APROBADO = 202;
    /**
     * Not part of equals or hashCode, so two actions with the same code but different names are
     * equal.
     */
    private String nombre;
    //Acciones para las respuestas
    public static final int RESPUESTA_RECIBIDA = 60;
    public static final int RESPUESTA_ENVIADA = 62;
    public static final int TRIAL_EMPEZAR_CONVERSION = 101;
    public static final int RESPUESTA_CANCELADA = 63;
    public static final int EVENTO_PUBLICADO = 80;
    public static final int RESPUESTA_LEIDA = 61;
    public static final int NOTIFICACION_PUBLICADA = 90;
    public static final int NOTIFICACION_PROGRAMADA = 91;
    public static final int NOTIFICACION_BORRADOR = 92;
    private int idAccion;

    /**
     * Leaves idAccion at 0, which matches none of the constants.
     */
    public Accion() {

    }

    public Accion(int idAccion) {
        this.idAccion = idAccion;
    }

    public int getIdAccion() {
        return idAccion;
    }

    public void setIdAccion(int idAccion) {
        this.idAccion = idAccion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash is 31 + idAccion; for example, EVENTO_VISTO (10) hashes to 41.
        result = prime * result + idAccion;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes exactly means an instance of a subclass is never equal to a plain
        // Accion.
        if (getClass() != obj.getClass())
            return false;
        Accion accion = (Accion) obj;
        return idAccion == accion.idAccion;
    }
}
