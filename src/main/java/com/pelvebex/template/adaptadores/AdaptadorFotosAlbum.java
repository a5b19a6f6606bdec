/*
 * Supplies a view pager with one page per album item, choosing the page fragment by the item's
 * media-type prefix. Image, video and audio pages each receive the item's limited URL under the
 * key "url". Fragments created here are kept in a map keyed by position, so a later request for
 * the same position returns the same instance instead of a new one. An item whose format matches
 * none of the three prefixes gets a plain empty Fragment that is not cached.
 */
package com.pelvebex.template.adaptadores;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelvebex.template.fragments.FragmentGaleriaGaleriaAudio;
import com.pelvebex.template.fragments.FragmentGaleriaGaleriaFoto;
import com.pelvebex.template.fragments.FragmentGaleriaGaleriaVideo;
import com.pelvebex.template.modelo.AlbumFoto;

import java.util.ArrayList;
import java.util.HashMap;

public class AdaptadorFotosAlbum extends FragmentStatePagerAdapter {

    private ArrayList<AlbumFoto> fotos;
    private HashMap<Integer, Fragment> fragments;
    private boolean accionesVisibles;

    public AdaptadorFotosAlbum(FragmentManager fm, ArrayList<AlbumFoto> fotos) {
        super(fm);
        this.fotos = fotos;
    }

    @Override
    public int getCount() {
        return fotos.size();
    }

    @Override
    public Fragment getItem(int position) {

        // Default result for formats outside image/, video/ and audio/; it is returned as is and
        // never stored in the map.
        Fragment fragment = new Fragment();
        // The cache is created lazily on the first page request, so it stays null until the pager
        // asks for a page.
        if (fragments == null) {
            fragments = new HashMap<Integer, Fragment>();
        }
        if (fotos.get(position).getFormato().startsWith("image/")) {

            if (fragments.get(position) == null) {
                fragment = new FragmentGaleriaGaleriaFoto();
                Bundle arg = new Bundle();
                arg.putString("url", fotos.get(position).getUrlLimit());
                fragment.setArguments(arg);
                fragments.put(position, fragment);
            } else {
                fragment = fragments.get(position);
            }
        }
        if (fotos.get(position).getFormato().startsWith("video/")) {

            if (fragments.get(position) == null) {
                fragment = new FragmentGaleriaGaleriaVideo();
                Bundle arg = new Bundle();
                arg.putString("url", fotos.get(position).getUrlLimit());
                fragment.setArguments(arg);
                fragments.put(position, fragment);
            } else {
                fragment = fragments.get(position);
            }
        }

        if (fotos.get(position).getFormato().startsWith("audio/")) {

            if (fragments.get(position) == null) {
                fragment = new FragmentGaleriaGaleriaAudio();
                Bundle arg = new Bundle();
                arg.putString("url", fotos.get(position).getUrlLimit());
                fragment.setArguments(arg);
                fragments.put(position, fragment);
            } else {
                fragment = fragments.get(position);
            }
        }

        return fragment;

    }

}
