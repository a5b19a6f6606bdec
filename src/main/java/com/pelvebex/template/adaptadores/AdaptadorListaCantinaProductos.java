package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.modelo.ProductoLista;
import com.pelvebex.template.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Es el adaptador que se utiliza para mostrar los items en la lista de
 * productos de Cantina Productos.
 */

public class AdaptadorListaCantinaProductos extends BaseAdapter implements
		StickyListHeadersAdapter {

	/**
	 * Clase que guarda todos los componentes de la vista del lista.
	 *
	 */
	private class ViewHolder {
		TextView nombre;
		TextView descripcion;
		TextView precio;
		ImageView miniatura;
	}

	/**
	 * Clase que guarda todos los componentes de la vista del header.
	 *
	 */
	private class HeaderViewHolder {
		TextView titulo;
		LinearLayout layout;
	}


	/** Es la lista de productos. */
	private List<ProductoLista> productos;

	/** El contexto de la aplicacion. */
	private Context contexto;

	/** Es el inflater. */
	private LayoutInflater inflater;

	/** Es el valor que indica que el producto tiene una fecha de disponibilidad. */
	private static int PRODUCTO_DISPONIBLE_HOY = 1;

	/** Es el valor que indica que el producto esta disponible siempre. */
	private static int PRODUCTO_DISPONIBLE_SIEMPRE = 0;


	/**
	 * Constructor principal de la clase.
	 *
	 * @param contexto El contexto.
	 * @param productos La lista de productos
	 */
	public AdaptadorListaCantinaProductos(Context contexto, List<ProductoLista> productos) {
		this.productos = productos;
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
		if (productos != null) {
			return productos.size();
		} else {
			return 0;
		}
	}

	/**
	 * Retorna un producto para una posicion dada.
	 *
	 * @param position La posicion deseada.
	 * @return El producto en esta posicion.
	 */
	@Override
	public Object getItem(int position) {
		return productos.get(position);
	}

	/**
	 * Retorna el id del producto en una posicion deseada.
	 *
	 * @param position La posicion del id deseado.
	 * @return El id
	 */
	@Override
	public long getItemId(int position) {
		return ((ProductoLista) getItem(position)).getIdProducto();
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
		// Below, every visibility is set both ways, because a recycled row may come from a product
		// that showed or hid different parts.
		if (convertView == null) {
			rowViewHolder = new ViewHolder();
			rowView = inflater.inflate(R.layout.item_lista_productos, parent, false);

			rowViewHolder.nombre = (TextView) rowView.findViewById(R.id.textview_nombre_producto);
			rowViewHolder.descripcion = (TextView) rowView.findViewById(R.id.textview_descripcion_producto);
			rowViewHolder.precio = (TextView) rowView.findViewById(R.id.textview_precio_producto);
			rowViewHolder.miniatura = (ImageView) rowView.findViewById(R.id.imageview_miniatura_producto);

			rowView.setTag(rowViewHolder);
		} else {
			rowViewHolder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}

		ProductoLista producto = productos.get(posicion);

		rowViewHolder.nombre.setText(producto.getNombre());
		rowViewHolder.nombre.setTextColor(Util.getColor("COLOR_NEGRO"));

		// An empty description is treated like a missing one and hides the field.
		if ((producto.getDescripcion() != null) && !producto.getDescripcion().isEmpty()) {
			rowViewHolder.descripcion.setTextColor(Util.getColor("COLOR_NEGRO"));
			rowViewHolder.descripcion.setText(producto.getDescripcion());
			rowViewHolder.descripcion.setVisibility(View.VISIBLE);
		} else {
			rowViewHolder.descripcion.setVisibility(View.GONE);
		}

		// Prices that are null or zero hide the price field entirely.
		if ((producto.getPrecio() != null) && (producto.getPrecio().floatValue() != 0)) {
			rowViewHolder.precio.setText(String.format(contexto.getResources().getString(R.string.importe_con_simbolo_moneda), producto.getPrecio()));
			rowViewHolder.precio.setTextColor(Util.getColor("COLOR_NEGRO"));
			rowViewHolder.precio.setVisibility(View.VISIBLE);
		} else {
			rowViewHolder.precio.setVisibility(View.GONE);
		}

		if ((producto.getUrlFotoMiniatura() != null) && !producto.getUrlFotoMiniatura().isEmpty()) {
			// Picasso loads asynchronously, and for a reused ImageView it replaces the earlier
			// request made for that same view.
			Picasso.with(contexto).load(producto.getUrlFotoMiniatura()).into(rowViewHolder.miniatura);
			rowViewHolder.miniatura.setVisibility(View.VISIBLE);
		} else {
			rowViewHolder.miniatura.setVisibility(View.GONE);
		}

		return rowView;
	}

	/**
	 * Retorna la vista del header de una posicion deseada.
	 *
	 * @param posicion La posicion de la vista deseada.
	 * @param convertView La vista o null.
	 * @param parent EL viewgroup padre.
	 * @return La vista.
	 */
	@Override
	public View getHeaderView(int posicion, View convertView, ViewGroup parent) {
		HeaderViewHolder rowViewHolder;
		View rowView;
		if (convertView == null) {
			rowViewHolder = new HeaderViewHolder();
			rowView = inflater.inflate(R.layout.header_lista_productos, parent, false);

			rowViewHolder.titulo = (TextView) rowView.findViewById(R.id.textview_titulo_header_productos);
			rowViewHolder.layout = (LinearLayout) rowView.findViewById(R.id.layout_header_productos);

			rowView.setTag(rowViewHolder);
		} else {
			rowViewHolder = (HeaderViewHolder) convertView.getTag();
			rowView = convertView;
		}

		rowViewHolder.titulo.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

		// The section is decided only by whether the availability date is null, so any product of
		// the section gives the same header.
		ProductoLista producto = productos.get(posicion);

		// Only the always-available section shows a title. The dated section keeps its header
		// view, but with the title gone.
		if (producto.getDisponibleFecha() == null) {
			rowViewHolder.titulo.setText(contexto.getResources().getString(R.string.mas_opciones));
			rowViewHolder.titulo.setVisibility(View.VISIBLE);
		} else {
			rowViewHolder.titulo.setVisibility(View.GONE);
		}

		return rowView;
	}

	/**
	 * Retorna el id del header en una posicion deseada.
	 *
	 * @param posicion La posicion del header deseado.
	 * @return El id
	 */
	@Override
	public long getHeaderId(int posicion) {
		// Products with no availability date get header id 0, and dated products get 1. The sticky
		// header library starts a new header whenever the id changes between neighbouring
		// positions, so each section must stay contiguous or its header repeats.
		return (productos.get(posicion).getDisponibleFecha() == null) ? PRODUCTO_DISPONIBLE_SIEMPRE : PRODUCTO_DISPONIBLE_HOY;
	}

}
