package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.modelo.ProductoOpcionValor;
import com.pelvebex.template.util.Util;

import java.util.List;

/**
 * Es el adaptador que se utiliza para mostrar los valores para una opcion
 * determinada, en la pantalla de agregar opciones al pedido.
 */

public class AdaptadorListaCantinaProductoOpcionValores extends BaseAdapter {

	/**
	 * Clase que guarda todos los componentes de la vista del lista.
	 *
	 */
	private class ViewHolder {
		TextView valor;
		TextView precio;
		ImageView seleccionado;
	}


	/** La lista de los valores correspondientes a la opcion. */
	private List<ProductoOpcionValor> valores;

	/** Es el contexto de la aplicacion. */
	private Context contexto;

	/** Es el inflater. */
	private LayoutInflater inflater;

	/** El id del valor seleccionado */
	private int idValorSeleccionado;


	/**
	 * Constructor principal de la clase.
	 *
	 * @param contexto El contexto.
	 * @param valores Son los valores de la opcion.
	 * @param idValorSeleccionado El id del valor seleccionado.
	 */
	public AdaptadorListaCantinaProductoOpcionValores(Context contexto, List<ProductoOpcionValor> valores, int idValorSeleccionado) {
		this.contexto = contexto;
		this.valores = valores;
		// The selection is fixed here. No setter exists, so update() always redraws rows against
		// this same id.
		this.idValorSeleccionado = idValorSeleccionado;
		inflater = LayoutInflater.from(contexto);
	}

	/**
	 * Retorna el tamaño de la lista.
	 *
	 * @return La cantidad de items en la lista.
	 */
	@Override
	public int getCount() {
		if (valores != null) {
			return valores.size();
		} else {
			return 0;
		}
	}

	/**
	 * Actualiza los datos del adaptador.
	 */
	public void update() {
		// Redraws only. The adapter holds the caller's list itself, so changes made to that list
		// show after this call.
		notifyDataSetChanged();
	}

	/**
	 * Retorna un valor para una posicion dada.
	 *
	 * @param posicion La posicion deseada.
	 * @return El valor en esta posicion.
	 */
	@Override
	public Object getItem(int posicion) {
		return valores.get(posicion);
	}

	/**
	 * Retorna el id del elemento en una posicion deseada.
	 *
	 * @param posicion La posicion del id deseado.
	 * @return El id
	 */
	@Override
	public long getItemId(int posicion) {
		// Uses the value's own id, so ids stay tied to values rather than to positions.
		return ((ProductoOpcionValor) getItem(posicion)).getIdValor();
	}

	/**
	 * Retorna la vista a una posicion deseada.
	 *
	 * @param posicion La posicion de la vista deseada.
	 * @param convertView La vista o null.
	 * @param parent Es el viewgroup padre.
	 * @return La vista.
	 */
	@Override
	public View getView(int posicion, View convertView, ViewGroup parent) {
		ViewHolder rowViewHolder;
		View rowView;
		if (convertView == null) {
			rowViewHolder = new ViewHolder();
			rowView = inflater.inflate(R.layout.item_lista_producto_opcion_valores, parent, false);
			rowViewHolder.valor = (TextView) rowView.findViewById(R.id.textview_valor);
			rowViewHolder.precio = (TextView) rowView.findViewById(R.id.textview_precio);
			rowViewHolder.seleccionado = (ImageView) rowView.findViewById(R.id.imageview_seleccionado);
			rowView.setTag(rowViewHolder);
		} else {
			rowViewHolder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}

		ProductoOpcionValor valor = valores.get(posicion);

		// A price is appended only when it is present and nonzero. A null or zero price shows the
		// bare value text.
		if ((valor.getPrecio() != null) && (valor.getPrecio().floatValue() != 0)) {
			String texto = valor.getValor() + " " + String.format(contexto.getResources().getString(R.string.agregar_importe_con_simbolo_moneda), valor.getPrecio());
			rowViewHolder.valor.setText(texto);
		} else {
			rowViewHolder.valor.setText(valor.getValor());
		}

		// The unselected icon gets alpha 0 instead of GONE, so it keeps its space in the layout. A
		// recycled row may keep an old tint, but the icon stays invisible.
		if (idValorSeleccionado == valor.getIdValor()) {
			rowViewHolder.seleccionado.setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
			rowViewHolder.seleccionado.setAlpha(1f);
		} else {
			rowViewHolder.seleccionado.setAlpha(0f);
		}

		return rowView;
	}

}
