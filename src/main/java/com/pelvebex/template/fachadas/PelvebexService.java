/*
 * Declares the Retrofit endpoints for the institution's content and services: groups,
 * notifications, documents, albums, events, transport, menus, sports, online product sales and
 * orders, CobrosYa payments and Eduka documents. Each method is a form-encoded POST to a path
 * relative to the base URL of the Retrofit instance that implements it. Each one sends the API key
 * as field `key`. Each returns a `Call` that the caller executes or enqueues. Its body is
 * converted to the declared model type, except that the Eduka document downloads return the raw
 * body. Filters, paging options, reservations and orders travel as strings in single fields such
 * as `filtro`, `options`, `reserva` or `pedido`.
 */
package com.pelvebex.template.fachadas;

import com.pelvebex.template.modelo.AdjuntoCompleto;
import com.pelvebex.template.modelo.Album;
import com.pelvebex.template.modelo.AlbumLista;
import com.pelvebex.template.modelo.DeporteLista;
import com.pelvebex.template.modelo.DeporteTipo;
import com.pelvebex.template.modelo.Evento;
import com.pelvebex.template.modelo.EventoLista;
import com.pelvebex.template.modelo.GrupoSuscriptor;
import com.pelvebex.template.modelo.Institucion;
import com.pelvebex.template.modelo.Integraciones.CobrosYaMedioDePago;
import com.pelvebex.template.modelo.Integraciones.CobrosYaPago;
import com.pelvebex.template.modelo.Integraciones.GenericRequest;
import com.pelvebex.template.modelo.MenuLista;
import com.pelvebex.template.modelo.MomentoComida;
import com.pelvebex.template.modelo.Notificacion;
import com.pelvebex.template.modelo.NotificacionLista;
import com.pelvebex.template.modelo.Pedido;
import com.pelvebex.template.modelo.PedidoLista;
import com.pelvebex.template.modelo.Producto;
import com.pelvebex.template.modelo.ProductoLista;
import com.pelvebex.template.modelo.TransporteLista;
import com.pelvebex.template.modelo.TransporteReserva;
import com.pelvebex.template.modelo.TransporteReservaDetalle;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.util.List;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface PelvebexService {

    //institucional
    @FormUrlEncoded
    @POST("institucional")
    Call<Institucion> obtenerInstitucion(@Field("key") String apiKey);

    //grupos
    @FormUrlEncoded
    @POST("grupos")
    Call<List<GrupoSuscriptor>> obtenerGrupos(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor);

    /**
     * Saving and removing group subscriptions happen in one request, with `guardarGrupos` and
     * `borrarGrupos` each sent as one string field.
     */
    @FormUrlEncoded
    @POST("grupos/guardar")
    Call<Response> guardarGruposSuscriptor(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("guardarGrupos") String grupos, @Field("borrarGrupos") String borrarGrupos);

    //notificaciones
    @FormUrlEncoded
    @POST("notificaciones")
    Call<List<NotificacionLista>> obtenerNotificaciones(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("personales") boolean soloPersonales, @Field("filtro") String filtro, @Field("options") String options);

    @FormUrlEncoded
    @POST("notificaciones")
    Call<List<NotificacionLista>> obtenerNotificaciones(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("grupos") String grupos, @Field("personales") boolean soloPersonales, @Field("filtro") String filtro, @Field("options") String options);

    /**
     * Fetches one notification's full detail for a subscriber, with the id as a long.
     */
    @FormUrlEncoded
    @POST("notificaciones/detalle")
    Call<Notificacion> obtenerNotificacion(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("idNotificacion") long idNotificacion);

    /**
     * Sends the subscriber's text reply to a notification as the `mensaje` field.
     */
    @FormUrlEncoded
    @POST("notificaciones/responder")
    Call<Response> responderNotificacion(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("idNotificacion") long idNotificacion, @Field("mensaje") String mensaje);

    /**
     * The thumbnail width and height go to the server with each request; `filtro` receives the
     * Java parameter named `json`.
     */
    @FormUrlEncoded
    @POST("notificaciones/adjuntos")
    Call<List<AdjuntoCompleto>> obtenerAdjuntos(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("grupos") String grupos, @Field("personales") boolean soloPersonales, @Field("anchoMiniatura") int anchoMiniatura, @Field("altoMiniatura") int altoMiniatura, @Field("filtro") String json, @Field("options") String options);

    //documentos
    @FormUrlEncoded
    @POST("documentos")
    Call<List<AdjuntoCompleto>> obtenerDocumentos(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("filtro") String json, @Field("options") String options);

    //álbumes
    @FormUrlEncoded
    @POST("albumes")
    Call<List<AlbumLista>> obtenerAlbumes(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("grupos") String grupos, @Field("anchoPortada") int anchoPortada, @Field("altoPortada") int altoPortada, @Field("options") String options);

    /**
     * Besides thumbnail size, it sends `anchoLimite` and `altoLimite` as separate fields.
     */
    @FormUrlEncoded
    @POST("albumes/obtener")
    Call<Album> obtenerAlbum(@Field("key") String apiKey, @Field("idAlbum") int idAlbum, @Field("idSuscriptor") long idSuscriptor, @Field("anchoMiniatura") int anchoMiniatura, @Field("altoMiniatura") int altoMiniatura, @Field("anchoLimite") int anchoLimite, @Field("altoLimite") int altoLimite);

    //eventos:
    @FormUrlEncoded
    @POST("eventos")
    Call<List<EventoLista>> obtenerEventos(@Field("key") String apiKey, @Field("fechaDesde") String fechaDesde, @Field("idSuscriptor") long idSuscriptor, @Field("options") String json);

    /**
     * Overload that adds `grupos`; a null value is omitted from the form, as with notifications.
     */
    @FormUrlEncoded
    @POST("eventos")
    Call<List<EventoLista>> obtenerEventos(@Field("key") String apiKey, @Field("fechaDesde") String fechaDesde, @Field("idSuscriptor") long idSuscriptor, @Field("grupos") String grupos, @Field("options") String json);

    @FormUrlEncoded
    @POST("eventos/obtener")
    Call<Evento> obtenerEvento(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("idEvento") int idEvento);

    @FormUrlEncoded
    @POST("eventos/inscribir")
    Call<Response> inscribirSuscriptorEvento(@Field("key") String apiKey, @Field("idEvento") int idEvento, @Field("idSuscriptor") long idSuscriptor);

    /**
     * The counterpart of `inscribirSuscriptorEvento`, posting the same two ids to a different
     * path.
     */
    @FormUrlEncoded
    @POST("eventos/desinscribir")
    Call<Response> desinscribirSuscriptorEvento(@Field("key") String apiKey, @Field("idEvento") int idEvento, @Field("idSuscriptor") long idSuscriptor);

    //transportes:
    @FormUrlEncoded
    @POST("transportes")
    Call<List<TransporteLista>> obtenerTransportes(@Field("key") String apiKey, @Field("fecha") String fechaInicioSemana);

    /**
     * Lists a subscriber's transport reservations, with paging or filter options in `options`.
     */
    @FormUrlEncoded
    @POST("transportes/reservas")
    Call<List<TransporteReservaDetalle>> obtenerReservas(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("options") String json);

    /**
     * Loads one reservation by `idReserva` alone; no subscriber id is sent.
     */
    @FormUrlEncoded
    @POST("transportes/reservas/obtener")
    Call<TransporteReserva> obtenerReserva(@Field("key") String apiKey, @Field("idReserva") int idReserva);

    /**
     * The whole reservation travels serialized in the single field `reserva`, and the created
     * `TransporteReserva` comes back.
     */
    @FormUrlEncoded
    @POST("transportes/reservas/crear")
    Call<TransporteReserva> crearReserva(@Field("key") String apiKey, @Field("reserva") String json);

    /**
     * Deletes by `idDetalle`, a reservation detail, rather than by `idReserva`.
     */
    @FormUrlEncoded
    @POST("transportes/reservas/eliminar")
    Call<Response> eliminarReserva(@Field("key") String apiKey, @Field("idDetalle") int idDetalle, @Field("idSuscriptor") long idSuscriptor);

    //menús:
    @FormUrlEncoded
    @POST("menus")
    Call<List<MenuLista>> obtenerMenus(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("grupos") String grupos, @Field("options") String json);

    //deportes:
    @FormUrlEncoded
    @POST("deportes/tipos")
    Call<List<DeporteTipo>> obtenerTiposDeportes(@Field("key") String apiKey);

    /**
     * `idTipo` selects the sport type, the kind of value `obtenerTiposDeportes` lists.
     */
    @FormUrlEncoded
    @POST("deportes")
    Call<List<DeporteLista>> obtenerDeportes(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("idTipo") int idTipo, @Field("grupos") String grupos, @Field("options") String json);

    //venta online:
    @FormUrlEncoded
    @POST("productos")
    Call<List<ProductoLista>> obtenerProductos(@Field("key") String apiKey, @Field("fecha") String fecha, @Field("idMomentoComida") int idMomentoComida);

    /**
     * Loads one product's full record by its id.
     */
    @FormUrlEncoded
    @POST("productos/obtener")
    Call<Producto> obtenerProducto(@Field("key") String apiKey, @Field("idProducto") int idProducto);

    /**
     * Takes only the API key; the server picks which product to return.
     */
    @FormUrlEncoded
    @POST("productos/sugerido/obtener")
    Call<Producto> obtenerProductoSugerido(@Field("key") String apiKey);

    /**
     * Returns the meal moments whose ids `obtenerProductos` filters by.
     */
    @FormUrlEncoded
    @POST("productos/momentosComida")
    Call<List<MomentoComida>> obtenerMomentosComida(@Field("key") String apiKey);

    /**
     * Lists a subscriber's orders, with options sent as a string in `options`.
     */
    @FormUrlEncoded
    @POST("pedidos")
    Call<List<PedidoLista>> obtenerPedidos(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("options") String json);

    /**
     * Loads one order by `idPedido` alone.
     */
    @FormUrlEncoded
    @POST("pedidos/obtener")
    Call<Pedido> obtenerPedido(@Field("key") String apiKey, @Field("idPedido") int idPedido);

    /**
     * The whole order is sent serialized in the single field `pedido`, and the created `Pedido` is
     * returned.
     */
    @FormUrlEncoded
    @POST("pedidos/crear")
    Call<Pedido> crearPedido(@Field("key") String apiKey, @Field("pedido") String json);

    //pagos, CobrosYa
    @FormUrlEncoded
    @POST("pagos/cobrosya/mediosDePago")
    Call<List<CobrosYaMedioDePago>> obtenerMediosDePagoCobrosYa(@Field("key") String apiKey);

    /**
     * Posts the subscriber and order ids and returns a `CobrosYaPago`.
     */
    @FormUrlEncoded
    @POST("pagos/cobrosya/generarTalonOffline")
    Call<CobrosYaPago> generarTalonOffline(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("idPedido") int idPedido);

    /**
     * `cantidadCuotas` is a boxed `Integer`, so a null value leaves that field out of the form
     * entirely.
     */
    @FormUrlEncoded
    @POST("pagos/cobrosya/generarTalonOnline")
    Call<GenericRequest> generarTalonOnline(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("idPedido") int idPedido, @Field("idMedioPago") int idMedioPago, @Field("cantidadCuotas") Integer cantidadCuotas);

    /**
     * Looks up payment state by order id only.
     */
    @FormUrlEncoded
    @POST("pagos/cobrosya/obtenerPago")
    Call<CobrosYaPago> obtenerPago(@Field("key") String apiKey, @Field("idPedido") int idPedido);

    //Eduka
    @FormUrlEncoded
    @POST("eduka/estadosDeCuenta")
    Call<List<AdjuntoCompleto>> edukaVerEstadosDeCuenta(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor);

    /**
     * Lists report-card documents as `AdjuntoCompleto` entries for one subscriber.
     */
    @FormUrlEncoded
    @POST("eduka/boletines")
    Call<List<AdjuntoCompleto>> edukaVerBoletines(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor);

    /**
     * The explicit header sets the form content type with UTF-8. The `ResponseBody` return type
     * skips model conversion, so the caller reads the raw response.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
    @POST("eduka/estadosDeCuenta/obtener")
    Call<ResponseBody> edukaObtenerEstadoDeCuenta(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("documento") String documento);

    /**
     * Same header and raw `ResponseBody` handling as the account-statement download, for a
     * report-card document.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
    @POST("eduka/boletines/obtener")
    Call<ResponseBody> edukaObtenerBoletin(@Field("key") String apiKey, @Field("idSuscriptor") long idSuscriptor, @Field("documento") String documento);

}
