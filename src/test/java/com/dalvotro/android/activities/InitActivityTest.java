/*
 * Checks how InitActivity starts under Robolectric. With both storage permissions granted
 * beforehand it opens LoginActivity. When the request is refused it shows a dialog whose positive
 * button asks again and whose negative button finishes the activity.
 */
package com.dalvotro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @Test
    public void grantedStoragePermissionOpensLogin() {
        // Granting before setup lets the activity pass its permission check and move straight on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedPermissionAsksAgainOnAcceptAndClosesOnCancel() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Without a grant, setup leaves a permission request, which the shadow records.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();

        refuse(activity, first);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        // A different request object proves the positive button asked again rather than leaving
        // the first request in place; the activity must still be open.
        assertNotSame(first, second);
        assertFalse(activity.isFinishing());

        refuse(activity, second);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns a denial for each of the two permissions to the activity's result handler, as a user
     * refusing would.
     */
    private static void refuse(InitActivity activity, ShadowActivity.PermissionsRequest request) {
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    private static void clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        // Runs whatever the click posted to the main looper before the test asserts.
        ShadowLooper.idleMainLooper();
    }
}
