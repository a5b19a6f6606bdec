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
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.fachadas.CantinaManager;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Util;

import java.util.List;

/**
 * Es el adaptador que se utiliza para mostrar los suscriptores con los que se
 * puede compartir un producto para consumir.
 * <p>
 * Esta donde se elige el destino del consumo, si voy a consumir esto yo, o lo vas a consumir vos.
 */

public class AdaptadorListaCantinaSuscriptoresConsumidores extends BaseAdapter {

	/**
	 * Clase que guarda todos los componentes de la vista del lista.
	 *
	 */
	private class ViewHolder {
		TextView nombre;
		ImageView seleccionado;
	}


	/** Es la lista de suscriptores. */
	private List<Suscriptor> suscriptores;

	/** Es el inflater. */
	private LayoutInflater inflater;

	/** Es el contexto de la aplicacion. */
	private Context contexto;


	/**
	 * Constructor principal de la clase.
	 *
	 * @param contexto El contexto.
	 * @param suscriptores La lista de suscriptores.
	 */
	public AdaptadorListaCantinaSuscriptoresConsumidores(Context contexto, List<Suscriptor> suscriptores) {
		this.suscriptores = suscriptores;
		inflater = LayoutInflater.from(contexto);
		this.contexto = contexto;
	}

	/**
	 * Retorna el tamaño de la lista.
	 *
	 * @return La cantidad de items en la lista.
	 */
	@Override
	public int getCount() {
		if (suscriptores != null) {
			return suscriptores.size();
		} else {
			return 0;
		}
	}

	/**
	 * Actualiza los valores del adaptador
	 */
	public void update() {
		notifyDataSetChanged();
	}

	/**
	 * Retorna un suscriptor para una posicion dada.
	 *
	 * @param posicion La posicion deseada.
	 * @return El suscriptor en esta posicion.
	 */
	@Override
	public Object getItem(int posicion) {
		return suscriptores.get(posicion);
	}

	/**
	 * Retorna el id del suscriptor en una posicion deseada.
	 *
	 * @param posicion La posicion del id deseado.
	 * @return El id
	 */
	@Override
	public long getItemId(int posicion) {
		// Row ids are subscriber ids, not positions.
		return ((Suscriptor) getItem(posicion)).getIdSuscriptor();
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
		ViewHolder rowViewHolder;
		View rowView;
		if (convertView == null) {
			rowViewHolder = new ViewHolder();
			rowView = inflater.inflate(R.layout.item_lista_cantina_suscriptor, parent, false);
			rowViewHolder.nombre = (TextView) rowView.findViewById(R.id.textview_nombre);
			rowViewHolder.seleccionado = (ImageView) rowView.findViewById(R.id.imageview_seleccionado);
			rowView.setTag(rowViewHolder);
		} else {
			rowViewHolder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}

		rowViewHolder.nombre.setTextColor(Util.getColor("COLOR_NEGRO"));
		// The tint is applied on every row. Alpha alone decides whether the mark is seen.
		rowViewHolder.seleccionado.setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);

		Suscriptor s = suscriptores.get(posicion);

		// The signed-in subscriber's own row shows R.string.para_mi instead of a name.
		if (s.getIdSuscriptor() == SesionUsuario.getInstancia().getIdSuscriptor(contexto)) {
			rowViewHolder.nombre.setText(R.string.para_mi);
		} else {
			// trim drops the joining space when either the first name or the surname is empty.
			rowViewHolder.nombre.setText((s.getNombre() + " " + s.getApellido()).trim());
		}

		// The selection is not stored in the adapter. It is read from the product currently held
		// by CantinaManager, so calling update() after that product's consumer changes moves the
		// mark. A product must be current whenever rows are drawn.
		CantinaManager cantinaManager = CantinaManager.getInstancia();

		// When no consumer is set, no row is marked.
		if ((cantinaManager.getProductoActual().getConsumoSuscriptor() != null) &&
				(cantinaManager.getProductoActual().getConsumoSuscriptor().getIdSuscriptor() == s.getIdSuscriptor())) {
			rowViewHolder.seleccionado.setAlpha(1f);
		} else {
			rowViewHolder.seleccionado.setAlpha(0f);
		}

		return rowView;
	}

}
