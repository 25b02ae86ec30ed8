/*
 * Robolectric tests of FirebaseMessagingService. With no login, a push stores no badge, shows no
 * notification and sends no broadcast. With a login, the push type selects a badge preference that
 * takes the counter, NOTIFICATIONRECEIVED is broadcast, and a notification on channel
 * "schooltivity" opens InitActivity when tapped. onNewToken keeps the token in fcm_token and, when
 * logged in, posts it to the server. last_token is set only once a post succeeds, and a failed
 * post is retried when MainActivity starts. The helpers build a push carrying type, counter and
 * alert data, list the manager's notifications, and scan the application's broadcasts for
 * NOTIFICATIONRECEIVED.
 */
package com.dalvotro.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalvotro.android.AppTest;
import com.dalvotro.android.activities.InitActivity;
import com.dalvotro.android.activities.LoginActivity;
import com.dalvotro.android.activities.MainActivity;
import com.dalvotro.android.utils.Preferences;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest extends AppTest {

    /**
     * The service reads the data keys type, counter and alert; the sender is a fixed value.
     */
    private static RemoteMessage push(String type, String counter) {
        return new RemoteMessage.Builder("school@fcm.googleapis.com")
                .addData("type", type).addData("counter", counter).addData("alert", "Something new").build();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static boolean broadcastSent() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (FirebaseMessagingService.NOTIFICATIONRECEIVED.equals(intent.getAction()))
                return true;
        return false;
    }

    @Test
    public void pushWhileLoggedOutDoesNothing() {
        // No logIn has run in this test, so the service sees no stored session.
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();

        service.onMessageReceived(push("new_chat", "3"));

        assertEquals(0, new Preferences(service).readInteger("badge_chat"));
        assertTrue(notifications().isEmpty());
        assertTrue(!broadcastSent());
    }

    @Test
    public void pushStoresItsBadgeBroadcastsAndNotifies() throws Exception {
        logIn("teacher");
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        Preferences preferences = new Preferences(service);
        // Each pair is a push type and its badge key. The names do not always match: new_reel goes
        // to badge_photos and new_event to badge_calendar.
        String[][] badges = {{"new_agenda", "badge_agenda"}, {"new_chat", "badge_chat"},
                {"new_communication", "badge_communication"}, {"new_reel", "badge_photos"}, {"new_event", "badge_calendar"}};

        for (int i = 0; i < badges.length; i++) {
            // The counters 1 to 5 identify which push wrote each key; for example new_chat, at i =
            // 1, stores 2.
            service.onMessageReceived(push(badges[i][0], String.valueOf(i + 1)));
            assertEquals(i + 1, preferences.readInteger(badges[i][1]));
        }
        // A new_bulletin push leaves badge_bulletins at 0, though its counter is 9.
        service.onMessageReceived(push("new_bulletin", "9"));
        assertEquals(0, preferences.readInteger("badge_bulletins"));

        assertTrue(broadcastSent());
        List<Notification> shown = notifications();
        // After six pushes, a single notification is listed, on the "schooltivity" channel that
        // the service created.
        assertEquals(1, shown.size());
        assertEquals("schooltivity", shown.get(0).getChannelId());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(manager.getNotificationChannel("schooltivity") != null);
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(InitActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void newTokenIsPostedOnceWhenLoggedInAndRetriedAtMainsStartAfterAFailure() throws Exception {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        Preferences preferences = new Preferences(service);
        // Before login the token is stored in fcm_token but not posted, so last_token stays empty.
        service.onNewToken("token-0");
        assertEquals("token-0", preferences.read("fcm_token"));
        assertEquals("", preferences.read("last_token"));

        logIn("teacher");
        SchoolServer.User teacher = server.users.get("teacher");
        service.onNewToken("token-1");
        // last_token is written only after the server accepted the post; waitFor allows the post
        // to finish after onNewToken returns.
        waitFor(() -> "token-1".equals(preferences.read("last_token")));
        assertEquals("token-1", teacher.deviceToken);
        int posts = teacher.devicePosts;
        // A token equal to last_token is not posted again, so devicePosts is unchanged.
        service.onNewToken("token-1");
        assertEquals(posts, teacher.devicePosts);

        String apiKey = teacher.apiKey;
        // With the key revoked the post fails, "Error saving" is logged under the service's tag,
        // and last_token keeps token-1.
        teacher.apiKey = "revoked";
        service.onNewToken("token-2");
        waitFor(() -> ShadowLog.getLogsForTag("FirebaseMessagingService").stream().anyMatch(log -> log.msg.contains("Error saving")));
        assertEquals("token-1", preferences.read("last_token"));

        teacher.apiKey = apiKey;
        // With the key restored, starting MainActivity posts the stored fcm_token, token-2, and
        // last_token follows.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "token-2".equals(preferences.read("last_token")));
        assertEquals("token-2", teacher.deviceToken);
    }

    @Test
    public void startWithAStoredLoginPostsTheDeviceAndGoesOn() throws Exception {
        logIn("teacher");
        int posts = server.users.get("teacher").devicePosts;
        // The storage permissions are granted before InitActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // InitActivity moves on to LoginActivity and also posts the device once. deviceToken stays
        // null because no FCM token was stored in this test.
        assertEquals(LoginActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> server.users.get("teacher").devicePosts == posts + 1);
        assertNull(server.users.get("teacher").deviceToken);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a stored login, LoginActivity forwards straight to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
