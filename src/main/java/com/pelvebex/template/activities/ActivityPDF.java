/*
 * Downloads one PDF and hands it to an installed viewer. obtenerArchivo picks the source: a plain
 * OkHttp call when a URL extra is present, otherwise the Eduka facade chosen by document type.
 * Both paths end in archivoDescargado, which learns whether the bytes reached disk.
 * obtenerArchivoLocal supplies the file name used when saving and the file given to the viewer, so
 * the two steps agree. The activityCorriendo flag guards the view updates that follow an
 * asynchronous reply.
 */
package com.pelvebex.template.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.HandlerArchivo;
import com.pelvebex.template.fachadas.FachadaEduka;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.GenericFileProvider;
import com.pelvebex.template.util.Util;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Descarga un PDF y lo entrega a un visor. Extras: "pdfNombre" and either "pdfUrl" (a PDF at that
 * URL) or "edukaTipoDocumento" (301 report card, 302 account statement, fetched by name through
 * FachadaEduka). The file is saved with Util.writeResponseBodyToDisk and opened with an
 * ACTION_VIEW intent through GenericFileProvider; without a viewer the screen says so.
 */
public class ActivityPDF extends AppCompatActivity {

	/** Authority of GenericFileProvider in the manifest: the package name plus this suffix. */
	public static final String SUFIJO_AUTORIDAD_PROVIDER = ".provider";

	/**
	 * Loading overlay, shown by each obtenerArchivo call and hidden by mostrarError.
	 */
	private RelativeLayout cargando;
	private LinearLayout error;
	/**
	 * Shown as the title, sent to Eduka as the document's name, and used to build the local file
	 * name.
	 */
	private String pdfNombre;
	private String pdfUrl;
	/**
	 * Stays 0 when the extra is missing; without a URL, any value other than the two Eduka
	 * constants leads straight to the download error.
	 */
	private int edukaTipoDocumento;
	// para saber si la activity está corriendo o no
	private boolean activityCorriendo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Set first so replies to the download started below find a live screen; onDestroy clears
    	// it.
    	activityCorriendo = true;

		// si la sesión se perdió
		if (SesionUsuario.getInstancia().getInstitucion() == null) {
			// With no institution the session is gone: ActivityCargando starts in a fresh task and
			// this screen finishes before any view is built.
			Intent intent = new Intent(this, ActivityCargando.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}

        setContentView(R.layout.activity_pdf);

        // Without extras, name and URL stay null and the type stays 0, so obtenerArchivo ends in
        // the download error.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	pdfNombre = extras.getString(Constantes.ARG_PDF_NOMBRE);
        	pdfUrl = extras.getString(Constantes.ARG_PDF_URL);
        	edukaTipoDocumento = extras.getInt(Constantes.ARG_EDUKA_TIPO_DOCUMENTO, 0);
        }

        // toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		Util.setEstiloActionBar(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // With no name the title is left empty.
        Util.setTituloActionBar(this, pdfNombre != null ? pdfNombre : "");

        findViewById(R.id.layout_container).setBackgroundColor(Util.getColor("COLOR_BLANCO"));

        // progressbar cargando
        cargando = (RelativeLayout) findViewById(R.id.progress_cargando);
        ((TextView) findViewById(R.id.progress_cargando_texto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ((ProgressBar) findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);

        // layout error
        error = (LinearLayout) findViewById(R.id.layout_error);
        ((TextView) findViewById(R.id.textview_error)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        TextView botonReintentar = (TextView) findViewById(R.id.boton_reintentar);
        botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        botonReintentar.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Retry repeats the whole download from the same source.
        		obtenerArchivo();
        	}
        });

        obtenerArchivo();
	}

	/**
	 * Downloads the document: from its URL, or from Eduka by its name.
	 */
	public void obtenerArchivo() {
		// Any earlier error is hidden and progress shown before each attempt.
		error.setVisibility(View.GONE);
		cargando.setVisibility(View.VISIBLE);

		// A URL takes priority over the Eduka type when both extras are set.
		if (pdfUrl != null) {
			Request request = new Request.Builder().url(pdfUrl).build();
			new OkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					// OkHttp calls back on its own thread, so the error view is changed through
					// runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mostrarError(R.string.pdf_error_descarga);
						}
					});
				}

				@Override
				public void onResponse(com.squareup.okhttp.Response response) throws IOException {
					// Runs on OkHttp's thread, so the file is written here and the screen updated
					// on the UI thread.
					final boolean guardado = response.isSuccessful() && guardarArchivo(response.body());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							archivoDescargado(guardado);
						}
					});
				}
			});
			return;
		}

		HandlerArchivo handler = new HandlerArchivo() {
			@Override
			public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
				// A non-OK status and a failed write both count as not saved.
				archivoDescargado(response.code() == Constantes.HTTP_STATUS_CODE_OK && guardarArchivo(response.body()));
			}

			@Override
			public void onFailure(Throwable t) {
				mostrarError(R.string.pdf_error_descarga);
			}
		};
		long idSuscriptor = SesionUsuario.getInstancia().getIdSuscriptor(this);
		if (edukaTipoDocumento == Constantes.EDUKA_BOLETINES) {
			FachadaEduka.getInstancia().obtenerBoletin(handler, idSuscriptor, pdfNombre);
		} else if (edukaTipoDocumento == Constantes.EDUKA_ESTADOS_DE_CUENTA) {
			FachadaEduka.getInstancia().obtenerEstadoDeCuenta(handler, idSuscriptor, pdfNombre);
		} else {
			// Neither a URL nor a known Eduka type: there is nothing to download.
			mostrarError(R.string.pdf_error_descarga);
		}
	}

	/**
	 * The file's name on disk: the document's name without path separators.
	 */
	private File obtenerArchivoLocal() {
		// Separators become underscores and ".pdf" is added unless present in any case:
		// "notas/junio" gives "notas_junio.pdf", "Informe.PDF" stays as is, and null or empty
		// gives "documento.pdf".
		String nombre = (pdfNombre == null || pdfNombre.isEmpty()) ? "documento" : pdfNombre.replace(File.separatorChar, '_');
		if (!nombre.toLowerCase().endsWith(".pdf")) {
			nombre = nombre + ".pdf";
		}
		return new File(getExternalFilesDir(null), nombre);
	}

	private boolean guardarArchivo(ResponseBody body) {
		// Only the name is passed; archivoDescargado later opens that name inside
		// getExternalFilesDir(null), so the write must land there for the viewer to find the file.
		return body != null && Util.writeResponseBodyToDisk(this, body, obtenerArchivoLocal().getName());
	}

	private void archivoDescargado(boolean guardado) {
		// A reply after onDestroy is ignored, so no viewer opens for a closed screen.
		if (!activityCorriendo) {
			return;
		}
		if (!guardado) {
			mostrarError(R.string.pdf_error_descarga);
			return;
		}
		// The file is shared as a content URI from the provider rather than as a file path.
		Uri uri = GenericFileProvider.getUriForFile(this, getPackageName() + SUFIJO_AUTORIDAD_PROVIDER, obtenerArchivoLocal());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, Constantes.ADJUNTO_TIPO_PDF);
		// Without this read grant the receiving app could not open the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
			// Finished once a viewer starts, so back doesn't return to this loading screen.
			finish();
		} catch (ActivityNotFoundException e) {
			// no hay visor de PDF instalado
			findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
			mostrarError(R.string.pdf_sin_visor);
		}
	}

	private void mostrarError(int idTexto) {
		// Replies can arrive after onDestroy; any that do leave the views alone.
		if (!activityCorriendo) {
			return;
		}
		cargando.setVisibility(View.GONE);
		((TextView) findViewById(R.id.textview_error)).setText(idTexto);
		error.setVisibility(View.VISIBLE);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
    }

	// onDestroy y onResume para saber si la activity sigue existiendo

	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// Pending download replies check this flag and stop before touching views.
    	activityCorriendo = false;
    }

	@Override
	public void onResume() {
	    super.onResume();
	    // Set again each time the screen comes back to the foreground.
	    activityCorriendo = true;
	}

}
