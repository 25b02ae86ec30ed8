/*
 * Wraps one private SharedPreferences file, opened by name for each instance, so every Preferences
 * object reads and writes the same values. write, writeBoolean, writeInteger and writeAPIUrls
 * apply asynchronously, while writeSync and removePreferences commit and return only after the
 * disk write. The section URLs are stored as one url_ key per section plus the bulletins submenu
 * serialized as a string, and readAPIUrls rebuilds an APIUrls from those same keys.
 */
package com.dalvotro.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalvotro.android.classes.APIUrls;
import com.dalvotro.android.classes.Language;
import com.dalvotro.android.classes.Submenu;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored values. Absent strings read as "" and absent integers as 0.
 */
public class Preferences {

    private static final String FILE_NAME = "preferences";

    private final Context context;
    private final SharedPreferences preferences;

    public Preferences( Context context ) {
        this.context = context;
        this.preferences = context.getSharedPreferences( FILE_NAME, Context.MODE_PRIVATE );
    }

    public String read( String key ) {
        return preferences.getString( key, "" );
    }

    public void write( String key, String value ) {
        preferences.edit().putString( key, value ).apply();
    }

    /**
     * Commits before returning, for a value that must already be on disk when the call ends;
     * setLanguage uses it.
     */
    public void writeSync( String key, String value ) {
        preferences.edit().putString( key, value ).commit();
    }

    public void writeBoolean( String key, boolean value ) {
        preferences.edit().putBoolean( key, value ).apply();
    }

    public int readInteger( String key ) {
        return preferences.getInt( key, 0 );
    }

    public void writeInteger( String key, int value ) {
        preferences.edit().putInt( key, value ).apply();
    }

    /**
     * All twelve keys go in one edit, so a reader sees either the old set or the new one; a null
     * submenu stores null, which removes that key so it reads back as "".
     */
    public void writeAPIUrls( APIUrls urls ) {
        Submenu bulletinsSubmenu = urls.getBulletinsSubmenu();

        preferences.edit()
                .putString( "url_agenda", urls.getAgenda() )
                .putString( "url_menus", urls.getMenus() )
                .putString( "url_chat", urls.getChat() )
                .putString( "url_achievements", urls.getAchievements() )
                .putString( "url_pictures", urls.getPictures() )
                .putString( "url_communication", urls.getCommunication() )
                .putString( "url_calendar", urls.getCalendar() )
                .putString( "url_contact", urls.getContact() )
                .putString( "url_students", urls.getStudents() )
                .putString( "url_bulletins", urls.getBulletins() )
                .putString( "url_staff", urls.getStaff() )
                .putString( "url_bulletins_submenu", bulletinsSubmenu == null ? null : bulletinsSubmenu.serialize() )
                .apply();
    }

    public APIUrls readAPIUrls() {
        List<Submenu> submenus = new ArrayList<>();
        String bulletinsSubmenu = read( "url_bulletins_submenu" );

        // An empty value means no submenu, giving an empty list rather than a parse attempt.
        if ( ! bulletinsSubmenu.isEmpty() ) {
            try {
                // A stored submenu that fails to parse is logged and skipped, so the result has no
                // submenu instead of throwing.
                submenus.add( new Submenu( bulletinsSubmenu ) );
            } catch ( JSONException e ) {
                Log.e( getClass().getSimpleName(), "Stored bulletins submenu is not valid", e );
            }
        }

        return new APIUrls( read( "url_agenda" ), read( "url_menus" ), read( "url_chat" ),
                read( "url_achievements" ), read( "url_pictures" ), read( "url_communication" ),
                read( "url_calendar" ), read( "url_contact" ), read( "url_students" ),
                read( "url_bulletins" ), read( "url_staff" ), submenus );
    }

    /**
     * Clears every key at once, language and badge counts included, and commits before returning.
     */
    public void removePreferences() {
        preferences.edit().clear().commit();
    }

    /**
     * Compares the stored code case-insensitively with each available language; an unset code,
     * read as "", or an unknown one falls back to the default language.
     */
    public Language getLanguage() {
        String code = read( "language" );

        for ( Language language : Language.getLanguages( context ) ) {
            if ( language.getCode().equalsIgnoreCase( code ) )
                return language;
        }

        return Language.getDefaultLanguage( context );
    }

    public void setLanguage( Language language ) {
        writeSync( "language", language.getCode() );
    }
}
