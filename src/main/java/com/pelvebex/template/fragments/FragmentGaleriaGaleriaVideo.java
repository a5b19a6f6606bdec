/*
 * Plays one gallery video with ExoPlayer and builds a new player only when the page is both active
 * and has its view. Activation arrives through onResumeFragmentGaleria and view creation through
 * onCreateView; whichever comes second calls crearVideo, guided by the fragmentActivo and
 * fragmentCreado flags. Leaving the page releases the player, onStop pauses it and onDestroy
 * releases it. While the page is active, the controller showing or hiding fades the host
 * activity's action bar to match. Player events switch the page between the spinner, the video and
 * an error message.
 */
package com.pelvebex.template.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.util.Util;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class FragmentGaleriaGaleriaVideo extends Fragment implements FragmentGaleriaLifecycle {

    /**
     * Null until onCreateView; holds whichever player crearVideo attached last.
     */
    private PlayerView playerView = null;
    /**
     * Read again from the "url" argument on each crearVideo call.
     */
    private String videoUrl;

    private ProgressBar cargando;
    private TextView tvError;
    /**
     * True from onResumeFragmentGaleria until onPauseFragmentGaleria; it also decides whether
     * controller changes may touch the action bar.
     */
    private boolean fragmentActivo;
    /**
     * Passed to setPlayWhenReady, so playback starts on its own only when the page was activated
     * with reproduccionAutomatica.
     */
    private boolean reproduccionAutomatica;
    /**
     * Set once the view exists, so the gallery callbacks know whether playerView and the other
     * views can be used.
     */
    private boolean fragmentCreado = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an institution in the session, the loading activity is started, but creation
        // still continues.
        if(SesionUsuario.getInstancia().getInstitucion() == null){
            startActivity(new Intent(getActivity(), ActivityCargando.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // Uses the activity's inflater rather than the one passed in.
        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflator.inflate(R.layout.fragment_galeria_video, container, false);

        fragmentCreado = true;

        playerView = (PlayerView)rootView.findViewById(R.id.playerview);
        playerView.setBackgroundColor(Color.TRANSPARENT);
        tvError = (TextView) rootView.findViewById(R.id.error);
        cargando = rootView.findViewById(R.id.progress_bar);
        cargando.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);

        // If the page was activated before its view existed, the player is built here; otherwise
        // onResumeFragmentGaleria builds it later.
        if(fragmentActivo) {
            crearVideo();
        }

        return rootView;
    }

    /**
     * Each call makes a new SimpleExoPlayer for the "url" argument and wires its callbacks to the
     * spinner, the error text and the action bar; onPauseFragmentGaleria releases it before the
     * next activation builds another.
     */
    private void crearVideo(){
        Activity activity = getActivity();
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(activity);
        playerView.setPlayer(player);

        // The factory serves both network and local URIs for the progressive source below, sending
        // the given user agent on HTTP requests.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                getActivity(),
                com.google.android.exoplayer2.util.Util.getUserAgent(getActivity(), "yourApplicationName"));

        videoUrl = getArguments().getString("url");
        // getMedia gives null when the argument is not a valid URL.
        Uri uriVideo = getMedia(videoUrl);

        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uriVideo);

        // Prepare the player with the source.
        player.prepare(videoSource);
        // Playback starts on its own only if this activation asked for autoplay; otherwise the
        // player stays prepared and paused.
        player.setPlayWhenReady(reproduccionAutomatica);

        // A shown controller fades the activity's action bar in and a hidden one fades it out,
        // both over 200 ms. An inactive page leaves the bar alone, so it cannot change the bar
        // while another page is on screen.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                Activity activity = getActivity();
                // The callback can arrive after the fragment is detached, when there is no
                // activity in which to find the bar.
                if(activity == null){
                    return;
                }
                final RelativeLayout acciones = (RelativeLayout)activity.findViewById(R.id.layout_container_acciones);

                if(visibility == View.VISIBLE){
                    if(fragmentActivo) {
                        acciones.setVisibility(View.VISIBLE);
                        acciones.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                acciones.setAlpha(1);
                            }
                        });
                    }
                }else {
                    if(fragmentActivo){
                        acciones.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                acciones.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });

        playerView.getPlayer().addListener(new Player.EventListener()
        {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
            {
                switch (playbackState) {
                    // READY means enough media is buffered to play, so the spinner is hidden.
                    case Player.STATE_READY: {
                        cargando.setVisibility(View.GONE);
                        break;
                    }
                    // When the video ends, the controls are shown again; through the visibility
                    // listener above, this also brings back the action bar.
                    case Player.STATE_ENDED: {
                        playerView.showController();
                        break;
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                cargando.setVisibility(View.GONE);

                // The error type picks the message: TYPE_SOURCE, a failure while loading, shows
                // the connection error; TYPE_RENDERER, a failure while decoding, shows unsupported
                // content; anything else shows a generic error.
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE: {
                        tvError.setText(getResources().getString(R.string.error_conexion));
                        break;
                    }
                    case ExoPlaybackException.TYPE_RENDERER: {
                        tvError.setText(getResources().getString(R.string.contenido_no_soportado));
                        break;
                    }
                    default: {
                        tvError.setText(getResources().getString(R.string.ocurrio_un_error));
                        break;
                    }
                }
                tvError.setVisibility(View.VISIBLE);
            }
        } );

        // Each new player resets the page: action bar fully shown, error hidden, and spinner
        // visible until the first READY or error callback.
        RelativeLayout acciones = (RelativeLayout)activity.findViewById(R.id.layout_container_acciones);
        acciones.setVisibility(View.VISIBLE);
        acciones.setAlpha(1);
        tvError.setVisibility(View.GONE);
        cargando.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only pauses playback; the player stays attached, and onStart does not resume it.
        if(playerView.getPlayer() != null) {
            playerView.getPlayer().setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's decoders and buffers when the fragment is destroyed.
        if(playerView.getPlayer() != null) {
            playerView.getPlayer().release();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
    }

    private Uri getMedia(String url)
    {
        Uri uri = null;
        if (URLUtil.isValidUrl(url)) {
            uri = Uri.parse(url);
        }

        return uri;
    }

    @Override
    public void onPauseFragmentGaleria() {
        // fragmentActivo is cleared first, so the controller listener stops touching the
        // activity's action bar once this page is left.
        fragmentActivo = false;
        if(fragmentCreado) {
            // The player is released here, not just paused, so the next activation builds a new
            // one through crearVideo.
            playerView.getPlayer().release();
        }
    }

    @Override
    public void onResumeFragmentGaleria(boolean reproduccionAutomatica) {
        fragmentActivo = true;
        // The autoplay flag is stored before crearVideo reads it; if the view does not exist yet,
        // onCreateView uses it when it calls crearVideo.
        this.reproduccionAutomatica = reproduccionAutomatica;
        if(fragmentCreado){
            crearVideo();
        }
    }
}
