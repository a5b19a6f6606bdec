package com.pelvebex.template.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.HandlerCobrosYaPago;
import com.pelvebex.template.fachadas.CantinaManager;
import com.pelvebex.template.fachadas.FachadaCantina;
import com.pelvebex.template.modelo.Integraciones.CobrosYaPago;
import com.pelvebex.template.modelo.Pedido;
import com.pelvebex.template.modelo.PedidoProducto;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * El pedido se hizo OK.
 * Se pide un talón para el pago offline y se muestra su número.
 */

public class ActivityCantinaPedidoConfirmadoPagoOffline extends AppCompatActivity {

	private RelativeLayout cargando;
	private LinearLayout error;
	private TextView titulo, mensaje, numeroTalon;
	private String medioDePago;
	// para saber si al volver voy a principal o no
	private boolean pedidoAprobado;
	// para saber si la activity está corriendo o no
	private boolean activityCorriendo;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The flag starts true here. onDestroy clears it, so a response that arrives once the
    	// screen is gone is ignored.
    	activityCorriendo = true;
		
		// si la sesión se perdió
		if (SesionUsuario.getInstancia().getInstitucion() == null) {
			Intent intent = new Intent(this, ActivityCargando.class);
			// With a lost session, CLEAR_TASK plus NEW_TASK empties the back stack so back cannot
			// return here. The return skips building a layout that needs the session.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}
		
        setContentView(R.layout.activity_cantina_pedido_confirmado_pago_offline);
        
        // nombre del medio de pago elegido
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	// With no extras, medioDePago stays null and is passed unchanged into the confirmation
        	// message format.
        	medioDePago = bundle.getString("nombreMedioPago");
        }
        
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Util.setEstiloActionBar(this);
        if (getSupportActionBar() != null) {
            // The up arrow stays hidden while loading. Only onFailure enables it.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        // The title stays empty until the talón arrives; a successful response sets it.
        Util.setTituloActionBar(this, "");
        
        // layout container
        View v = findViewById(R.id.layout_container);
        v.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        
        // progressbar cargando
        cargando = (RelativeLayout) findViewById(R.id.progress_cargando);
        TextView progressCargandoTexto = (TextView) findViewById(R.id.progress_cargando_texto);
        progressCargandoTexto.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        cargando.setVisibility(View.VISIBLE);
        
        // layout error
        error = (LinearLayout) findViewById(R.id.layout_error);
		TextView errorTexto = (TextView) findViewById(R.id.textview_error);
		errorTexto.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        TextView botonReintentar = (TextView) findViewById(R.id.boton_reintentar);
        Drawable backgBotonReintentar = Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), this);
        botonReintentar.setBackground(backgBotonReintentar);
        botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
    	botonReintentar.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Retry builds a new handler and repeats the whole request.
    			obtenerTalonDePago();
    		}
    	});
        
        // icono
        ImageView icono = (ImageView) findViewById(R.id.imageview_icono_estado_pedido);
        icono.setBackgroundResource(R.drawable.ic_pedido_confirmado_mediano);
        icono.getBackground().setColorFilter(Util.getColor("COLOR_VERDE"), PorterDuff.Mode.SRC_ATOP);
        
        // título, mensaje y número de talón
        titulo = (TextView) findViewById(R.id.textview_estado_pedido_titulo);
        titulo.setTextColor(Util.getColor("COLOR_NEGRO"));
        mensaje = (TextView) findViewById(R.id.textview_estado_pedido_mensaje);
        mensaje.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        numeroTalon = (TextView) findViewById(R.id.textview_numero_talon);
        numeroTalon.setTextColor(Util.getColor("COLOR_NEGRO"));
        TextView servicio =  (TextView) findViewById(R.id.textview_servicio);
        servicio.setTextColor(Util.getColor("COLOR_NEGRO"));
        TextView etiquetaNumeroTalon = (TextView) findViewById(R.id.textview_numero_talon_etiqueta);
        etiquetaNumeroTalon.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        TextView etiquetaServicio = (TextView) findViewById(R.id.textview_servicio_etiqueta);
        etiquetaServicio.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        
        // boton volver
		TextView botonVolver = (TextView) findViewById(R.id.textview_boton_volver);
		Drawable backgBotonVolver = Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, this);
		botonVolver.setBackground(backgBotonVolver);
		botonVolver.setTextColor(Util.getColor("COLOR_OPUESTO_1"));
		botonVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes through onBackPressed so the button follows the same pedidoAprobado rule as
				// system back.
				onBackPressed();
			}
		});
	    
	    // This must run after cargando and error are assigned above, because obtenerTalonDePago
	    // uses both.
	    obtenerTalonDePago();
	}
    
	
	/**
	 * Con el idPedido pido el talón de pago offline
	 */
	public void obtenerTalonDePago() {
		// oculto el layout error y muestro el layout de carga
    	error.setVisibility(View.GONE);
    	cargando.setVisibility(View.VISIBLE);
    	
    	// respuesta del pedido del talón
    	HandlerCobrosYaPago handler = new HandlerCobrosYaPago() {
    		@Override
    		public void onResponse(Response<CobrosYaPago> response, Retrofit retrofit) {
    			// necesito verificar si la activity todavía existe, porque si ya se destruyó
    			// en el momento en el que la respuesta me llega, me da null pointer exception
    			if (!activityCorriendo) { 
    				// A response that arrives once the screen is gone is dropped. The cart is not
    				// cleared and pedidoAprobado stays false.
    				return; 
    			}
    			
    			// error
    			if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
    				// Any status other than 200 goes to onFailure with a null Throwable, so
    				// onFailure must not use t.
    				this.onFailure(null);
    				return;
    			}
    			
    	    	// pedido confirmado
    			pedidoAprobado = true;
    			// From here on, back goes to ActivityPrincipal instead of the previous screen.
    			Util.setTituloActionBar(ActivityCantinaPedidoConfirmadoPagoOffline.this, getResources().getString(R.string.pedido_confirmado));
    			
    			// limpio el carrito (pedido que está en memoria y el producto actual en memoria)
    			CantinaManager manager = CantinaManager.getInstancia();
    			// The cart is cleared only on success. On failure the order stays in memory, so
    			// retry can read the same idPedido again.
    			manager.setPedido(new Pedido());			
    			manager.setProductoActual(new PedidoProducto());
    			
    			// respuesta rest -> objeto cobrosyapago
				CobrosYaPago cobrosYaPago = response.body();
				
				// copete
				titulo.setText(R.string.pedido_confirmado_titulo);
				// mensaje
				mensaje.setText( String.format(getResources().getString(R.string.pedido_confirmado_pago_offline_mensaje), medioDePago) );
				// número de talón
				numeroTalon.setText(String.valueOf(cobrosYaPago.getNroTalon()));
		        
				// finalmente muestro los items
				cargando.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
				// The container is shown only on success.
				findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
    		}
    	
    		@Override
    		public void onFailure(Throwable t) {
    			// flecha para volver y habilitar botón error de conexión
    			if (getSupportActionBar() != null) {
            		// After a failure the up arrow is enabled so the user can leave the screen.
            		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                }
    			cargando.setVisibility(View.GONE);
    	    	
    	    	TextView errorTexto = (TextView) findViewById(R.id.textview_error);
    	    	errorTexto.setText(getResources().getText(R.string.error_conexion));
    	    	error.setVisibility(View.VISIBLE);
    		}
    		
    	};
		FachadaCantina fachada = FachadaCantina.getInstancia();
		// The idPedido comes from the order in memory. It stays valid for retries because the
		// order is replaced only after a successful response.
		fachada.generarTalonOffline(handler, SesionUsuario.getInstancia().getIdSuscriptor(this), CantinaManager.getInstancia().getPedido().getIdPedido());
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // atrás en el toolbar
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Returning true marks the home event as handled.
			return true;

        // resto
		} else {
			return super.onOptionsItemSelected(item);
		}
    }
	
	
	// atrás en el sistema
	@Override
	public void onBackPressed() {
		// me voy a principal
		if (pedidoAprobado) {
			Intent intent = new Intent(this, ActivityPrincipal.class);
			// If ActivityPrincipal is already in the back stack, CLEAR_TOP closes this screen and
			// everything above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		
		// sino a la pantalla anterior
		} else {
			// Without a talón the order is still in memory, so the previous screen can use it
			// again.
			finish();
		}
	}
	
	
	// onDestroy y onResume para saber si la activity está corriendo
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// Any response that arrives after this point is ignored.
    	activityCorriendo = false;
    }
	  
	@Override
	public void onResume() {
	    super.onResume();
	    activityCorriendo = true;
	}
    
}
