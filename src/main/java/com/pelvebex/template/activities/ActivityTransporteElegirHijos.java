/*
 * Lets the user pick which associated subscribers ride the transport already stored as current in
 * the shared TransporteManager, and turns each pick into a reservation detail. onCreate first
 * requires an institution in the SesionUsuario singleton and otherwise restarts at the loading
 * screen. With an institution present, it titles the bar with the transport name and date, then
 * either builds the selectable list or shows an empty message. Selection state lives in
 * hijosSeleccionados: the item listener toggles it, the adapter reads it and
 * controlarBotonContinuar checks it. Continuing calls agregarReservas before opening the
 * reservation summary, and the cart menu built in onCreateOptionsMenu is rebuilt on every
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorListaTransporteHijos;
import com.pelvebex.template.fachadas.TransporteManager;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.modelo.TransporteReservaDetalle;
import com.pelvebex.template.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class ActivityTransporteElegirHijos extends AppCompatActivity {

    private Context contexto;

    private SesionUsuario sesionUsuario;
    private TransporteManager transporteManager;
    private ListView listviewHijos;
    private AdaptadorListaTransporteHijos adaptadorListaHijos;
    private TextView btnContinuar;
    /**
     * Selection flag per associated subscriber, keyed by idSuscriptor. Every key is seeded with
     * false in onCreate, so after that taps only change values, never the set of keys.
     */
    private LongSparseArray<Boolean> hijosSeleccionados;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contexto = this;
        sesionUsuario = SesionUsuario.getInstancia();
        transporteManager = TransporteManager.getInstancia();
        // The institution has to be checked before anything else because the title formatter below
        // reads its time zone.
        if(SesionUsuario.getInstancia().getInstitucion()==null){
            //Sin institucion cargada se vuelve a la pantalla de cargando, que se encarga de cargarla.
            Intent i = new Intent(this, ActivityCargando.class);
            // NEW_TASK together with CLEAR_TASK removes every activity of the current task, so the
            // user cannot go back into the transport flow while the loading screen rebuilds the
            // session.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            this.finish();
        }
        else {
            setContentView(R.layout.activity_transporte_elegir_hijos);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            Util.setEstiloActionBar(this);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The pattern "d/M" gives day and month without padding or year, so 5 March becomes
            // "5/3". Formatting in the institution's zone shows the institution's calendar day,
            // whatever the device zone is.
            SimpleDateFormat formatter = new SimpleDateFormat("d/M");
            formatter.setTimeZone(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
            String dateString = formatter.format(transporteManager.getTransporteActual().getViajeFecha());
            Util.setTituloActionBar(this, transporteManager.getTransporteActual().getNombre() + " (" + dateString + ")");

            View lay = findViewById(R.id.layout_transporte_elegir_hijos);
            lay.setBackgroundColor(Util.getColor("COLOR_BLANCO"));

            //Si no tiene hijos, se muestra un mensaje de error
            if (sesionUsuario.getSuscriptor().getSuscriptoresAsociados() != null && !sesionUsuario.getSuscriptor().getSuscriptoresAsociados().isEmpty()) {

                // Reached only when the associated-subscriber list is non-null and non-empty;
                // otherwise the else branch hides the container and shows the error layout
                // instead.
                View layoutBotonContinuar = findViewById(R.id.layout_container_botones);
                layoutBotonContinuar.setBackgroundColor(Util.getColor("COLOR_BLANCO"));

                btnContinuar = (TextView) findViewById(R.id.textview_boton_continuar);
                btnContinuar.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, this));
                btnContinuar.setTextColor(Util.getColor("COLOR_OPUESTO_1"));
                btnContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agregarReservas();
                        // finish() after starting the summary removes this screen, so going back
                        // from the summary skips the selection list.
                        Intent i = new Intent(contexto , ActivityTransporteResumenReserva.class);
                        startActivity(i);
                        ActivityTransporteElegirHijos.this.finish();
                    }
                });

                listviewHijos = (ListView) findViewById(R.id.lista_hijos);
                TextView textviewTituloHijos = (TextView) findViewById(R.id.textview_titulo_transporte_hijos);
                textviewTituloHijos.setTextColor(Util.getColor("COLOR_NEGRO"));

                // With subscribers 7 and 12 the array starts as {7:false, 12:false}, so the
                // continue button begins disabled.
                hijosSeleccionados = new LongSparseArray<>();

                for (Suscriptor hijo : sesionUsuario.getSuscriptor().getSuscriptoresAsociados()) {
                    hijosSeleccionados.put(hijo.getIdSuscriptor(), false);
                }

                // The row id passed in is used directly as the key into hijosSeleccionados, so the
                // adapter's item ids have to be idSuscriptor values for a tap to flip the right
                // entry.
                listviewHijos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //Primero nos fijamos si este hijo está seleccionado actualmente
                        if(hijosSeleccionados.get(id,false)){
                            //Entonces si estaba seleccionado, hay que deseleccionarlo.
                            hijosSeleccionados.setValueAt(hijosSeleccionados.indexOfKey(id), false);
                        }
                        else{
                            // A tap flips the flag in place at the key's index: a second tap on
                            // the same row deselects it again.
                            hijosSeleccionados.setValueAt(hijosSeleccionados.indexOfKey(id), true);
                        }
                        // A new adapter is built and set on every tap, so the list redraws from
                        // the current flags; the button state is then recomputed from the same
                        // flags.
                        adaptadorListaHijos = new AdaptadorListaTransporteHijos(contexto, sesionUsuario.getSuscriptor().getSuscriptoresAsociados(), hijosSeleccionados);
                        listviewHijos.setAdapter(adaptadorListaHijos);

                        controlarBotonContinuar();

                    }


                });

                // Initial adapter over the all-false flags, followed by the button check that
                // leaves Continuar disabled until the first tap.
                adaptadorListaHijos = new AdaptadorListaTransporteHijos(contexto, sesionUsuario.getSuscriptor().getSuscriptoresAsociados(), hijosSeleccionados);
                listviewHijos.setAdapter(adaptadorListaHijos);


                controlarBotonContinuar();
            } else {
                //El usuario no tiene hijos
                TextView error = (TextView) findViewById(R.id.textview_error);
                error.setText(getText(R.string.error_no_hay_hijos_para_mostrar));
                error.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                findViewById(R.id.layout_container).setVisibility(View.GONE);
                findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Enables the continue button only while at least one flag is true, otherwise disables it and
     * draws it at half opacity. For example, {7:false, 12:true} enables it and {7:false, 12:false}
     * disables it. It relies on btnContinuar, which is only set in the branch with subscribers.
     */
    public void controlarBotonContinuar(){
        if(this.hijosSeleccionados.containsValue(true))
        {
            btnContinuar.setEnabled(true);
            btnContinuar.setAlpha(1f);
        }
        else{
            btnContinuar.setEnabled(false);
            btnContinuar.setAlpha(0.5f);
        }
    }

    /**
     * Appends one TransporteReservaDetalle per selected subscriber to the reservation held by
     * TransporteManager. Each detail copies the current transport's id, name, description, price
     * and trip date. The existing detail list is never cleared, so details already in the
     * reservation stay there.
     */
    public void agregarReservas(){
        // LongSparseArray keeps its keys in ascending order, so details are added by increasing
        // idSuscriptor. With {7:true, 12:false, 20:true}, two details are added: first for 7, then
        // for 20.
        for(int i = 0 ; i < this.hijosSeleccionados.size() ; i++) {
            long id = hijosSeleccionados.keyAt(i);
            if (this.hijosSeleccionados.get(id,false)){
                TransporteReservaDetalle reservaDetalle = new TransporteReservaDetalle();
                reservaDetalle.setIdDetalle(this.transporteManager.getIdAuxiliar());
                reservaDetalle.setIdTransporte(this.transporteManager.getTransporteActual().getIdTransporte());
                reservaDetalle.setNombre(this.transporteManager.getTransporteActual().getNombre());
                reservaDetalle.setDescripcion(this.transporteManager.getTransporteActual().getDescripcion());
                reservaDetalle.setPrecio(this.transporteManager.getTransporteActual().getPrecio());
                reservaDetalle.setViajeFecha(this.transporteManager.getTransporteActual().getViajeFecha());

                // Finds the session's subscriber with this key; the loop stops at the first match.
                for(Suscriptor hijo : sesionUsuario.getSuscriptor().getSuscriptoresAsociados()){
                    if(hijo.getIdSuscriptor() == id){
                        // Only id, name and surname go onto a new Suscriptor attached to the
                        // detail, rather than the session's own object.
                        Suscriptor hijoTransporte = new Suscriptor();
                        hijoTransporte.setIdSuscriptor(hijo.getIdSuscriptor());
                        hijoTransporte.setNombre(hijo.getNombre());
                        hijoTransporte.setApellido(hijo.getApellido());

                        reservaDetalle.setViajeSuscriptor(hijoTransporte);
                        break;
                    }
                }

                // The reservation's detail list can be null before the first add, so it is created
                // here on demand.
                if(this.transporteManager.getReserva().getDetalle()==null){
                    this.transporteManager.getReserva().setDetalle(new ArrayList<TransporteReservaDetalle>());
                }

                this.transporteManager.getReserva().getDetalle().add(reservaDetalle);

            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home behaves like the back key and returns to the previous screen.
            this.onBackPressed();
            return true;
        } else if (id == R.id.accion_ver_carrito) {
            // Unlike Continuar, the cart item opens the summary without finishing this screen, so
            // coming back lands here and onResume refreshes the badge.
            Intent intentResumen = new Intent(contexto, ActivityTransporteResumenReserva.class);
            startActivity(intentResumen);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cantina, menu);//Menu Resource, Menu

        // The cart item and its badge appear only when the reservation already holds at least one
        // detail; with none, the item is hidden.
        if (transporteManager.getReserva().getDetalle() != null && transporteManager.getReserva().getDetalle().size() != 0) {
            menu.findItem(R.id.accion_ver_carrito).setVisible(true);
            final MenuItem menuItem = menu.findItem(R.id.accion_ver_carrito);

            // The cart item uses a custom action view, whose clicks do not reach
            // onOptionsItemSelected on their own, so the click is forwarded by hand.
            View actionView = menuItem.getActionView();
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                }
            });

            final TextView textoCantidadItemsAgregados = (TextView) actionView.findViewById(R.id.textview_badge);

            ImageView imageViewIcono = (ImageView) actionView.findViewById(R.id.imageview_icono);
            imageViewIcono.setImageDrawable(ContextCompat.getDrawable(contexto, R.drawable.ic_menu_ticket));
            imageViewIcono.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);

            if (textoCantidadItemsAgregados != null) {
                if (transporteManager.getReserva().getDetalle().size() == 0) {
                    if (textoCantidadItemsAgregados.getVisibility() != View.GONE) {
                        textoCantidadItemsAgregados.setVisibility(View.GONE);
                    }
                } else {
                    // The badge shows the detail count capped at 99: 3 details show "3", while 120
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


        // Tints every menu item's icon and title with COLOR_BARRA_OPUESTO so they match the styled
        // action bar.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            //for icon
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // mutate() gives this item its own drawable state, so the colour filter does not
                // recolour the same icon where it is used elsewhere.
                drawable.mutate();
                drawable.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
            }

            //for text
            SpannableString s = new SpannableString(item.getTitle().toString());
            // The span runs from 0 to the title's length, recolouring the whole title.
            s.setSpan(new ForegroundColorSpan(Util.getColor("COLOR_BARRA_OPUESTO")), 0, s.length(), 0);
            item.setTitle(s);

        }
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Makes onCreateOptionsMenu run again, so the badge reflects details added elsewhere, for
        // example after returning from the summary.
        invalidateOptionsMenu();

    }
}
