/*
 * Lists groups with the subscriber's subscription state and saves changes back to the server.
 * onCreateView shows a spinner and calls obtenerGrupos. Its asynchronous handler then fills the
 * list, or shows an empty-list message or a connection error, finding views through the host
 * activity. fragmentCorriendo makes the handler drop answers that arrive while no view exists.
 * guardarGrupos sends the fetched list as subscribed and unsubscribed ids, but only when the
 * institution's configuration leaves groups editable.
 */
package com.pelvebex.template.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.AdaptadorListaGrupos;
import com.pelvebex.template.adaptadores.HandlerGrupos;
import com.pelvebex.template.fachadas.FachadaGrupos;
import com.pelvebex.template.modelo.GrupoSuscriptor;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;

import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

public class FragmentGrupos extends Fragment {

    private AdaptadorListaGrupos adaptadorListaGrupos;
    /**
     * True from onCreate and from each onResume until onDestroyView; the fetch handler acts only
     * while it is set.
     */
    private boolean fragmentCorriendo;
    /**
     * Stays true unless the institution's ADMINISTRACION_GRUPOS setting equals the
     * server-administered constant.
     */
    private boolean gruposEditables = true;
    /**
     * The list this instance fetched, and what guardarGrupos sends.
     */
    private List<GrupoSuscriptor> grupos;
    private SesionUsuario sesionUsuario;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        fragmentCorriendo = true;
        this.sesionUsuario = SesionUsuario.getInstancia();
        // Without an institution, the loading activity is started and the configuration read below
        // is skipped, so groups stay editable.
        if(SesionUsuario.getInstancia().getInstitucion() == null){
            startActivity(new Intent(getActivity(), ActivityCargando.class));
            return;
        }
        String configuracion = SesionUsuario.getInstancia().getInstitucion().getConfiguracion("ADMINISTRACION_GRUPOS");
        // The setting is a numeric string; a missing setting keeps groups editable, and a
        // non-numeric one makes parseInt throw NumberFormatException.
        if(configuracion != null && Integer.parseInt(configuracion) == Constantes.ADMINISTRACION_GRUPO_SERVIDOR){
            this.gruposEditables = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grupos, container, false);
        rootView.findViewById(R.id.layout_fragment_grupos).setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
        RelativeLayout cargando = (RelativeLayout)rootView.findViewById(R.id.progress_cargando);
        TextView txtLabel = (TextView) rootView.findViewById(R.id.txtLabel);
        txtLabel.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        final ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        pb.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        // The spinner stays up until the handler's success or failure branch hides it.
        cargando.setVisibility(View.VISIBLE);
        // The fetch starts here, so every new view of this fragment fetches the list again.
        obtenerGrupos();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so responses that arrive after the view is gone are dropped.
        fragmentCorriendo = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again here because onDestroyView cleared it, and onCreate does not run again when a
        // retained fragment gets a new view.
        fragmentCorriendo = true;
    }

    /**
     * Asks FachadaGrupos for the subscriber's groups. The handler finds views through
     * getActivity(), so it works on this fragment's layout only once that layout is attached to
     * the activity.
     */
    public void obtenerGrupos(){
        HandlerGrupos handlerGrupos = new HandlerGrupos() {
            @Override
            public void onResponse(Response<List<GrupoSuscriptor>> response, Retrofit retrofit) {
                // A response that arrives after the view is gone is ignored completely, including
                // the spinner.
                if(fragmentCorriendo) {
                    // Any status other than 200 goes through onFailure(null), so it shows the same
                    // connection-error layout as a network failure.
                    if(response.code() != HttpURLConnection.HTTP_OK){
                        onFailure(null);
                        return;
                    }
                    // The list is kept so guardarGrupos can later send the user's changes to it;
                    // the adapter also receives the editable flag.
                    grupos = response.body();
                    adaptadorListaGrupos = new AdaptadorListaGrupos(getActivity(),R.layout.item_lista_grupos, grupos, gruposEditables);

                    ListView listaGrupos = (ListView) getActivity().findViewById(R.id.lista_grupos);
                    listaGrupos.setItemsCanFocus(false);
                    listaGrupos.setAdapter(adaptadorListaGrupos);
                    listaGrupos.setDivider(Util.crearDivider(Util.getColor("COLOR_GRIS_CLARO"),getActivity()));

                    RelativeLayout cargando = (RelativeLayout) getActivity().findViewById(R.id.progress_cargando);
                    cargando.setVisibility(View.GONE);

                    LinearLayout lError = (LinearLayout)getActivity().findViewById(R.id.layout_error);

                    if(!grupos.isEmpty()) {
                        lError.setVisibility(View.GONE);

                        TextView txtSusbribete = (TextView) getActivity().findViewById(R.id.textview_suscribete_a_los_grupos);
                        txtSusbribete.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                        txtSusbribete.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
                        // The header text differs: read-only groups are described as already
                        // subscribed, while editable ones invite the user to subscribe.
                        if(!gruposEditables) {
                            txtSusbribete.setText(getResources().getString(R.string.estos_son_los_grupos_suscrito));
                        } else {
                            txtSusbribete.setText(getResources().getString(R.string.suscribete_a_los_grupos));
                        }

                        View divSuscribete = getActivity().findViewById(R.id.separador);
                        divSuscribete.setBackgroundColor(Util.getColor("COLOR_GRIS_MEDIO"));

                        listaGrupos.setVisibility(View.VISIBLE);
                    }else{
                        listaGrupos.setVisibility(View.GONE);

                        TextView tvError = (TextView)getActivity().findViewById(R.id.textView_error);
                        // The empty message names the institution's GRUPOS module, falling back to
                        // the default grupos string when that name is null or blank, and
                        // lowercases it into the template; for example, a module named "Cursos"
                        // fills the template with "cursos".
                        String nombreGrupos = SesionUsuario.getInstancia().getInstitucion().getNombreModulo(Constantes.GRUPOS);
                        if(nombreGrupos == null || nombreGrupos.trim().isEmpty()){
                            nombreGrupos = getResources().getString(R.string.grupos);
                        }

                        tvError.setText(MessageFormat.format(getResources().getString(R.string.error_no_hay_nombre_modulo_para_mostrar), nombreGrupos.toLowerCase()));
                        tvError.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

                        lError.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                        lError.setVisibility(View.VISIBLE);

                        // The retry button is hidden because an empty list is a valid answer, not
                        // a failure.
                        View viewBtnReintentar = getActivity().findViewById(R.id.boton_reintentar);
                        viewBtnReintentar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Also reached with null from onResponse for non-200 codes; the Throwable is never
                // read.
                if(fragmentCorriendo) {
                    final RelativeLayout cargando = (RelativeLayout) getActivity().findViewById(R.id.progress_cargando);
                    cargando.setVisibility(View.GONE);

                    final TextView error = (TextView) getActivity().findViewById(R.id.textView_error);
                    error.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
                    error.setText(getResources().getText(R.string.error_conexion));

                    final TextView btnReintentar = (TextView) getActivity().findViewById(R.id.boton_reintentar);
                    btnReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), getActivity()));
                    btnReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

                    LinearLayout layoutError = (LinearLayout)getActivity().findViewById(R.id.layout_error);
                    layoutError.setBackgroundColor(Util.getColor("COLOR_BLANCO"));
                    layoutError.setVisibility(View.VISIBLE);
                }
            }
        };
        // The subscriber id comes from the session, read with the activity as context.
        long idSuscriptor = sesionUsuario.getIdSuscriptor(getActivity());
        FachadaGrupos.getInstancia().obtenerGrupos(handlerGrupos, idSuscriptor);
    }

    /**
     * Does nothing when groups are read-only; otherwise it sends the fetched groups split into
     * subscribed and unsubscribed id lists, using c as the context.
     */
    public void guardarGrupos(Context c){
        if(gruposEditables){
            String ids = "";
            String idsNoSuscripto = "";

            // Before a successful fetch, grupos is null; both id strings then stay empty and are
            // still sent below.
            if(grupos != null) {
                for (GrupoSuscriptor gr : grupos) {
                    if (gr.isSuscripto()) {
                        ids += ","+gr.getIdGrupo();
                    } else {
                        idsNoSuscripto += ","+gr.getIdGrupo();
                    }
                }

                // Each id is appended with a leading comma, so one substring(1) drops the first
                // comma: subscribed groups 3 and 7 and unsubscribed group 5 build ",3,7" and ",5",
                // which become "3,7" and "5".
                if(ids.length() > 0)
                    ids = ids.substring(1);

                if(idsNoSuscripto.length() > 0)
                    idsNoSuscripto = idsNoSuscripto.substring(1);
            }

            // Llamada al servidor para modificar grupos:

            SesionUsuario sesionUsuario = SesionUsuario.getInstancia();
            long idSuscriptor = sesionUsuario.getIdSuscriptor(c);
            FachadaGrupos.getInstancia().guardarGruposSuscriptor(ids, idsNoSuscripto, idSuscriptor, c);
            // Seteamos de todas formas en el singleton de sesion de usuario para que se vea el cambio
            // de forma inmediata.
            if(grupos != null)
                sesionUsuario.setGruposSuscrito(grupos);
        }
    }

}
