/*
 * Pairs an APIMeta with an ArrayList of APIChild records; both references are stored and returned
 * as given, so a caller that changes the list from getObjects changes this object too.
 */
package com.dalvotro.android.classes;

import java.util.ArrayList;

public class APIChildren {

    private APIMeta meta;
    private ArrayList<APIChild> objects;

    public APIChildren(APIMeta meta, ArrayList<APIChild> objects) {
        this.meta = meta;
        this.objects = objects;
    }

    public APIMeta getMeta() {
        return meta;
    }

    public void setMeta(APIMeta meta) {
        this.meta = meta;
    }

    public ArrayList<APIChild> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<APIChild> objects) {
        this.objects = objects;
    }
}
