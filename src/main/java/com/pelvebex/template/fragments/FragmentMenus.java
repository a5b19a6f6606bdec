/*
 * Shows the menus of the groups the user subscribes to as a paged, swipe-refreshable list.
 * onCreateView sets up the views and the listeners and then calls obtenerGrupos. The groups reply
 * records how many groups there are and starts obtenerMenus(0). obtenerMenus requests one page
 * from a given offset: offset 0 builds a new adapter, and a larger offset appends to the current
 * list. Reaching the bottom of the list loads the next page and pulling to refresh reloads from 0.
 * The flags cargandoMasItems, scrollInfinito, cargaActual and fragmentCorriendo coordinate those
 * callbacks.
 */
package com.pelvebex.template.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.AdaptadorListaMenus;
import com.pelvebex.template.adaptadores.HandlerGrupos;
import com.pelvebex.template.adaptadores.HandlerMenus;
import com.pelvebex.template.fachadas.FachadaGrupos;
import com.pelvebex.template.fachadas.FachadaMenus;
import com.pelvebex.template.modelo.GrupoSuscriptor;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.modelo.MenuLista;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Este fragment se encarga de mostrar a los usuarios suscritos los menus
 * de los grupos a los que se encuentran suscritos.
 */
public class FragmentMenus extends Fragment {

	/**
	 * True while a next-page request is in flight. onScroll sets it and both menu reply paths
	 * clear it, so repeated scroll events at the bottom send only one request.
	 */
	private boolean cargandoMasItems = false;
	// ----------------------------------------------------------------------------------------
	
	// Elementos de vista
	private LinearLayout error;
	private RelativeLayout progressCargando;
	private SwipeRefreshLayout swipeToRefreshLayout;
	
	// ------------------------------------------------------------------------------------------
	
	private List<MenuLista> menus;
	/**
	 * Rebuilt on every offset-0 reply. Later pages change the list it wraps and notify it.
	 */
	private AdaptadorListaMenus adaptadorListaMenus;
	
	public SesionUsuario sesionUsuario;
	
	/**
	 * Stored only when the context is an Activity. obtenerMenus uses it to look up the subscriber
	 * id.
	 */
	private Context contexto; // contexto del fragment
	// -------------------------------------------------------------------------------------------
	
	//Variables para scroll infinito
	private ListView listViewMenus;
	/**
	 * Stays true while each page comes back full. A short page sets it to false, which stops
	 * further bottom-of-list loads until a reply sets it again.
	 */
	private boolean scrollInfinito = true;
	/**
	 * Passed to the adapter. It is false only when the institution's ADMINISTRACION_GRUPOS setting
	 * parses to the server-administration constant.
	 */
	private boolean gruposEditables = true;
	// --------------------------------------------------------------------------------------------
	
	private int gruposTotal;
	
	/**
	 * Set to true in onCreate and onResume, and false in onDestroyView. Callbacks check it before
	 * touching the views.
	 */
	private boolean fragmentCorriendo;
	
	/**
	 * Counts the loads from offset 0. A reply to an earlier load is dropped.
	 */
	private int cargaActual;

	// --------------------------------------------------------------------------------------------
	
	@Override
	public void onAttach(Activity activity)
	{
		// The Activity overload and the Context overload both store the same contexto, so it is
		// set whichever one the platform calls.
		super.onAttach(activity);
		if ( activity != null )
		{
			contexto = activity;
		}
	}

	
	//--------------------------------------------------------------------------------------------
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if ( context instanceof Activity )
		{
			contexto = context;
		}
	}
	
	//----------------------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		fragmentCorriendo = true;

		// Kept in a field so that obtenerGrupos and obtenerMenus read subscriber data from the
		// same session.
		sesionUsuario = SesionUsuario.getInstancia();
		
		if ( SesionUsuario.getInstancia().getInstitucion() == null )
		{
			startActivity(new Intent(getActivity(), ActivityCargando.class));
			return;
		}
		
		// A null value leaves gruposEditables at its default of true. Otherwise the string is
		// parsed as an integer before it is compared.
		String valorGruposEditables = SesionUsuario.getInstancia().getInstitucion().getConfiguracion("ADMINISTRACION_GRUPOS");
		
		if(valorGruposEditables != null)
		{
			if(Integer.parseInt(valorGruposEditables) == Constantes.ADMINISTRACION_GRUPO_SERVIDOR)
			{
				gruposEditables = false;
			}
		}
	}
	
	// ----------------------------------------------------------------------------------------------
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// final so that the scroll listener can reach the small progress bar through this root.
		final View viewFragment = inflater.inflate(R.layout.fragment_menus, container, false);

		//layout general del fragmento.
		viewFragment.findViewById(R.id.layout_fragment_menus).setBackgroundColor( Util.getColor( "COLOR_BLANCO" ) );
		
		// error y cargando
		error = (LinearLayout) viewFragment.findViewById(R.id.layout_error);
		progressCargando = (RelativeLayout) viewFragment.findViewById(R.id.progress_cargando);

		// conexion
		TextView txtConexion = (TextView) viewFragment.findViewById(R.id.txtLabel);
		txtConexion.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		((ProgressBar) viewFragment.findViewById(R.id.progress_bar)).getIndeterminateDrawable()
				.setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), android.graphics.PorterDuff.Mode.SRC_ATOP);
		
		((ProgressBar) viewFragment.findViewById(R.id.progress_cargando_mas_items)).getIndeterminateDrawable().
			setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), android.graphics.PorterDuff.Mode.SRC_ATOP);
		
		// Color separador de items.
		listViewMenus = (ListView) viewFragment.findViewById(R.id.lista_menus);
		// A ListView can have no divider, so the tint is applied only when one exists.
		if(listViewMenus.getDivider() != null)
		{
			listViewMenus.getDivider().setColorFilter(Util.getColor("COLOR_GRIS_CLARO"), android.graphics.PorterDuff.Mode.SRC_ATOP);
		}
		
		//Scroll Infinito
		listViewMenus.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// verificar si ha hecho scroll hasta el final
				if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0)
				{
					if(scrollInfinito && cargandoMasItems == false)
					{
						cargandoMasItems = true;
						viewFragment.findViewById(R.id.progress_cargando_mas_items).setVisibility(View.VISIBLE);
						
						// menus is null until the first page has arrived, so there is no offset to
						// continue from yet.
						if(menus == null)
						{
							return;
						}
						
						// The offset is the number of items already loaded. With 20 loaded, the
						// next page starts at 20.
						obtenerMenus(menus.size());//Descargar 10 mas
					}
				}
			}
		});

		// combo swipe refresh
		swipeToRefreshLayout = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipe_refresh);
		swipeToRefreshLayout.setBackgroundColor( Util.getColor( "COLOR_GRIS_CLARO" ) );
		swipeToRefreshLayout.setColorSchemeColors( Util.getColor( "COLOR_PRINCIPAL_1" ) );
		
		// al hacer el refresh del combo se vuelven a descargar los menus desde el inicio
		swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Offset 0 starts a new load generation in obtenerMenus, so replies to earlier
				// requests are discarded.
				obtenerMenus(0);
			}
		});

		// Groups are requested first. Their reply starts the first menu page.
		obtenerGrupos();
		
		return viewFragment;
	}

	// -------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		fragmentCorriendo = false;
	}
	
	// -------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The flag is set again here, so a fragment whose view was destroyed and recreated accepts
		// replies once more.
		fragmentCorriendo = true;
	}
	
	// -------------------------------------------------------------------------------------------------------------
	
	/**
	 * Se obtienen los grupos a los que se encuentra suscrito el usuario especificado.
	 */
	private void obtenerGrupos()
	{
		HandlerGrupos respuesta = new HandlerGrupos()
		{
			@Override
			public void onResponse(Response<List<GrupoSuscriptor>> response, Retrofit retrofit)
			{
				if ( response.code() != Constantes.HTTP_STATUS_CODE_OK )
				{
					onFailure( null );
					
					return;
				}
				
				List<GrupoSuscriptor> grupos = response.body();
				// Only the count is kept from this reply. It goes to the adapter, while the ids
				// used for the menu request come from the session.
				gruposTotal = grupos.size();
				obtenerMenus(0);
			}
			
			@Override
			public void onFailure(Throwable t)
			{
				if ( fragmentCorriendo == false )
				{
					return;
				}
				
				// The spinner and the refresh indicator are stopped before the error panel is
				// shown, so only one state is visible.
				progressCargando.setVisibility( View.GONE );
				
				if(swipeToRefreshLayout.isRefreshing()) swipeToRefreshLayout.setRefreshing(false); // detener progress bar
				
				if( getActivity() != null )
				{
					getActivity().findViewById(R.id.swipe_refresh_container).setVisibility( View.GONE);
					
					TextView txtError = (TextView) getActivity().findViewById(R.id.textView_error);
					txtError.setText( getResources().getText(R.string.error_conexion) );
					
					TextView btnReintentar = (TextView)getActivity().findViewById(R.id.boton_reintentar);
					btnReintentar.setBackground( Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getActivity()) );
					btnReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
				}
				
				error.setVisibility( View.VISIBLE );
			}
		};
		
		//Peticion web.
		FachadaGrupos.getInstancia().obtenerGrupos( respuesta, sesionUsuario.getIdSuscriptor(getActivity()) );
	}
	
	// -----------------------------------------------------------------------------------------------------------------------
	
	private void obtenerMenus(final int desde)
	{
		// A load from offset 0 takes a new generation number, and a next-page load reuses the
		// current one. For example, if cargaActual is 2 and the user refreshes, it becomes 3, and
		// any reply still tagged 2, whether first page or next page, is dropped.
		final int carga = ( desde == 0 ) ? ++cargaActual : cargaActual;
		HandlerMenus respuesta = new HandlerMenus()
		{
			@Override
			public void onResponse(Response<List<MenuLista>> response, Retrofit retrofit)
			{
				if ( fragmentCorriendo == false || carga != cargaActual )
				{
					return;
				}
				
				if ( response.code() == Constantes.HTTP_STATUS_CODE_OK )
				{
					//Si la lista tiene menos de 10 items es el fin lógico.
					scrollInfinito = response.body().size() == Constantes.CANTIDAD_ELEMENTOS_PAGINA_MENUS;
					
					if(desde == 0)
					{
						//Se crea el adaptador.
						menus = response.body();
						// menus is the reply list itself, and later pages are appended to it in
						// place.
						adaptadorListaMenus = new AdaptadorListaMenus(getActivity(), R.layout.item_lista_menus, menus, gruposTotal, gruposEditables);
						
						//Asignamos el adaptador a la lista view y mostrar.
						listViewMenus.setAdapter( adaptadorListaMenus );
					}
					else
					{
						// addAll changes the list the adapter holds, and notifyDataSetChanged
						// makes the ListView redraw it.
						menus.addAll(response.body());
						
						adaptadorListaMenus.notifyDataSetChanged();
					}
					
					progressCargando.setVisibility( View.GONE );
					cargandoMasItems = false;
					
					if( getActivity() != null )
					{
						getActivity().findViewById(R.id.progress_cargando_mas_items).setVisibility( View.GONE );
					}
					
					if ( swipeToRefreshLayout.isRefreshing() )
					{
						swipeToRefreshLayout.setRefreshing(false);
					}
					
					// No menus at all shows an informational message instead of the list, with the
					// retry button hidden.
					if(menus == null || menus.isEmpty())
					{
						if( getActivity() != null )
						{
							getActivity().findViewById(R.id.swipe_refresh_container).setVisibility( View.GONE );
							
							// Establecer el error de manera customizada.
							TextView textError = (TextView) getActivity().findViewById(R.id.textView_error);
							textError.setTextColor( Util.getColor( "COLOR_GRIS_OSCURO" ) );
							String nombreComponente = SesionUsuario.getInstancia().getInstitucion().getNombreModulo(Constantes.MENUS);
							// When the institution has no usable name for the menus module, the
							// app's own menus string is used instead.
							nombreComponente = ( nombreComponente == null || nombreComponente.trim().isEmpty() ) ? getResources().getString(R.string.menus) : nombreComponente;
							// MessageFormat puts the lower-cased module name into the resource's
							// placeholder.
							String mensajeNoHayComponente = MessageFormat.format(getResources().getString(R.string.error_no_hay_nombre_modulo_para_mostrar), nombreComponente.toLowerCase());
							textError.setText( mensajeNoHayComponente );
						
							error.setVisibility( View.VISIBLE );
							
							//Botón reintentar.
							getActivity().findViewById(R.id.boton_reintentar).setVisibility( View.GONE );
						}
					}
					else
					{
						error.setVisibility( View.GONE );
						
						if( getActivity() != null )
						{
							getActivity().findViewById(R.id.swipe_refresh_container).setVisibility( View.VISIBLE );
						}
					}
				}
				else
				//si servidor responde diferente a 200
				{
					// A non-OK status reuses the failure path, so it clears the flags and shows
					// the connection error.
					this.onFailure(null);
				}
			}
			
			@Override
			public void onFailure(Throwable t)
			{
				// The same load generation check as in onResponse, so a failed reply to an older
				// load changes nothing.
				if ( fragmentCorriendo == false || carga != cargaActual )
				{
					return;
				}
				
				progressCargando.setVisibility( View.GONE );
				// The flag is cleared here too, so a later scroll to the bottom can retry the
				// page.
				cargandoMasItems = false;
				
				//si no se pudo descargar mas items quitar el progress de la parte inferior.
				if(getActivity() != null)
				{
					getActivity().findViewById(R.id.progress_cargando_mas_items).setVisibility(View.GONE);
				}
				
				//ocultar el layout del combo swipe.
				if( getActivity() != null )
				{
					getActivity().findViewById(R.id.swipe_refresh_container).setVisibility( View.GONE );
				
					// mostrar cuadro de error.
					TextView txtError = (TextView) getActivity().findViewById(R.id.textView_error);
					txtError.setText( getResources().getText(R.string.error_conexion) );
					
					TextView btnReintentar = (TextView)getActivity().findViewById(R.id.boton_reintentar);
					btnReintentar.setBackground( Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getActivity()) );
					btnReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
					
					error.setVisibility( View.VISIBLE );
				}

				//fin combo swipe.
				if (swipeToRefreshLayout.isRefreshing() ) swipeToRefreshLayout.setRefreshing( false );
			}
		};
		
		// The group ids sent with the request come from the session's subscribed groups.
		List<GrupoSuscriptor> grupos = sesionUsuario.getGruposSuscrito();
		List<Integer> ids = new ArrayList<Integer>();
		
		for(GrupoSuscriptor grupo : grupos)
		{
			ids.add(Integer.valueOf(grupo.getIdGrupo()));
		}
		//Descargamos de 10 en 10.
		LazyLoadingOptions opciones = new LazyLoadingOptions(desde, Constantes.CANTIDAD_ELEMENTOS_PAGINA_MENUS);
		//Peticion web.
		FachadaMenus.getInstancia().obtenerMenus(respuesta, sesionUsuario.getIdSuscriptor(contexto), ids, opciones);
		
	}
}
