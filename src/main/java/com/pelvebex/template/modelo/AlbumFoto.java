/*
 * Plain mutable bean with a getter and setter per field and no checks, so idFoto starts at 0 and
 * the strings at null.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * One photo, video or audio item of an album. Travels inside an Intent as ArrayList<AlbumFoto>,
 * so it must stay Serializable.
 */
public class AlbumFoto implements Serializable {

    /**
     * Keep this value fixed, because serialized copies, such as the ones carried in an Intent, are
     * read back only when it matches.
     */
    private static final long serialVersionUID = -7011604967044199072L;

    private int idFoto;
    /**
     * formato and the three URL fields are set independently, and nothing here derives one from
     * another.
     */
    private String formato;
    private String url;
    private String urlLimit;
    private String urlMiniaturaCrop;

    public AlbumFoto() {
    }

    public int getIdFoto() {
        return idFoto;
    }

    public void setIdFoto(int idFoto) {
        this.idFoto = idFoto;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlLimit() {
        return urlLimit;
    }

    public void setUrlLimit(String urlLimit) {
        this.urlLimit = urlLimit;
    }

    public String getUrlMiniaturaCrop() {
        return urlMiniaturaCrop;
    }

    public void setUrlMiniaturaCrop(String urlMiniaturaCrop) {
        this.urlMiniaturaCrop = urlMiniaturaCrop;
    }
}
