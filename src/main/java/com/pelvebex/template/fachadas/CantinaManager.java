/*
 * Holds one shared in-progress cantina order (`pedido`) and one product being configured
 * (`productoActual`), both reached through a single lazily created instance.
 * `setProductoActual(Producto)` copies a catalog product into the reused `productoActual` and
 * fills in its options. Flags such as `editandoPedido` change how that copy fills options.
 * `obtenerResumenPedido` reads the order's products and groups them by subscriber, then by date,
 * then by meal moment. Dates and moments are kept in ascending order as they are inserted.
 */
package com.pelvebex.template.fachadas;

import com.pelvebex.template.modelo.MomentoComida;
import com.pelvebex.template.modelo.Pedido;
import com.pelvebex.template.modelo.PedidoProducto;
import com.pelvebex.template.modelo.PedidoProductoOpcion;
import com.pelvebex.template.modelo.PedidoResumenSuscriptor;
import com.pelvebex.template.modelo.PedidoResumenSuscriptorFecha;
import com.pelvebex.template.modelo.PedidoResumenSuscriptorFechaMomento;
import com.pelvebex.template.modelo.Producto;
import com.pelvebex.template.modelo.ProductoOpcion;
import com.pelvebex.template.modelo.ProductoOpcionValor;

import java.util.ArrayList;
import java.util.List;

public class CantinaManager {

    public static int CANTIDAD_MAXIMA_PRODUCTO = 10;

    private static CantinaManager instancia;

    private boolean creandoNuevoMomento;
    private List<MomentoComida> todosLosMomentos;

    private Pedido pedido;
    /**
     * One object reused for the whole life of the instance: `setProductoActual(Producto)` changes
     * it in place, so any reference taken earlier from `getProductoActual` sees the new product's
     * data.
     */
    private PedidoProducto productoActual;

    private boolean editandoPedido; //se setea cuando estoy editando algo

    private int idAuxiliar = 0; //id incremental que se entrega con getIdAuxiliar
    /**
     * The first call creates the instance, and every later call returns that same one, so the
     * order and current product persist between callers until a setter replaces them.
     */
    public static CantinaManager getInstancia() {
        if(instancia == null) {
            instancia = new CantinaManager();
        }
        return instancia;
    }

    /**
     * Starting with an empty `Pedido` and `PedidoProducto` means `getPedido` and
     * `getProductoActual` return non-null objects until a setter passes null.
     */
    private CantinaManager() {
        //constructor privado, singleton
        pedido = new Pedido();
        productoActual = new PedidoProducto();
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public PedidoProducto getProductoActual() {
        return productoActual;
    }

    public void setProductoActual(PedidoProducto productoActual) {
        this.productoActual = productoActual;
    }

    /**
     * Overwrites id, name, description and price, and always installs a fresh options list. When
     * `editandoPedido` is true or the product has no options, that list stays empty, so options
     * from the previous product never carry over. Example: options "size" [small, large] and
     * "sauce" [no, yes] yield two entries preset to small and no, with those values' prices.
     */
    public void setProductoActual(Producto p) {
        productoActual.setIdProducto(p.getIdProducto());
        productoActual.setNombre(p.getNombre());
        productoActual.setDescripcion(p.getDescripcion());
        productoActual.setPrecio(p.getPrecio());
        productoActual.setNotas(null); //notas se limpian siempre
        List<PedidoProductoOpcion> opciones = new ArrayList<>();
        if(p.getOpciones()!=null && !editandoPedido) {
            for(ProductoOpcion po : p.getOpciones()) {
                //setear inmediatamente el primer valor de la opción
                PedidoProductoOpcion opcion = new PedidoProductoOpcion();
                opcion.setIdProductoOpcion(po.getIdOpcion());
                opcion.setOpcion(po.getNombre());
                // Each option must have at least one value, or `get(0)` throws; the first value
                // becomes the default selection.
                ProductoOpcionValor primerValor = po.getValores().get(0);
                opcion.setIdProductoOpcionValor(primerValor.getIdValor());
                opcion.setValor(primerValor.getValor());
                opcion.setPrecio(primerValor.getPrecio());
                opciones.add(opcion);
            }
        }
        productoActual.setOpciones(opciones);

    }

    public List<MomentoComida> getTodosLosMomentos() {
        return todosLosMomentos;
    }

    public void setTodosLosMomentos(List<MomentoComida> todosLosMomentos) {
        this.todosLosMomentos = todosLosMomentos;
    }

    public boolean isEditandoPedido() {
        return editandoPedido;
    }

    public void setEditandoPedido(boolean editandoPedido) {
        this.editandoPedido = editandoPedido;
    }

    public boolean isCreandoNuevoMomento() {
        return creandoNuevoMomento;
    }

    public void setCreandoNuevoMomento(boolean creandoNuevoMomento) {
        this.creandoNuevoMomento = creandoNuevoMomento;
    }

    /**
     * Post-increment returns the current value, then advances it: calls give 0, 1, 2… so each call
     * yields a distinct number for the instance's life, until int wraps.
     */
    public int getIdAuxiliar() {
        return idAuxiliar++;
    }

    /**
     * Linear scan of the order's products that returns the first one whose id matches, or null
     * when none does.
     */
    public PedidoProducto obtenerProductoPedido(int idPedidoProducto) {
        for(PedidoProducto pp : pedido.getProductos()) {
            if(pp.getIdPedidoProducto()==idPedidoProducto) {
                return pp;
            }
        }
        return null;
    }

    public void eliminarProductoPedido(int idPedidoProducto) {
        // `List.remove(Object)` drops the first element equal to a probe built from just the id.
        // It only matches if `PedidoProducto` equality compares that id, and it leaves the list
        // unchanged when nothing is equal.
        pedido.getProductos().remove(new PedidoProducto(idPedidoProducto));
    }

    /**
     * Returns null, not an empty list, when there is no order or it has no products. Subscribers
     * appear in order of first appearance, and products inside a moment keep the order's list
     * order.
     */
    public List<PedidoResumenSuscriptor> obtenerResumenPedido(){

        if(pedido==null || pedido.getProductos()==null || pedido.getProductos().isEmpty()) {
            return null;
        }

        List<PedidoResumenSuscriptor> rta = new ArrayList<>();
        // Set once the current product has been placed. It lets each nested loop break in turn and
        // skips creating a new subscriber below.
        boolean seguirIterandoProductos;

        for(PedidoProducto pp : pedido.getProductos()) {
            seguirIterandoProductos = false;

            //recorrer todos los suscriptores
            for(PedidoResumenSuscriptor rps : rta) {
                // A subscriber already in the summary is matched by id, so all of that
                // subscriber's products gather under one entry.
                if(pp.getConsumoSuscriptor().getIdSuscriptor()==rps.getConsumidor().getIdSuscriptor()) {
                    //si ya tenía el suscriptor, ir a buscar la fecha
                    int indiceFecha = 0;
                    for(PedidoResumenSuscriptorFecha fecha : rps.getFechasSuscriptor()) {
                        // Because dates stay ascending, the first date later than the product's is
                        // where it belongs. Example: [3rd, 7th] with a product on the 5th: index 1
                        // reached, 7th is after, so the result is [3rd, 5th, 7th]. The `break`
                        // right after inserting keeps the for-each iterator from advancing over
                        // the changed list.
                        if(fecha.getFecha().after(pp.getConsumoFecha())) {
                            //si no la tenía la agrego en orden
                            PedidoResumenSuscriptorFecha nuevaFecha = new PedidoResumenSuscriptorFecha();
                            nuevaFecha.setFecha(pp.getConsumoFecha());
                            nuevaFecha.setMomentosFecha(new ArrayList<PedidoResumenSuscriptorFechaMomento>());
                            //agrego el momento
                            PedidoResumenSuscriptorFechaMomento momento = new PedidoResumenSuscriptorFechaMomento();
                            momento.setMomentoComida(pp.getMomentoComida());
                            momento.setProductosMomento(new ArrayList<PedidoProducto>());
                            momento.getProductosMomento().add(pp);
                            nuevaFecha.getMomentosFecha().add(momento);
                            rps.getFechasSuscriptor().add(indiceFecha, nuevaFecha);
                            seguirIterandoProductos = true;
                            break;
                        } else if(fecha.getFecha().equals(pp.getConsumoFecha())) {
                            //si la tenía, agregar momento o buscarlo si ya estaba
                            int indiceMomento = 0;
                            for(PedidoResumenSuscriptorFechaMomento momento : fecha.getMomentosFecha()) {
                                // The same ordered insertion, applied to moments by
                                // `idMomentoComida`. Example: moment ids [1, 3] and a product in
                                // moment 2 insert a new moment at index 1. Breaking right away
                                // avoids iterating the modified list.
                                if(momento.getMomentoComida().getIdMomentoComida() > pp.getMomentoComida().getIdMomentoComida()) {
                                    //si no lo tenía lo agrego
                                    PedidoResumenSuscriptorFechaMomento nuevoMomento = new PedidoResumenSuscriptorFechaMomento();
                                    nuevoMomento.setMomentoComida(pp.getMomentoComida());
                                    nuevoMomento.setProductosMomento(new ArrayList<PedidoProducto>());
                                    nuevoMomento.getProductosMomento().add(pp);
                                    fecha.getMomentosFecha().add(indiceMomento, nuevoMomento);
                                    seguirIterandoProductos = true;
                                    break;
                                } else if(pp.getMomentoComida().getIdMomentoComida() == momento.getMomentoComida().getIdMomentoComida()) {
                                    momento.getProductosMomento().add(pp);
                                    seguirIterandoProductos = true;
                                    break;
                                }
                                indiceMomento++;
                            }
                            if(seguirIterandoProductos) {
                                //si lo encontró o lo agregó, corto
                                break;
                            }
                            // Reached only when every existing moment has a lower id, so appending
                            // at the end keeps the order ascending.
                            PedidoResumenSuscriptorFechaMomento nuevoMomento = new PedidoResumenSuscriptorFechaMomento();
                            nuevoMomento.setMomentoComida(pp.getMomentoComida());
                            nuevoMomento.setProductosMomento(new ArrayList<PedidoProducto>());
                            nuevoMomento.getProductosMomento().add(pp);
                            fecha.getMomentosFecha().add(nuevoMomento);
                            seguirIterandoProductos = true;
                            break;
                        }
                        indiceFecha++;
                    }
                    if(seguirIterandoProductos) {
                        //si encontre la fecha, continue con el producto
                        break;
                    }
                    //si tenía el suscriptor pero no tenía la fecha, agregarla:
                    PedidoResumenSuscriptorFecha fecha = new PedidoResumenSuscriptorFecha();
                    fecha.setFecha(pp.getConsumoFecha());
                    fecha.setMomentosFecha(new ArrayList<PedidoResumenSuscriptorFechaMomento>());
                    PedidoResumenSuscriptorFechaMomento momento = new PedidoResumenSuscriptorFechaMomento();
                    momento.setMomentoComida(pp.getMomentoComida());
                    momento.setProductosMomento(new ArrayList<PedidoProducto>());
                    momento.getProductosMomento().add(pp);
                    fecha.getMomentosFecha().add(momento);
                    rps.getFechasSuscriptor().add(fecha);
                    seguirIterandoProductos = true;
                    break;
                }
            }

            if(seguirIterandoProductos) {
                //si ya lo encontré en la iteración, corto
                continue;
            }


            //si no lo encontré, debo agregar el suscriptor
            PedidoResumenSuscriptor nuevoSuscriptor = new PedidoResumenSuscriptor();
            nuevoSuscriptor.setConsumidor(pp.getConsumoSuscriptor());
            nuevoSuscriptor.setFechasSuscriptor(new ArrayList<PedidoResumenSuscriptorFecha>());
            PedidoResumenSuscriptorFecha fecha = new PedidoResumenSuscriptorFecha();
            fecha.setFecha(pp.getConsumoFecha());
            fecha.setMomentosFecha(new ArrayList<PedidoResumenSuscriptorFechaMomento>());
            nuevoSuscriptor.getFechasSuscriptor().add(fecha);
            PedidoResumenSuscriptorFechaMomento momento = new PedidoResumenSuscriptorFechaMomento();
            momento.setMomentoComida(pp.getMomentoComida());
            momento.setProductosMomento(new ArrayList<PedidoProducto>());
            momento.getProductosMomento().add(pp);
            fecha.getMomentosFecha().add(momento);
            rta.add(nuevoSuscriptor);

        }
        return rta;
    }

}
