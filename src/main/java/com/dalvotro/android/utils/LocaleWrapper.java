package com.dalvotro.android.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources are in the language stored in the preferences.
 */
public class LocaleWrapper {

    public static Context wrap( Context context ) {
        Locale locale = new Locale( new Preferences( context ).getLanguage().getCode() );
        Locale.setDefault( locale );

        Configuration configuration = new Configuration( context.getResources().getConfiguration() );
        configuration.setLocale( locale );

        return context.createConfigurationContext( configuration );
    }
}
