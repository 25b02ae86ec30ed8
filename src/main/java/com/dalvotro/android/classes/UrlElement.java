/*
 * Plain holder for one drawer row; after construction only the badge can change, through setBadge,
 * so a row object can be kept and updated in place.
 */
package com.dalvotro.android.classes;

/**
 * One row of the drawer menu: its label and icon resources, URL, badge and, for bulletins, its
 * submenu.
 */
public class UrlElement {

    /**
     * String resource id of the label; image is likewise an int resource id rather than a
     * drawable.
     */
    private int text;
    private Submenu submenu;
    private String url;
    private int image;
    private String tag;
    private int badge;

    /**
     * Builds a row with no submenu, so isHasSubmenu answers false for it.
     */
    public UrlElement(int text, String url, int image, String tag, int badge) {
        this(text, null, url, image, tag, badge);
    }

    public UrlElement(int text, Submenu submenu, String url, int image, String tag, int badge) {
        this.text = text;
        this.submenu = submenu;
        this.url = url;
        this.image = image;
        this.tag = tag;
        this.badge = badge;
    }

    public int getText() {
        return text;
    }

    public Submenu getSubmenu() {
        return submenu;
    }

    /**
     * True exactly when a non-null submenu reached the six-argument constructor.
     */
    public boolean isHasSubmenu() {
        return submenu != null;
    }

    public String getUrl() {
        return url;
    }

    public int getImage() {
        return image;
    }

    public String getTag() {
        return tag;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
