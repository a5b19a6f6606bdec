package com.pelvebex.template.modelo;

import java.io.Serializable;

/**
 * One row of the navigation drawer: a title, an icon resource and a badge count (the unread
 * notifications on the notifications row).
 */
public class NavDrawerItem implements Serializable {

    private static final long serialVersionUID = -8653616389381038249L;

    private String title;
    private int icon;
    private int badge;

    public NavDrawerItem() {
    }

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
