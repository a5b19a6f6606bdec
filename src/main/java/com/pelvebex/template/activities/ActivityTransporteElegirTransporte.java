/*
 * Loads the transports for the trip date held in TransporteManager's current transport and lets
 * the user pick one that still has free places. onCreate applies the same institution check as
 * ActivityTransporteElegirHijos, titles the bar with the weekday and date, and wires the retry
 * button and list. It then calls obtenerTransportesDelDia, which shows the spinner and sends the
 * request through FachadaTransporte. The handler either fills the list, shows a no-transports
 * message or falls back to a connection error. A tap copies the chosen transport into the shared
 * current transport and opens ActivityTransporteElegirHijos, and the cart menu is rebuilt on each
 * onResume.
 */
package com.pelvebex.template.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorListaTransportes;
import com.pelvebex.template.adaptadores.HandlerTransportes;
import com.pelvebex.template.fachadas.FachadaTransporte;
import com.pelvebex.template.fachadas.TransporteManager;
import com.pelvebex.template.modelo.TransporteLista;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import retrofit.Response;
import retrofit.Retrofit;

public class ActivityTransporteElegirTransporte extends AppCompatActivity {

    /**
     * False once onDestroy has run. onResponse ignores results that arrive after that.
     */
    private boolean activityCorriendo;

    private Context contexto;

    private SesionUsuario sesionUsuario;
    private TransporteManager transporteManager;
    private ListView listviewTransportes;
    private AdaptadorListaTransportes adaptadorListaTransportes;
    /**
     * Loading overlay and error panel; obtenerTransportesDelDia and its handler switch between
     * them and the list container.
     */
    private RelativeLayout cargando;
    private LinearLayout error;

    /**
     * Last body received with HTTP OK, searched by id in the item listener; it stays null until
     * the first successful response.
     */
    private List<TransporteLista> transportes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityCorriendo = true;
        this.contexto = this;
        sesionUsuario = SesionUsuario.getInstancia();
        transporteManager = TransporteManager.getInstancia();

        if(SesionUsuario.getInstancia().getInstitucion()==null){
            //Sin institucion cargada se vuelve a la pantalla de cargando, que se encarga de cargarla.
            Intent i = new Intent(this, ActivityCargando.class);
            // NEW_TASK with CLEAR_TASK empties the current task, so the loading screen starts
            // alone and nothing from the transport flow stays behind it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            this.finish();
        }
        else {

            setContentView(R.layout.activity_transporte_elegir_transporte);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            Util.setEstiloActionBar(this);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // "EEEE" adds the full day name in the device's default locale, for example "Tuesday
            // 5/3" in English. The institution's zone decides which calendar day is shown.
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE d/M");
            formatter.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
            String dateString = formatter.format(transporteManager.getTransporteActual().getViajeFecha());
            Util.setTituloActionBar(this, dateString);

            cargando = (RelativeLayout) findViewById(R.id.progress_cargando);
            TextView textoCargando = (TextView) findViewById(R.id.progress_cargando_texto);
            textoCargando.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            // Tints only the spinner's indeterminate drawable, leaving the layout's other colours
            // alone.
            progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
            cargando.setVisibility(View.VISIBLE);


            error = (LinearLayout) findViewById(R.id.layout_error);
            TextView textoError = ((TextView) findViewById(R.id.textview_error));
            textoError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
            TextView botonReintentar = (TextView) findViewById(R.id.boton_reintentar);
            botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
            botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
            botonReintentar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reruns the same request; obtenerTransportesDelDia itself hides the
                    // error panel and shows the spinner before sending it.
                    obtenerTransportesDelDia();
                }
            });

            findViewById(R.id.layout_container).setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
            listviewTransportes = (ListView) findViewById(R.id.lista_transportes);

            if (listviewTransportes.getDivider() != null)
                listviewTransportes.getDivider().setColorFilter(Util.getColor("COLOR_GRIS_CLARO"), PorterDuff.Mode.SRC_ATOP);
            listviewTransportes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A match needs the row id to equal a getIdTransporte in transportes. The
                    // listener returns early, without opening the next screen, when the matched
                    // transport is full.
                    for (TransporteLista t : transportes) {
                        if (t.getIdTransporte() == id) {
                            // Full means occupied equals total by equals(): 20 of 20 shows the
                            // toast and stays, while 19 of 20 proceeds.
                            if(t.getCapacidadOcupada().equals(t.getCapacidadTotal())){
                                Toast.makeText(ActivityTransporteElegirTransporte.this.contexto, ActivityTransporteElegirTransporte.this.getText(R.string.no_hay_lugares_disponibles), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            else{
                                // Only id, name, description and price are copied; the trip date
                                // already in the current transport is kept.
                                // ActivityTransporteElegirHijos later reads all of these values
                                // from the same object.
                                transporteManager.getTransporteActual().setIdTransporte(t.getIdTransporte());
                                transporteManager.getTransporteActual().setNombre(t.getNombre());
                                transporteManager.getTransporteActual().setDescripcion(t.getDescripcion());
                                transporteManager.getTransporteActual().setPrecio(t.getPrecio());
                                break;
                            }

                        }
                    }

                    // This screen is not finished here, so going back from the subscriber list
                    // returns to the transports.
                    Intent intent = new Intent(contexto, ActivityTransporteElegirHijos.class);
                    startActivity(intent);

                }

            });

            obtenerTransportesDelDia();
        }
    }

    /**
     * Runs on the first load and on every retry. Each call resets the panels and sends a new
     * request with a new handler.
     */
    public void obtenerTransportesDelDia(){
        error.setVisibility(View.GONE);
        cargando.setVisibility(View.VISIBLE);
        HandlerTransportes handler = new HandlerTransportes(){

            @Override
            public void onResponse(Response<List<TransporteLista>> response, Retrofit retrofit) {
                if (!activityCorriendo) return;
                // Only HTTP OK is read as data. Any other code is routed to onFailure with a null
                // throwable, which shows the connection error.
                if (response.code()==Constantes.HTTP_STATUS_CODE_OK) {
                    transportes=response.body();

                    // The adapter is set even for an empty or null body, before the empty check
                    // decides which panel is shown.
                    adaptadorListaTransportes = new AdaptadorListaTransportes(contexto, transportes);
                    listviewTransportes.setAdapter(adaptadorListaTransportes);

                    cargando.setVisibility(View.GONE);

                    // Null and empty bodies both count as no transports. The list container is
                    // hidden, the error panel shows the no-transports text, and the retry button
                    // is hidden.
                    if (transportes==null || transportes.isEmpty()) {
                        findViewById(R.id.layout_container).setVisibility(View.GONE);

                        TextView textviewError = ((TextView) findViewById(R.id.textview_error));
                        textviewError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                        textviewError.setText(ActivityTransporteElegirTransporte.this.getResources().getText(R.string.error_no_hay_transportes));

                        error.setVisibility(View.VISIBLE);
                        findViewById(R.id.boton_reintentar).setVisibility(View.GONE);
                    } else {
                        // With a non-empty list, the error panel is hidden and the container is
                        // shown again, which also undoes an earlier empty result.
                        error.setVisibility(View.GONE);
                        findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
                    }
                }
                else{
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Handles both network failures and non-OK codes: it replaces the spinner with the
                // error panel carrying the connection-error text.
                cargando.setVisibility(View.GONE);
                ((TextView)findViewById(R.id.textview_error)).setText(ActivityTransporteElegirTransporte.this.getResources().getText(R.string.error_conexion));
                error.setVisibility(View.VISIBLE);
            }
        };

        // The request is keyed by the current transport's trip date, the same date shown in the
        // title.
        FachadaTransporte.getInstancia().obtenerTransportes(handler, transporteManager.getTransporteActual().getViajeFecha());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else if (id == R.id.accion_ver_carrito) {
            // Opens the reservation summary on top of this screen, which stays in the back stack.
            Intent intent = new Intent(this.contexto, ActivityTransporteResumenReserva.class);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cantina, menu);//Menu Resource, Menu

        // The cart item and badge are shown only once the reservation holds at least one detail,
        // typically added by ActivityTransporteElegirHijos.
        if (transporteManager.getReserva().getDetalle() != null && transporteManager.getReserva().getDetalle().size() != 0) {
            menu.findItem(R.id.accion_ver_carrito).setVisible(true);
            final MenuItem menuItem = menu.findItem(R.id.accion_ver_carrito);

            View actionView = menuItem.getActionView();
            // The custom action view does not route its clicks to onOptionsItemSelected by itself,
            // so this listener forwards them.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                }
            });

            final TextView textoCantidadItemsAgregados = (TextView) actionView.findViewById(R.id.textview_badge);

            ImageView imageViewIcono = (ImageView) actionView.findViewById(R.id.imageview_icono);
            imageViewIcono.setImageDrawable(ContextCompat.getDrawable(ActivityTransporteElegirTransporte.this.contexto, R.drawable.ic_menu_ticket));
            imageViewIcono.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);

            if (textoCantidadItemsAgregados != null) {
                if (transporteManager.getReserva().getDetalle().size() == 0) {
                    if (textoCantidadItemsAgregados.getVisibility() != View.GONE) {
                        textoCantidadItemsAgregados.setVisibility(View.GONE);
                    }
                } else {
                    // Badge text is the detail count capped at 99, so 5 details show "5" and 150
                    // show "99".
                    textoCantidadItemsAgregados.setText(String.valueOf(Math.min(transporteManager.getReserva().getDetalle().size(), 99)));
                    if (textoCantidadItemsAgregados.getVisibility() != View.VISIBLE) {
                        textoCantidadItemsAgregados.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            menu.findItem(R.id.accion_ver_carrito).setVisible(false);
        }


        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            //for icon
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // The drawable is mutated before tinting so the filter applies to this item's copy
                // and not to every user of the icon.
                drawable.mutate();
                drawable.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
            }

            //for text
            SpannableString s = new SpannableString(item.getTitle().toString());
            // Colours the full title text, indexes 0 to its length, to match the bar.
            s.setSpan(new ForegroundColorSpan(Util.getColor("COLOR_BARRA_OPUESTO")), 0, s.length(), 0);
            item.setTitle(s);

        }
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops late responses from updating views once the screen is gone.
        activityCorriendo = false;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Set again on resume so responses are accepted while the screen is in use; onDestroy is
        // the only place that clears it.
        activityCorriendo = true;
        // Rebuilds the menu so the cart badge reflects details added on later screens when the
        // user comes back here.
        invalidateOptionsMenu();

    }
}
