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
 * El pedido se hizo OK
 */

public class ActivityCantinaPedidoConfirmadoPagoOnline extends AppCompatActivity {

	private RelativeLayout cargando;
	private LinearLayout error;
	private TextView titulo, mensaje;
	/**
	 * Assigned in obtenerPago, not in onCreate, before the handler that uses it is created.
	 */
	private ImageView icono;
	// para saber si al volver voy a principal o no
	private boolean pedidoAprobado;
	// para saber si la activity está corriendo o no
	private boolean activityCorriendo;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	activityCorriendo = true;
		
		// si la sesión se perdió
		if (SesionUsuario.getInstancia().getInstitucion() == null) {
			Intent intent = new Intent(this, ActivityCargando.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}
		
        // This layout is shared with ActivityCantinaPedidoConfirmadoSinPago.
        setContentView(R.layout.activity_cantina_pedido_confirmado);
        
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Util.setEstiloActionBar(this);
        if (getSupportActionBar() != null) {
            // The up arrow stays hidden while loading. A rejection or a failure enables it.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        // The title stays empty until the payment result is known.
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
    			// Retry builds a new handler and asks for the payment again.
    			obtenerPago();
    		}
    	});
        
        // título y mensaje según estado del pago
        titulo = (TextView) findViewById(R.id.textview_estado_pedido_titulo);
        titulo.setTextColor(Util.getColor("COLOR_NEGRO"));
        mensaje = (TextView) findViewById(R.id.textview_estado_pedido_mensaje);
        mensaje.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
		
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
	    
	    // This must run after cargando and error are assigned, because obtenerPago uses both.
	    obtenerPago();
	}
    
	
	/**
	 * Con el idPedido pido obtener el pago y me fijo la acción:
	 * 211 es aceptada, cualquier otra es rechazada
	 */
	public void obtenerPago() {
		// oculto el layout error y muestro el layout de carga
    	error.setVisibility(View.GONE);
    	cargando.setVisibility(View.VISIBLE);
    	
    	icono = (ImageView) findViewById(R.id.imageview_icono_estado_pedido);
    	
    	HandlerCobrosYaPago handler = new HandlerCobrosYaPago() {
    		@Override
    		public void onResponse(Response<CobrosYaPago> response, Retrofit retrofit) {
    			// necesito verificar si la activity todavía existe, porque si ya se destruyó
    			// en el momento en el que la respuesta me llega, me da null pointer exception
    			if (!activityCorriendo) { 
    				// A result that arrives once the screen is gone is dropped, leaving the cart
    				// and pedidoAprobado unchanged.
    				return; 
    			}
    			
    			// error
    			if (response.code() != Constantes.HTTP_STATUS_CODE_OK) {
    				// Any status other than 200 goes to onFailure with a null Throwable.
    				this.onFailure(null);
    				return;
    			}
    			
    			// según la acción...
    			Integer accion = response.body().getAccion();
    			// The null check comes before unboxing. A null accion, or any value other than
    			// 211, is treated as rejected.
    			if (accion != null && accion == Constantes.ACCION_PAGO_APROBADO) {
    				// pedido aprobado
        			pedidoAprobado = true;
        			
        			// limpio el carrito (pedido que está en memoria y el producto actual en memoria)
        			CantinaManager manager = CantinaManager.getInstancia();
        			// The cart is cleared only on acceptance. A rejected order stays in memory so
        			// the previous screen can use it again.
        			manager.setPedido(new Pedido());
        			manager.setProductoActual(new PedidoProducto());
        		
        			Util.setTituloActionBar(ActivityCantinaPedidoConfirmadoPagoOnline.this, getResources().getString(R.string.pedido_confirmado));
        			titulo.setText(R.string.pedido_confirmado_titulo);
        			mensaje.setText(R.string.pedido_confirmado_mensaje);
        			icono.setBackgroundResource(R.drawable.ic_pedido_confirmado_grande);
					icono.getBackground().setColorFilter(Util.getColor("COLOR_VERDE"), PorterDuff.Mode.SRC_ATOP);
					
    			// pedido no aprobado
    			} else {
    				// With false, back finishes this screen and returns to the previous one
    				// instead of going to principal.
    				pedidoAprobado = false;
    				
        			Util.setTituloActionBar(ActivityCantinaPedidoConfirmadoPagoOnline.this, getResources().getString(R.string.pago_rechazado));
        			titulo.setText(R.string.pedido_pago_rechazado_titulo);
        			mensaje.setText(R.string.pedido_pago_rechazado_mensaje);
        			icono.setBackgroundResource(R.drawable.ic_pedido_rechazado_grande);
        			icono.getBackground().setColorFilter(Util.getColor("COLOR_ROJO"), PorterDuff.Mode.SRC_ATOP);
        			// flecha para volver
        			if (getSupportActionBar() != null) {
                		// A rejection enables the up arrow so the user can leave.
                		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setHomeButtonEnabled(true);
                    }
    			}

		        
				// finalmente muestro los items
				cargando.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
				findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
    		}
    	
    		@Override
    		public void onFailure(Throwable t) {
    			if (!activityCorriendo) { 
    				// A failure that arrives once the screen is gone is dropped as well.
    				return; 
    			}
    			
    			// flecha para volver y habilitar botón error de conexión
    			if (getSupportActionBar() != null) {
            		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                }
    			cargando.setVisibility(View.GONE);
    			// The container is hidden so an earlier result does not show alongside the error.
    			findViewById(R.id.layout_container).setVisibility(View.GONE);
    	    	
    	    	TextView errorTexto = (TextView) findViewById(R.id.textview_error);
    	    	errorTexto.setText(getResources().getText(R.string.error_conexion));
    	    	error.setVisibility(View.VISIBLE);
    		}
    		
    	};
		FachadaCantina fachada = FachadaCantina.getInstancia();
		CantinaManager manager = CantinaManager.getInstancia();
		// The idPedido comes from the order in memory. It stays available for retries because the
		// order is replaced only on acceptance.
		fachada.obtenerPago(handler, manager.getPedido().getIdPedido());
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
			// Payment was not approved, so this returns to the previous screen with the order
			// still in memory.
			finish();
		}
	}
	
	
	// onDestroy y onResume para saber si la activity está corriendo
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// Any result that arrives after this point is ignored.
    	activityCorriendo = false;
    }
	  
	@Override
	public void onResume() {
	    super.onResume();
	    activityCorriendo = true;
	}
    
}
