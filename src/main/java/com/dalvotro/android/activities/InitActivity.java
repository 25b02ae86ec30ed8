/*
 * Start-up screen that shows no UI beyond its layout and that opens LoginActivity once storage
 * permissions allow it. onCreate first sends the Firebase token to the server in the background,
 * if a user is already stored, and then checks read and write storage access on Android M and
 * later. If either permission is missing it asks for both; a refusal brings up a dialog that can
 * ask again or close the app. Older versions go straight to LoginActivity.
 */
package com.dalvotro.android.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dalvotro.android.R;
import com.dalvotro.android.classes.APIDevice;
import com.dalvotro.android.utils.Preferences;
import com.dalvotro.android.webservices.WebServices;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InitActivity extends AppCompatActivity {

    /**
     * Request code that lets onRequestPermissionsResult tell this app's permission request apart
     * from others.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        /* Upload firebase token */
        uploadDeviceToken();

        /* On Android Marshmallow I ask for permissions */
        checkPermissions();
    }

    /**
     * Left empty so that the back key cannot leave the screen while the permission flow is
     * running.
     */
    @Override
    public void onBackPressed() {}

    private void startMain () {
        startActivity(new Intent ( InitActivity.this, LoginActivity.class ) );
        // Finished so that pressing back on the login screen does not come back here.
        finish();
    }

    private void checkPermissions () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = this.checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE );
            int writePermission = this.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE );

            // Both permissions must already be granted to skip the request; if one is missing,
            // both are asked for again.
            if ( readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED )
                startMain();
            else
                requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_CODE );
        } else
            startMain();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch ( requestCode ) {
            case REQUEST_PERMISSIONS_CODE:
                // The request array lists WRITE_EXTERNAL_STORAGE first, so grantResults[0] is the
                // write permission's result. An empty array, which is returned when the request is
                // interrupted, counts as refused.
                if ( ( grantResults.length > 0) && ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) )
                    startMain();
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder( this );
                    builder.setTitle( getString( R.string.permissions_required ) );
                    builder.setMessage( getString( R.string.permissions_required_text ) );
                    builder.setPositiveButton( getString( R.string.accept ), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Accept runs the full check again; a permission granted in the
                            // meantime goes straight to startMain, otherwise the system prompt
                            // opens again.
                            checkPermissions();
                        }
                    } );
                    builder.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    } );
                    builder.show();
                }
                break;
            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        }
    }

    /**
     * Sends the Firebase token with the stored credentials to the stored school domain. Start-up
     * does not wait for it, and both callbacks ignore the outcome.
     */
    private void uploadDeviceToken () {
        Preferences preferences = new Preferences( this );
        String username = preferences.read( "username" );
        String apiKey = preferences.read( "api_key" );

        // If there is no logged user there is nothing to upload
        if ( username.isEmpty() || apiKey.isEmpty() )
            return;

        String fbToken = FirebaseInstanceId.getInstance().getToken();

        APIDevice device = new APIDevice( fbToken );
        WebServices service = new WebServices( this );

        service.getService( preferences.read( "school_domain" ) ).postDevice( username, apiKey, device, new Callback<String>() {
            @Override
            public void success(String s, Response response) {}

            @Override
            public void failure(RetrofitError error) {}
        } );
    }
}
