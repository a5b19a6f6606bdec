package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.modelo.PedidoLista;
import com.pelvebex.template.util.Util;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Es el adaptador que se utiliza para mostrar los items en la lista de Cantina
 * Pedidos.
 */

public class AdaptadorListaCantinaPedidos extends BaseAdapter {

	/**
	 * Clase que guarda todos los componentes de la vista del lista.
	 *
	 */
	private class ViewHolder {
		TextView estado;
		TextView fecha;
		TextView hora;
		TextView resumen;
		TextView total;
	}


	/** Es la lista de pedidos. */
	private List<PedidoLista> pedidos;

	/** El contexto de la aplicacion. */
	private Context contexto;

	/** Es el inflater. */
	private LayoutInflater inflater;

	/**
	 * Constructor principal de la clase.
	 *
	 * @param contexto El contexto.
	 * @param pedidos La lista de pedidos
	 */
	public AdaptadorListaCantinaPedidos(Context contexto, List<PedidoLista> pedidos) {
		this.pedidos = pedidos;
		this.contexto = contexto;
		inflater = LayoutInflater.from(contexto);
	}

	/**
	 * Retorna el tamaño de la lista.
	 *
	 * @return La cantidad de items en la lista.
	 */
	@Override
	public int getCount() {
		if (pedidos != null) {
			return pedidos.size();
		} else {
			return 0;
		}
	}

	/**
	 * Retorna un pedido para una posicion dada.
	 *
	 * @param posicion La posicion deseada.
	 * @return El pedido en esta posicion.
	 */
	@Override
	public Object getItem(int posicion) {
		return pedidos.get(posicion);
	}

	/**
	 * Retorna el id del pedido en una posicion deseada.
	 *
	 * @param posicion La posicion del id deseado.
	 * @return El id
	 */
	@Override
	public long getItemId(int posicion) {
		return ((PedidoLista) getItem(posicion)).getIdPedido();
	}

	/**
	 * Retorna la vista de una posicion deseada.
	 *
	 * @param posicion La posicion de la vista deseada.
	 * @param convertView La vista o null.
	 * @param parent Es el viewgroup padre.
	 * @return La vista.
	 */
	@Override
	public View getView(int posicion, View convertView, ViewGroup parent) {
		// A recycled row keeps its holder in the view tag, so the findViewById lookups run only
		// when a row is first inflated. Every field must be set again on each call, because a
		// reused row still shows the previous order's values.
		ViewHolder rowViewHolder;
		View rowView;
		if (convertView == null) {
			rowViewHolder = new ViewHolder();
			rowView = inflater.inflate(R.layout.item_lista_pedidos, parent, false);
			rowViewHolder.estado = (TextView) rowView.findViewById(R.id.textview_estado);
			rowViewHolder.fecha = (TextView) rowView.findViewById(R.id.textview_fecha);
			rowViewHolder.hora = (TextView) rowView.findViewById(R.id.textview_hora);
			rowViewHolder.resumen = (TextView) rowView.findViewById(R.id.textview_resumen);
			rowViewHolder.total = (TextView) rowView.findViewById(R.id.textview_total);
			rowView.setTag(rowViewHolder);
		} else {
			rowViewHolder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}

		rowViewHolder.fecha.setTextColor(Util.getColor("COLOR_NEGRO"));
		rowViewHolder.hora.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		rowViewHolder.resumen.setTextColor(Util.getColor("COLOR_NEGRO"));
		rowViewHolder.total.setTextColor(Util.getColor("COLOR_NEGRO"));

		PedidoLista pedido = pedidos.get(posicion);
		// Assumes the session already holds an institution. An unknown zone ID makes
		// TimeZone.getTimeZone fall back to GMT, which shifts both the date and the time shown.
		String zonaHoraria = SesionUsuario.getInstancia().getInstitucion().getZonaHoraria();

		// Only state codes 201, 202 and 203 set the label and its color; any other leaves it empty.
		switch (pedido.getEstado()) {
			case 201:
				rowViewHolder.estado.setText(R.string.estado_pedido_pendiente);
				rowViewHolder.estado.setTextColor(Util.getColor("COLOR_ROJO"));
				break;
			case 202:
				rowViewHolder.estado.setText(R.string.estado_pedido_aprobado);
				rowViewHolder.estado.setTextColor(Util.getColor("COLOR_VERDE"));
				break;
			case 203:
				rowViewHolder.estado.setText(R.string.estado_pedido_rechazado);
				rowViewHolder.estado.setTextColor(Util.getColor("COLOR_ROJO"));
				break;
			default:
				rowViewHolder.estado.setText(null);
				break;
		}

		// New formatters are built on every call. They use the device's default locale, so month
		// names follow the device language while the clock follows the institution's zone.
		SimpleDateFormat formatoFecha = new SimpleDateFormat("d 'de' MMMM, yyyy");
		formatoFecha.setTimeZone(TimeZone.getTimeZone(zonaHoraria));
		rowViewHolder.fecha.setText(formatoFecha.format(pedido.getFecha()));

		SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");
		formatoHora.setTimeZone(TimeZone.getTimeZone(zonaHoraria));
		// The string resource is a format pattern whose single placeholder receives the HH:mm
		// text.
		rowViewHolder.hora.setText(String.format(contexto.getResources().getString(
				R.string.fecha_cantina_historial_hora), formatoHora.format(pedido.getFecha())));

		rowViewHolder.resumen.setText(pedido.getResumen());

		// The placeholder in this resource must accept the type returned by getTotal, or
		// String.format throws.
		rowViewHolder.total.setText(String.format(contexto.getResources().getString(R.string.importe_con_simbolo_moneda), pedido.getTotal()));

		return rowView;
	}

}
