/*
 * Hosts the menus fragment under a toolbar whose title comes from the institution's name for the
 * menus module, with the up button acting as back. When opened from a notification, it reports
 * RESULT_OK to its caller right away. Without a loaded institution, it redirects to the loading
 * screen in a cleared task instead.
 */
package com.pelvebex.template.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.fragments.FragmentMenus;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

public class ActivityMenus extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(SesionUsuario.getInstancia().getInstitucion() == null){
            Intent i = new Intent(this, ActivityCargando.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // The result is set at creation, not on exit, so the caller receives RESULT_OK
            // whenever this screen was opened from a notification.
            if(extras.getBoolean("actividadAbiertaDesdeNotificacion", false)){
                setResult(Activity.RESULT_OK);
            }
        }
        setContentView(R.layout.activity_con_fragment);

        // The fragment goes into frame_container, replacing anything already there.
        // reintentarConexion uses the same replace to reload it.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,
                new FragmentMenus()).commit();


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Util.setEstiloActionBar(this);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Titulo del action bar
        String nombreModulo = SesionUsuario.getInstancia().getInstitucion().getNombreModulo(Constantes.MENUS);
        // The title falls back to the menus string resource when the module name is null or empty.
        Util.setTituloActionBar(this, (nombreModulo == null || nombreModulo.isEmpty()) ? getResources().getString(R.string.menus) : nombreModulo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id){
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:{
                onBackPressed();
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /** Retry button of the fragment's error view (android:onClick): the fragment loads again. */
    public void reintentarConexion(View view)
    {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new FragmentMenus()).commit();
    }
}
