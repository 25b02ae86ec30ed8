package com.dalvotro.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dalvotro.android.R;
import com.dalvotro.android.activities.InitActivity;

import java.util.Arrays;

public class Utils {

    /**
     * Logs at ASSERT priority, tagged with the caller's class (or the class itself when a Class is
     * given), so the line always appears in the log.
     */
    public static void logwtf( Object caller, String message ) {
        Class<?> type = caller instanceof Class ? (Class<?>) caller : caller.getClass();
        Log.println( Log.ASSERT, type.getSimpleName(), String.valueOf( message ) );
    }

    /**
     * This build (BuildConfig.FLAVOR) serves only the schools that res/values lists in schools.
     */
    public static boolean userCanLogin( Context context, String school ) {
        return school != null && Arrays.asList( context.getResources().getStringArray( R.array.schools ) ).contains( school );
    }

    public static boolean isAtentio( Context context ) {
        return context.getResources().getBoolean( R.bool.is_atentio );
    }

    public static boolean isAcademity( Context context ) {
        return context.getResources().getBoolean( R.bool.is_academity );
    }

    /**
     * The stored school colour, or colorPrimary when none is stored or it cannot be parsed.
     */
    public static int getPrimaryColor( Context context ) {
        String color = new Preferences( context ).read( "school_color" );

        try {
            if ( ! color.isEmpty() )
                return Color.parseColor( color );
        } catch ( IllegalArgumentException e ) {
            logwtf( Utils.class, "Invalid school color " + color );
        }

        return ContextCompat.getColor( context, R.color.colorPrimary );
    }

    /**
     * Starts the app again from InitActivity as a new task, closing every open screen.
     */
    public static void restartApp( Context context ) {
        Intent intent = new Intent( context, InitActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        context.startActivity( intent );
    }

    public static boolean isNetworkAvailable( Context context ) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDomain( Context context ) {
        return new Preferences( context ).read( "school_domain" );
    }
}
