/*
 * Shows a fixed order-confirmed screen for orders that need no payment step. If the session was
 * lost, it restarts at the loading screen; otherwise it styles the toolbar, green icon, title,
 * message and back button, then makes the container visible. The button, the toolbar home item and
 * system back all go through onBackPressed, which always returns to the main screen.
 * activityCorriendo is set in onCreate and onResume and cleared in onDestroy.
 */
package com.pelvebex.template.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.util.Util;

/**
 * El pedido se hizo OK
 */

public class ActivityCantinaPedidoConfirmadoSinPago extends AppCompatActivity {

	// para saber si la activity está corriendo o no
	private boolean activityCorriendo;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	activityCorriendo = true;
		
		// si la sesión se perdió
		if (SesionUsuario.getInstancia().getInstitucion() == null) {
			// A null institution means the session is gone, so the task is cleared and restarted
			// at the loading screen.
			Intent intent = new Intent(this, ActivityCargando.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			// Returning here skips setContentView and every view lookup below, so none of them
			// runs against a layout that was never set.
			return;
		}
		
        setContentView(R.layout.activity_cantina_pedido_confirmado);
        
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Util.setEstiloActionBar(this);
        if (getSupportActionBar() != null) {
            // The up arrow stays off so the screen is left only through the button or back.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        // The confirmed title is set at once because there is no request whose result must be
        // awaited.
        Util.setTituloActionBar(this, getResources().getString(R.string.pedido_confirmado));
        
        // layout container
        View v = findViewById(R.id.layout_container);
        v.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        
        // ícono
        ImageView icono = (ImageView) findViewById(R.id.imageview_icono_estado_pedido);
        icono.setBackgroundResource(R.drawable.ic_pedido_confirmado_grande);
        icono.getBackground().setColorFilter(Util.getColor("COLOR_VERDE"), PorterDuff.Mode.SRC_ATOP);
        
        // título y mensaje
        TextView titulo = (TextView) findViewById(R.id.textview_estado_pedido_titulo);
        titulo.setTextColor(Util.getColor("COLOR_NEGRO"));
        TextView mensaje = (TextView) findViewById(R.id.textview_estado_pedido_mensaje);
        mensaje.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
	    
        // boton volver
		TextView botonVolver = (TextView) findViewById(R.id.textview_boton_volver);
		Drawable backgBotonVolver = Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, this);
		botonVolver.setBackground(backgBotonVolver);
		botonVolver.setTextColor(Util.getColor("COLOR_OPUESTO_1"));
		botonVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		
        // Nothing is loaded, so the container is shown as soon as setup ends.
        findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
	}
    
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // atrás en el toolbar
		if (item.getItemId() == android.R.id.home) {
			// Returning true marks the home item as handled.
			onBackPressed();
			return true;

        // resto
		} else {
			return super.onOptionsItemSelected(item);
		}
    }
	
	
	// atrás en el sistema
	@Override
	public void onBackPressed() {
		// With FLAG_ACTIVITY_CLEAR_TOP, if the main screen is already in the back stack, the
		// activities above it, this one included, are removed, so back never returns to the order
		// flow.
		Intent intent = new Intent(this, ActivityPrincipal.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	
	// onDestroy y onResume para saber si la activity está corriendo
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	activityCorriendo = false;
    }
	  
	@Override
	public void onResume() {
	    super.onResume();
	    activityCorriendo = true;
	}
    
}
