package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.modelo.NavDrawerItem;
import com.pelvebex.template.util.Util;

import java.util.ArrayList;

/**
 * Adaptador para el panel de navegación.
 */
public class AdaptadorListaNavDrawer extends BaseAdapter {
    // Atributos.
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    /**
     * Constructor por default del adaptador.
     *
     * @param context          Context
     * @param navDrawerItems   Elementos del panel de navegación.
     */
    public AdaptadorListaNavDrawer(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    /**
     * Devuelve el total de <i>navDrawerItems</i>.
     *
     * @return Total de elementos del panel de navegación.
     */
    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    /**
     * Obtiene el objeto en la posición <i>position</i>.
     *
     * @param position Posición de la que se requiere obtener la información.
     * @return Información del objeto en la posición <i>position</i>.
     */
    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    /**
     * Obtiene el ID del objeto en la posición <i>position</i>.
     *
     * @param position Posición del objeto al que se le requiere obtener su ID.
     * @return ID del objeto en la posición <i>position</i>.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Obtiene la vista del objeto en la posición <i>position</i>.
     *
     * @param position    Posición del elemento que se requiere obtener.
     * @param convertView View que se debe de re-utilizar.
     * @param parent      No se utiliza.
     * @return Vista con la información pertinente.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mInflater != null) {
                convertView = mInflater.inflate(R.layout.item_drawer_menu, null);
            }
        }

        // Cambiar color de background.
        convertView.findViewById(R.id.layout_item_drawer_menu).setBackground(Util.crearSelectorMenu(context));

        ImageView imgIcon = convertView.findViewById(R.id.icon);
        TextView txtTitle = convertView.findViewById(R.id.title);
        LinearLayout layoutNotificacionesSinLeer = convertView.findViewById(R.id.layout_badge_notificaciones_sin_leer);

        NavDrawerItem item = navDrawerItems.get(position);

        // Icono.
        imgIcon.setImageResource(item.getIcon());
        // Color del icono - cambiar el color del icono blanco por uno asignado.
        imgIcon.getDrawable().setColorFilter(Util.getColor("COLOR_LISTA_ICONO"), PorterDuff.Mode.SRC_ATOP);

        // Título del elemento.
        txtTitle.setText(item.getTitle());
        // Color del título.
        txtTitle.setTextColor(Util.getColor("COLOR_LISTA_TEXTO"));

        // Nuevas notificaciones.
        if (position == 1) {
            int notificacionesSinLeer = item.getBadge();
            layoutNotificacionesSinLeer.removeAllViews();
            if (notificacionesSinLeer > 0) {
                // Crear la burbuja.
                TextView notificaciones = Util.crearBurbuja(String.valueOf(notificacionesSinLeer), Util.getColor("COLOR_ERROR"), Util.getColor("COLOR_BLANCO"), context);
                // Agregar identificador a la burbuja creada.
                notificaciones.setId(R.id.badge_notificaciones_sin_leer);
                layoutNotificacionesSinLeer.setVisibility(View.VISIBLE);
                layoutNotificacionesSinLeer.addView(notificaciones);
            }
            else {
                layoutNotificacionesSinLeer.setVisibility(View.GONE);
            }
        } else {
            layoutNotificacionesSinLeer.setVisibility(View.GONE);
        }

        return convertView;
    }
}
