/*
 * Reads the stored credentials and school domain, asks that server for the section URLs, and on a
 * usable answer overwrites the stored URLs before broadcasting, so receivers read the new values.
 * Each start stops itself with its own startId on every path, and START_NOT_STICKY keeps the
 * system from restarting it after it is killed.
 */
package com.dalvotro.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvotro.android.classes.APIUrlsWrapper;
import com.dalvotro.android.notifications.FirebaseMessagingService;
import com.dalvotro.android.utils.Preferences;
import com.dalvotro.android.utils.Utils;
import com.dalvotro.android.webservices.WebServices;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Background update started by MainActivity: fetches the user's current section URLs from the
 * school's server, stores them, tells the open screens through the notificationreceived broadcast,
 * and stops.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Preferences preferences = new Preferences(this);
        String username = preferences.read("username");
        String apiKey = preferences.read("api_key");

        // Without a stored login there is nothing to ask for; read returns "" for an absent key,
        // so isEmpty also covers a missing one.
        if (username.isEmpty() || apiKey.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        new WebServices(this).getService(preferences.read("school_domain")).getUrls(username, apiKey, new Callback<APIUrlsWrapper>() {
            @Override
            public void success(APIUrlsWrapper wrapper, Response response) {
                // A reply with no URLs keeps the stored ones and sends no broadcast.
                if (wrapper != null && wrapper.getUrls() != null) {
                    preferences.writeAPIUrls(wrapper.getUrls());
                    sendBroadcast(new Intent(FirebaseMessagingService.NOTIFICATIONRECEIVED));
                }
                stopSelf(startId);
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.logwtf(UpdateService.this, "Failed to update the section URLs");
                stopSelf(startId);
            }
        });

        // The reply arrives later through the callback; the service stays started until one of the
        // two callbacks stops it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
