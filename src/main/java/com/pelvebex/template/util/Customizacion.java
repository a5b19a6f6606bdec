/*
 * Names color settings as string constants, grouped under web, list, bar, form and basic headings.
 * Each constant except COLOR_LINEA has a value equal to its own name and so serves as a lookup
 * key. COLOR_LINEA instead holds a color directly in #rrggbb hex form, which Android's
 * Color.parseColor accepts.
 */
package com.pelvebex.template.util;

@SuppressWarnings("unused")
public class Customizacion {

    //WEB
    public static final String COLOR_PRINCIPAL_1 = "COLOR_PRINCIPAL_1";
    public static final String COLOR_OPUESTO_1 = "COLOR_OPUESTO_1";

    //LISTA
    public static final String COLOR_LISTA_ITEM_FONDO_SELECCIONADO = "COLOR_LISTA_ITEM_FONDO_SELECCIONADO";
    public static final String COLOR_LISTA_FONDO = "COLOR_LISTA_FONDO";
    public static final String COLOR_LISTA_TEXTO = "COLOR_LISTA_TEXTO";
    public static final String COLOR_LISTA_ICONO = "COLOR_LISTA_ICONO";

    //BARRA
    public static final String COLOR_BARRA = "COLOR_BARRA";
    public static final String COLOR_BARRA_OPUESTO = "COLOR_BARRA_OPUESTO";
    /**
     * COLOR_BARRA_OPUESTO and COLOR_BARRA_OSCURO are keys separate from COLOR_BARRA, so each can
     * carry its own value.
     */
    public static final String COLOR_BARRA_OSCURO = "COLOR_BARRA_OSCURO";

    //form
    public static final String COLOR_LINEA = "#d5d5d5";

    //Basicos
    public static final String COLOR_ERROR = "COLOR_ERROR";
    /**
     * Keys are exact strings, so a name that differs only in case refers to a different setting.
     */
    public static final String COLOR_BLANCO = "COLOR_BLANCO";
    public static final String COLOR_NEGRO = "COLOR_NEGRO";
    public static final String COLOR_GRIS_MEDIO = "COLOR_GRIS_MEDIO";
    public static final String COLOR_GRIS_CLARO = "COLOR_GRIS_CLARO";
    public static final String COLOR_GRIS_OSCURO = "COLOR_GRIS_OSCURO";
    public static final String COLOR_VERDE = "COLOR_VERDE";
    public static final String COLOR_ROJO = "COLOR_ROJO";

}
