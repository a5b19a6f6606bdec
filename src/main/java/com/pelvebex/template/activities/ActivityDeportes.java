package com.pelvebex.template.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.fragments.FragmentDeportes;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

/**
 * Shows FragmentDeportes under a toolbar with an up arrow. FragmentDeportes reads "idAsociado"
 * (the sport type to select) from this activity's Intent. The title is the name of module 70 when
 * it has one.
 */
public class ActivityDeportes extends AppCompatActivity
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
            // Opened from a notification: the caller receives RESULT_OK however this screen is left.
            if(extras.getBoolean("actividadAbiertaDesdeNotificacion", false)){
                setResult(Activity.RESULT_OK);
            }
        }
        setContentView(R.layout.activity_con_fragment);

        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,
                new FragmentDeportes()).commit();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Util.setEstiloActionBar(this);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Titulo del action bar
        String nombreModulo = SesionUsuario.getInstancia().getInstitucion().getNombreModulo(Constantes.DEPORTES);
        Util.setTituloActionBar(this, (nombreModulo == null || nombreModulo.isEmpty()) ? getResources().getString(R.string.deportes) : nombreModulo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()){
            // The up arrow behaves like back.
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
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new FragmentDeportes()).commit();
    }
}
