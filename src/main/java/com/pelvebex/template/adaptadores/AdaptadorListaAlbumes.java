/*
 * Renders a list of albums, each with a cover image sized from the screen width, its name, a photo
 * count and bubbles for the groups it is shared with. getView inflates only when no row is
 * recycled, then hands the item and row to onEntrada, which sets every widget again so a recycled
 * row shows the new album. The group area is hidden when the album has no groups. It collapses to
 * a single all-groups bubble when groups are editable and the album's group count equals the
 * total.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.modelo.AlbumLista;
import com.pelvebex.template.modelo.Grupo;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdaptadorListaAlbumes extends BaseAdapter {
    private int idLayout;
    private List<AlbumLista> listaAlbumes;
    private Context contexto;
    private boolean gruposEditables;
    private int gruposTotal;

    public AdaptadorListaAlbumes(Context context, int idLayout, List<AlbumLista> listaAlbumes, int gruposTotal, boolean gruposEditables) {
        this.listaAlbumes = listaAlbumes;
        this.idLayout = idLayout;
        this.contexto = context;
        this.gruposTotal = gruposTotal;
        this.gruposEditables = gruposEditables;
    }

    @Override
    public int getCount() {
        if (listaAlbumes != null) {
            return listaAlbumes.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return listaAlbumes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are album ids, so a row keeps its identity if the list order changes.
        return listaAlbumes.get(i).getIdAlbum();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View retView = view;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Inflated without a parent, so the row is not attached to the list here.
                retView = inflater.inflate(idLayout, null);
            }
        }
        onEntrada(listaAlbumes.get(i), retView, gruposEditables);
        return retView;
    }


    private void onEntrada(AlbumLista item, View vista, boolean gruposEditables) {

        if (item != null) {

            ImageView imagenAlbum = (ImageView) vista.findViewById(R.id.imageView_imagen_album);
            final int screenWidth = contexto.getResources().getDisplayMetrics().widthPixels;

            imagenAlbum.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
            // The cover height is the screen width times the configured ratio, truncated to int;
            // e.g. a ratio of 0.5 on a 1080 px screen would give 540 px.
            imagenAlbum.getLayoutParams().height = (int) (screenWidth * Constantes.PORTADA_ALBUM_RATIO);


            Picasso.with(contexto)
                    .load(item.getUrlPortada())
                    .into(imagenAlbum);

            Picasso.with(contexto).setIndicatorsEnabled(false);


            TextView nombreDeAlbum = (TextView) vista.findViewById(R.id.textView_nombre_album);
            nombreDeAlbum.setTextColor(Util.getColor("COLOR_NEGRO"));
            nombreDeAlbum.setText(item.getNombre());

            TextView cantidadDeFotos = (TextView) vista.findViewById(R.id.textView_cantidad_de_fotos);
            cantidadDeFotos.setTextColor(Util.getColor("COLOR_NEGRO"));
            // The count text is the number followed by the lowercased photos string resource,
            // separated by a space.
            String textoFotos = String.valueOf(item.getCantidad()) + " " + contexto.getResources().getString(R.string.fotos).toLowerCase();
            cantidadDeFotos.setText(textoFotos);

            FlexboxLayout listaGrupos = (FlexboxLayout) vista.findViewById(R.id.layout_grupos);
            // Recycled rows still carry the previous album's bubbles, so they are cleared before
            // rebuilding.
            listaGrupos.removeAllViews();

            if (item.getGruposAsociados() != null && !item.getGruposAsociados().isEmpty()) {
                listaGrupos.setVisibility(View.VISIBLE);


                // With editable groups, matching the total group count means every group is
                // included, so one all-groups bubble is shown instead; otherwise each group gets
                // its own bubble in list order.
                if (gruposEditables && gruposTotal == item.getGruposAsociados().size()) {
                    final TextView textView = Util.crearBurbuja(contexto.getResources().getString(R.string.todos_los_grupos), Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
                    listaGrupos.addView(textView);
                } else {

                    for (Grupo grupo : item.getGruposAsociados()) {

                        final TextView textView = Util.crearBurbuja(grupo.getNombre(), Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_PRINCIPAL_1"), contexto);
                        listaGrupos.addView(textView);

                    }
                }

            } else {
                // este es el caso en que no participa ningun grupo
                listaGrupos.setVisibility(View.GONE);
            }
        }
    }
}
