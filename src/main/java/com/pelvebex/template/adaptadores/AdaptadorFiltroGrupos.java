/*
 * Feeds a list widget with subscriber groups, one row per group, inflated from the layout id given
 * to the constructor and showing only the group's name in the main theme color. getCount tolerates
 * a null list by reporting zero rows, and row ids are the groups' own ids rather than positions.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.modelo.GrupoSuscriptor;
import com.pelvebex.template.util.Util;

import java.util.List;

public class AdaptadorFiltroGrupos extends BaseAdapter
{
    private int idLayout;
    private List<GrupoSuscriptor> listaGrupos;
    private Context contexto;

    public AdaptadorFiltroGrupos(Context context, int idLayout, List<GrupoSuscriptor> listaGrupos)
    {
        this.listaGrupos = listaGrupos;
        this.idLayout = idLayout;
        this.contexto = context;
    }

    @Override
    public int getCount()
    {
        if (listaGrupos != null) {
            return listaGrupos.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i)
    {
        return listaGrupos.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Ids come from the group, so the widget can identify a row by its group even if positions
        // shift.
        return listaGrupos.get(i).getIdGrupo();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        View retView = null;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false lets the layout's root parameters apply
            // without adding the row to the parent, since the list widget adds it itself.
            retView = inflater.inflate(idLayout, viewGroup, false);
        } else {
            retView = view;
        }
        onEntrada(listaGrupos.get(i), retView);
        return retView;
    }

    private void onEntrada(GrupoSuscriptor grupo, View vista)
    {
        if (grupo != null) {
            TextView nombreGrupo = (TextView) vista.findViewById(R.id.textview_nombre_grupo);
            nombreGrupo.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
            nombreGrupo.setText(grupo.getNombre());
        }
    }
}
