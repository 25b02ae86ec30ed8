/*
 * Callbacks for a menu: opening settings, or choosing an element identified by URL.
 */
package com.dalvotro.android.listeners;

public interface MenuListener {
    void onSettingsPressed();

    void onElementClicked(String url);
}
