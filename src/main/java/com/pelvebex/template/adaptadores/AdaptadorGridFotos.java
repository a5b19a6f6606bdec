/*
 * Fills a photo grid with album items, reusing each cell's views through a holder stored in the
 * view's tag. Each cell's image height is set to a third of the screen width, and the image gets a
 * light gray background while loading. A video badge appears only for video items, and the cropped
 * thumbnail is loaded with Picasso.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvebex.template.R;
import com.pelvebex.template.modelo.AlbumFoto;
import com.pelvebex.template.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdaptadorGridFotos extends BaseAdapter {
    private List<AlbumFoto> fotos;
    private Context contexto;


    public AdaptadorGridFotos(Context context, int idLayout, List<AlbumFoto> fotos) {
        this.fotos = fotos;
        this.contexto = context;
    }

    @Override
    public int getCount() {
        if (fotos != null) {
            return fotos.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return fotos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return fotos.get(i).getIdFoto();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        AlbumFoto foto = fotos.get(i);
        ViewHolder vh;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_grid_album, null);
            vh = new ViewHolder(view);
            // Storing the holder in the tag lets recycled cells skip the findViewById lookups in
            // the else branch.
            view.setTag(vh);

        } else {
            vh = (ViewHolder) view.getTag();
        }

        final int screenWidth = contexto.getResources().getDisplayMetrics().widthPixels;
        // Integer division: a 1080 px wide screen gives 360 px, and 1081 px also gives 360 because
        // the remainder is dropped.
        vh.imageViewFoto.getLayoutParams().height = screenWidth/3;
        vh.imageViewFoto.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));

        if (foto.getFormato().startsWith("video/")) {
            vh.iconoVideo.setVisibility(View.VISIBLE);
        } else {
            // Recycled cells may have shown a video badge, so it is hidden explicitly for
            // non-video items.
            vh.iconoVideo.setVisibility(View.GONE);
        }


        Picasso.with(contexto)
                .load(foto.getUrlMiniaturaCrop())
                .into(vh.imageViewFoto);

        Picasso.with(contexto).setIndicatorsEnabled(false);
        return view;
    }


    private class ViewHolder {
        private ImageView imageViewFoto;
        private ImageView iconoVideo;

        public ViewHolder(View v) {
            imageViewFoto = (ImageView) v.findViewById(R.id.imageView_foto_album);
            iconoVideo = (ImageView) v.findViewById(R.id.imageview_icono_video);
        }
    }
}
