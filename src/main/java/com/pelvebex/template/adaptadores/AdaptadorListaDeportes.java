/*
 * Fills a sticky-header list of sports events, where each row shows the event name, a stack of
 * label/value lines, an optional comment and group bubbles. getHeaderId turns each event date into
 * a per-day key, and getHeaderView draws the weekday, day and month for that key, adding the year
 * when it differs from the current one. getView and getHeaderView both reuse recycled views
 * through a holder kept in the view's tag, so anything one event sets on a row must be reset or
 * hidden for the next event. Dates are formatted in the time zone of the session's institution.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.modelo.DeporteItem;
import com.pelvebex.template.modelo.DeporteLista;
import com.pelvebex.template.modelo.Grupo;
import com.pelvebex.template.util.Util;
import com.google.android.flexbox.FlexboxLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Es el adaptador que se utiliza para mostrar los eventos en la lista
 * del sistema de deportes.
 */

public class AdaptadorListaDeportes extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Clase que guarda todos los componentes de la vista del lista.
	 *
	 */
	private class ViewHolder {
		/**
		 * Background container, recoloured white on every bind.
		 */
		LinearLayout layoutDeporte;
		TextView nombre;
		/**
		 * Container rebuilt on each bind with one TextView per DeporteItem.
		 */
		LinearLayout layoutListaItems;
		TextView comentario;
		/**
		 * Wrapping container for the group bubbles, emptied on each bind.
		 */
		FlexboxLayout listaGrupos;
	}

	/**
	 * Clase que guarda todos los componentes de la vista del header.
	 *
	 */
	private class HeaderViewHolder {
		/**
		 * Holds the capitalised weekday and day of month.
		 */
		TextView fecha;
		/**
		 * Holds the capitalised month, plus the year when it is not the current year.
		 */
		TextView mes;
		LinearLayout layout;
	}


	/** Es la lista de items */
	private List<DeporteLista> deportes;

	/** El contexto de la aplicacion */
	private Context contexto;

	/** Inflater */
	private LayoutInflater inflater;

	/** La cantidad total de grupos */
	private int gruposTotal;

	/** Indica si los grupos son editables */
	private boolean gruposEditables;

	/**
	 * Constructor principal de la clase.
	 *
	 * @param contexto El contexto.
	 * @param deportes La lista de items.
	 * @param gruposTotal La cantidad total de grupos.
	 * @param gruposEditables Indica si los grupos son editables.
	 */
	public AdaptadorListaDeportes(Context contexto, List<DeporteLista> deportes, int gruposTotal, boolean gruposEditables) {
		this.deportes = deportes;
		this.contexto = contexto;
		inflater = LayoutInflater.from(contexto);
		// Compared against each event's associated group count to decide whether one "all groups"
		// bubble replaces the list.
		this.gruposTotal = gruposTotal;
		this.gruposEditables = gruposEditables;
	}

	/**
	 * Retorna el tamaño de la lista.
	 *
	 * @return La cantidad de items en la lista.
	 */
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows.
		if (deportes != null) {
			return deportes.size();
		} else {
			return 0;
		}
	}

	/**
	 * Retorna el deporte en una posicion deseada.
	 *
	 * @param position La posicion deseada.
	 * @return El item en la posicion.
	 */
	@Override
	public Object getItem(int position) {
		return deportes.get(position);
	}

	/**
	 * Retorna el id del item en una posicion.
	 *
	 * @param position
	 *            La posicion.
	 * @return La misma posicion.
	 */
	@Override
	public long getItemId(int position) {
		// The position itself is the id, so ids are not stable if the list is reordered.
		return position;
	}

	/**
	 * Retorna la vista de un item.
	 */
	@Override
	public View getView(int posicion, View convertView, ViewGroup parent) {
		ViewHolder rowViewHolder;
		View rowView;
		// With no recycled view, the row is inflated once and its children are cached in the
		// holder, so later binds skip findViewById.
		if (convertView == null) {
			rowViewHolder = new ViewHolder();
			rowView = inflater.inflate(R.layout.item_lista_deportes, parent, false);

			rowViewHolder.layoutDeporte = (LinearLayout) rowView.findViewById(R.id.layout_deporte_lista);
			rowViewHolder.nombre = (TextView) rowView.findViewById(R.id.textview_nombre);
			rowViewHolder.layoutListaItems = (LinearLayout) rowView.findViewById(R.id.deporte_lista_items);
			rowViewHolder.comentario = (TextView) rowView.findViewById(R.id.textview_comentario);
			rowViewHolder.listaGrupos = (FlexboxLayout) rowView.findViewById(R.id.layout_grupos);

			rowView.setTag(rowViewHolder);
		} else {
			rowViewHolder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}

		DeporteLista deporte = deportes.get(posicion);

		rowViewHolder.layoutDeporte.setBackgroundColor(Util.getColor("COLOR_BLANCO"));

		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		formato.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));

		rowViewHolder.nombre.setText(deporte.getNombre());
		rowViewHolder.nombre.setTextColor(Util.getColor("COLOR_NEGRO"));
		rowViewHolder.nombre.setTypeface(rowViewHolder.nombre.getTypeface(), Typeface.BOLD);

		List<DeporteItem> listaItems = deporte.getItems();

		if (listaItems != null && !listaItems.isEmpty()) {

			// Clears the TextViews added for the event this recycled row showed before, so lines
			// do not pile up.
			rowViewHolder.layoutListaItems.removeAllViews();

			for (DeporteItem item : listaItems) {
				TextView textView = new TextView(contexto);

				String etiqueta = item.getEtiqueta();
				String valor = item.getValor();

				// The label is bolded, and ": " is added only when a value exists. For example,
				// label "Lugar" with value "Cancha 2" gives "<b>Lugar</b><b>: </b>Cancha 2", while
				// a label with no value gives just the bolded label.
				if ((etiqueta != null) && !etiqueta.isEmpty()) {
					etiqueta = "<b>" + etiqueta + "</b>";
					if ((valor != null) && !valor.isEmpty()) {
						valor = etiqueta + "<b>: </b>" + valor;
					} else {
						valor = etiqueta;
					}
				} else {
					// With no label, a non-empty value is kept as is and still parsed as HTML, and
					// a missing value becomes an empty line.
					if ((valor == null) || valor.isEmpty()) {
						valor = "";
					}
				}

				textView.setText(Html.fromHtml(valor));
				// Linkify runs after the HTML is parsed, so URLs, emails, phone numbers and map
				// addresses in the plain text become tappable.
				Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

				textView.setTextColor(Util.getColor("COLOR_NEGRO"));
				textView.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
				textView.setTextSize(14);
				textView.setLineSpacing(0f, 1.3f);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Adds 4dp above and below each line, converted to pixels for the screen density.
				params.setMargins(0, Util.dpToPixels(4, contexto), 0, Util.dpToPixels(4, contexto));
				textView.setLayoutParams(params);

				rowViewHolder.layoutListaItems.addView(textView);
			}

			rowViewHolder.layoutListaItems.setVisibility(View.VISIBLE);
		} else {
			rowViewHolder.layoutListaItems.setVisibility(View.GONE);
		}

		String comentario = deporte.getComentario();
		if ((comentario != null) && !comentario.isEmpty()) {
			rowViewHolder.comentario.setTextColor(Util.getColor("COLOR_NEGRO"));
			rowViewHolder.comentario.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
			rowViewHolder.comentario.setText(comentario);
			rowViewHolder.comentario.setVisibility(View.VISIBLE);
		} else {
			rowViewHolder.comentario.setVisibility(View.GONE);
		}

		// Old bubbles are removed before the size check, so a row with no groups is hidden rather
		// than showing stale bubbles.
		rowViewHolder.listaGrupos.removeAllViews();

		if (deporte.getGruposAsociados().size() > 0) {

			// When groups are editable and the event covers every group, one bubble replaces the
			// list. With gruposTotal 5, five associated groups give a single "all groups" bubble,
			// three give three bubbles, and five with non-editable groups give five bubbles.
			if (gruposEditables && (gruposTotal == deporte.getGruposAsociados().size())) {
				TextView burbuja = Util.crearBurbuja(contexto.getResources().getString(R.string.todos_los_grupos),
						Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
				rowViewHolder.listaGrupos.addView(burbuja);
			} else {
				for (Grupo grupo : deporte.getGruposAsociados()) {
					TextView burbuja = Util.crearBurbuja(grupo.getNombre(),
							Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
					rowViewHolder.listaGrupos.addView(burbuja);
				}
			}

			rowViewHolder.listaGrupos.setVisibility(View.VISIBLE);
		} else {
			rowViewHolder.listaGrupos.setVisibility(View.GONE);
		}

		return rowView;
	}

	@Override
	public View getHeaderView(int posicion, View convertView, ViewGroup parent) {
		HeaderViewHolder rowViewHolder;
		View rowView;

		if (convertView == null) {
			rowViewHolder = new HeaderViewHolder();
			rowView = inflater.inflate(R.layout.header_lista_deportes, parent, false);

			rowViewHolder.fecha = (TextView) rowView.findViewById(R.id.textview_fecha);
			rowViewHolder.mes = (TextView) rowView.findViewById(R.id.textview_mes);
			rowViewHolder.layout = (LinearLayout) rowView.findViewById(R.id.layout_header_adjuntos);

			rowView.setTag(rowViewHolder);
		} else {
			rowViewHolder = (HeaderViewHolder) convertView.getTag();
			rowView = convertView;
		}

		DeporteLista deporte = deportes.get(posicion);

		SimpleDateFormat formatoFecha = new SimpleDateFormat("EEEE d");
		formatoFecha.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));

		SimpleDateFormat formatoMes = new SimpleDateFormat("MMMM");
		formatoMes.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));

		String diaSemana = formatoFecha.format(deporte.getFecha());
		String mes = formatoMes.format(deporte.getFecha());
		String mesLargo = "";

		// Capitalises the first letter of the weekday and month. The month is only capitalised
		// when the weekday text is non-empty, otherwise it stays empty.
		if (diaSemana.length() > 0) {
			diaSemana = diaSemana.substring(0, 1).toUpperCase() + diaSemana.substring(1);
			mesLargo = mes.substring(0, 1).toUpperCase() + mes.substring(1);
		}

		// The year comparison uses Calendar instances in the device's default time zone, not the
		// institution zone used for the text above.
		Calendar hoy = Calendar.getInstance();
		Calendar fecha = Calendar.getInstance();
		fecha.setTime(deporte.getFecha());

		if (fecha.get(Calendar.YEAR) != hoy.get(Calendar.YEAR)) {
			mesLargo += " " + fecha.get(Calendar.YEAR);
		}

		rowViewHolder.fecha.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
		rowViewHolder.fecha.setText(diaSemana);
		rowViewHolder.mes.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		rowViewHolder.mes.setText(mesLargo);
		rowViewHolder.layout.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));

		return rowView;
	}

	@Override
	public long getHeaderId(int posicion) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so March 15 of year Y gives Y*10000 + 2*100 + 15 = Y*10000
		// + 215. The day and month terms stay below 10000, so two different days never share an
		// id, and neighbouring rows with equal ids share one header.
		calendar.setTime(deportes.get(posicion).getFecha());
		// Un header por dia: anio, mes y dia combinados sin ambiguedad
		return calendar.get(Calendar.YEAR) * 10000L + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE);
	}

}
