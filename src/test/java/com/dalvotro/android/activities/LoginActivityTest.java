/*
 * Drives LoginActivity through AppTest.logIn against the SchoolServer that AppTest starts for each
 * test. It then checks the stored preferences, the server's counters and the dialog or toast
 * shown. Stored values persist within a test, so the first test clears them after each user.
 */
package com.dalvotro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dalvotro.android.AppTest;
import com.dalvotro.android.R;
import com.dalvotro.android.fragments.ForgotPasswordFragment;
import com.dalvotro.android.fragments.LoginFragment;
import com.dalvotro.android.utils.Preferences;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    @Test
    public void teacherAndAdminLogInStoreTheirSchoolPostTheDeviceAndOpenMain() throws Exception {
        // Both roles this app accepts run in one test; preferences are cleared at the end of each
        // pass so the second login is not forwarded straight to main by the first one's stored
        // login.
        for (String username : new String[]{"teacher", "admin"}) {
            LoginActivity login = logIn(username);

            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            SchoolServer.User user = server.users.get(username);
            Preferences preferences = new Preferences(login);
            assertEquals(username, preferences.read("username"));
            assertEquals(user.apiKey, preferences.read("api_key"));
            // For these two users the server's role equals the username.
            assertEquals(username, preferences.read("role"));
            assertEquals(server.getDomain(), preferences.read("school_domain"));
            assertEquals(server.color, preferences.read("school_color"));
            // The section URLs come back under the school's domain, so the chat URL is the domain
            // plus /chat/.
            assertEquals(server.getDomain() + "/chat/", preferences.readAPIUrls().getChat());
            // Only the admin's sections hold the bulletins submenu
            assertEquals(username.equals("admin"), preferences.readAPIUrls().hasBulletins());
            // Exactly one device post follows each successful login.
            assertEquals(1, user.devicePosts);
            // The push token, as InitActivity sends it, and not the instance id
            assertEquals(FirebaseInstanceId.getInstance().getToken(), user.deviceToken);
            assertNotEquals(FirebaseInstanceId.getInstance().getId(), user.deviceToken);
            preferences.removePreferences();
        }
    }

    @Test
    public void refusedLoginsShowWhy() throws Exception {
        // The server holds teacher's record under the name wrong, and logIn types wrong-pass for
        // it, which gives the try-again error rather than a login.
        server.users.put("wrong", server.users.get("teacher"));
        assertEquals(R.string.error_login_try_again, shownNotification(logIn("wrong")));
        // A parent is refused for its role and visitor as not belonging to this app, each with its
        // own message.
        assertEquals(R.string.not_teacher, shownNotification(logIn("parent")));
        assertEquals(R.string.not_this_app, shownNotification(logIn("visitor")));
        // None of the refused logins left a username stored.
        assertEquals("", new Preferences(Robolectric.buildActivity(LoginActivity.class).get()).read("username"));
    }

    @Test
    public void emptyFieldAsksToFillItAndSendsNothing() {
        // Only the user field is filled, so the click must stop at the toast.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText("teacher");
        login.findViewById(R.id.login).performClick();

        assertEquals(login.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        // The server counts every login request, so zero proves the form sent none.
        assertEquals(0, server.loginRequests);
    }

    @Test
    public void storedLoginGoesStraightToMain() throws Exception {
        logIn("teacher");

        // A fresh login screen finds the stored credentials, opens main at once and finishes
        // itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheRestoreRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        waitFor(() -> login.getFragmentManager().findFragmentById(R.id.container) instanceof ForgotPasswordFragment);
        // Back pops this entry on a device; Robolectric's Activity.onBackPressed only finishes
        assertTrue(login.getFragmentManager().popBackStackImmediate());
        // Popping the back stack must bring the login form back before the link is pressed again.
        waitFor(() -> login.getFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);

        login.findViewById(R.id.forgot_password).performClick();
        waitFor(() -> login.getFragmentManager().findFragmentById(R.id.container) instanceof ForgotPasswordFragment);
        // Sending with the e-mail field empty shows the same fill-all-fields toast as the login
        // form.
        login.findViewById(R.id.send).performClick();
        assertEquals(login.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.email)).setText("teacher@school.test");
        login.findViewById(R.id.send).performClick();
        waitFor(() -> shownNotification(login) != 0);

        assertEquals(R.string.request_restore, shownNotification(login));
        // The server recorded exactly one address, so the empty attempt never reached it.
        assertEquals("[teacher@school.test]", server.restoreRequests.toString());
    }
}
