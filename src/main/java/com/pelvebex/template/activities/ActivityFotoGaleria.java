/*
 * Shows the photos passed in the launching intent as a swipeable full-screen gallery, starting at
 * a chosen position, and tells each page's fragment when it becomes visible or hidden. onCreate
 * connects the adapter and the page listener to the ViewPager. The listener resumes the newly
 * selected fragment, then pauses the one shown before it. Automatic playback is requested only the
 * first time the starting page is shown. If no institution is loaded in the session, the screen
 * sends the user to the loading screen instead.
 */
package com.pelvebex.template.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorFotosAlbum;
import com.pelvebex.template.fragments.FragmentGaleriaLifecycle;

import java.util.ArrayList;

public class ActivityFotoGaleria extends FragmentActivity {

    private AdaptadorFotosAlbum adaptadorFotosAlbum;
    private ViewPager viewPager;
    private int posicionInicial;

    /**
     * currentPosition stays -1 until a page has been shown, so the first selection pauses nothing.
     * reproduccionAutomatica becomes false once the starting page has been selected.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        int currentPosition = -1;
        boolean reproduccionAutomatica = true;

        // The resume flag is true only for the starting page and only before it was first shown.
        // For example, with posicionInicial 2, the first selection of page 2 passes true, and
        // swiping back to page 2 later passes false.
        @Override
        public void onPageSelected(final int position)
        {
            ((FragmentGaleriaLifecycle) adaptadorFotosAlbum.getItem(position)).onResumeFragmentGaleria(position == posicionInicial && reproduccionAutomatica);
            if(currentPosition != -1){
                ((FragmentGaleriaLifecycle) adaptadorFotosAlbum.getItem(currentPosition)).onPauseFragmentGaleria();
            }
            currentPosition = position;
            if(position == posicionInicial){
                reproduccionAutomatica = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without an institution in the session, the app restarts at the loading screen in a new,
        // cleared task, and this screen closes before any layout is built.
        if(SesionUsuario.getInstancia().getInstitucion() == null){
            Intent i = new Intent(this, ActivityCargando.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }
        setContentView(R.layout.activity_album_galeria);

        // The screen stays on while the gallery is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        viewPager = findViewById(R.id.viewpager_foto);

        ImageButton btnCerrar = findViewById(R.id.btnCerrar);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // Without a "fotos" extra, the pager gets no adapter and the listener is never
            // attached.
            if(extras.get("fotos") == null)
                return;
            ArrayList fotos = (ArrayList) extras.get("fotos");
            adaptadorFotosAlbum = new AdaptadorFotosAlbum(getSupportFragmentManager(), fotos);
            viewPager.setAdapter(adaptadorFotosAlbum);
            viewPager.addOnPageChangeListener(pageChangeListener);
            posicionInicial = extras.getInt("posicion", 0);
            viewPager.setCurrentItem(posicionInicial);
            // setCurrentItem on the item that is already current (0) fires no page-selected
            // callback, so the first page is resumed by hand. For other positions, the listener
            // added above fires on its own.
            if(posicionInicial == 0) {
                pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        }
    }
}
