package com.pelvebex.template.modelo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The institution the app serves: its contact data, its colours, its settings, its active modules
 * and the custom attributes its subscribers fill in. Identity rests only on claveAplicacion, the
 * key every request carries.
 */
public class Institucion implements Serializable {

    private static final long serialVersionUID = 3599719521723525310L;

    private String claveAplicacion;
    private String nombre;
    private String informacion;
    private String telefono;
    private String email;
    private String paginaWeb;
    private String zonaHoraria;
    /**
     * Colour key (such as "COLOR_PRINCIPAL_1") to hex RRGGBB without '#'.
     */
    private Map<String, String> estilos;
    /**
     * Setting name (such as "CAMPO_LOGIN") to its value as text.
     */
    private Map<String, String> configuraciones;
    /**
     * Active module id to the module's name; the name is null when the module has none.
     */
    private Map<Integer, String> modulos;
    private List<Atributo> atributosSuscriptor;

    public Institucion() {
    }

    public String getClaveAplicacion() {
        return claveAplicacion;
    }

    public void setClaveAplicacion(String claveAplicacion) {
        this.claveAplicacion = claveAplicacion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getInformacion() {
        return informacion;
    }

    public void setInformacion(String informacion) {
        this.informacion = informacion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPaginaWeb() {
        return paginaWeb;
    }

    public void setPaginaWeb(String paginaWeb) {
        this.paginaWeb = paginaWeb;
    }

    public String getZonaHoraria() {
        return zonaHoraria;
    }

    public void setZonaHoraria(String zonaHoraria) {
        this.zonaHoraria = zonaHoraria;
    }

    public Map<String, String> getEstilos() {
        return estilos;
    }

    public void setEstilos(Map<String, String> estilos) {
        this.estilos = estilos;
    }

    public Map<String, String> getConfiguraciones() {
        return configuraciones;
    }

    public void setConfiguraciones(Map<String, String> configuraciones) {
        this.configuraciones = configuraciones;
    }

    public Map<Integer, String> getModulos() {
        return modulos;
    }

    public void setModulos(Map<Integer, String> modulos) {
        this.modulos = modulos;
    }

    public List<Atributo> getAtributosSuscriptor() {
        return atributosSuscriptor;
    }

    public void setAtributosSuscriptor(List<Atributo> atributosSuscriptor) {
        this.atributosSuscriptor = atributosSuscriptor;
    }

    /**
     * Value of a setting, or null when the institution does not define it.
     */
    public String getConfiguracion(String nombreConfiguracion) {
        if (configuraciones == null) {
            return null;
        }
        return configuraciones.get(nombreConfiguracion);
    }

    /**
     * A setting read as a flag: true only when its value is "true" (any case); false when absent.
     */
    public boolean getConfiguracionBoolean(String nombreConfiguracion) {
        return Boolean.parseBoolean(getConfiguracion(nombreConfiguracion));
    }

    public boolean moduloActivo(int idModulo) {
        return modulos != null && modulos.containsKey(idModulo);
    }

    /**
     * Name the institution gives the module, or null when the module has no name or is not
     * active.
     */
    public String getNombreModulo(int idModulo) {
        if (modulos == null) {
            return null;
        }
        return modulos.get(idModulo);
    }

    @Override
    public int hashCode() {
        return (claveAplicacion == null) ? 0 : claveAplicacion.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Institucion other = (Institucion) obj;
        if (claveAplicacion == null) {
            return other.claveAplicacion == null;
        } else return claveAplicacion.equals(other.claveAplicacion);
    }
}
