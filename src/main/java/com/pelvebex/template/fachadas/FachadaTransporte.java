/*
 * Wraps the transport endpoints: listing transports for a moment, listing a user's reservations,
 * creating one and deleting one. Each method builds a Gson from Util, uses it as the Retrofit
 * converter for a new PelvebexService client, and queues an asynchronous call whose result goes to
 * the handler passed in. Dates and objects are sent as strings, a formatted date or JSON, and
 * every request carries the application key of the institution in SesionUsuario.
 */
package com.pelvebex.template.fachadas;

import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerReserva;
import com.pelvebex.template.adaptadores.HandlerReservas;
import com.pelvebex.template.adaptadores.HandlerTransportes;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.modelo.TransporteLista;
import com.pelvebex.template.modelo.TransporteReserva;
import com.pelvebex.template.modelo.TransporteReservaDetalle;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class FachadaTransporte {

    /**
     * Created on the first getInstancia call and kept for the life of the process.
     */
    private static FachadaTransporte instancia;

    //Devuelve la instancia de la clase.
    public static FachadaTransporte getInstancia() {
        if (instancia == null) {
            instancia = new FachadaTransporte();
        }

        return instancia;
    }

    //El constructor siempre tiene que ser privado.
    private FachadaTransporte() {

    }

    /**
     * Lists the transports available at the given moment; the TransporteLista results arrive at
     * handlerTransportes.
     */
    public void obtenerTransportes(HandlerTransportes handlerTransportes, Date fecha) {
        Gson gson = Util.createGsonObject();

        PelvebexService service = new Retrofit.Builder()
                .baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(PelvebexService.class);

        // The date is formatted in the institution's time zone, not the device's: an instant at
        // 15:30 UTC gives 10:30 for a zone five hours behind UTC. Seconds are dropped by the
        // pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().
                getInstitucion().getZonaHoraria()));
        String fechaConsulta = sdf.format(fecha);

        Call<List<TransporteLista>> reservaCall = service.obtenerTransportes(SesionUsuario.
                getInstancia().getInstitucion().getClaveAplicacion(), fechaConsulta);

        reservaCall.enqueue(handlerTransportes);
    }

    public void obtenerReservas(HandlerReservas handlerReservas, long idUsuario, LazyLoadingOptions opciones) {
        // Paging options go as JSON text; the Gson passed to the converter is a separate instance
        // from the one that serialized them.
        String opcionesJson = Util.createGsonObject().toJson(opciones);
        Gson gson = Util.createGsonObject();

        PelvebexService service = new Retrofit.Builder()
                .baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(PelvebexService.class);

        Call<List<TransporteReservaDetalle>> reservaCall = service.obtenerReservas(SesionUsuario.getInstancia()
                        .getInstitucion().getClaveAplicacion(), idUsuario, opcionesJson);

        reservaCall.enqueue(handlerReservas);
    }

    /**
     * The reservation is serialized into one JSON string argument; the server's TransporteReserva
     * comes back to handlerReserva.
     */
    public void crearReserva(HandlerReserva handlerReserva, TransporteReserva reserva) {
        String reservaJson = Util.createGsonObject().toJson(reserva);
        Gson gson = Util.createGsonObject();

        PelvebexService service = new Retrofit.Builder()
                .baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(PelvebexService.class);

        Call<TransporteReserva> reservaCall = service.crearReserva(
                SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(), reservaJson);

        reservaCall.enqueue(handlerReserva);
    }

    /**
     * Deletes one reserved activity of a subscriber; handler receives only the raw response.
     */
    public void eliminarReserva(Callback<Response> handlerReserva, int idActividadReservada, long idSuscriptor) {
        Gson gson = Util.createGsonObject();

        PelvebexService service = new Retrofit.Builder()
                .baseUrl(URLs.BASE)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(PelvebexService.class);

        Call<Response> reservaCall = service.eliminarReserva(SesionUsuario.getInstancia().
                        getInstitucion().getClaveAplicacion(), idActividadReservada, idSuscriptor);

        reservaCall.enqueue(handlerReserva);
    }

}
