/*
 * Lists the user's cantina orders page by page, requested from FachadaCantina with the subscriber
 * id and an offset and page size. obtenerPedidos is the only loader: an offset of 0 (first load,
 * retry, swipe refresh) replaces the list and adapter, and a larger offset appends the next page.
 * Three flags are shared between the listeners and the handlers: activityCorriendo stops late
 * answers from touching views, cargandoMasItems stops overlapping page requests, and
 * scrollInfinito stops paging once a short page arrives. Tapping an order opens
 * ActivityCantinaResumenPedido with its id and state.
 */
package com.pelvebex.template.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorListaCantinaPedidos;
import com.pelvebex.template.adaptadores.HandlerPedidos;
import com.pelvebex.template.fachadas.FachadaCantina;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.modelo.PedidoLista;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

public class ActivityCantinaHistorial extends AppCompatActivity
{
	private RelativeLayout                   cargando;
	private LinearLayout                     error;
	private ListView                         listViewPedidos;
	private List <PedidoLista>               listaPedidos;
	private AdaptadorListaCantinaPedidos     adaptadorListaPedidos;
	private SwipeRefreshLayout               swipeToRefreshLayout;
	private boolean                          activityCorriendo;
	/**
	 * True from the moment the scroll listener asks for a page until either handler callback
	 * clears it.
	 */
	private boolean                          cargandoMasItems;
	/**
	 * Starts true and is recomputed on every successful answer.
	 */
	private boolean                          scrollInfinito;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activityCorriendo   = true;
		cargandoMasItems    = false;
		scrollInfinito      = true;
		if(SesionUsuario.getInstancia().getInstitucion()==null)
		{
			Intent intentPortada = new Intent(this, ActivityCargando.class);
			intentPortada.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentPortada);
			finish();
			return;
		}
		setContentView(R.layout.activity_cantina_historial);
		cargando = (RelativeLayout)findViewById(R.id.progress_cargando);
		((TextView)findViewById(R.id.progress_cargando_texto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		((ProgressBar)findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"),android.graphics.PorterDuff.Mode.SRC_ATOP);
		cargando.setVisibility(View.VISIBLE);
		error = (LinearLayout)findViewById(R.id.layout_error);
		((TextView)findViewById(R.id.textview_error)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		TextView botonReintentar = ((TextView)findViewById(R.id.boton_reintentar));
		botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"),Util.getColor("COLOR_GRIS_MEDIO"), this));
		botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		// obtenerPedidos does not change the panels itself, so the retry button swaps the error
		// panel for the loading panel before reloading from the start.
		botonReintentar.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				error.setVisibility(View.GONE);
				cargando.setVisibility(View.VISIBLE);
				obtenerPedidos(0);
			}
		});
		Toolbar toolbar         = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Util.setEstiloActionBar(this);
		if(getSupportActionBar()!=null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		Util.setTituloActionBar(this,getResources().getString(R.string.mis_pedidos));
		findViewById(R.id.layout_container).setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
		listViewPedidos = (ListView) findViewById(R.id.lista_pedidos);
		if(listViewPedidos.getDivider()!=null)
		{
			listViewPedidos.getDivider().setColorFilter(Util.getColor("COLOR_GRIS_CLARO"), PorterDuff.Mode.SRC_ATOP);
		}
		listViewPedidos.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView <?> adapterView, View view, int i, long l)
			{
				// The position indexes listaPedidos directly; this holds because the adapter is
				// built on that same list instance.
				PedidoLista pedido = listaPedidos.get(i);
				Intent intentVerPedido = new Intent(ActivityCantinaHistorial.this, ActivityCantinaResumenPedido.class);
				intentVerPedido.putExtra("idPedido",pedido.getIdPedido());
				intentVerPedido.putExtra("estadoPedido",pedido.getEstado());
				startActivity(intentVerPedido);
			}
		});
		((ProgressBar)findViewById(R.id.progress_cargando_mas_items)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"),android.graphics.PorterDuff.Mode.SRC_ATOP);
		listViewPedidos.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Fires when the last row is on screen: with first 15, visible 5 and total 20, 15
				// + 5 equals 20. An empty list never triggers it, and the next page starts at the
				// current size, so 20 loaded rows request from offset 20.
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0 && scrollInfinito && !cargandoMasItems)
				{
					cargandoMasItems    = true;
					findViewById(R.id.progress_cargando_mas_items).setVisibility(View.VISIBLE);
					if(listViewPedidos==null)
					{
						return;
					}
					obtenerPedidos(listaPedidos.size());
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
				obtenerPedidos(0);
			}
		});
		error.setVisibility(View.GONE);
		obtenerPedidos(0);
	}

	public void obtenerPedidos(final int desde)
	{
		HandlerPedidos handler = new HandlerPedidos()
		{
			@Override public void onResponse(Response <List <PedidoLista>> response, Retrofit retrofit)
			{
				if(!activityCorriendo){return;}
				if(response.code()!=Constantes.HTTP_STATUS_CODE_OK)
				{
					onFailure(null);
					return;
				}
				// A full page means more orders may exist; a shorter or null page ends paging.
				// When the total is an exact multiple of the page size, one more request returns
				// an empty page and then paging stops.
				scrollInfinito = (response.body()!=null && response.body().size()==Constantes.CANTIDAD_ELEMENTOS_PAGINA_CANTINA_HISTORIAL);
				// The append branch adds to the list the adapter already holds, so notifying the
				// adapter is enough.
				if(desde==0)
				{
					listaPedidos = response.body();
					adaptadorListaPedidos = new AdaptadorListaCantinaPedidos(ActivityCantinaHistorial.this, listaPedidos);
					listViewPedidos.setAdapter(adaptadorListaPedidos);
				}
				else if(response.body()!=null)
				{
					listaPedidos.addAll(response.body());
					adaptadorListaPedidos.notifyDataSetChanged();
				}
				// All three indicators are cleared on every successful answer, whichever action
				// started the request.
				cargandoMasItems = false;
				cargando.setVisibility(View.GONE);
				findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
				if (swipeToRefreshLayout.isRefreshing()){swipeToRefreshLayout.setRefreshing(false);}
				// With no orders, the list is hidden, the no-orders text is shown and the retry
				// button is hidden.
				if (listaPedidos==null || listaPedidos.isEmpty())
				{
					findViewById(R.id.layout_container).setVisibility(View.GONE);
					TextView textViewError  = (TextView)findViewById(R.id.textview_error);
					textViewError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
					textViewError.setText(getResources().getString(R.string.error_no_hay_pedidos));
					error.setVisibility(View.VISIBLE);
					findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
				}
				else
				{
					error.setVisibility(View.GONE);
					findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
				}
			}

			// A failed page request also hides the whole list, even when earlier pages are already
			// loaded, and shows the connection message.
			@Override public void onFailure(Throwable t)
			{
				if(!activityCorriendo){return;}
				cargandoMasItems = false;
				findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
				if (swipeToRefreshLayout.isRefreshing()){swipeToRefreshLayout.setRefreshing(false);}
				cargando.setVisibility(View.GONE);
				findViewById(R.id.layout_container).setVisibility(View.GONE);
				((TextView)findViewById(R.id.textview_error)).setText(getResources().getText(R.string.error_conexion));
				error.setVisibility(View.VISIBLE);
			}
		};
		// The options carry the offset and the page size, the same size that scrollInfinito is
		// compared against.
		LazyLoadingOptions opcionesLL = new LazyLoadingOptions(desde, Constantes.CANTIDAD_ELEMENTOS_PAGINA_CANTINA_HISTORIAL);
		FachadaCantina.getInstancia().obtenerPedidos(handler,SesionUsuario.getInstancia().getIdSuscriptor(this),opcionesLL);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onDestroy()
	{
		//Se establece un valor para indicar a los handlers de obtener pedidos que la activity ya no existe y no cargue el ListView
		super.onDestroy();
		activityCorriendo=false;
	}

	/**
	 * Only the flag is restored here; the list is not reloaded on return.
	 */
	@Override public void onResume()
	{
		super.onResume();
		activityCorriendo=true;
	}
}
