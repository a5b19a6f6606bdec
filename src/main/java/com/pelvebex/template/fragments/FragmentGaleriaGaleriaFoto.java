/*
 * Shows one album photo as a gallery page. The URL stored by newInstance is loaded with Picasso
 * into a TouchImageView, with a spinner while it loads and a connection-error text if the load
 * fails. Tapping the photo fades the host activity's action bar in or out. The gallery pause and
 * resume callbacks do nothing, because a still image has nothing to stop or start.
 */
package com.pelvebex.template.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.modelo.AlbumFoto;
import com.pelvebex.template.util.TouchImageView;
import com.pelvebex.template.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class FragmentGaleriaGaleriaFoto extends Fragment implements FragmentGaleriaLifecycle {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an institution in the session, the loading activity is started, but creation of
        // this fragment still continues.
        if(SesionUsuario.getInstancia().getInstitucion() == null){
            startActivity(new Intent(getActivity(), ActivityCargando.class));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a host activity, neither the inflater nor the action bar below can be reached,
        // so no view is created.
        if (getActivity() == null) {
            return null;
        }

        // The inflater comes from the activity's system service, not from the one passed in, and a
        // null service also gives no view.
        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflator == null) {
            return null;
        }

        View v = inflator.inflate(R.layout.layout_foto_album, container, false);

        final TextView tvError = (TextView) v.findViewById(R.id.error);
        final ProgressBar cargando = (ProgressBar) v.findViewById(R.id.progress_bar);
        // Tints the indeterminate spinner with the theme's main color; SRC_ATOP keeps the
        // drawable's shape and replaces only its color.
        cargando.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);

        final TouchImageView fotoAlbum = (TouchImageView) v.findViewById(R.id.imageView_foto_album);

        // The action bar is part of the host activity's layout, not this fragment's view, so it is
        // looked up on the activity.
        final RelativeLayout acciones = (RelativeLayout) getActivity().findViewById(R.id.layout_container_acciones);

        // The image stays hidden until Picasso reports success, so the spinner shows alone while
        // loading and the error text shows alone after a failure.
        fotoAlbum.setVisibility(View.GONE);

        Bundle args = getArguments();
        // With no arguments, no load is started.
        if (args != null) {
            // Reads the key "url" that newInstance stored; the callback runs once the load
            // finishes or fails.
            Picasso.with(getActivity()).load(args.getString("url")).into(fotoAlbum, new Callback() {
                @Override
                public void onSuccess() {
                    cargando.setVisibility(View.GONE);
                    tvError.setVisibility(View.GONE);
                    fotoAlbum.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    cargando.setVisibility(View.GONE);
                    // Resources are read through the outer fragment because this code runs inside
                    // the anonymous Callback.
                    tvError.setText(FragmentGaleriaGaleriaFoto.this.getResources().getString(R.string.error_conexion));
                    tvError.setVisibility(View.VISIBLE);
                }
            });
        }

        // Turns off Picasso's debug indicators, so loaded images carry no source marker.
        Picasso.with(getActivity()).setIndicatorsEnabled(false);

        fotoAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility decides the direction. A visible bar fades to alpha 0 over 200 ms and
                // is set GONE when the fade ends. A hidden bar is made VISIBLE first, so its fade
                // up to alpha 1 can be seen.
                if (acciones.getVisibility() == View.VISIBLE) {
                    // Ocultar acciones
                    acciones.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            acciones.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Mostrar acciones
                    acciones.setVisibility(View.VISIBLE);
                    acciones.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            acciones.setAlpha(1);
                        }
                    });
                }
            }
        });

        return v;
    }

    /**
     * Builds a page for one photo and stores getUrlLimit() under the key "url" that onCreateView
     * reads; fragment arguments are kept when the fragment is recreated.
     */
    public static Fragment newInstance(AlbumFoto albumFoto) {
        FragmentGaleriaGaleriaFoto fragment = new FragmentGaleriaGaleriaFoto();

        Bundle argumentos = new Bundle();
        argumentos.putString("url", albumFoto.getUrlLimit());

        fragment.setArguments(argumentos);

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Left empty, since a still image needs no work when its page is left or entered.
     */
    @Override
    public void onPauseFragmentGaleria() {

    }

    @Override
    public void onResumeFragmentGaleria(boolean reproduccionAutomatica) {

    }
}
