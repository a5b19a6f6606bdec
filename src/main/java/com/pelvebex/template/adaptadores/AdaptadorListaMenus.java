package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.modelo.Grupo;
import com.pelvebex.template.modelo.MenuItem;
import com.pelvebex.template.modelo.MenuLista;
import com.pelvebex.template.util.Util;
import com.google.android.flexbox.FlexboxLayout;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Adaptador para una lista de menus.
 */
public class AdaptadorListaMenus extends BaseAdapter {

    // Atributos.
    private Context contexto;  // Contexto que se pasa al adaptador.
    private List<MenuLista> listaMenus;  // Lista de <b>MenuLista</b> que se pasa al adaptador.
    private int idLayout;  // Id del <i>layout.xml</i> que se utilizará para desplegar la información.
    private SesionUsuario sesionUsuario;  // Objeto con los datos de la persona autenticada.
    private int gruposTotal;  // Total de grupos que tiene la institución.
    private boolean gruposEditables;  // Especifica si los grupos son editables.

    /**
     * Constructor por default del adaptador.
     *
     * @param contexto        Contexto
     * @param idLayout        <i>Layout.xml</i> que se utilizará para desplegar la información.
     * @param listaMenus      Lista de menus.
     * @param gruposTotal     Total de grupos que tiene la institución.
     * @param gruposEditables Especifica si los grupos son editables.
     */
    public AdaptadorListaMenus(Context contexto, int idLayout, List<MenuLista> listaMenus, int gruposTotal, boolean gruposEditables) {
        this.listaMenus = listaMenus;
        this.idLayout = idLayout;
        this.contexto = contexto;
        this.gruposTotal = gruposTotal;
        this.gruposEditables = gruposEditables;
    }

    /**
     * Devuelve el total de menus en el objeto <b>listaMenus</b>.
     *
     * @return Total de menus.
     */
    @Override
    public int getCount() {
        return (listaMenus != null) ? listaMenus.size() : 0;
    }

    /**
     * Devuelve un objeto <b>MenuLista</b> en la posición <i>position</i>.
     *
     * @param position Posición del elemento que se requiere obtener.
     * @return Objeto <b>MenuLista</b> en la posición <i>position</i>.
     */
    @Override
    public Object getItem(int position) {
        return listaMenus.get(position);
    }

    /**
     * Obtiene el ID del menu en la posición <i>position</i>.
     *
     * @param position Posición del elemento que se requiere obtener.
     * @return ID del menu en la posición <i>position</i>.
     */
    @Override
    public long getItemId(int position) {
        return listaMenus.get(position).getIdMenu();
    }

    /**
     * Obtiene la vista del objeto <b>MenuLista</b> en la posición <i>position</i>.
     *
     * @param position    Posición del elemento que se requiere obtener.
     * @param convertView View que se debe de re-utilizar.
     * @param parent      No se utiliza.
     * @return Vista con la información pertinente.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Se obtiene la instancia local de la persona usuaria.
        sesionUsuario = SesionUsuario.getInstancia();

        // Se infla el layout si no hay una vista para re-utilizar.
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(idLayout, null);
        }

        // Se obtienen los datos del objeto.
        MenuLista menuLista = listaMenus.get(position);
        // Se agregan los datos a cada elemento del layout.
        onEntrada(menuLista, convertView, gruposEditables);

        return convertView;
    }

    /**
     * Agrega los valores trasladados a la vista de cada objeto.
     *
     * @param menuLista       Objeto con los datos del menu.
     * @param convertView     <i>View</i> (layout.xml) sobre el cual se trabajará.
     * @param gruposEditables Especifica si los grupos son editables.
     */
    private void onEntrada(MenuLista menuLista, View convertView, boolean gruposEditables) {
        if (menuLista != null) {
            // <--------- Textview - fecha --------->
            TextView fechaMenu = convertView.findViewById(R.id.textView_fecha_menu);          // Obtener el TextView.
            SimpleDateFormat formatoFecha = new SimpleDateFormat("EEEE d");          // Formato.
            formatoFecha.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
            String fechaString = formatoFecha.format(menuLista.getFecha());         // Pasar a String.
            fechaString = fechaString.substring(0, 1).toUpperCase() + fechaString.substring(1);  // Capitalizar.
            fechaMenu.setTextColor(Util.getColor("COLOR_NEGRO"));                                   // Color de texto.
            fechaMenu.setText(fechaString);   // Texto.

            // <--------- Textview - mes --------->
            TextView mesMenu = convertView.findViewById(R.id.textView_mes_menu);              // Obtener el TextView.
            SimpleDateFormat formatoMes = new SimpleDateFormat("MMMM");              // Formato.
            formatoMes.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
            String mesString = formatoMes.format(menuLista.getFecha());             // Pasar a String.
            mesString = mesString.substring(0, 1).toUpperCase() + mesString.substring(1);  // Capitalizar.
            mesMenu.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));                               // Color de texto.
            mesMenu.setText(mesString);   // Texto.

            // <--------- Linearlayout - lista de items --------->
            List<MenuItem> items = menuLista.getItems();
            LinearLayout menuItems = convertView.findViewById(R.id.menu_lista_items);
            if (items != null && !items.isEmpty()){
                // Limpiar el linearlayout.
                menuItems.removeAllViews();
                for (int i = 0; i < items.size(); i++) {
                    // Por cada item_menu_item se genera un layout.
                    LayoutInflater layoutInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = layoutInflater.inflate(R.layout.item_lista_menus_menu_item, null);

                    // <--------- Textview - etiqueta --------->
                    TextView menuItemEtiqueta = v.findViewById(R.id.menu_item_etiqueta);
                    menuItemEtiqueta.setTextColor(Util.getColor("COLOR_NEGRO"));
                    menuItemEtiqueta.setText(items.get(i).getEtiqueta());

                    // <--------- Textview - valor --------->
                    TextView menuItemValor = v.findViewById(R.id.menu_item_valor);
                    menuItemValor.setTextColor(Util.getColor("COLOR_NEGRO"));
                    menuItemValor.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                    menuItemValor.setText(items.get(i).getValor());

                    // <--------- Agregar el layout a linear layout --------->
                    LinearLayout linearLayout = convertView.findViewById(R.id.menu_lista_items);
                    linearLayout.addView(v);

                    // <--------- Quitar margen del item menú --------->
                    if (i == items.size() - 1) {
                        LinearLayout layout_renglon = v.findViewById(R.id.layout_renglon);
                        layout_renglon.setPadding(0, 0, 0, 0);
                    }
                }
                // Mostrar el LinearLayout.
                menuItems.setVisibility(View.VISIBLE);
            }
            else{
                // Ocultar el LinearLayout.
                menuItems.setVisibility(View.GONE);
            }

            // <--------- Comentario - textview --------->
            String comentarioString = menuLista.getComentario();
            TextView comentario = convertView.findViewById(R.id.textView_comentario);
            if (comentarioString != null && !comentarioString.isEmpty()){
                comentario.setTextColor(Util.getColor("COLOR_NEGRO"));
                comentario.setLinkTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                comentario.setText(comentarioString);
                comentario.setVisibility(View.VISIBLE);
            }
            else{
                comentario.setVisibility(View.GONE);
            }

            // <--------- Grupos --------->
            FlexboxLayout flexboxLayout = convertView.findViewById(R.id.layout_grupos);
            flexboxLayout.removeAllViews();
            if (menuLista.getGruposAsociados() != null && !menuLista.getGruposAsociados().isEmpty()) {
                flexboxLayout.setVisibility(View.VISIBLE);
                // Todos los grupos.
                if (gruposEditables && gruposTotal == menuLista.getGruposAsociados().size()) {
                    String textoGrupo = contexto.getResources().getString(R.string.todos_los_grupos);
                    TextView grupoBurbuja = Util.crearBurbuja(textoGrupo, Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
                    flexboxLayout.addView(grupoBurbuja);
                }
                else {
                    // Uno a uno los grupos.
                    for (Grupo grupo : menuLista.getGruposAsociados()) {
                        String textoGrupo = grupo.getNombre();
                        TextView grupoBurbuja = Util.crearBurbuja(textoGrupo, Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
                        flexboxLayout.addView(grupoBurbuja);
                    }
                }
            }
            else {
                flexboxLayout.setVisibility(View.GONE);
            }
        }
    }
}
