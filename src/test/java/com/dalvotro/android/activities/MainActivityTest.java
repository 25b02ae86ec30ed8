/*
 * Exercises MainActivity after a real login through AppTest. It covers the colours taken from the
 * stored school colour, the drawer built from the stored section URLs, pages loaded with the
 * credentials appended, badges, the notification broadcast, the version dialog, UpdateService and
 * back handling. Each test changes the SchoolServer's data before openMain, so the login stores
 * the altered values. The helpers read the drawer's ListView adapter directly: rows are built by
 * position, every label is collected except the last row's, which is the footer, and a label is
 * mapped back to its position.
 */
package com.dalvotro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalvotro.android.AppTest;
import com.dalvotro.android.R;
import com.dalvotro.android.dialogs.WaitDialogFragment;
import com.dalvotro.android.services.UpdateService;
import com.dalvotro.android.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void opensInTheSchoolColourWithLogoDrawerAndStudentsPage() throws Exception {
        // openMain returns only once the version check's wait dialog is gone, so the page and
        // colours are already set.
        MainActivity main = openMain("teacher");

        // The server's colour string is parsed the same way the app parses it, so the toolbar and
        // status bar must match it exactly.
        int color = Color.parseColor(server.color);
        assertEquals(color, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(color, main.getWindow().getStatusBarColor());
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // Students is the first page when the user has that section; the URL carries the
        // credentials as query parameters.
        assertEquals(server.getDomain() + "/students/" + credentials("teacher"), loadedUrl(main));
        ImageView logo = main.findViewById(R.id.toolbar_image);
        // The logo is loaded asynchronously by the image loader, so the test waits for it instead
        // of asserting at once.
        waitFor(() -> logo.getDrawable() != null);
    }

    @Test
    public void withoutStudentsOpensAgendaAndAnUnreadableColourFallsBackToColorPrimaryInMainAndSettings() throws Exception {
        // An unparsable colour makes Utils.getPrimaryColor fall back to colorPrimary, and without
        // students the first page becomes agenda.
        server.color = "blue-ish";
        server.users.get("teacher").sections.remove("students");
        MainActivity main = openMain("teacher");

        int primary = ContextCompat.getColor(main, R.color.colorPrimary);
        assertEquals(primary, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(primary, main.getWindow().getStatusBarColor());
        assertEquals(server.getDomain() + "/agenda/" + credentials("teacher"), loadedUrl(main));
        // Settings reads the same stored colour, so it falls back as well.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(primary, ((ColorDrawable) settings.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void drawerListsTheStoredSectionsWithTheTeachersLabelsAndBulletinsNavigates() throws Exception {
        // Dropping menus and adding bulletins shows that the drawer follows the stored sections in
        // both directions.
        server.users.get("teacher").sections.remove("menus");
        server.users.get("teacher").sections.add("bulletins");
        MainActivity main = openMain("teacher");

        List<String> expected = new ArrayList<>();
        // staff_3 is the teacher's label for the staff row; settings is the last labelled row.
        for (int label : new int[]{R.string.students, R.string.staff_3, R.string.agenda, R.string.achievements, R.string.chat,
                R.string.communication, R.string.pictures, R.string.bulletins, R.string.calendar, R.string.contact, R.string.settings})
            expected.add(main.getString(label));
        assertEquals(expected, menuLabels(main));
        ListView list = main.findViewById(R.id.left_drawer);
        // The row after settings is the footer, holding the footer image, which is why menuLabels
        // stops before it.
        assertTrue(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.footer_image) != null);

        // A teacher's bulletins row has no submenu, so a tap loads its page directly.
        menuRow(main, main.getString(R.string.bulletins)).findViewById(R.id.menu_item_container).performClick();
        assertEquals(server.getDomain() + "/bulletins/" + credentials("teacher"), loadedUrl(main));
    }

    @Test
    public void adminSeesTheAdminLabelAndTheBulletinsSubmenu() throws Exception {
        MainActivity main = openMain("admin");
        // The admin's staff row uses staff_1 instead of the teacher's staff_3.
        assertTrue(menuLabels(main).contains(main.getString(R.string.staff_1)));

        View bulletins = menuRow(main, main.getString(R.string.bulletins));
        View submenu = bulletins.findViewById(R.id.menu_item_submenu_container);
        String before = loadedUrl(main);
        // A row with a submenu toggles the submenu open and closed on each tap and loads nothing.
        bulletins.findViewById(R.id.menu_item_container).performClick();
        assertEquals(View.VISIBLE, submenu.getVisibility());
        assertEquals(before, loadedUrl(main));
        bulletins.findViewById(R.id.menu_item_container).performClick();
        assertEquals(View.GONE, submenu.getVisibility());

        // The submenu holds four entries; the first is the templates link, which loads its own
        // path under bulletins.
        TextView templates = (TextView) ((android.view.ViewGroup) submenu).getChildAt(0);
        assertEquals(main.getString(R.string.submenu_bulletins_templates), templates.getText().toString());
        assertEquals(4, ((android.view.ViewGroup) submenu).getChildCount());
        templates.performClick();
        assertEquals(server.getDomain() + "/bulletins/templates/" + credentials("admin"), loadedUrl(main));
    }

    @Test
    public void tappingASectionLoadsItAndClearsItsBadgeButNotOffline() throws Exception {
        MainActivity main = openMain("teacher");
        // The chat badge is stored after the screen opens, so the test waits for the count of 5
        // before reading the row.
        waitFor(() -> new Preferences(main).readInteger("badge_chat") == 5);
        View chat = menuRow(main, main.getString(R.string.chat));
        TextView badge = chat.findViewById(R.id.menu_item_badge);
        assertEquals("5", badge.getText().toString());

        // Tapping loads the section and resets both the stored count and the shown badge.
        chat.findViewById(R.id.menu_item_container).performClick();
        assertEquals(server.getDomain() + "/chat/" + credentials("teacher"), loadedUrl(main));
        assertEquals(0, new Preferences(main).readInteger("badge_chat"));
        assertEquals(View.GONE, badge.getVisibility());

        // A null active network makes Utils.isNetworkAvailable false; the next tap then shows
        // no_internet and leaves the chat page loaded.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menuRow(main, main.getString(R.string.agenda)).findViewById(R.id.menu_item_container).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.string.no_internet, shownNotification(main));
        assertEquals(server.getDomain() + "/chat/" + credentials("teacher"), loadedUrl(main));
    }

    @Test
    public void notificationBroadcastRefreshesTheBadgesAndReloadsAnOpenChat() throws Exception {
        MainActivity main = openMain("teacher");
        menuRow(main, main.getString(R.string.chat)).findViewById(R.id.menu_item_container).performClick();
        WebView webView = main.findViewById(R.id.webview);
        int reloads = shadowOf(webView).getReloadInvocations();

        // The count is written straight to preferences; only the broadcast makes the drawer read
        // it again.
        new Preferences(main).writeInteger("badge_communication", 4);
        // notificationreceived is the action UpdateService broadcasts; with chat open it also
        // reloads the page exactly once.
        main.sendBroadcast(new Intent("notificationreceived"));
        ShadowLooper.idleMainLooper();

        TextView badge = menuRow(main, main.getString(R.string.communication)).findViewById(R.id.menu_item_badge);
        assertEquals("4", badge.getText().toString());
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void belowTheMinimumVersionTheUpdateDialogCannotBeDismissed() throws Exception {
        // A minimum above the app's version forces the update: cancel is disabled, the dialog
        // cannot be cancelled, and it stays shown after the store link opens.
        server.minimumVersion = "9.0.0";
        MainActivity main = openMain("teacher");

        AlertDialog dialog = versionDialog(main);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(server.storeLink, store.getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void belowTheSuggestedVersionTheDialogCanBeDismissed() throws Exception {
        // A suggested version above the app's own gives a dismissible dialog that closes once the
        // store link opens.
        server.suggestedVersion = "1.26.0";
        MainActivity main = openMain("teacher");

        AlertDialog dialog = versionDialog(main);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(server.storeLink, shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void upToDateOrAFailedCheckShowsNoDialog() throws Exception {
        // With the server's defaults the app counts as up to date and no dialog shows.
        assertNull(versionDialog(openMain("teacher")));

        // An expired api_key makes the version check fail, and a failed check shows no dialog
        // either.
        new Preferences(openMain("teacher")).write("api_key", "expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getFragmentManager().findFragmentByTag(WaitDialogFragment.TAG) == null);
        assertNull(versionDialog(main));
    }

    @Test
    public void updateServiceStoresTheFetchedSectionsAndRefreshesTheMenu() throws Exception {
        MainActivity main = openMain("teacher");
        // MainActivity starts UpdateService on opening; the test replays that very intent.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());

        server.users.get("teacher").sections.remove("contact");
        // startCommand(0, 1) runs onStartCommand with startId 1; the reply arrives asynchronously,
        // hence the wait on the stored URLs.
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
        waitFor(() -> !new Preferences(main).readAPIUrls().hasContact());
        // Lets the broadcast reach MainActivity so it rebuilds the drawer without contact.
        ShadowLooper.idleMainLooper();

        assertFalse(menuLabels(main).contains(main.getString(R.string.contact)));
    }

    @Test
    public void settingsRowBackAndRefreshAction() throws Exception {
        MainActivity main = openMain("teacher");
        ListView list = main.findViewById(R.id.left_drawer);
        // Count minus two is the settings row, just above the footer; tapping it opens
        // SettingsActivity.
        menuRow(main, list.getAdapter().getCount() - 2).findViewById(R.id.menu_item_container).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        WebView webView = main.findViewById(R.id.webview);
        // Back first goes back in the WebView when it can; otherwise, with the drawer closed, it
        // opens the drawer, and only a further back finishes the activity.
        shadowOf(webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        ShadowLooper.idleMainLooper();
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.onBackPressed();
        assertTrue(main.isFinishing());

        String chat = server.getDomain() + "/chat/" + credentials("teacher");
        // Reports the chat page as finished loading before the refresh action is tried; refresh
        // must then reload the WebView once.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, chat);
        RoboMenu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        int reloads = shadowOf(webView).getReloadInvocations();
        main.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
    }

    /**
     * The query string the app appends to each section URL, for example ?username=teacher&api_key=
     * followed by teacher's key.
     */
    private String credentials(String username) {
        return "?username=" + username + "&api_key=" + server.users.get(username).apiKey;
    }

    /**
     * Builds a fresh row view from the adapter, so it works whether or not the list has laid out
     * its rows.
     */
    private static View menuRow(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.left_drawer);
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> menuLabels(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.left_drawer)).getAdapter();
        List<String> labels = new ArrayList<>();
        // Stops before the last row, the footer, which has no label.
        for (int i = 0; i < adapter.getCount() - 1; i++)
            labels.add(((TextView) menuRow(main, i).findViewById(R.id.menu_item_text)).getText().toString());
        return labels;
    }

    private static View menuRow(MainActivity main, String label) {
        return menuRow(main, menuLabels(main).indexOf(label));
    }

    private static String loadedUrl(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static AlertDialog versionDialog(MainActivity main) {
        // Looks through every dialog shown during the test for a showing AlertDialog titled
        // version_dialog_title, and returns null when there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && main.getString(R.string.version_dialog_title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
                return (AlertDialog) dialog;
        return null;
    }
}
