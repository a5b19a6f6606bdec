/*
 * Shows a web page whose address comes from the "urlHtml" argument, after replacing placeholders
 * with session data. The app key placeholder is always replaced. The subscriber placeholder is
 * replaced with URL-encoded JSON only for subscribers who are not anonymous. A loading layout
 * stays visible until the WebView reports that the page has finished.
 */
package com.pelvebex.template.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.modelo.Suscriptor;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fragmento para poder cargar una pagina html.
 */

public class FragmentPaginaHtml extends Fragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if ( SesionUsuario.getInstancia().getInstitucion() == null )
		{
			// Nothing stops after opening the loading activity, so onCreateView still runs.
			startActivity( new Intent( getActivity() , ActivityCargando.class ) );
		}
	}

	// ------------------------------------------------------------------------------------------
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_pagina_html, container,false);
		
		final RelativeLayout cargando = (RelativeLayout)rootView.findViewById(R.id.progress_cargando);
		final WebView webView = (WebView)rootView.findViewById(R.id.webview);
		
		//esperamos una cadena de url.
		if( getArguments() == null )
		{
			// Without arguments, or without a urlHtml value, the fragment returns no view.
			return null;
		}
		
		//Se reemplaza con datos del sucriptor.
	
		String urlHtml = getArguments().getString("urlHtml");
		if( urlHtml == null ) return null;
		
		Suscriptor suscriptor = SesionUsuario.getInstancia().getSuscriptor();
		
		// The institution key replaces each occurrence of the app key placeholder.
		urlHtml = urlHtml.replace("[PELVEBEX_APP_KEY]", suscriptor.getClaveInstitucion());
		
		if(suscriptor.isAnonimo() == false)
		{
			Gson gson = new Gson();
			String suscriptorJson = gson.toJson(suscriptor);
			
			try
			{
				// URL encoding makes the JSON fit inside the address; a space, for example,
				// becomes "+". If encoding fails, the placeholder stays in the URL as it was.
				urlHtml = urlHtml.replace("[PELVEBEX_SUSCRIPTOR]", URLEncoder.encode(suscriptorJson, "utf-8")   );
			}
			catch(UnsupportedEncodingException excepcion)
			{
				excepcion.printStackTrace();
			}
		}
		
		//Configuración del Web view.
		webView.getSettings().setJavaScriptEnabled(true);

		//Listener para ocultar el progreso cuando la web termina de cargar.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// The loading layout is swapped for the WebView once loading ends.
				cargando.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});
		
		webView.loadUrl( urlHtml );
		
		return rootView;
	}

}
