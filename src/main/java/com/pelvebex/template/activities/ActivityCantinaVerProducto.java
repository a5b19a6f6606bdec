/*
 * Edits one order line, the one CantinaManager holds as its current product. onCreate wires the
 * views, then obtenerProducto fetches the product by that line's idProducto, and mostrarProducto
 * draws it. The option rows, the quantity buttons and the option dialog all change that same
 * current PedidoProducto in place. Each change ends in mostrarCantidadYTotal, so the button's
 * total follows it. The manager's edit flag decides three things: whether the fetched product
 * resets the line, which label the button shows, and whether agregarAlPedido replaces a line or
 * appends one. The current product must already be set before this screen opens, because the first
 * fetch reads its id.
 */
package com.pelvebex.template.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorListaCantinaProductoOpcionValores;
import com.pelvebex.template.adaptadores.HandlerProducto;
import com.pelvebex.template.fachadas.CantinaManager;
import com.pelvebex.template.fachadas.FachadaCantina;
import com.pelvebex.template.modelo.PedidoProducto;
import com.pelvebex.template.modelo.PedidoProductoOpcion;
import com.pelvebex.template.modelo.Producto;
import com.pelvebex.template.modelo.ProductoOpcion;
import com.pelvebex.template.modelo.ProductoOpcionValor;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Muestra el producto actual de CantinaManager (su idProducto lo deja ActivityCantinaElegirProductos,
 * o la línea entera AdaptadorCantinaResumenConsumidores al editar el pedido): its options, the
 * quantity up to CantinaManager.CANTIDAD_MAXIMA_PRODUCTO, notes and the running total. The button
 * adds it to the order as a new line with its own id or, while the order is being edited, replaces
 * the line and broadcasts "actualizarResumen".
 */
public class ActivityCantinaVerProducto extends AppCompatActivity {

	/**
	 * Loading overlay shown while obtenerProducto waits; mostrarProducto or the failure handler
	 * hides it again.
	 */
	private RelativeLayout cargando;
	/**
	 * Error panel with the retry button, shown only after a failed request, a non-OK status or an
	 * empty body.
	 */
	private LinearLayout error;
	private CantinaManager cantinaManager;
	/**
	 * Product as last returned by the server; mostrarProducto reads its name, description and
	 * options from it, while price, quantity, choices and notes come from the manager's current
	 * line.
	 */
	private Producto producto;
	private TextView textoCantidad;
	private TextView botonMenos;
	private TextView botonMas;
	/**
	 * Its text is rewritten by mostrarCantidadYTotal with the line total, under the save or the
	 * add label depending on edit mode.
	 */
	private TextView botonAgregar;
	// para saber si la activity está corriendo o no
	private boolean activityCorriendo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Set before any request starts so the callbacks see a live screen; onDestroy clears it
    	// and onResume sets it again.
    	activityCorriendo = true;
    	cantinaManager = CantinaManager.getInstancia();

		// si la sesión se perdió
		if (SesionUsuario.getInstancia().getInstitucion() == null) {
			// With no institution the session is gone: ActivityCargando starts in a fresh task and
			// this screen finishes before any view is built, so nothing below runs.
			Intent intent = new Intent(this, ActivityCargando.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}

        setContentView(R.layout.activity_cantina_ver_producto);

        // toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		Util.setEstiloActionBar(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Util.setTituloActionBar(this, "");

        findViewById(R.id.layout_container).setBackgroundColor(Util.getColor("COLOR_BLANCO"));

        // progressbar cargando
        cargando = (RelativeLayout) findViewById(R.id.progress_cargando);
        ((TextView) findViewById(R.id.progress_cargando_texto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ((ProgressBar) findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);

        // layout error
        error = (LinearLayout) findViewById(R.id.layout_error);
        ((TextView) findViewById(R.id.textview_error)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        TextView botonReintentar = (TextView) findViewById(R.id.boton_reintentar);
        botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        botonReintentar.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Retry repeats the whole fetch, including the edit-mode check that decides
        		// whether the line is reset.
        		obtenerProducto();
        	}
        });

        ((TextView) findViewById(R.id.textview_nombre_producto)).setTextColor(Util.getColor("COLOR_NEGRO"));
        ((TextView) findViewById(R.id.textview_descripcion_producto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ((TextView) findViewById(R.id.textview_precio_producto)).setTextColor(Util.getColor("COLOR_NEGRO"));
        ((TextView) findViewById(R.id.textview_etiqueta_cantidad)).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        ((TextView) findViewById(R.id.textview_etiqueta_notas)).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));

        // cantidad
        textoCantidad = (TextView) findViewById(R.id.textview_cantidad);
        textoCantidad.setTextColor(Util.getColor("COLOR_NEGRO"));
        botonMenos = (TextView) findViewById(R.id.textview_boton_menos);
        botonMas = (TextView) findViewById(R.id.textview_boton_mas);
        // Both quantity buttons share one style; their enabled state and alpha are set later by
        // mostrarCantidadYTotal.
        for (TextView boton : new TextView[]{botonMenos, botonMas}) {
        	boton.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), 4, this));
        	boton.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        }
        botonMenos.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		PedidoProducto actual = cantinaManager.getProductoActual();
        		// The floor is 1 even if the button were still enabled: from 2 one tap gives 1,
        		// and at 1 the tap only redraws.
        		if (actual.getCantidad() > 1) {
        			actual.setCantidad(actual.getCantidad() - 1);
        		}
        		mostrarCantidadYTotal();
        	}
        });
        botonMas.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		PedidoProducto actual = cantinaManager.getProductoActual();
        		// Same guard at the top: below CantinaManager.CANTIDAD_MAXIMA_PRODUCTO the
        		// quantity rises by one, and at the limit it stays where it is.
        		if (actual.getCantidad() < CantinaManager.CANTIDAD_MAXIMA_PRODUCTO) {
        			actual.setCantidad(actual.getCantidad() + 1);
        		}
        		mostrarCantidadYTotal();
        	}
        });

        // notas
        EditText notas = (EditText) findViewById(R.id.edittext_notas);
        notas.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        notas.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        notas.setTextColor(Util.getColor("COLOR_NEGRO"));

        // botón agregar / guardar
        botonAgregar = (TextView) findViewById(R.id.textview_boton_agregar);
        botonAgregar.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, this));
        botonAgregar.setTextColor(Util.getColor("COLOR_OPUESTO_1"));
        // The notes field is read only at tap time, so typed notes reach the line only when
        // agregarAlPedido runs.
        botonAgregar.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		agregarAlPedido();
        	}
        });

        // First load; it must come after the views above exist, because the handler and
        // mostrarProducto write into them.
        obtenerProducto();
	}

	/**
	 * Fetches the current product. Outside edit mode the manager's current product is filled from
	 * it (each option preset to its first value) with quantity 1; in edit mode the line being
	 * edited keeps its own options, quantity and notes.
	 */
	public void obtenerProducto() {
		// Content and error are hidden and progress shown, for both the first load and any retry.
		error.setVisibility(View.GONE);
		findViewById(R.id.layout_container).setVisibility(View.GONE);
		cargando.setVisibility(View.VISIBLE);

		HandlerProducto handler = new HandlerProducto() {
			@Override
			public void onResponse(Response<Producto> response, Retrofit retrofit) {
				// A reply arriving after onDestroy is dropped, so no destroyed view is touched.
				if (!activityCorriendo) {
					return;
				}
				// A non-OK status or an empty body goes through the same error path as a network
				// failure.
				if (response.code() != Constantes.HTTP_STATUS_CODE_OK || response.body() == null) {
					onFailure(null);
					return;
				}
				producto = response.body();
				// Only a fresh selection resets the line to this product with quantity 1; while
				// editing, the line's own options, quantity and notes are kept and only redrawn.
				if (!cantinaManager.isEditandoPedido()) {
					cantinaManager.setProductoActual(producto);
					cantinaManager.getProductoActual().setCantidad(1);
				}
				mostrarProducto();
			}

			@Override
			public void onFailure(Throwable t) {
				if (!activityCorriendo) {
					return;
				}
				cargando.setVisibility(View.GONE);
				findViewById(R.id.layout_container).setVisibility(View.GONE);
				((TextView) findViewById(R.id.textview_error)).setText(getResources().getText(R.string.error_conexion));
				error.setVisibility(View.VISIBLE);
			}
		};
		// The id comes from the manager's current line, so getProductoActual() must be non-null
		// when this runs.
		FachadaCantina.getInstancia().obtenerProducto(handler, cantinaManager.getProductoActual().getIdProducto());
	}

	private void mostrarProducto() {
		PedidoProducto actual = cantinaManager.getProductoActual();
		Util.setTituloActionBar(this, producto.getNombre());

		((TextView) findViewById(R.id.textview_nombre_producto)).setText(producto.getNombre());
		TextView descripcion = (TextView) findViewById(R.id.textview_descripcion_producto);
		// The description is hidden when null or empty, so no blank row shows.
		if (producto.getDescripcion() == null || producto.getDescripcion().isEmpty()) {
			descripcion.setVisibility(View.GONE);
		} else {
			descripcion.setText(producto.getDescripcion());
			descripcion.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.textview_precio_producto)).setText(
				String.format(getResources().getString(R.string.importe_con_simbolo_moneda), actual.getPrecio()));

		// una fila por opción; al tocarla se elige el valor
		LinearLayout layoutOpciones = (LinearLayout) findViewById(R.id.layout_opciones);
		// Rows are cleared first, so a retry or a second draw doesn't duplicate them.
		layoutOpciones.removeAllViews();
		// opcionPedido adds missing choices to this list, so the list must exist before the loop.
		if (actual.getOpciones() == null) {
			actual.setOpciones(new ArrayList<PedidoProductoOpcion>());
		}
		if (producto.getOpciones() != null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (final ProductoOpcion opcion : producto.getOpciones()) {
				// Options without values get no row; this also keeps opcionPedido from reading the
				// first element of an empty list.
				if (opcion.getValores() == null || opcion.getValores().isEmpty()) {
					continue;
				}
				final View fila = inflater.inflate(R.layout.item_cantina_ver_producto_opcion, layoutOpciones, false);
				TextView nombreOpcion = (TextView) fila.findViewById(R.id.textview_nombre_opcion);
				nombreOpcion.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
				nombreOpcion.setText(opcion.getNombre());
				final TextView valorOpcion = (TextView) fila.findViewById(R.id.textview_valor_opcion);
				valorOpcion.setTextColor(Util.getColor("COLOR_NEGRO"));
				valorOpcion.setBackground(Util.crearFondoBordesRedondeadosConLinea(Util.getColor("COLOR_BLANCO"), 4, Util.getColor("COLOR_GRIS_MEDIO"), 1, true, this));
				// Looking up the choice also creates it with the first value when the line lacks
				// it, so after the loop every shown option has an entry in the line.
				valorOpcion.setText(opcionPedido(opcion).getValor());
				valorOpcion.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// opcion and valorOpcion are captured per row, so each row's dialog
						// updates only its own text.
						elegirValor(opcion, valorOpcion);
					}
				});
				layoutOpciones.addView(fila);
			}
		}

		((EditText) findViewById(R.id.edittext_notas)).setText(actual.getNotas());
		// Called after the option loop, so any choices it added are already in the line when the
		// total is computed.
		mostrarCantidadYTotal();

		cargando.setVisibility(View.GONE);
		error.setVisibility(View.GONE);
		// Content is shown only after every field is filled.
		findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
	}

	/**
	 * The order line's choice for this option; one missing from the line gets the option's first
	 * value, as CantinaManager presets new products.
	 */
	private PedidoProductoOpcion opcionPedido(ProductoOpcion opcion) {
		PedidoProducto actual = cantinaManager.getProductoActual();
		// Matched by option id; the line may already hold the choice from the edited order or from
		// an earlier call here.
		PedidoProductoOpcion elegida = actual.getOpcion(opcion.getIdOpcion());
		if (elegida == null) {
			elegida = new PedidoProductoOpcion();
			elegida.setIdProductoOpcion(opcion.getIdOpcion());
			elegida.setOpcion(opcion.getNombre());
			asignarValor(elegida, opcion.getValores().get(0));
			// Stored in the line itself, so the next call for the same option finds this entry
			// instead of creating another.
			actual.getOpciones().add(elegida);
		}
		return elegida;
	}

	private void asignarValor(PedidoProductoOpcion elegida, ProductoOpcionValor valor) {
		// Id, label and price are set together, so the line's choice always describes a single
		// value.
		elegida.setIdProductoOpcionValor(valor.getIdValor());
		elegida.setValor(valor.getValor());
		elegida.setPrecio(valor.getPrecio());
	}

	/**
	 * Lists the option's values in a dialog with the current one marked; a tap chooses it.
	 */
	private void elegirValor(final ProductoOpcion opcion, final TextView valorOpcion) {
		final PedidoProductoOpcion elegida = opcionPedido(opcion);
		final List<ProductoOpcionValor> valores = opcion.getValores();

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		ListView lista = new ListView(this);
		lista.setDivider(null);
		lista.setPadding(0, Util.dpToPixels(10, this), 0, Util.dpToPixels(10, this));
		// The adapter gets the chosen value's id so it can mark that value in the list.
		lista.setAdapter(new AdaptadorListaCantinaProductoOpcionValores(this, valores, elegida.getIdProductoOpcionValor()));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i indexes the same list given to the adapter; the choice is overwritten
				// in place inside the line.
				asignarValor(elegida, valores.get(i));
				valorOpcion.setText(elegida.getValor());
				// The total is redrawn because the new value carries its own price.
				mostrarCantidadYTotal();
				dialog.dismiss();
			}
		});
		dialog.setView(lista);
		dialog.setTitle(opcion.getNombre());
		// Cancel only dismisses, leaving the choice unchanged.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int id) {
				d.dismiss();
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// getButton has a button to return only once the dialog is shown, so the color is
				// set in onShow rather than before show().
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
			}
		});
		dialog.show();
	}

	private void mostrarCantidadYTotal() {
		PedidoProducto actual = cantinaManager.getProductoActual();
		// The quantity is cast to int for display; for example, 3 shows as "3".
		textoCantidad.setText(String.valueOf((int) actual.getCantidad()));
		// With quantity 1, minus is disabled and drawn at half opacity; at
		// CANTIDAD_MAXIMA_PRODUCTO the same happens to plus.
		botonMenos.setEnabled(actual.getCantidad() > 1);
		botonMenos.setAlpha(actual.getCantidad() > 1 ? 1f : 0.5f);
		botonMas.setEnabled(actual.getCantidad() < CantinaManager.CANTIDAD_MAXIMA_PRODUCTO);
		botonMas.setAlpha(actual.getCantidad() < CantinaManager.CANTIDAD_MAXIMA_PRODUCTO ? 1f : 0.5f);
		// The total comes from the line's obtenerTotal, is formatted with the currency string, and
		// then goes into the save or the add label.
		String total = String.format(getResources().getString(R.string.importe_con_simbolo_moneda), actual.obtenerTotal());
		botonAgregar.setText(String.format(getResources().getString(
				cantinaManager.isEditandoPedido() ? R.string.ver_producto_guardar : R.string.ver_producto_agregar), total));
	}

	/**
	 * Outside edit mode a copy of the current product joins the order with a new id; in edit mode
	 * the copy replaces the line with the same id and the summary is told to redraw.
	 */
	private void agregarAlPedido() {
		PedidoProducto actual = cantinaManager.getProductoActual();
		// Notes are trimmed, and blank text is stored as null rather than as an empty string.
		String notas = ((EditText) findViewById(R.id.edittext_notas)).getText().toString().trim();
		actual.setNotas(notas.isEmpty() ? null : notas);

		// An order with no products yet gets an empty list, so both paths below have a list to
		// write to.
		if (cantinaManager.getPedido().getProductos() == null) {
			cantinaManager.getPedido().setProductos(new ArrayList<PedidoProducto>());
		}
		List<PedidoProducto> productos = cantinaManager.getPedido().getProductos();

		if (cantinaManager.isEditandoPedido()) {
			// indexOf finds the line through PedidoProducto equality; when nothing matches, no
			// line is replaced, but the broadcast below is still sent.
			int indice = productos.indexOf(actual);
			if (indice != -1) {
				productos.set(indice, new PedidoProducto(actual));
			}
			// Receivers of "actualizarResumen" redraw the order summary with the replaced line.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("actualizarResumen"));
		} else {
			// Each addition is a new entry built from the current line, with an id from
			// getIdAuxiliar, so adding the same product twice gives two lines.
			PedidoProducto nuevo = new PedidoProducto(actual);
			nuevo.setIdPedidoProducto(cantinaManager.getIdAuxiliar());
			productos.add(nuevo);
		}
		// The screen closes after either path and returns to the caller.
		finish();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts like back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
    }

	// onDestroy y onResume para saber si la activity está corriendo

	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// Pending callbacks check this flag and return without touching views.
    	activityCorriendo = false;
    }

	@Override
	public void onResume() {
	    super.onResume();
	    // Set again each time the screen comes back to the foreground.
	    activityCorriendo = true;
	}

}
