/*
 * Builds the about screen, and first opens the loading activity when the session has no
 * institution; it then inflates a fixed layout and colours its background, version text,
 * separator, credit text and phone link with colours looked up by key through Util.
 */
package com.pelvebex.template.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.util.Util;

public class FragmentAcercaDe extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null institution sends the user to ActivityCargando, but this fragment still goes on
        // to build its view, since nothing here stops or finishes it.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            startActivity(new Intent(getActivity(), ActivityCargando.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_acerca_de, container, false);

        view.findViewById(R.id.layout_fragment_acerca_de).setBackgroundColor(Util.getColor("COLOR_BLANCO"));

        // The label is the localized resource text plus a space and a literal joined in code, so
        // changing the shown number means editing this line rather than a resource.
        String textoVersion = getResources().getString(R.string.version_aplicacion) + " 2.6.4";
        TextView textVersion = view.findViewById(R.id.textview_version_aplicacion);
        textVersion.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        textVersion.setText(textoVersion);

        view.findViewById(R.id.separador).setBackgroundColor(Util.getColor("COLOR_GRIS_MEDIO"));

        TextView textView_app_creada_por = view.findViewById(R.id.textView_app_creada_por);
        textView_app_creada_por.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

        TextView textView_telefono_institucion = view.findViewById(R.id.textView_telefono_institucion);
        // setLinkTextColor only recolours link spans inside the text; the rest of the text keeps
        // whatever colour the layout gives it.
        textView_telefono_institucion.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));

        return view;
    }
}
