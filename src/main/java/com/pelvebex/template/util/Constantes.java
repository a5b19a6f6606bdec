/*
 * Gathers app-wide string keys, integer codes, date patterns and ratios as public static final
 * fields, grouped under comment headings; nothing here runs. These are compile-time constants, so
 * Java copies each value into every class that reads it, and changing one requires recompiling
 * those classes. Some numbers recur in different groups, such as 201 and 301, so a code only has
 * meaning next to the group it is compared with. @SuppressWarnings("unused") silences IDE warnings
 * for constants that nothing reads.
 */
package com.pelvebex.template.util;

@SuppressWarnings("unused")
public class Constantes {

    /*
     * Constantes de preferencias
     */
    public static final String CAMPO_LOGIN = "CAMPO_LOGIN";

    /*
     * Constantes de parametros extras de Notificaciones
     */
    public static final String NOTIFICACION_PARAM_TITULO = "title";
    /**
     * Keys of the notification payload. Lookups by key are exact and case-sensitive, and title and
     * message are English words while the rest are camelCase Spanish, so use these constants
     * rather than retyping the strings.
     */
    public static final String NOTIFICACION_PARAM_MENSAJE = "message";
    public static final String NOTIFICACION_PARAM_TIPO = "tipo";
    /**
     * These id keys have the same strings as ARG_ID_NOTIFICACION, ARG_ID_MODULO_ASOCIADO,
     * ARG_ID_ASOCIADO, ARG_ID_RESPUESTA and ARG_ID_SUSCRIPTOR below, so a value read under one can
     * be passed on under the same string; renaming only one side breaks that match.
     */
    public static final String NOTIFICACION_PARAM_ID_NOTIFICACION = "idNotificacion";
    public static final String NOTIFICACION_PARAM_ID_MODULO_ASOCIADO = "idModuloAsociado";
    public static final String NOTIFICACION_PARAM_ID_ASOCIADO = "idAsociado";
    public static final String NOTIFICACION_PARAM_ID_RESPUESTA = "idRespuesta";
    public static final String NOTIFICACION_PARAM_ID_SUSCRIPTOR = "idSuscriptor";
    public static final String NOTIFICACION_PARAM_BADGE = "badge";

    /*
     * Broadcasts
     */
    public static final String BROADCAST_CERRAR_MENU_DRAWER = "broadcastCerrarMenu";

    /*
     * Constantes de las actividades
     */
    public static final String ACTIVIDAD_ABIERTA_DESDE_NOTIFICACION = "actividadAbiertaDesdeNotificacion";
    public static final String NOTIFICACION_ACTUALIZAR_CUENTA = "actualizarCuenta";

    /*
     * Constantes de Cantina
     */
    public static final String CANTINA_ACTUALIZAR_RESUMEN = "actualizarResumen";
    /**
     * CANTINA_ACTUALIZAR_RESUMEN has the same value as TRANSPORTE_ACTUALIZAR_RESUMEN further down,
     * so code that compares against the string cannot tell them apart.
     */
    public static final String CANTINA_CREAR_NUEVO_MOMENTO = "crearMomento";

    //Unidad de negocio
    public final static int EVENTOS = 100;
    /**
     * CANTINA_PAGOS_COBROS_YA (402) and TRANSPORTE_PAGOS_COBROS_YA (502), defined further down,
     * are each one above CANTINA and TRANSPORTE here.
     */
    public final static int CANTINA = 401;
    public final static int TRANSPORTE = 501;

    /**
     * Tipos de dato de los campos de cuenta de usuario
     */

    public static final int TIPO_DATO_TEXTO = 0;
    /**
     * Field types are told apart by the ints 0, 1 and 2, so a new type needs a value not used
     * here.
     */
    public static final int TIPO_DATO_FECHA = 1;
    public static final int TIPO_DATO_BOOLEAN = 2;

    /**
     * These module codes are listed out of numeric order, for example GALERIA 50 after
     * ARCHIVOS_ADJUNTOS 60; the value identifies each module, not its position in the list.
     */
    public final static int LOGIN_OBLIGATORIO = 10;
    public final static int INSTITUCION_PRIVADA = 20;
    public final static int GRUPOS_PRIVADOS = 30;
    public final static int ARCHIVOS_ADJUNTOS = 60;
    public final static int GALERIA = 50;
    public final static int MENUS = 40;
    public final static int RESPUESTAS_NOTIFICACIONES = 35;
    public final static int NOTIFICACIONES = 110;
    public final static int DOCUMENTOS = 80;
    public final static int DEPORTES = 70;
    public final static int INSTITUCIONAL = 130;

    // CONSTANTES DE LA IMAGEN DEL EVENTO
    public static final float IMAGEN_EVENTO_ALTURA_MAXIMA_PANTALLA = 0.6f;
    /**
     * 0.5625 is 9/16, the value shared by every ratio constant in this file; 1080 times it gives
     * 607.5. The 0.6 above it is a fraction of the screen height, so 0.6 of 1920 px is 1152 px.
     */
    public static final float IMAGEN_EVENTO_RATIO = 0.5625f;

    // CONSTATNES DE LA IMAGEN DE LA MINIATURA DE LA IMAGEN
    public static final float IMAGEN_MINIATURA_IMAGEN_RATIO = 0.5625f;

    // CONSTATNES DE LA IMAGEN DE LA MINIATURA DEL VIDEO
    public static final float IMAGEN_MINIATURA_VIDEO_RATIO = 0.5625f;

    //CONSTANTES DE LA IMAGEN DEL ADJUNTO
    public static final float IMAGEN_ADJUNTO_ALTURA_MAXIMA_PANTALLA = 0.6f;
    /**
     * Uses the same 0.6 and 9/16 values as the event image pair but is kept as separate fields, so
     * either pair can change alone.
     */
    public static final float IMAGEN_ADJUNTO_RATIO = 0.5625f;

    // CONSTANTES DE TEXTOS SEGUN LA INSTITUCION
    public static final String CONFIG_INSTITUCION_ADMINISTRACION_GRUPOS = "ADMINISTRACION_GRUPOS";
    /**
     * Possible values of the ADMINISTRACION_GRUPOS configuration entry keyed just above.
     */
    public static final int ADMINISTRACION_GRUPO_APP = 1;
    public static final int ADMINISTRACION_GRUPO_SERVIDOR = 2;
    public static final int ADMINISTRACION_GRUPO_AMBAS = 3;

    /**
     * Configuration entry keys are upper-case strings and are matched exactly.
     */
    public static final String CONFIG_INSTITUCION_MINIMA_VERSION_REQUERIDA = "MINIMA_VERSION_REQUERIDA";

    public static final float PORTADA_ALBUM_RATIO = 0.5625f;

    public static final String CONFIG_INSTITUCION_REGISTRO_MANUAL = "REGISTRO_MANUAL";

    public static final String CONFIG_INSTITUCION_ACCESO_INVITADO = "ACCESO_INVITADO";

    /*
     * CONSTANTES para los formatos de fecha
     */
    public static final String FORMATO_FECHA_EVENTO_COMPLETA = "EEEE d 'de' MMMM HH:mm";
    /**
     * These are SimpleDateFormat letters: EEEE is the full weekday name, MMMM the full month name,
     * MMM the short month name and HH the 0-23 hour, while quoted 'de' is literal text. Day and
     * month words follow the formatter's locale.
     */
    public static final String FORMATO_FECHA_EVENTO_HORA = "HH:mm";
    /**
     * dd pads to two digits and d does not, so day 5 prints as 05 here and as 5 in the patterns
     * that use d.
     */
    public static final String FORMATO_FECHA_EVENTO_CORTA_DIA = "dd";
    public static final String FORMATO_FECHA_EVENTO_CORTA_MES = "MMM";
    /**
     * Unlike the COMPLETA pattern, this one puts 'de' after the month and before the time.
     */
    public static final String FORMATO_FECHA_EVENTO_INICIO = "EEEE d MMMM 'de' HH:mm";
    public static final String FORMATO_FECHA_EVENTO_LISTA_COMPLETA = "d MMMM HH:mm";
    public static final String FORMATO_FECHA_EVENTO_SIN_HORA = "EEEE d 'de' MMMM";
    public static final String FORMATO_FECHA_EVENTO_LISTA_SIN_HORA = "d 'de' MMMM";
    public static final String FORMATO_FECHA_EVENTO_LISTA = "d 'de' MMMM HH:mm";
    public static final String FORMATO_FECHA_EVENTO_LISTA_HORA = "HH:mm";
    /**
     * Same pattern string as FORMATO_FECHA_EVENTO_COMPLETA, just as
     * FORMATO_FECHA_EVENTO_LISTA_HORA matches FORMATO_FECHA_EVENTO_HORA.
     */
    public static final String FORMATO_FECHA_EVENTO = "EEEE d 'de' MMMM HH:mm";

    public static final String FORMATO_FECHA_MENU = "EEEE d";
    public static final String FORMATO_FECHA_MES_MENU = "MMMM";

    public static final String FORMATO_FECHA_NOTIFICACION = "d 'de' MMMM";
    public static final String FORMATO_HORA_NOTIFICACION = "HH:mm";

    /**
     * Full date and time with seconds. DATE_FORMAT further down is the same pattern without :ss,
     * so their outputs differ by that part.
     */
    public static final String FORMATO_FECHA_ESTANDAR = "yyyy-MM-dd HH:mm:ss";

    /**
     * Album dates use slashes and field dates use dashes, both day first: day 7 of month 3 prints
     * as 07/03/ or 07-03- followed by the year.
     */
    public static final String FORMATO_FECHA_ALBUM = "dd/MM/yyyy";

    public static final String FORMATO_FECHA_CAMPO = "dd-MM-yyyy";

    public static final String FORMATO_FECHA_ADJUNTO = "dd/MM/yyyy";
    public static final String FORMATO_FECHA_ADJUNTO_HEADER_MES = "MMMM";

    public static final String FORMATO_FECHA_DEPORTE_HEADER = "EEEE d";
    public static final String FORMATO_FECHA_DEPORTE_HEADER_MES = "MMMM";

    public static final String FORMATO_FECHA_CANTINA_RESUMEN = "EEEE d/MM";
    /**
     * d/M prints month 3 as 3, while the d/MM resumen pattern above prints 03.
     */
    public static final String FORMATO_FECHA_CANTINA_ELEGIR_PRODUCTOS_TITULO = "EEEE d/M";
    public static final String FORMATO_FECHA_CANTINA_HISTORIAL_FECHA = "d 'de' MMMM, yyyy";
    public static final String FORMATO_FECHA_CANTINA_HISTORIAL_HORA = "HH:mm";

    /**
     * The transporte resumen pattern includes the year; the cantina resumen pattern does not.
     */
    public static final String FORMATO_FECHA_TRANSPORTE_RESUMEN = "EEEE d/MM/yyyy";
    public static final String FORMATO_FECHA_TRANSPORTE_ELEGIR_TRANSPORTE_TITULO = "EEEE d/M";
    public static final String FORMATO_FECHA_TRANSPORTE_ELEGIR_HIJOS_TITULO = "d/M";
    public static final String FORMATO_FECHA_TRANSPORTE_HISTORIAL_FECHA = "d 'de' MMMM, yyyy";
    public static final String FORMATO_FECHA_TRANSPORTE_HISTORIAL_HORA = "HH:mm";

    /*
     * CONSTANTES DEL LOG
     */
    // Sistema
    public static final int LOG_LOGIN_APP = 1;
    // Eventos
    public static final int LOG_EVENTO_VISTO = 10;
    // Albumes
    public static final int LOG_ALBUM_VISTO = 20;
    // Notificaciones Instiucionales
    public static final int LOG_NOTIFICACION_RECIBIDA = 50;
    /**
     * Each leida code is its recibida code plus one: 50 and 51 for notificaciones, 60 and 61 for
     * respuestas.
     */
    public static final int LOG_NOTIFICACION_LEIDA = 51;
    // Respuestas de Notificaciones
    public static final int LOG_RESPUESTA_RECIBIDA = 60;
    public static final int LOG_ADJUNTO_ABIERTO = 60;
    public static final int LOG_RESPUESTA_LEIDA = 61;
    public static final int LOG_ADJUNTO_ABIERTO_NOTIFICACION = 61;

    /*
     * Otras
     */
    public static final int GRUPOS = 120;
    /**
     * GRUPOS 120 and ACERCA_DE 140 sit outside the module block above and use values not taken
     * there.
     */
    public static final int ACERCA_DE = 140;
    public static final int ID_SISTEMA_OPERATIVO = 2;

    /*
     * CONSTANTES PARA LOS ARGUMENTOS DE LOS FRAGMENTOS
     */

    public static final String ARG_ID_EVENTO = "idEvento";
    /**
     * Argument keys for values passed to fragments. Each string in this group is distinct, so a
     * lookup under one key never returns another key's value.
     */
    public static final String ARG_ID_ALBUM = "idAlbum";
    public static final String ARG_ID_MEDIO_DE_PAGO = "idMedioPago";
    public static final String ARG_NOMBRE_MEDIO_DE_PAGO = "nombreMedioPago";
    public static final String ARG_ID_RESERVA = "idReserva";
    public static final String ARG_CUOTAS = "cuotas";
    public static final String ARG_ID_PEDIDO = "idPedido";
    public static final String ARG_ID_NOTIFICACION = "idNotificacion";
    public static final String ARG_ID_MODULO_ASOCIADO = "idModuloAsociado";
    public static final String ARG_ID_ASOCIADO = "idAsociado";
    public static final String ARG_ID_RESPUESTA = "idRespuesta";
    public static final String ARG_ID_SUSCRIPTOR = "idSuscriptor";
    public static final String ARG_URL_HTML = "urlHtml";
    /**
     * The stored key is cantidadRespuestas rather than the constant's own name, so readers must
     * use this constant and not a literal built from its name.
     */
    public static final String ARG_CANTIDAD_MENSAJES = "cantidadRespuestas";
    public static final String ARG_CANTIDAD_GRUPOS = "cantidadGrupos";
    public static final String ARG_GRUPOS_TOTAL = "gruposTotal";
    public static final String ARG_GRUPOS_EDITABLES = "gruposEditables";
    public static final String ARG_TIPO_NOTIFICACION = "tipoNotificacion";
    public static final String ARG_PDF_URL = "pdfUrl";
    public static final String ARG_PDF_NOMBRE = "pdfNombre";
    public static final String ARG_FOTOS = "fotos";
    public static final String ARG_POSICION = "posicion";
    public static final String ARG_URLS_FOTOS = "urlsFotos";
    public static final String ARG_ESTADO_RESERVA = "estadoReserva";
    public static final String ARG_EDUKA_TIPO_DOCUMENTO = "edukaTipoDocumento";
    public static final String ARG_ESTADO_PEDIDO = "estadoPedido";

    /**
     * Five consecutive page codes, 201 to 205.
     */
    public static final int PAGINA_HTML_1 = 201;
    public static final int PAGINA_HTML_2 = 202;
    public static final int PAGINA_HTML_3 = 203;
    public static final int PAGINA_HTML_4 = 204;
    public static final int PAGINA_HTML_5 = 205;

    /**
     * The first three end in a slash so they work as MIME type prefixes; for example, image/png
     * starts with image/. The PDF value is a full MIME type and needs an exact match.
     */
    public static final String ADJUNTO_TIPO_IMAGEN = "image/";
    public static final String ADJUNTO_TIPO_VIDEO = "video/";
    public static final String ADJUNTO_TIPO_AUDIO = "audio/";
    public static final String ADJUNTO_TIPO_PDF = "application/pdf";

    /**
     * Sizes are in dp; multiplying by the display density gives pixels, so 50 dp at density 2.0 is
     * 100 px.
     */
    public static final int ANCHO_MINIATURA_ADJUNTO_DP = 50;
    public static final int ALTO_MINIATURA_ADJUNTO_DP = 50;

    //tipo de notificacion
    public static final int NOTIFICACION_TIPO_SISTEMA = 0;
    /**
     * NOTIFICACION_TIPO values 0, 1 and 2 are distinct, so a tipo value selects exactly one of
     * them.
     */
    public static final int NOTIFICACION_TIPO_INSTITUCIONAL = 1;
    public static final int NOTIFICACION_TIPO_RESPUESTA = 2;

    /**
     * Page sizes for paged lists. At 10 per page, 23 items need 3 pages; albumes use 5 per page.
     */
    public static final int CANTIDAD_ELEMENTOS_PAGINA_EVENTOS = 10;
    public static final int CANTIDAD_ELEMENTOS_PAGINA_CANTINA_HISTORIAL = 10;
    public static final int CANTIDAD_ELEMENTOS_PAGINA_TRANSPORTE_HISTORIAL = 10;
    public static final int CANTIDAD_ELEMENTOS_PAGINA_MENUS = 10;
    public static final int CANTIDAD_ELEMENTOS_PAGINA_ALBUMES = 5;
    public static final int CANTIDAD_ELEMENTOS_PAGINA_ADJUNTOS = 10;
    public static final int CANTIDAD_ELEMENTOS_PAGINA_NOTIFICACIONES = 10;
    public static final int CANTIDAD_ELEMENTOS_PAGINA_DEPORTES = 10;
    public static final int CANTIDAD_ELEMENTOS_PAGINA_DOCUMENTOS = 10;

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    //CODIGOS DE RETORNO DE CUIETA DE USUARIO
    public static final int HTTP_STATUS_CODE_OK = 200;
    /**
     * Standard HTTP status codes: 200 success, 400 malformed request, 401 missing or failed
     * authentication, 403 refused, 406 no acceptable representation.
     */
    public static final int HTTP_STATUS_CODE_BAD_REQUEST = 400;
    public static final int HTTP_STATUS_CODE_UNAUTHORIZED = 401;
    public static final int HTTP_STATUS_CODE_FORBIDDEN = 403;
    public static final int HTTP_STATUS_CODE_NOT_ACCEPTABLE = 406;

    //Tipo de MENSAJES
    public static final int TIPO_FECHA_MOSTRAR_FECHA_Y_HORA = 0;
    /**
     * These choose between showing date and time, showing only the date, or hiding the date.
     */
    public static final int TIPO_FECHA_MOSTRAR_SOLO_FECHA = 1;
    public static final int TIPO_FECHA_OCULTAR_FECHA = 2;

    //ACCIONES PARA LAS NOTIFICACIONES
    public static final int ACCION_PEDIDO_PENDIENTE = 201;
    /**
     * Pedido codes run 201-203, transporte reserva codes 301-304 and pago codes 211-212.
     */
    public static final int ACCION_PEDIDO_APROBADO = 202;
    public static final int ACCION_PEDIDO_RECHAZADO = 203;
    public static final int ACCION_TRANSPORTE_RESERVA_PENDIENTE = 301;
    public static final int ACCION_TRANSPORTE_RESERVA_APROBADA = 302;
    public static final int ACCION_TRANSPORTE_RESERVA_RECHAZADA = 303;
    public static final int ACCION_TRANSPORTE_RESERVA_ELIMINADA = 304;
    public static final int ACCION_PAGO_APROBADO = 211;
    public static final int ACCION_PAGO_RECHAZADO = 212;

    public static final int CANTINA_PAGOS_COBROS_YA = 402;
    public static final int TRANSPORTE_PAGOS_COBROS_YA = 502;

    /**
     * Upper-case configuration keys, except TRANSPORTE_ACTUALIZAR_RESUMEN, which holds a camelCase
     * value.
     */
    public static final String CANTINA_PEDIDO_MINIMO = "CANTINA_PEDIDO_MINIMO";
    public static final String CANTINA_DIAS_BLOQUEADOS = "CANTINA_DIAS_BLOQUEADOS";
    public static final String CANTINA_MAXIMA_ANTICIPACION = "CANTINA_MAXIMA_ANTICIPACION";
    public static final String TRANSPORTE_MAXIMA_ANTICIPACION = "TRANSPORTE_MAXIMA_ANTICIPACION";
    public static final String TRANSPORTE_ACTUALIZAR_RESUMEN = "actualizarResumen";
    public static final String TRANSPORTE_HORAS_CANCELACION = "TRANSPORTE_HORAS_CANCELACION";
    public static final String EMAIL_OBLIGATORIO = "EMAIL_OBLIGATORIO";

    /**
     * 301 and 302 equal ACCION_TRANSPORTE_RESERVA_PENDIENTE and APROBADA, so these codes only make
     * sense where an EDUKA code is expected.
     */
    public static final int EDUKA_BOLETINES = 301;
    public static final int EDUKA_ESTADOS_DE_CUENTA = 302;

}
