/*
 * Shows the institution's details: name, information text, logo and the phone, email and web
 * contact rows. On creation it checks that the shared session has an institution; without one it
 * opens the loading activity and stops, otherwise it asks the web service for the institution
 * through the facade. onCreateView paints the inflated layout with Util colours and loads the logo
 * with Picasso. The asynchronous reply handler either fills the views through procesarInstitucion
 * and swaps the progress layout for the content, or shows an error panel. The fragmentCorriendo
 * flag links the lifecycle methods to those late callbacks.
 */
package com.pelvebex.template.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.HandlerInstitucion;
import com.pelvebex.template.fachadas.FachadaInstitucional;
import com.pelvebex.template.modelo.Institucion;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.squareup.picasso.Picasso;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * en este fragmento se mostrará la información de la institución.
 */
public class FragmentInsitucional extends Fragment{

	/**
	 * Set to true in onCreate and false in onDestroyView. Any web service reply that arrives after
	 * the view is gone is dropped.
	 */
	private boolean fragmentCorriendo;
	//--------------------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The flag is raised before the request starts, so a reply that arrives while the view
		// exists is accepted.
		fragmentCorriendo = true;
				
		if ( SesionUsuario.getInstancia().getInstitucion() == null )
		{
			startActivity(new Intent(getActivity(), ActivityCargando.class));
			
			// Returning here means no request is sent, because there is no session institution to
			// show.
			return;
		}
		
		//todo ok
		obtenerInstitucion();
	}
	
	//------------------------------------------------------------------------------------------
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View viewRoot = inflater.inflate(R.layout.fragment_institucional, container, false);
		
		//pintar fragment.
		viewRoot.findViewById(R.id.layout_fragment_institucional).setBackgroundColor( Util.getColor( "COLOR_BLANCO" ) );
		((TextView)viewRoot.findViewById(R.id.txtLabel)).setTextColor( Util.getColor( "COLOR_GRIS_OSCURO" ) );
		((ProgressBar)viewRoot.findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter( Util.getColor("COLOR_PRINCIPAL_1"),  android.graphics.PorterDuff.Mode.SRC_ATOP );
		
		//logo institucional.
		ImageView logo = (ImageView)viewRoot.findViewById(R.id.imageview_institucion_logo);
		// Picasso loads the image asynchronously and sets it on the ImageView when it arrives, so
		// the method returns without waiting for the logo.
		Picasso.with
				(
					getActivity()
				)
				.load( URLs.obtenerImagenInstitucional() )
				.into( logo );
		
		return viewRoot;
	}
	
	//----------------------------------------------------------------------------------------------------
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// From here on, both reply callbacks return at once and do not touch any views.
		fragmentCorriendo = false;
	}
	
	//-----------------------------------------------------------------------------------------------------
	
	/**
	 * obtenemos la institucion por web service.
	 */
	public void obtenerInstitucion()
	{
		// The anonymous handler keeps a reference to the fragment and reads fragmentCorriendo when
		// the reply arrives, not when the request is made.
		HandlerInstitucion respuesta = new HandlerInstitucion()
		{
			@Override
			public void onResponse(Response<Institucion> response, Retrofit retrofit)
			{
				// Replies that arrive after onDestroyView are ignored, so a fragment without its
				// view does not touch the views.
				if ( fragmentCorriendo == false )
				{
					return;
				}
				
				// Any status other than OK goes through onFailure, so a server error and a network
				// failure show the same error panel. The null Throwable is harmless because
				// onFailure never reads it.
				if ( response.code() != Constantes.HTTP_STATUS_CODE_OK )
				{
					onFailure( null );
					
					return;
				}
				
				//todo ok, seguimos.
				procesarInstitucion( response.body() );
				
				//quitar progress bar.
				LinearLayout progress = (LinearLayout) getActivity().findViewById( R.id.progress_cargando );
				// The progress layout is hidden only after procesarInstitucion has filled the
				// fields, so the content never appears half filled. These lookups go through the
				// activity rather than the fragment's root view, so they rely on the fragment view
				// being attached to the activity's layout.
				progress.setVisibility( View.GONE );
				
				//mostrar layout principal del fragment.
				ScrollView layoutFragment = (ScrollView) getActivity().findViewById( R.id.fragment_institucional );
				layoutFragment.setBackgroundColor( Util.getColor( "COLOR_BLANCO" ) );
				layoutFragment.setVisibility( View.VISIBLE );
			}

			@Override
			public void onFailure(Throwable t)
			{
				if ( fragmentCorriendo == false )
				{
					return;
				}

				// quitar progress bar.
				LinearLayout progress = (LinearLayout) getActivity().findViewById( R.id.progress_cargando );
				// Hiding the progress layout first keeps the spinner and the error panel from
				// showing together.
				progress.setVisibility( View.GONE );

				// mensaje error
				TextView txtError = (TextView) getActivity().findViewById( R.id.textView_error );
				txtError.setTextColor( Util.getColor( "COLOR_GRIS_OSCURO" ) );
				txtError.setText( getText( R.string.error_conexion ) );

				// mostrar mensaje error
				LinearLayout layout = (LinearLayout) getActivity().findViewById( R.id.layout_error );
				layout.setBackgroundColor( Util.getColor( "COLOR_BLANCO" ) );
				
				TextView btnReintentar = (TextView)getActivity().findViewById(R.id.boton_reintentar);
				// The retry button is restyled on every failure with a flat background built from
				// the light and medium grey colours.
				btnReintentar.setBackground( Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getActivity()) );
				btnReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
				layout.setVisibility( View.VISIBLE );
			}
		};
		
		
		// The call returns at once. respuesta is invoked later, on success or on failure.
		FachadaInstitucional.getInstancia().obtenerInstitucion(respuesta, "YOUR_APP_KEY" );
	}
	
	//-----------------------------------------------------------------------------------------------------
	
	/**
	 * una vez descargada la institucion procesamos y mostramos en el
	 * layout de este fragmento.
	 * @param institucion
	 */
	public void procesarInstitucion(Institucion institucion)
	{
		// institucion is the reply body, read only after the status was checked against OK.
		String institucionNombre = institucion.getNombre();
		
		String institucionInformacion = institucion.getInformacion();
		
		String institucionTelefono = institucion.getTelefono();
		
		String institucionEmail = institucion.getEmail();
		
		String institucionPagWeb = institucion.getPaginaWeb();
		
		//Nombre institución.
		TextView nombreInstitucion = (TextView)getActivity().findViewById(R.id.textview_institucion_nombre);
		nombreInstitucion.setTextColor(Util.getColor("COLOR_NEGRO"));
		nombreInstitucion.setText(institucionNombre);
		
		//informacion de institución.
		TextView informacionInstitucion = (TextView)getActivity().findViewById(R.id.textview_institucion_informacion);
		informacionInstitucion.setTextColor(Util.getColor("COLOR_NEGRO"));
		informacionInstitucion.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
		// The link colour affects only those parts of the text that the TextView shows as links.
		informacionInstitucion.setText( institucionInformacion );
		
		//Contacto.
		
		//titulo Contacto.
		TextView labelContacto = (TextView)getActivity().findViewById(R.id.textview_titulo_contacto);
		labelContacto.setTextColor(Util.getColor("COLOR_NEGRO"));
		
		//telefono.
		if ( institucionTelefono != null && institucionTelefono.isEmpty() == false )
		{
			//icono telefono.
			ImageView telefono = (ImageView)getActivity().findViewById(R.id.imageview_icono_telefono);
			// SRC_ATOP tints the icon's drawable black while keeping its shape.
			telefono.getDrawable().setColorFilter(Util.getColor("COLOR_NEGRO"), android.graphics.PorterDuff.Mode.SRC_ATOP);
			
			//telefono.
			TextView telefonoTexto = (TextView)getActivity().findViewById(R.id.textview_institucion_telefono);
			telefonoTexto.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
			telefonoTexto.setTextColor( Util.getColor("COLOR_NEGRO") );
			telefonoTexto.setText( institucionTelefono );
		}
		else //si telefono es null o vacio ocultar el layout.
		{
			View layoutInstitucionTelefono = getActivity().findViewById(R.id.layout_institucion_telefono);
			layoutInstitucionTelefono.setVisibility( View.GONE );
		}
		
		//email.
		if ( institucionEmail != null && institucionEmail.isEmpty() == false )
		{
			//icono email.
			ImageView email = (ImageView)getActivity().findViewById(R.id.imageview_icono_email);
			email.getDrawable().setColorFilter( Util.getColor("COLOR_NEGRO"), android.graphics.PorterDuff.Mode.SRC_ATOP );
			
			//email.
			TextView emailTexto = (TextView)getActivity().findViewById(R.id.textview_institucion_email);
			emailTexto.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
			emailTexto.setTextColor(Util.getColor("COLOR_NEGRO"));
			emailTexto.setText(institucionEmail);
		}
		else //si email es null o vacio ocultar el layout.
		{
			View layoutInstitucionEmail = getActivity().findViewById(R.id.layout_institucion_email);
			layoutInstitucionEmail.setVisibility( View.GONE );
		}
		
		//pagina web.
		if ( institucionPagWeb != null && institucionPagWeb.isEmpty() == false )
		{
			//icono web.
			ImageView web = (ImageView)getActivity().findViewById(R.id.imageview_icono_web);
			web.getDrawable().setColorFilter( Util.getColor("COLOR_NEGRO") , android.graphics.PorterDuff.Mode.SRC_ATOP );
			
			//pagina web.
			TextView webTexto = (TextView)getActivity().findViewById(R.id.textview_institucion_web);
			webTexto.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
			webTexto.setTextColor(Util.getColor("COLOR_NEGRO"));
			webTexto.setText( institucionPagWeb );
		}
		else //si paginaWeb es null o vacio ocultar el layout.
		{
			View layoutInstitucionWeb = getActivity().findViewById(R.id.layout_institucion_web);
			layoutInstitucionWeb.setVisibility( View.GONE );
		}
	}
	
}
