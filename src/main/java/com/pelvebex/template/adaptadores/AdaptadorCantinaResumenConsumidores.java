/*
 * Fills a list with one row per consumer of a canteen order summary, nesting a block for each
 * date, a block for each meal moment inside that, and a row for each ordered product inside the
 * moment. getView inflates the row and calls agregarFecha, which calls agregarMomento, which calls
 * agregarProducto. These share the CantinaManager singleton, read in getView, for the meal
 * moments, the product being built and the editing flag. Clicks report back through local
 * broadcasts ("crearMomento", "actualizarResumen") or by opening ActivityCantinaVerProducto.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCantinaVerProducto;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.fachadas.CantinaManager;
import com.pelvebex.template.modelo.MomentoComida;
import com.pelvebex.template.modelo.PedidoProducto;
import com.pelvebex.template.modelo.PedidoProductoOpcion;
import com.pelvebex.template.modelo.PedidoResumenSuscriptor;
import com.pelvebex.template.modelo.PedidoResumenSuscriptorFecha;
import com.pelvebex.template.modelo.PedidoResumenSuscriptorFechaMomento;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Util;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class AdaptadorCantinaResumenConsumidores extends BaseAdapter {

	private List<PedidoResumenSuscriptor> suscriptores;
	private LayoutInflater inflater;
	private Context contexto;
	/**
	 * When true, the add-moment button is never shown; deleting and opening products depend on the
	 * manager's editing flag instead.
	 */
	private boolean soloLectura;
	/**
	 * Set at the start of every getView; the nested helpers read it, so they are only called from
	 * there.
	 */
	private CantinaManager cantinaManager;

	public AdaptadorCantinaResumenConsumidores(Context contexto, List<PedidoResumenSuscriptor> suscriptores, boolean soloLectura) {
		this.suscriptores = suscriptores;
		this.soloLectura = soloLectura;
		this.inflater = LayoutInflater.from(contexto);
		this.contexto = contexto;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return suscriptores != null ? suscriptores.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return suscriptores.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The row id is the consumer's subscriber id, not the position.
		return ((PedidoResumenSuscriptor) getItem(i)).getConsumidor().getIdSuscriptor();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		cantinaManager = CantinaManager.getInstancia();
		ViewHolder holder;
		View vista = convertView;
		// New rows inflate the layout and cache their views in a ViewHolder tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			vista = inflater.inflate(R.layout.item_cantina_resumen_suscriptor, parent, false);
			holder.nombre = vista.findViewById(R.id.textview_nombre_suscriptor);
			holder.fechas = vista.findViewById(R.id.layout_lista_fechas);
			vista.setTag(holder);
		} else {
			holder = (ViewHolder) vista.getTag();
		}
		PedidoResumenSuscriptor suscriptor = suscriptores.get(position);
		holder.nombre.setTextColor(Util.getColor("COLOR_NEGRO"));
		// The logged-in account, compared by the id stored in the preferences, is labelled with
		// the "mi" string instead of its name.
		if (suscriptor.getConsumidor().getIdSuscriptor() == SesionUsuario.getInstancia().getIdSuscriptor(contexto)) {
			holder.nombre.setText(String.format(contexto.getResources().getString(R.string.para_nombre_suscriptor), contexto.getResources().getString(R.string.mi)));
		} else {
			holder.nombre.setText(String.format(contexto.getResources().getString(R.string.para_nombre_suscriptor), suscriptor.getConsumidor().getNombre() + " " + suscriptor.getConsumidor().getApellido()));
		}
		// Recycled rows still contain the previous consumer's dates, so those are removed before
		// rebuilding.
		holder.fechas.removeAllViews();
		for (PedidoResumenSuscriptorFecha fecha : suscriptor.getFechasSuscriptor()) {
			agregarFecha(holder.fechas, fecha, suscriptor.getConsumidor());
		}

		return vista;
	}

	private class ViewHolder {
		TextView nombre;
		LinearLayout fechas;
	}

	private void agregarFecha(final ViewGroup layout, final PedidoResumenSuscriptorFecha fechaSuscriptor, final Suscriptor consumidor) {
		final LayoutInflater layoutInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null == layoutInflater) {
			return;
		}
		final View fechaVista = layoutInflater.inflate(R.layout.item_cantina_resumen_fecha, layout, false);
		//COnfiguro icono

		ImageView icono = fechaVista.findViewById(R.id.imageview_icono_fecha);
		icono.setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"));
		TextView fecha = fechaVista.findViewById(R.id.textview_fecha);
		fecha.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
		// Formats the full weekday name, the day and a two-digit month in the institution's time
		// zone, so the day does not shift with the device zone; requires the session's institution
		// to be set.
		SimpleDateFormat fechaDiaDate = new SimpleDateFormat("EEEE d/MM");
		fechaDiaDate.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
		String fechaDia = fechaDiaDate.format(fechaSuscriptor.getFecha());
		fecha.setText(fechaDia);

		LinearLayout layoutMomentos = fechaVista.findViewById(R.id.layout_lista_momentos);
		for (PedidoResumenSuscriptorFechaMomento momento : fechaSuscriptor.getMomentosFecha()) {
			agregarMomento(layoutMomentos, momento);
		}

		//Muestro botón para agregar nuevo momento, con el primero que no esta todavia elegido en la lista
		final TextView botonAgregarMomento = fechaVista.findViewById(R.id.textview_boton_agregar_momento);

		// Hidden when read-only, when the meal moments are not loaded, or when the date already
		// has as many moments as exist.
		if (soloLectura || cantinaManager.getTodosLosMomentos() == null
				|| fechaSuscriptor.getMomentosFecha().size() == cantinaManager.getTodosLosMomentos().size()) {
			botonAgregarMomento.setVisibility(View.GONE);
		} else {
			boolean encontrado;
			// Offers the first meal moment, in the manager's order, that this date lacks; e.g.
			// with breakfast, lunch and dinner and only lunch on the date, the button offers
			// breakfast, and the break keeps that first match.
			for (final MomentoComida momentoComida : cantinaManager.getTodosLosMomentos()) {
				encontrado = false;
				for (PedidoResumenSuscriptorFechaMomento momentoSuscriptor : fechaSuscriptor.getMomentosFecha()) {
					if (momentoComida.getIdMomentoComida() == momentoSuscriptor.getMomentoComida().getIdMomentoComida()) {
						encontrado = true;
						break;
					}
				}
				if (!encontrado) {
					botonAgregarMomento.setText(String.format(contexto.getResources().getString(R.string.btn_agregar_momento_comida), momentoComida.getNombre().toLowerCase()));
					botonAgregarMomento.setBackground(Util.crearFondoBordesRedondeadosConLinea(Util.getColor("COLOR_BLANCO"), 4, Util.getColor("COLOR_PRINCIPAL_1"), 2, true, contexto));
					botonAgregarMomento.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
					botonAgregarMomento.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The product being built gets copies of the consumer, date and
							// moment, and the creating flag is set before broadcasting, so the
							// receiver of "crearMomento" finds them ready.
							Intent creandoMomento = new Intent("crearMomento");
							cantinaManager.getProductoActual().setConsumoSuscriptor(new Suscriptor(consumidor));
							cantinaManager.getProductoActual().setConsumoFecha(fechaSuscriptor.getFecha());
							cantinaManager.getProductoActual().setMomentoComida(new MomentoComida(momentoComida));
							cantinaManager.setCreandoNuevoMomento(true);
							LocalBroadcastManager.getInstance(contexto).sendBroadcast(creandoMomento);
						}
					});
					break;
				}
			}
		}

		layout.addView(fechaVista);
	}

	private void agregarMomento(final ViewGroup layout, final PedidoResumenSuscriptorFechaMomento momento) {
		final LayoutInflater layoutInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null == layoutInflater) {
			return;
		}
		final View momentoVista = layoutInflater.inflate(R.layout.item_cantina_resumen_momento_comida, layout, false);
		TextView nombre = momentoVista.findViewById(R.id.textview_nombre_momento);
		nombre.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		nombre.setBackground(Util.crearFondoBordesRedondeados(Util.getColor("COLOR_GRIS_CLARO"), 2, contexto));
		nombre.setText(momento.getMomentoComida().getNombre());
		LinearLayout layoutProductos = momentoVista.findViewById(R.id.layout_lista_productos);
		for (PedidoProducto producto : momento.getProductosMomento()) {
			agregarProducto(layoutProductos, producto);
		}

		layout.addView(momentoVista);
	}

	private void agregarProducto(final ViewGroup layout, final PedidoProducto producto) {
		final LayoutInflater layoutInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null == layoutInflater) {
			return;
		}
		final View productoVista = layoutInflater.inflate(R.layout.item_cantina_resumen_producto, layout, false);

		LinearLayout layoutInformacion = productoVista.findViewById(R.id.layout_informacion_producto);
		// The order-product id is kept as the tag and read back in the click handler to find which
		// product was tapped.
		layoutInformacion.setTag(producto.getIdPedidoProducto());
		layoutInformacion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vista) {
				// A tap opens the product screen only while the order is being edited, with a copy
				// of the stored order product as the current one.
				if (cantinaManager.isEditandoPedido()) {
					cantinaManager.setProductoActual(new PedidoProducto(cantinaManager.obtenerProductoPedido((int) vista.getTag())));
					Intent intent = new Intent(contexto, ActivityCantinaVerProducto.class);
					contexto.startActivity(intent);
				}
			}
		});

		TextView nombre = productoVista.findViewById(R.id.textview_nombre);
		TextView precio = productoVista.findViewById(R.id.textview_precio);
		TextView descripcion = productoVista.findViewById(R.id.textview_descripcion_producto);
		TextView valoresSeleccionados = productoVista.findViewById(R.id.textview_valores_seleccionados);
		ImageView botonEliminar = productoVista.findViewById(R.id.boton_eliminar_producto);
		botonEliminar.setTag(producto.getIdPedidoProducto());
		botonEliminar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// After removal, "actualizarResumen" is broadcast so the receiver rebuilds the
				// summary.
				cantinaManager.eliminarProductoPedido((Integer) view.getTag());
				Intent intent = new Intent("actualizarResumen");
				LocalBroadcastManager.getInstance(contexto).sendBroadcast(intent);
			}
		});

		nombre.setTextColor(Util.getColor("COLOR_NEGRO"));
		precio.setTextColor(Util.getColor("COLOR_NEGRO"));
		descripcion.setTextColor(Util.getColor("COLOR_NEGRO"));
		valoresSeleccionados.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		botonEliminar.setColorFilter(Util.getColor("COLOR_ROJO"), PorterDuff.Mode.SRC_ATOP);

		// Deletion is only offered while the order is being edited.
		if(cantinaManager.isEditandoPedido()){
			botonEliminar.setVisibility(View.VISIBLE);
		}else{
			botonEliminar.setVisibility(View.GONE);
		}


		// The quantity is cast to int for display; e.g. quantity 2 and name Empanada give "2x
		// Empanada".
		nombre.setText(String.format("%1$dx %2$s", (int) producto.getCantidad(), producto.getNombre()));
		// Unit price; option surcharges are added below before multiplying by the quantity, e.g.
		// price 100, options 20 and 0 with quantity 2 give (100 + 20) * 2 = 240.
		float precioLive = producto.getPrecio();

		if (producto.getOpciones() != null && producto.getOpciones().size() != 0) {
			StringBuilder nombresValores = new StringBuilder();
			for (PedidoProductoOpcion opcion : producto.getOpciones()) {
				//Si la opcion tiene un valor definido y es diferente de cero me lo sumo al precio del producto
				if ((opcion.getPrecio() != null) && (opcion.getPrecio() != 0)) {
					precioLive += opcion.getPrecio();
				}
				if (opcion.getValor() != null && !opcion.getValor().isEmpty()) {
					// Each non-empty value is followed by ", " because the length check is true
					// right after appending; e.g. Grande and Sin sal build "Grande, Sin sal, ",
					// and the trim below gives "Grande, Sin sal".
					nombresValores.append(opcion.getValor());
					if (nombresValores.length() > 0) {
						nombresValores.append(", ");
					}
				}
			}
			//Quito ultima coma
			String resultado = nombresValores.length() >= 2
					? nombresValores.subSequence(0, nombresValores.length() - 2).toString() : "";
			// When no option carries a value, the text is empty and the line is hidden.
			if (resultado.isEmpty()) {
				valoresSeleccionados.setVisibility(View.GONE);
			} else {
				valoresSeleccionados.setText(resultado);
				valoresSeleccionados.setVisibility(View.VISIBLE);
			}

		} else {
			valoresSeleccionados.setVisibility(View.GONE);
		}
		//Multiplico por la cantidad
		precioLive = producto.getCantidad() * precioLive;
		precio.setText(String.format(contexto.getResources().getString(R.string.importe_con_simbolo_moneda), precioLive));
		// The description line appears only for a non-null, non-empty description.
		if (producto.getDescripcion() != null && !producto.getDescripcion().isEmpty()) {
			descripcion.setText(producto.getDescripcion());
			descripcion.setVisibility(View.VISIBLE);
		} else {
			descripcion.setVisibility(View.GONE);
		}

		// The product view takes the product id, cast to int, as its view id.
		productoVista.setId((int) producto.getIdProducto());
		layout.addView(productoVista);

	}

}
