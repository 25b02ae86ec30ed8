package com.dalvotro.android.webservices;

import android.content.Context;

import com.dalvotro.android.R;
import com.google.gson.Gson;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the REST client for a school's server, or for the central server when no school domain
 * is given. Replies reach their callbacks on the main thread.
 */
public class WebServices {

    private final Context context;

    public WebServices( Context context ) {
        this.context = context;
    }

    /**
     * A domain without a scheme is reached over https.
     */
    public APIService getService( String domain ) {
        String endpoint;

        if ( domain == null || domain.trim().isEmpty() )
            endpoint = context.getString( R.string.server_url );
        else
            endpoint = domain.contains( "://" ) ? domain : "https://" + domain;

        return new RestAdapter.Builder()
                .setEndpoint( endpoint )
                .setConverter( new GsonConverter( new Gson() ) )
                .build()
                .create( APIService.class );
    }
}
