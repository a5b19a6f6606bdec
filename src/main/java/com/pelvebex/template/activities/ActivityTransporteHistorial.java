/*
 * Lists the subscriber's transport bookings one page at a time through FachadaTransporte. Every
 * load goes through obtenerReservas with an offset. Offset 0 rebuilds the list and adapter, and a
 * larger offset appends to it. The shared flags cargandoMasItems and scrollInfinito keep the
 * scroll listener to one request at a time and stop it after a short page. activityCorriendo makes
 * late responses do nothing once the screen is destroyed. The menu switches between the edit and
 * finish actions by toggling edit mode in the singleton TransporteManager, which is reset when the
 * screen opens and when it is destroyed.
 */
package com.pelvebex.template.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorListaTransporteReservas;
import com.pelvebex.template.adaptadores.HandlerReservas;
import com.pelvebex.template.fachadas.FachadaTransporte;
import com.pelvebex.template.fachadas.TransporteManager;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.modelo.TransporteReservaDetalle;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Shows the subscriber's transport bookings in pages of 10, loading more at the bottom and the
 * first page again on pull-to-refresh. The edit action turns on TransporteManager's edit mode, in
 * which AdaptadorListaTransporteReservas lets a booking be cancelled.
 */
public class ActivityTransporteHistorial extends AppCompatActivity
{
	/**
	 * Full-screen spinner, shown until the first response arrives and again while a retry runs.
	 */
	private RelativeLayout                   cargando;
	/**
	 * Error panel used in two cases: a connection failure, shown with the retry button, and an
	 * empty result, shown without it.
	 */
	private LinearLayout                     error;
	private ListView                         listViewReservas;
	/**
	 * Null until the first successful response. Later pages are appended to this same list in
	 * place.
	 */
	private List <TransporteReservaDetalle>  listaReservas;
	private AdaptadorListaTransporteReservas adaptadorListaReservas;
	private SwipeRefreshLayout               swipeToRefreshLayout;
	private TransporteManager                transporteManager;
	/**
	 * Set false in onDestroy. Both callbacks check it and return before touching any view.
	 */
	private boolean                          activityCorriendo;
	/**
	 * True while a bottom-of-list request is in flight. onScroll fires many times, so without this
	 * flag one page could be requested more than once. Both callbacks reset it.
	 */
	private boolean                          cargandoMasItems;
	/**
	 * Becomes false after a response with fewer rows than a page, because there is then nothing
	 * more to fetch.
	 */
	private boolean                          scrollInfinito;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activityCorriendo   = true;
		cargandoMasItems    = false;
		scrollInfinito      = true;
		transporteManager   = TransporteManager.getInstancia();
		if(SesionUsuario.getInstancia().getInstitucion()==null)
		{
			Intent intentPortada = new Intent(this, ActivityCargando.class);
			intentPortada.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentPortada);
			finish();
			return;
		}
		// Edit mode lives in the shared manager and could still be on from elsewhere, so the
		// screen always opens in view mode.
		transporteManager.setEditandoReserva(false);
		setContentView(R.layout.activity_transporte_historial);
		cargando = (RelativeLayout)findViewById(R.id.progress_cargando);
		((TextView)findViewById(R.id.progress_cargando_texto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		((ProgressBar)findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"),PorterDuff.Mode.SRC_ATOP);
		cargando.setVisibility(View.VISIBLE);
		error = (LinearLayout)findViewById(R.id.layout_error);
		((TextView)findViewById(R.id.textview_error)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		TextView botonReintentar = ((TextView)findViewById(R.id.boton_reintentar));
		botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"),Util.getColor("COLOR_GRIS_MEDIO"), this));
		botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		// Retry hides the error, shows the spinner and reloads from offset 0, replacing whatever
		// was listed.
		botonReintentar.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				error.setVisibility(View.GONE);
				cargando.setVisibility(View.VISIBLE);
				obtenerReservas(0);
			}
		});
		Toolbar toolbar         = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Util.setEstiloActionBar(this);
		if(getSupportActionBar()!=null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		Util.setTituloActionBar(this,getResources().getString(R.string.mis_reservas));
		findViewById(R.id.layout_container).setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
		listViewReservas = (ListView) findViewById(R.id.lista_reservas);
		// A list can have no divider, so it is checked before tinting.
		if(listViewReservas.getDivider()!=null)
		{
			listViewReservas.getDivider().setColorFilter(Util.getColor("COLOR_GRIS_CLARO"), PorterDuff.Mode.SRC_ATOP);
		}
		((ProgressBar)findViewById(R.id.progress_cargando_mas_items)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"),PorterDuff.Mode.SRC_ATOP);
		listViewReservas.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// The last row is visible: the next page starts at the current size.
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0 && scrollInfinito && !cargandoMasItems)
				{
					// The flag is set before the request so that the next onScroll calls are
					// ignored until a callback clears it. The test on totalItemCount != 0 stops
					// this firing on the empty list before the first load.
					cargandoMasItems    = true;
					findViewById(R.id.progress_cargando_mas_items).setVisibility(View.VISIBLE);
					// Example: with 10 bookings loaded and rows 4 to 9 visible, 4 + 6 equals 10,
					// so the request asks for rows from offset 10.
					obtenerReservas(listaReservas.size());
				}
			}
		});
		swipeToRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
		swipeToRefreshLayout.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
		swipeToRefreshLayout.setColorSchemeColors(Util.getColor("COLOR_PRINCIPAL_1"));
		swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override public void onRefresh()
			{
				// Pull-to-refresh reloads the first page. The refresh spinner is stopped in
				// whichever callback runs.
				obtenerReservas(0);
			}
		});
		error.setVisibility(View.GONE);
		obtenerReservas(0);
	}

	/**
	 * Requests one page starting at desde, and the handler below receives the result
	 * asynchronously. desde is 0 for the first load, a retry or a refresh, and the current list
	 * size when loading more.
	 */
	public void obtenerReservas(final int desde)
	{
		HandlerReservas handler = new HandlerReservas()
		{
			@Override public void onResponse(Response <List <TransporteReservaDetalle>> response, Retrofit retrofit)
			{
				if(!activityCorriendo){return;}
				if(response.code()!=Constantes.HTTP_STATUS_CODE_OK)
				{
					// A non-OK status takes the same path as a network failure. onFailure does not
					// read the null it is given.
					onFailure(null);
					return;
				}
				// Only a full page of 10 allows another request.
				scrollInfinito = (response.body()!=null && response.body().size()==Constantes.CANTIDAD_ELEMENTOS_PAGINA_TRANSPORTE_HISTORIAL);
				// Offset 0 replaces the list and adapter; any other offset appends.
				if(desde==0 || listaReservas==null)
				{
					// A null body leaves listaReservas null. The empty check further down treats
					// that the same as an empty list.
					listaReservas = response.body();
					adaptadorListaReservas = new AdaptadorListaTransporteReservas(ActivityTransporteHistorial.this, listaReservas);
					listViewReservas.setAdapter(adaptadorListaReservas);
				}
				else if(response.body()!=null)
				{
					// Appends in place and tells the adapter to redraw. The list reference the
					// adapter holds stays the same.
					listaReservas.addAll(response.body());
					adaptadorListaReservas.notifyDataSetChanged();
				}
				// Every loading indicator is cleared, whichever kind of load this was.
				cargandoMasItems = false;
				cargando.setVisibility(View.GONE);
				findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
				if (swipeToRefreshLayout.isRefreshing()){swipeToRefreshLayout.setRefreshing(false);}
				// With nothing to show, the list area is hidden and the error panel shows the
				// no-bookings text. The retry button is hidden because nothing failed.
				if (listaReservas==null || listaReservas.isEmpty())
				{
					findViewById(R.id.layout_container).setVisibility(View.GONE);
					TextView textViewError  = (TextView)findViewById(R.id.textview_error);
					textViewError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
					textViewError.setText(getResources().getString(R.string.error_no_hay_reservas));
					error.setVisibility(View.VISIBLE);
					findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
				}
				else
				{
					error.setVisibility(View.GONE);
					findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
				}
				// Rebuilds the menu so that its items are enabled or disabled to match the new
				// list.
				invalidateOptionsMenu();
			}

			@Override public void onFailure(Throwable t)
			{
				// On failure the list area is hidden even if earlier pages were loaded. Retry then
				// starts again from offset 0.
				if(!activityCorriendo){return;}
				cargandoMasItems = false;
				findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
				if (swipeToRefreshLayout.isRefreshing()){swipeToRefreshLayout.setRefreshing(false);}
				cargando.setVisibility(View.GONE);
				findViewById(R.id.layout_container).setVisibility(View.GONE);
				((TextView)findViewById(R.id.textview_error)).setText(getResources().getText(R.string.error_conexion));
				findViewById(R.id.boton_reintentar).setVisibility(View.VISIBLE);
				error.setVisibility(View.VISIBLE);
			}
		};
		// Example: loading more after 10 rows gives LazyLoadingOptions(10, page size), which is
		// the second page.
		LazyLoadingOptions opcionesLL = new LazyLoadingOptions(desde, Constantes.CANTIDAD_ELEMENTOS_PAGINA_TRANSPORTE_HISTORIAL);
		FachadaTransporte.getInstancia().obtenerReservas(handler,SesionUsuario.getInstancia().getIdSuscriptor(this),opcionesLL);
	}

	/**
	 * Runs again after every invalidateOptionsMenu, so item visibility and enabled state always
	 * follow the current edit mode and list.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_resumen, menu);

		// Posted so it runs once the action views exist in the toolbar.
		new Handler().post(new Runnable()
		{
			@Override public void run()
			{
				View vistaAccionEditar = findViewById(R.id.accion_editar);
				View vistaAccionFinalizar = findViewById(R.id.accion_finalizar);
				if (vistaAccionEditar instanceof TextView)
				{
					((TextView) vistaAccionEditar).setTextColor(Util.getColor("COLOR_BARRA_OPUESTO"));
				}
				if (vistaAccionFinalizar instanceof TextView)
				{
					((TextView) vistaAccionFinalizar).setTextColor(Util.getColor("COLOR_BARRA_OPUESTO"));
				}
			}
		});

		// Exactly one of the edit and finish actions is visible, depending on edit mode.
		menu.findItem(R.id.accion_editar).setVisible(!transporteManager.isEditandoReserva());
		menu.findItem(R.id.accion_finalizar).setVisible(transporteManager.isEditandoReserva());

		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			// Nothing to edit until bookings are shown.
			item.setEnabled(listaReservas != null && !listaReservas.isEmpty());
			// Each title is rebuilt as a span so that its text takes the toolbar's contrast
			// colour.
			SpannableString s = new SpannableString(item.getTitle().toString());
			s.setSpan(new ForegroundColorSpan(Util.getColor("COLOR_BARRA_OPUESTO")), 0, s.length(), 0);
			item.setTitle(s);
		}
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.accion_editar:
				// Items are enabled only when listaReservas is non-empty. That list is set only
				// together with the adapter, so the adapter exists whenever this action can be
				// chosen.
				transporteManager.setEditandoReserva(true);
				adaptadorListaReservas.notifyDataSetChanged();
				// Rebuilding the menu swaps the edit action for the finish action.
				invalidateOptionsMenu();
				return true;
			case R.id.accion_finalizar:
				transporteManager.setEditandoReserva(false);
				adaptadorListaReservas.notifyDataSetChanged();
				invalidateOptionsMenu();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onResume()
	{
		super.onResume();
		activityCorriendo=true;
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		// From here on, any response still pending returns early without touching views.
		activityCorriendo=false;
		// Edit mode lives in the shared manager, so it is cleared when this screen goes away.
		transporteManager.setEditandoReserva(false);
	}
}
