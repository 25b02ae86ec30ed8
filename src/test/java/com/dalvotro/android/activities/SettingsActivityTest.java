/*
 * Robolectric tests of SettingsActivity with "teacher" logged in. They cover the toolbar's title
 * and school colour, the language spinner with its confirmation dialog, logout, and the home
 * arrow. A spinner selection opens an AlertDialog. Its positive button stores the language and
 * restarts the app from InitActivity with the task cleared, and its negative button moves the
 * spinner back to the stored language. ShadowLooper.idleMainLooper runs the posted selection and
 * click work before each check.
 */
package com.dalvotro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvotro.android.AppTest;
import com.dalvotro.android.R;
import com.dalvotro.android.classes.Language;
import com.dalvotro.android.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {

    /**
     * logIn runs before the activity is built, so onCreate finds a stored session.
     */
    private SettingsActivity open() throws InterruptedException {
        logIn("teacher");
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void opensTitledInTheSchoolColourWithTheStoredLanguageSelected() throws Exception {
        SettingsActivity settings = open();

        TextView title = settings.findViewById(R.id.toolbar_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(settings.getString(R.string.settings), title.getText().toString());
        // The toolbar background is a ColorDrawable holding the school colour from server.color,
        // parsed with Color.parseColor.
        assertEquals(Color.parseColor(server.color), ((ColorDrawable) settings.findViewById(R.id.toolbar).getBackground()).getColor());
        Spinner spinner = settings.findViewById(R.id.spinner_language);
        // There are six languages, and the default stored language shows as "Castellano".
        assertEquals(6, spinner.getCount());
        assertEquals("Castellano", spinner.getSelectedItem().toString());
        // Setting the initial selection on opening must not trigger the confirmation dialog.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void acceptingAnotherLanguageStoresItAndRestartsInIt() throws Exception {
        SettingsActivity settings = open();
        // This confirms the Spanish resources are in use before the change.
        assertEquals("Ajustes", settings.getString(R.string.settings));
        Spinner spinner = settings.findViewById(R.id.spinner_language);

        // Position 2 is English; idling the main looper delivers the selection, which opens the
        // dialog.
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.change_language_confirm, "English"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("en", new Preferences(settings).getLanguage().getCode());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
        // Only the CLEAR_TASK bit is checked here, so other flags may also be set.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // An activity created afterwards resolves "Settings", which shows that the new language
        // applies to later activities.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Settings", login.getString(R.string.settings));
    }

    @Test
    public void cancellingPutsTheSpinnerBackOnTheStoredLanguage() throws Exception {
        SettingsActivity settings = open();
        Spinner spinner = settings.findViewById(R.id.spinner_language);

        spinner.setSelection(4);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // The spinner returns to position 0, the stored default language, and the stored
        // preference is unchanged.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(Language.getDefaultLanguage(settings), new Preferences(settings).getLanguage());
    }

    @Test
    public void logoutErasesThePreferencesAndOpensLoginAlone() throws Exception {
        SettingsActivity settings = open();

        settings.findViewById(R.id.button_logout).performClick();

        // After logout the username and api_key preferences read as empty strings.
        assertEquals("", new Preferences(settings).read("username"));
        assertEquals("", new Preferences(settings).read("api_key"));
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared exactly, so no flag other than NEW_TASK and CLEAR_TASK may be
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void homeArrowClosesSettings() throws Exception {
        SettingsActivity settings = open();

        // A home menu item stands for the toolbar's up arrow.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        assertTrue(settings.isFinishing());
    }
}
