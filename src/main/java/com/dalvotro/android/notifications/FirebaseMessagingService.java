/*
 * Handles incoming push messages and token changes for the messaging service. A data message is
 * dropped unless a username and API key are stored. Otherwise its counter is saved as the badge
 * for its type, an in-app broadcast is sent, and a notification is posted. A new token is stored
 * as "fcm_token", then sent to the server only when it differs from "last_token". "last_token" is
 * written only after the server accepts the token.
 */
package com.dalvotro.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.dalvotro.android.R;
import com.dalvotro.android.activities.InitActivity;
import com.dalvotro.android.classes.APIDevice;
import com.dalvotro.android.classes.APINotification;
import com.dalvotro.android.utils.Preferences;
import com.dalvotro.android.webservices.WebServices;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Action of the broadcast sent after each handled message, for in-app receivers that read the
     * badge preferences.
     */
    public final static String NOTIFICATIONRECEIVED = "notificationreceived";
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();
    /**
     * String.hashCode is deterministic, so the id is the same on every run. Because each message
     * is posted under this one id, a new notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = TAG.hashCode();



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Preferences preferences = new Preferences(this);
        String username = preferences.read("username");
        String apiKey = preferences.read("api_key");

        // An empty username or API key means no one is logged in, so no badge is stored and
        // nothing is shown.
        if(username.isEmpty() || apiKey.isEmpty()){
           // Not logged in skip
            return;
        }

        sendNotification(remoteMessage.getData());

    }

    /**
     * Called when the messaging token changes.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Preferences preferences = new Preferences(this);

        // Written synchronously so the read inside updateDeviceTokenIfNecessary already sees the
        // new token.
        preferences.writeSync("fcm_token", token);

        updateDeviceTokenIfNecessary(this);
    }

    private void sendNotification(Map<String, String> receivedData) {

        String type = receivedData.get("type");
        // A missing or non-numeric field becomes 0, e.g. "7" gives 7 and "abc" or null gives 0.
        int student = parseIntWithDefault(receivedData.get("student"));
        String alert = receivedData.get("alert");
        int count = parseIntWithDefault(receivedData.get("counter"));
        APINotification notification = new APINotification(alert, student, type, count);

        Preferences preferences = new Preferences(this);

        // Store with right badge
        if (notification.getType() != null) {
            switch (notification.getType()){
                case APINotification.AGENDA_TYPE:{
                    preferences.writeInteger("badge_agenda", count);
                    break;
                }
                case APINotification.CHAT_TYPE:{
                    preferences.writeInteger("badge_chat", count);
                    break;
                }
                case APINotification.NOTICE_TYPE:{
                    preferences.writeInteger("badge_communication", count);
                    break;
                }
                case APINotification.REEL_TYPE:{
                    preferences.writeInteger("badge_photos", count);
                    break;
                }
                case APINotification.CALENDAR_TYPE:{
                    preferences.writeInteger("badge_calendar", count);
                    break;
                }
                // An unknown type stores no badge, but the notification is still posted.
                default:{
                    Log.e(TAG, "Received notification type not found");
                    break;
                }
            }
        }

        Intent intent = new Intent();
        intent.setAction(NOTIFICATIONRECEIVED);
        sendBroadcast(intent);

        // Tapping the notification opens InitActivity. The flags let it start from a service and
        // clear any activities above an existing instance.
        Intent intentInit = new Intent(this, InitActivity.class);
        intentInit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,intentInit , PendingIntent.FLAG_ONE_SHOT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);

        // This channel id must match the one created in registerNotificationChannels for the
        // notification to appear on Android 8.0 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "schooltivity")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(alert)
                .setLights(colorPrimary, 3000, 3000)
                .setColor(colorPrimary)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setAutoCancel(true)
                // Group specific
                .setGroup(getString(R.string.app_name))
                .setGroupSummary(true)
                // Heads up specific
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getSystemService may return null, in which case nothing is posted.
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE) ;
        if(powerManager != null) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK| PowerManager.ACQUIRE_CAUSES_WAKEUP), this.getClass().getName());
            wakeLock.acquire(3000);
            wakeLock.release();
        }


    }

    private int parseIntWithDefault(String receivedData) {

        int result = 0;

        if(null != receivedData) {

            try {
                result = Integer.parseInt(receivedData);

            } catch (NumberFormatException ex) {

            }
        }


        return result;

    }


    /**
     * Creates the notification channel used by sendNotification. Channels exist only from Android
     * 8.0 (API 26), so on older versions this does nothing. Call it before the first notification
     * is posted.
     */
    public static void registerNotificationChannels(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);

            NotificationChannel notificationChannel = new NotificationChannel("schooltivity",
                    "Schooltivity",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(colorPrimary);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

        }
    }

    //Verify if user has a new device token
    public static void updateDeviceTokenIfNecessary( Context context){

        Preferences preferences = new Preferences(context);

        String token = preferences.read("fcm_token");
        String lastToken = preferences.read("last_token");

        // Posts only when a token exists and differs from the last one the server accepted. For
        // example, with fcm_token "B" and last_token "A" it posts. After a successful post both
        // equal "B", and the next call only logs.
        if(!token.isEmpty() && !token.equals(lastToken)){
            Log.i(TAG, "Updating user token");
            Log.i(TAG, token);
            saveDeviceToServer(context);
        }else{
            Log.i(TAG, "User token is updated");
        }

    }

    /**
     * Sends the stored token to the server at the stored school domain, using the stored username
     * and API key.
     */
    private static void saveDeviceToServer(Context context) {
        final Preferences preferences = new Preferences(context);

        final String username = preferences.read("username");
        final String apiKey = preferences.read("api_key");
        final String regid = preferences.read("fcm_token");


        // Without credentials the post is skipped and last_token stays unchanged, so a later call
        // after login retries.
        if(username.isEmpty() || apiKey.isEmpty() ){
            Log.i(TAG, "Failed prerequirements verification");
            return;
        }

        APIDevice device = new APIDevice(regid);

        WebServices webServices = new WebServices(context);
        webServices.getService(preferences.read("school_domain")).postDevice(username, apiKey, device, new Callback<String>() {
            @Override
            public void success(String deviceResponse, Response response) {
                Log.i(TAG, "Saved FCM token to server");
                // last_token is written only here, so after a failed post the token still counts
                // as changed and is sent again on the next check.
                preferences.write("last_token", regid);
                Log.d(TAG, response.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure nothing is stored, leaving the retry to the next call of
                // updateDeviceTokenIfNecessary.
                Log.e(TAG, "Error saving FCM Token in backend");
                Log.e(TAG, error.toString());
            }
        });
    }
}
