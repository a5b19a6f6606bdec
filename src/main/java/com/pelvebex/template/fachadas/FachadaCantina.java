/*
 * Wraps the canteen requests: products for a date and meal time, single and suggested products,
 * meal times, orders, and CobrosYa payment methods, payments and payment slips. Every method
 * builds its own Gson-backed Retrofit client on URLs.BASE, sends the application key of the
 * institution stored in SesionUsuario, and enqueues the call with the caller's handler, which
 * receives the asynchronous result. Apart from the lazily created singleton, no state is kept
 * between calls. The session must already hold an institution.
 */
package com.pelvebex.template.fachadas;

import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerCobrosYaMedioDePago;
import com.pelvebex.template.adaptadores.HandlerCobrosYaPago;
import com.pelvebex.template.adaptadores.HandlerGenericRequest;
import com.pelvebex.template.adaptadores.HandlerMomentosComida;
import com.pelvebex.template.adaptadores.HandlerPedido;
import com.pelvebex.template.adaptadores.HandlerPedidos;
import com.pelvebex.template.adaptadores.HandlerProducto;
import com.pelvebex.template.adaptadores.HandlerProductos;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.modelo.Pedido;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class FachadaCantina {

    private static FachadaCantina instancia;

    /**
     * Lazily creates the single instance on first use and returns it on every call after.
     */
    public static FachadaCantina getInstancia(){
        if(instancia ==null)
            instancia=new FachadaCantina();
        return instancia;
    }

    private FachadaCantina(){

    }


    /**
     * fecha must not be null, because SimpleDateFormat.format throws on null.
     */
    public void obtenerProductos(HandlerProductos productos, Date fecha, int idMomentoComida){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        // Minute precision, so the seconds and milliseconds of fecha are dropped before
        // sending.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Formatting uses the institution's zone rather than the device's, so with a zone three
        // hours behind UTC an instant of 15:42:10 UTC is sent as 12:42. An unrecognised zone ID
        // makes TimeZone.getTimeZone fall back to GMT.
        sdf.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        // The key and the zone are read from the session at call time, so a change of institution
        // affects the next request.
        service.obtenerProductos(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                sdf.format(fecha), idMomentoComida).enqueue(productos);
    }

    public void obtenerProducto(HandlerProducto producto, int idProducto) {
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerProducto(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idProducto).enqueue(producto);
    }

    /**
     * Takes no filter: the only input sent is the application key, and the handler gets whichever
     * product the service returns.
     */
    public void obtenerProductoSugerido(HandlerProducto producto){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerProductoSugerido(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion()).enqueue(producto);

    }

    /**
     * Sends only the application key and delivers the meal-time list to the handler.
     */
    public void obtenerMomentosComida(HandlerMomentosComida comida){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerMomentosComida(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion()).enqueue(comida);


    }



    /**
     * Orders for one user are paged by the options, which are serialized to a JSON string; null
     * options are sent as "null", which is what Gson writes for null.
     */
    public void obtenerPedidos(HandlerPedidos pedidos, long usuario, LazyLoadingOptions lazyLoadingOptions) {

        String lazyOptions = Util.createGsonObject().toJson(lazyLoadingOptions);
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerPedidos(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                usuario,lazyOptions).enqueue(pedidos);
    }

    public void obtenerPedido(HandlerPedido pedido, int idPedido) {

        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.obtenerPedido(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                idPedido).enqueue(pedido);
    }

    /**
     * The whole order is serialized by Gson, under the settings from Util.createGsonObject, into
     * one JSON string sent as a single parameter; a null order becomes "null".
     */
    public void crearPedido(HandlerPedido pedido, Pedido nuevoPedido) {
        String pedidoJson = Util.createGsonObject().toJson(nuevoPedido);
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);
        service.crearPedido(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                pedidoJson).enqueue(pedido);
    }

    /**
     * Requests the CobrosYa payment methods with nothing but the application key.
     */
    public void obtenerMediosDePagoCobrosYa(HandlerCobrosYaMedioDePago pago){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);

        service.obtenerMediosDePagoCobrosYa(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion()).enqueue(pago);
    }

    /**
     * Looks up the payment of one order by idPedido; the result goes to the same handler type that
     * generarTalonOffline uses.
     */
    public void obtenerPago(HandlerCobrosYaPago pago, int idPedido){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);

        service.obtenerPago(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), idPedido).enqueue(pago);
    }

    /**
     * idPedido is forwarded unchanged, with no conversion or scaling done here.
     */
    public void generarTalonOffline(HandlerCobrosYaPago pago, long idSuscriptor, int idPedido){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);

        // The subscriber ID precedes the order ID, matching this method's parameter order.
        service.generarTalonOffline(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                idSuscriptor, idPedido).enqueue(pago);
    }

    /**
     * Unlike the offline slip, the result goes to a generic handler; cuotas is a boxed Integer, so
     * a null can be handed through to the service unchanged.
     */
    public void generarTalonOnline(HandlerGenericRequest pago, long idSuscriptor, int idPedido, int idMedioPago, Integer cuotas){
        Gson gson = Util.createGsonObject();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        PelvebexService service = retrofit.create(PelvebexService.class);

        service.generarTalonOnline(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                idSuscriptor, idPedido, idMedioPago, cuotas).enqueue(pago);
    }


}
