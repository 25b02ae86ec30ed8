/*
 * Converts a named submenu to and from a JSON string: the string constructor reads a key and an
 * array of elements, and serialize writes the same shape back, so its output can be passed to that
 * constructor again. Parsed elements are sorted by their order value. The package-level
 * BULLETINS_KEY and getKey let APIUrls pick out the bulletins submenu.
 */
package com.dalvotro.android.classes;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Submenu {
    private static final String SUBMENU_SERIALIZATION_KEY = "submenu";
    private static final String KEY_SERIALIZATION_KEY = "key";
    private static final String ORDER_SERIALIZATION_KEY = "order";
    private static final String ADMIN_SERIALIZATION_KEY = "isadmin";
    /**
     * Has the same text as SUBMENU_SERIALIZATION_KEY: at the root, "submenu" names the array of
     * elements, while inside each element it names that element's URL string.
     */
    private static final String URL_SERIALIZATION_KEY = "submenu";

    static final String BULLETINS_KEY = "bulletins_submenu";

    private List<SubmenuElement> submenuItems;

    private String key;

    /**
     * Throws JSONException if the root lacks key or submenu, or if any element lacks key, submenu,
     * order or isadmin or has a value of the wrong type. An empty array gives an empty list.
     */
    public Submenu(String serializedMap) throws JSONException {
        JSONObject root = new JSONObject(serializedMap);

        key = root.getString(KEY_SERIALIZATION_KEY);

        JSONArray submenuItemsJson = root.getJSONArray(SUBMENU_SERIALIZATION_KEY);

        List<SubmenuElement> elements = new ArrayList<>();

        for (int i = 0; i < submenuItemsJson.length(); ++i) {
            JSONObject  element = submenuItemsJson.getJSONObject(i);

            elements.add(new SubmenuElement(element.getString(KEY_SERIALIZATION_KEY),
                                            element.getString(URL_SERIALIZATION_KEY),
                                            element.getInt(ORDER_SERIALIZATION_KEY),
                                            element.getBoolean(ADMIN_SERIALIZATION_KEY)));
        }

        // Sorts by ascending order; Collections.sort is stable, so elements with equal order keep
        // their JSON array order.
        Collections.sort(elements);

        submenuItems = elements;
    }

    /**
     * Stores the given list as it is, without sorting it, unlike the JSON constructor.
     */
    public Submenu(String key, List<SubmenuElement> submenuItems) {
        this.key = key;
        this.submenuItems = submenuItems;
    }

    String getKey() {
        return key;
    }

    public List<SubmenuElement> getSubmenuItems() {
        return submenuItems;
    }

    /**
     * Writes the elements in their current list order, together with each element's order value.
     * If a put fails, the error is logged and the JSON built so far is returned. A null
     * submenuItems throws a NullPointerException.
     */
    public String serialize() {
        JSONObject jsonRoot = new JSONObject();

        try {
            jsonRoot.put(KEY_SERIALIZATION_KEY, key);

            JSONArray submenuItemsJsonArray = new JSONArray();

            for (SubmenuElement element : submenuItems) {
                JSONObject elementJson = new JSONObject();

                elementJson.put(KEY_SERIALIZATION_KEY, element.getKey());
                elementJson.put(URL_SERIALIZATION_KEY, element.getUrl());
                elementJson.put(ORDER_SERIALIZATION_KEY, element.getOrder());
                elementJson.put(ADMIN_SERIALIZATION_KEY, element.isAdmin());

                submenuItemsJsonArray.put(elementJson);
            }

            jsonRoot.put(SUBMENU_SERIALIZATION_KEY, submenuItemsJsonArray);
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "Error serializing submenu struct", e);
        }

        return jsonRoot.toString();
    }

    public static class SubmenuElement implements Comparable<SubmenuElement> {

        /**
         * Element keys that a caller can compare getKey against; the parser accepts any key
         * string.
         */
        public static final String SUBMENU_BULLETINS_TEMPLATES = "bulletins-templates";
        public static final String SUBMENU_BULLETINS_BULLETINS = "bulletins-bulletins";
        public static final String SUBMENU_BULLETINS_FIELDS = "bulletins-fields";
        public static final String SUBMENU_BULLETINS_EVALUATION = "bulletins-evaluation";

        private String key;
        private String url;
        private int order;
        private boolean isAdmin;

        SubmenuElement(String key, String url, int order, boolean isAdmin) {
            this.key = key;
            this.url = url;
            this.order = order;
            this.isAdmin = isAdmin;
        }

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }

        int getOrder() {
            return order;
        }

        public boolean isAdmin() {
            return isAdmin;
        }

        @Override
        public int compareTo(SubmenuElement another) {
            // Orders by subtraction: order 2 against 5 gives -3, so the element with order 2 sorts
            // first.
            return this.order - another.order;
        }
    }
}
