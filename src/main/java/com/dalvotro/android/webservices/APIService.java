/*
 * Retrofit interface for which WebServices builds an implementation per endpoint. Each void method
 * ending in a Callback runs asynchronously and delivers either the parsed reply or a
 * RetrofitError. Authenticated calls carry username and api_key as query parameters.
 */
package com.dalvotro.android.webservices;

import com.dalvotro.android.classes.APIDevice;
import com.dalvotro.android.classes.APILogin;
import com.dalvotro.android.classes.APIUnreadMessages;
import com.dalvotro.android.classes.APIUrlsWrapper;
import com.dalvotro.android.classes.APIUser;
import com.dalvotro.android.classes.APIVersion;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The calls the app makes to the central and school servers.
 */
public interface APIService {

    /**
     * The APILogin is sent as a JSON body through the Gson converter, and the reply is parsed into
     * an APIUser.
     */
    @POST( "/api/v1/login/" )
    void loginUser( @Body APILogin login, Callback<APIUser> callback );

    @POST( "/api/v1/device/" )
    void postDevice( @Query( "username" ) String username, @Query( "api_key" ) String apiKey,
                     @Body APIDevice device, Callback<String> callback );

    /**
     * The e-mail goes as a form field rather than JSON, so FormUrlEncoded must stay beside Field.
     */
    @FormUrlEncoded
    @POST( "/api/v1/restore/" )
    void requestRestore( @Field( "email" ) String email, Callback<String> callback );

    @GET( "/api/v1/versions/" )
    void getVersions( @Query( "username" ) String username, @Query( "api_key" ) String apiKey,
                      Callback<APIVersion> callback );

    @GET( "/api/v1/chat/unread/" )
    void getCountMessages( @Query( "username" ) String username, @Query( "api_key" ) String apiKey,
                           Callback<APIUnreadMessages> callback );

    /**
     * UpdateService calls this and stores the URLs from the reply.
     */
    @GET( "/api/v1/urls/" )
    void getUrls( @Query( "username" ) String username, @Query( "api_key" ) String apiKey,
                  Callback<APIUrlsWrapper> callback );
}
