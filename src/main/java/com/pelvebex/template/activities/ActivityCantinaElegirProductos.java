/*
 * Shows the cantina products offered for the date and meal moment held in the shared
 * CantinaManager's current product, and lets the user open one of them. onCreate first sends the
 * user back to ActivityCargando if the session has no institution. Otherwise it styles the
 * toolbar, the loading and error panels and the sticky-header list, then calls
 * obtenerProductosDelDia. That method shows the loading panel and starts an asynchronous
 * FachadaCantina request, and its handler fills the list or shows an empty or connection message.
 * A tapped row's id is written into the current product before the detail screen opens, and the
 * menu shows a cart badge only while the shared order holds products.
 */
package com.pelvebex.template.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorListaCantinaProductos;
import com.pelvebex.template.adaptadores.HandlerProductos;
import com.pelvebex.template.fachadas.CantinaManager;
import com.pelvebex.template.fachadas.FachadaCantina;
import com.pelvebex.template.modelo.ProductoLista;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import retrofit.Response;
import retrofit.Retrofit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ActivityCantinaElegirProductos extends AppCompatActivity
{
	private SesionUsuario                    sesionUsuario;
	private CantinaManager                   cantinaManager;
	private AdaptadorListaCantinaProductos   adaptadorListaProductos;
	private StickyListHeadersListView        stickyListProductos;
	private List <ProductoLista>             productos;
	private RelativeLayout                   cargando;
	private LinearLayout                     error;
	private Context                          contexto;
	/**
	 * Set true in onCreate and onResume and false in onDestroy; the response handler reads it so
	 * that a late answer does not touch views.
	 */
	private boolean                          activityCorriendo;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activityCorriendo   = true;
		contexto            = this;
		sesionUsuario       = SesionUsuario.getInstancia();
		cantinaManager      = CantinaManager.getInstancia();
		// The institution's time zone is needed for the title below, so without it the task is
		// cleared and restarted at ActivityCargando, and the return skips all view setup.
		if(SesionUsuario.getInstancia().getInstitucion()==null)
		{
			Intent intentPortada = new Intent(this, ActivityCargando.class);
			intentPortada.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentPortada);
			finish();
			return;
		}
		setContentView(R.layout.activity_cantina_elegir_productos);
		Toolbar toolbar         = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Util.setEstiloActionBar(this);
		if(getSupportActionBar()!=null){getSupportActionBar().setDisplayHomeAsUpEnabled(true);}
		// The title is formatted in the institution's time zone rather than the device's, so the
		// weekday and day/month follow the institution; the meal moment name is appended in
		// parentheses.
		SimpleDateFormat formatoFecha = new SimpleDateFormat("EEEE d/MM");
		formatoFecha.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
		Util.setTituloActionBar(this,formatoFecha.format(cantinaManager.getProductoActual().getConsumoFecha())+" ("+cantinaManager.getProductoActual().getMomentoComida().getNombre()+")");
		cargando = (RelativeLayout)findViewById(R.id.progress_cargando);
		((TextView)findViewById(R.id.progress_cargando_texto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		((ProgressBar)findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"),android.graphics.PorterDuff.Mode.SRC_ATOP);
		// The loading panel is visible from the start because the first request is issued at the
		// end of onCreate.
		cargando.setVisibility(View.VISIBLE);
		error = (LinearLayout)findViewById(R.id.layout_error);
		((TextView)findViewById(R.id.textview_error)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		TextView botonReintentar = ((TextView)findViewById(R.id.boton_reintentar));
		botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"),Util.getColor("COLOR_GRIS_MEDIO"), this));
		botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		// obtenerProductosDelDia hides the error panel and shows the loading panel itself, so the
		// retry button only has to call it.
		botonReintentar.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				obtenerProductosDelDia();
			}
		});
		findViewById(R.id.layout_container).setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
		stickyListProductos = (StickyListHeadersListView) findViewById(R.id.lista_productos);
		GradientDrawable divider = new GradientDrawable();
		divider.setShape(GradientDrawable.RECTANGLE);
		divider.setColor(Util.getColor("COLOR_GRIS_CLARO"));
		stickyListProductos.setDivider(divider);
		stickyListProductos.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list's row id is taken as the product id and stored in the shared current
				// product, which the opened detail screen then works from.
				cantinaManager.getProductoActual().setIdProducto((int)id);
				Intent intentVerProducto = new Intent(contexto, ActivityCantinaVerProducto.class);
				startActivity(intentVerProducto);
			}
		});
		cantinaManager.setCreandoNuevoMomento(false);
		obtenerProductosDelDia();
	}

	/**
	 * The request uses the consumption date and meal moment id of CantinaManager's current
	 * product, so both must be set before this screen is created; it is public and is also used
	 * for retry.
	 */
	public void obtenerProductosDelDia()
	{
		error.setVisibility(View.GONE);
		cargando.setVisibility(View.VISIBLE);
		HandlerProductos handler = new HandlerProductos()
		{
			@Override public void onResponse(Response <List <ProductoLista>> response, Retrofit retrofit)
			{
				// The handler can return after the activity was destroyed. In that case the result
				// is dropped and no views are touched.
				if(!activityCorriendo){return;}
				// Any status other than OK goes through the same path as a network failure, with a
				// null throwable, so the user sees the connection message.
				if(response.code()!=Constantes.HTTP_STATUS_CODE_OK)
				{
					onFailure(null);
					return;
				}
				productos= response.body();
				// The adapter is rebuilt on every successful answer, including a null body, before
				// the empty check runs.
				adaptadorListaProductos = new AdaptadorListaCantinaProductos(contexto, productos);
				stickyListProductos.setAdapter(adaptadorListaProductos);
				cargando.setVisibility(View.GONE);
				// A null or empty result hides the list, shows the no-products text and hides the
				// retry button.
				if (productos==null || productos.isEmpty())
				{
					findViewById(R.id.layout_container).setVisibility(View.GONE);
					TextView textViewError  = (TextView)findViewById(R.id.textview_error);
					textViewError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
					textViewError.setText(getResources().getText(R.string.error_no_hay_productos));
					error.setVisibility(View.VISIBLE);
					findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
				}
				else
				{
					error.setVisibility(View.GONE);
					findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
				}
			}

			// Reuses the error panel with the connection text; it is reached both from a real
			// failure and from a non-OK status.
			@Override public void onFailure(Throwable t)
			{
				cargando.setVisibility(View.GONE);
				((TextView)findViewById(R.id.textview_error)).setText(getResources().getText(R.string.error_conexion));
				error.setVisibility(View.VISIBLE);
			}
		};
		FachadaCantina.getInstancia().obtenerProductos(handler,cantinaManager.getProductoActual().getConsumoFecha(),cantinaManager.getProductoActual().getMomentoComida().getIdMomentoComida());
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.accion_ver_carrito:
				Intent intentVerCarrito = new Intent(contexto, ActivityCantinaResumenPedido.class);
				startActivity(intentVerCarrito);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The cart item stays hidden while the order's product list is null or empty. Otherwise its
	 * custom action view gets its own click listener that forwards to onOptionsItemSelected,
	 * because such a view receives the tap instead of the menu item. The badge shows the count
	 * capped at 99, so 120 products show as 99.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_cantina, menu);
		if(cantinaManager.getPedido().getProductos()==null || cantinaManager.getPedido().getProductos().size()==0)
		{
			menu.findItem(R.id.accion_ver_carrito).setVisible(false);
		}
		else
		{
			menu.findItem(R.id.accion_ver_carrito).setVisible(true);
			final MenuItem menuItem = menu.findItem(R.id.accion_ver_carrito);
			View badgeLayout = menuItem.getActionView();
			badgeLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					onOptionsItemSelected(menuItem);
				}
			});
			TextView badge = (TextView) badgeLayout.findViewById(R.id.textview_badge);
			ImageView icono = (ImageView)badgeLayout.findViewById(R.id.imageview_icono);
			icono.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
			if (badge != null)
			{
				if (cantinaManager.getPedido().getProductos().size() == 0)
				{
					if (badge.getVisibility() != View.GONE)
					{
						badge.setVisibility(View.GONE);
					}
				}
				else
				{
					badge.setText(String.valueOf(Math.min(cantinaManager.getPedido().getProductos().size(), 99)));
					if (badge.getVisibility() != View.VISIBLE)
					{
						badge.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// mutate() gives each icon its own drawable state, so tinting it does not affect other
		// users of the same drawable resource; each title is recolored through a span over its
		// full length.
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem mi = menu.getItem(i);
			Drawable icono = mi.getIcon();
			if (icono != null)
			{
				icono.mutate();
				icono.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
			}
			SpannableString tituloBlanco = new SpannableString(mi.getTitle().toString());
			tituloBlanco.setSpan(new ForegroundColorSpan(Util.getColor("COLOR_BARRA_OPUESTO")), 0, tituloBlanco.length(), 0);
			mi.setTitle(tituloBlanco);
		}

		return true;
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		activityCorriendo=false;
	}

	/**
	 * Rebuilding the menu here refreshes the cart badge when the user returns from a screen that
	 * changed the order.
	 */
	@Override public void onResume()
	{
		super.onResume();
		activityCorriendo=true;
		invalidateOptionsMenu();
	}
}
