package com.dalvotro.android;

import android.app.Application;

import com.dalvotro.android.notifications.FirebaseMessagingService;
import com.dalvotro.android.utils.Preferences;
import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Starts what the screens use before any of them opens: the image loader, Firebase and the
 * notification channel. getPreferences gives the app's stored preferences from anywhere.
 */
public class SApplication extends Application {

    private static Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = new Preferences( this );

        ImageLoader.getInstance().init( ImageLoaderConfiguration.createDefault( this ) );
        FirebaseApp.initializeApp( this );
        FirebaseMessagingService.registerNotificationChannels( this );
    }

    public static Preferences getPreferences() {
        return preferences;
    }
}
