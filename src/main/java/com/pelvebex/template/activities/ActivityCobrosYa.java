package com.pelvebex.template.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.fachadas.CantinaManager;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;

/**
 * Pago online del pedido actual de CantinaManager. The payment page (URLs.obtenerUrlCantinaPagoCobrosYa)
 * opens in a WebView; when it is done it goes to a page under URL_FIN, and then
 * ActivityCantinaPedidoConfirmadoPagoOnline asks the server for the payment's result.
 * Extras: "idMedioPago" (int) and "cuotas" (Integer, may be null).
 */
public class ActivityCobrosYa extends AppCompatActivity {

	/** Any page whose URL starts with this one means the payment page is done. */
	public static final String URL_FIN = "pagos/cobrosya/fin";

	private RelativeLayout cargando;
	// para no abrir dos veces la pantalla del resultado
	private boolean pagoFinalizado;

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

        setContentView(R.layout.activity_cobros_ya);

        // toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		Util.setEstiloActionBar(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Util.setTituloActionBar(this, getResources().getString(R.string.pago_online));

        // progressbar cargando
        cargando = (RelativeLayout) findViewById(R.id.progress_cargando);
        ((TextView) findViewById(R.id.progress_cargando_texto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ((ProgressBar) findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        cargando.setVisibility(View.VISIBLE);

        Bundle extras = getIntent().getExtras();
        int idMedioPago = extras != null ? extras.getInt(Constantes.ARG_ID_MEDIO_DE_PAGO) : 0;
        Integer cuotas = extras != null ? (Integer) extras.getSerializable(Constantes.ARG_CUOTAS) : null;

        String url = URLs.obtenerUrlCantinaPagoCobrosYa(SesionUsuario.getInstancia().getInstitucion().getClaveAplicacion(),
                SesionUsuario.getInstancia().getIdSuscriptor(this), idMedioPago,
                CantinaManager.getInstancia().getPedido().getIdPedido(), cuotas);

        final WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		if (esUrlFin(url)) {
        			mostrarResultado();
        			return true;
        		}
        		return false;
        	}

        	@Override
        	public void onPageFinished(WebView view, String url) {
        		if (esUrlFin(url)) {
        			mostrarResultado();
        			return;
        		}
        		cargando.setVisibility(View.GONE);
        		view.setVisibility(View.VISIBLE);
        	}
        });
        webView.loadUrl(url);
	}

	private boolean esUrlFin(String url) {
		return url != null && url.startsWith(URLs.BASE + URL_FIN);
	}

	/**
	 * The payment page is done: the result screen asks the server how the payment ended.
	 */
	private void mostrarResultado() {
		if (pagoFinalizado) {
			return;
		}
		pagoFinalizado = true;
		startActivity(new Intent(this, ActivityCantinaPedidoConfirmadoPagoOnline.class));
		finish();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
    }

}
