/*
 * Plays one audio file, taken from the "url" argument, with ExoPlayer inside a gallery page. The
 * FragmentGaleriaLifecycle methods drive it: resuming records the auto-play choice and builds a
 * new player in crearAudio, and pausing releases that player. A resume can come before the views
 * exist, so fragmentActivo is remembered and onCreateView builds the player then, while
 * fragmentCreado keeps the callbacks away from playerView before it is inflated. onStop pauses
 * playback, and onDestroy releases the player still attached.
 */
package com.pelvebex.template.fragments;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.util.Util;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class FragmentGaleriaGaleriaAudio extends Fragment implements FragmentGaleriaLifecycle {

    private boolean fragmentCreado = false;
    private boolean fragmentActivo;
    private ImageView backgroundAudio;
    private PlayerView playerView = null;
    private ProgressBar cargando;
    private TextView tvError;

    private String audioUrl;
    private boolean reproduccionAutomatica;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opens ActivityCargando when the session has no institution yet.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            Intent intent = new Intent(getActivity(), ActivityCargando.class);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with the activity's inflater instead of the one passed in, so an activity must
        // be attached here.
        LayoutInflater inflaterActividad = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflaterActividad.inflate(R.layout.fragment_galeria_audio, container, false);

        fragmentCreado = true;

        backgroundAudio = view.findViewById(R.id.background_audio);

        playerView = view.findViewById(R.id.playerview);
        playerView.setBackgroundColor(Color.TRANSPARENT);

        tvError = view.findViewById(R.id.error);

        cargando = view.findViewById(R.id.progress_bar);
        cargando.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);

        // Este flag puede estar en true si el Fragment era el principal
        // y se cambió de pestaña antes de que se crearan las vistas.
        // Entonces el Fragment esta activo y crea el audio para reproducir.
        if (fragmentActivo) {
            crearAudio();
        }

        return view;
    }

    /**
     * Each call creates a new SimpleExoPlayer and attaches it to playerView.
     * onPauseFragmentGaleria releases the current player before the next resume calls this again.
     */
    private void crearAudio() {
        Activity activity = getActivity();

        // Crear el player.
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(activity);
        playerView.setPlayer(player);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(),
                com.google.android.exoplayer2.util.Util.getUserAgent(getActivity(), "yourApplicationName"));

        // Crear el path para el audio.
        audioUrl = getArguments().getString("url");
        // getMedia returns null when the argument is not a valid URL.
        Uri uri = getMedia(audioUrl);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        // Preparar el player.
        player.prepare(mediaSource);
        // Playback starts once buffered only if the last resume asked for auto-play; otherwise it
        // waits for the user.
        player.setPlayWhenReady(reproduccionAutomatica);
        // A timeout of 0 stops the controls from hiding on their own, and hiding on touch is off,
        // so the controls stay on screen.
        playerView.setControllerShowTimeoutMs(0);
        playerView.setControllerHideOnTouch(false);

        playerView.getPlayer().addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The progress shown at the end of crearAudio stays until the player reaches READY
                // or reports an error.
                if (playbackState == Player.STATE_READY) {
                    cargando.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                cargando.setVisibility(View.GONE);

                // Source errors are shown as a connection error, renderer errors as unsupported
                // content, and any other type as a generic error. The background image is hidden
                // so that the message replaces it.
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        //Aparecerá cuando no haya conexión a internet
                        tvError.setText(getResources().getString(R.string.error_conexion));
                        break;

                    case ExoPlaybackException.TYPE_RENDERER:
                        //Aparecerá cuando el formato del archivo no esté soportado
                        tvError.setText(getResources().getString(R.string.contenido_no_soportado));
                        break;

                    default:
                        tvError.setText(getResources().getString(R.string.ocurrio_un_error));
                        break;
                }
                tvError.setVisibility(View.VISIBLE);
                backgroundAudio.setVisibility(View.GONE);
            }
        });

        // The activity's action container, shown fully opaque.
        RelativeLayout acciones = activity.findViewById(R.id.layout_container_acciones);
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

        // Pauses instead of releasing, so the same player and position remain when the fragment
        // starts again.
        if (playerView.getPlayer() != null) {
            playerView.getPlayer().setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases whichever player is attached to playerView when the fragment is destroyed.
        if (playerView.getPlayer() != null) {
            playerView.getPlayer().release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private Uri getMedia(String url) {
        if (URLUtil.isValidUrl(url)) {
            return Uri.parse(url);
        } else {
            return null;
        }
    }

    /*--- LIFECYCLE DEL FRAGMENT ---*/

    @Override
    public void onPauseFragmentGaleria() {
        fragmentActivo = false;

        // playerView exists only after onCreateView has run; before that, only the flag changes.
        if (fragmentCreado) {
            playerView.getPlayer().release();
        }
    }

    @Override
    public void onResumeFragmentGaleria(boolean autoPlay) {
        fragmentActivo = true;
        reproduccionAutomatica = autoPlay;

        // Before the view exists, crearAudio is deferred to onCreateView, which checks
        // fragmentActivo.
        if (fragmentCreado) {
            crearAudio();
        }
    }
}
