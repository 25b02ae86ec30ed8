package com.dalvotro.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.dalvotro.android.dialogs.OkDialog;
import com.dalvotro.android.activities.LoginActivity;
import com.dalvotro.android.activities.MainActivity;
import com.dalvotro.android.dialogs.WaitDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import standin.SchoolServer;

/**
 * Runs the stand-in school server at the address of the app's server_url setting for each test,
 * and waits for its replies, which Retrofit hands to the main looper.
 */
public abstract class AppTest {

    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer(SchoolServer.DEFAULT_PORT).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The message of the OkDialog that the activity shows, or 0 when it shows none. */
    protected static int shownNotification(Activity activity) {
        OkDialog dialog = (OkDialog) activity.getFragmentManager().findFragmentByTag(OkDialog.TAG);
        return dialog == null ? 0 : dialog.getArguments().getInt("title");
    }

    /** Logs in, then opens the main screen and waits for its version check. */
    protected static MainActivity openMain(String username) throws InterruptedException {
        logIn(username);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getFragmentManager().findFragmentByTag(WaitDialogFragment.TAG) == null);
        return main;
    }

    /** Logs in through the login screen as a user does; its password is the name with -pass. */
    protected static LoginActivity logIn(String username) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(username + "-pass");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || shownNotification(login) != 0);
        return login;
    }
}
