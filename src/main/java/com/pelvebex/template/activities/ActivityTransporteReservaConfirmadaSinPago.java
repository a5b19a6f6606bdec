/*
 * Confirmation screen shown after a transport booking made without payment. If the session is
 * lost, it restarts the app at ActivityCargando. Otherwise it fills the canteen's order-confirmed
 * layout with a green icon and the booking's title and message. The up arrow is hidden, and both
 * the on-screen button and the system back go to ActivityPrincipal instead of returning to the
 * previous screen.
 */
package com.pelvebex.template.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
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
 * La reserva se hizo OK. ActivityTransporteResumenReserva already emptied the reservation in
 * TransporteManager before opening this screen.
 */

public class ActivityTransporteReservaConfirmadaSinPago extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// si la sesión se perdió
		if (SesionUsuario.getInstancia().getInstitucion() == null) {
			Intent intent = new Intent(this, ActivityCargando.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}

        // Same layout as the canteen's confirmation screens, with the booking's texts.
        setContentView(R.layout.activity_cantina_pedido_confirmado);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Util.setEstiloActionBar(this);
        if (getSupportActionBar() != null) {
            // The up arrow is hidden and home is disabled, so the only ways out are the button and
            // the system back, and both lead to ActivityPrincipal.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        Util.setTituloActionBar(this, getResources().getString(R.string.reserva_confirmada));

        // layout container
        View v = findViewById(R.id.layout_container);
        v.setBackgroundColor(Util.getColor("COLOR_BLANCO"));

        // ícono
        ImageView icono = (ImageView) findViewById(R.id.imageview_icono_estado_pedido);
        icono.setBackgroundResource(R.drawable.ic_pedido_confirmado_grande);
        // The tint is applied to the background drawable just set, making the confirmation icon
        // green.
        icono.getBackground().setColorFilter(Util.getColor("COLOR_VERDE"), PorterDuff.Mode.SRC_ATOP);

        // título y mensaje
        TextView titulo = (TextView) findViewById(R.id.textview_estado_pedido_titulo);
        titulo.setTextColor(Util.getColor("COLOR_NEGRO"));
        titulo.setText(R.string.reserva_confirmada_titulo);
        TextView mensaje = (TextView) findViewById(R.id.textview_estado_pedido_mensaje);
        mensaje.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        mensaje.setText(R.string.reserva_confirmada_mensaje);

        // boton volver
		TextView botonVolver = (TextView) findViewById(R.id.textview_boton_volver);
		botonVolver.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, this));
		botonVolver.setTextColor(Util.getColor("COLOR_OPUESTO_1"));
		botonVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Calls the overridden onBackPressed, so the button and the system back behave the
				// same.
				onBackPressed();
			}
		});

        findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
	}


	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // atrás en el toolbar
		if (item.getItemId() == android.R.id.home) {
			// Also goes through the overridden onBackPressed, so this path would end at
			// ActivityPrincipal too.
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
    }


	// atrás en el sistema: siempre a ActivityPrincipal
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back does not simply pop this screen. With
		// CLEAR_TOP, if ActivityPrincipal is already in the task, every activity above it,
		// including the booking screens and this one, is closed.
		Intent intent = new Intent(this, ActivityPrincipal.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
