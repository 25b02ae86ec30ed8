package com.dalvotro.android.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dalvotro.android.R;
import com.dalvotro.android.classes.APIDevice;
import com.dalvotro.android.classes.APILogin;
import com.dalvotro.android.classes.APIUser;
import com.dalvotro.android.fragments.ForgotPasswordFragment;
import com.dalvotro.android.fragments.LoginFragment;
import com.dalvotro.android.listeners.ForgotPasswordFragmentListener;
import com.dalvotro.android.listeners.LoginFragmentListener;
import com.dalvotro.android.utils.Preferences;
import com.dalvotro.android.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Login screen. If credentials are already stored it goes straight to MainActivity; otherwise
 * LoginFragment collects a username and password. A login first checks the returned role and the
 * school, then saves the user and school data, and then sends the device id. Only a successful
 * device upload opens MainActivity, and any failure shows an OkDialog with a message. The
 * forgot-password flow swaps in ForgotPasswordFragment with a back-stack entry and sends a restore
 * request to the stored school domain.
 */
public class LoginActivity extends BaseActivity implements ForgotPasswordFragmentListener, LoginFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_login);

        /* If the user has already logged in I go directly to the main activity */
        Preferences preferences = new Preferences( getBaseContext() );
        String username = preferences.read( "username" );
        String apiKey = preferences.read( "api_key" );

        /* If username and api key already exist I skip this screen */
        if ( ! username.isEmpty() && ! apiKey.isEmpty() )
            goToMain();

        // Added only on a fresh start; after a recreation the FragmentManager restores the
        // fragment that was already there.
        if ( savedInstanceState == null ) {
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction()
                    .add( R.id.container, new LoginFragment() )
                    .commit();
        }
    }

    /**
     * Must run before uploadDeviceToken, which stops early when "username" or "api_key" is empty.
     * Without it the progress dialog would stay open and MainActivity would never open.
     */
    private void saveUser ( APIUser user ) {
        Preferences preferences = new Preferences( getBaseContext() );

        preferences.write( "username", user.getUsername() );
        preferences.write( "api_key", user.getApi_key() );
        preferences.write( "role", user.getRole() );

        // API URLs are optional in the response; when absent, whatever is stored is left as it is.
        if ( user.getUrls() != null )
            preferences.writeAPIUrls( user.getUrls() );
    }

    /**
     * Last step of a login: success hides the progress dialog and opens MainActivity. Failure
     * leaves the user on this screen with their credentials already saved.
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
        // Reads "school_domain", so onLoginAsUserPressed must write the domain before calling this
        // method.
        service.getService( preferences.read( "school_domain" ) ).postDevice( username, apiKey, device, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                hideProgressDialog();
                goToMain();
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.logwtf( getBaseContext(), "Failed to upload GCM token" );
                hideProgressDialog();
                showNotification( R.string.error_login_try_again );
            }
        } );
    }

    private void goToMain () {
        startActivity( new Intent( this, MainActivity.class ) );
        finish();
    }

    @Override
    public void onSendForgotPasswordPressed(String user) {
        // Show loading WaitDialog
        showProgressDialog( getString( R.string.loading ) );

        Preferences preferences = new Preferences( this );
        service.getService( preferences.read( "school_domain" ) ).requestRestore( user, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                hideProgressDialog();
                showNotification( R.string.request_restore );
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showNotification( R.string.request_restore );
            }
        } );
    }

    @Override
    public void onLoginAsUserPressed(String username, String password) {
        final APILogin login = new APILogin( username, password );

        // Show wait dialog
        showProgressDialog( getString( R.string.loading ) );

        // Login
        service.getService( null ).loginUser( login, new Callback<APIUser>() {
            @Override
            public void success ( APIUser user, Response response ) {
                Utils.logwtf( getBaseContext(), "Logged as user" );

                // Only teachers and admins may use this app
                if ( ! "teacher".equals( user.getRole() ) && ! "admin".equals( user.getRole() ) ) {
                    hideProgressDialog();
                    showNotification( R.string.not_teacher );
                } else if ( Utils.userCanLogin( getApplicationContext(), user.getSchool() ) ) {
                    // The user can login
                    saveUser( user );

                    // These values are written after saveUser and before uploadDeviceToken, which
                    // reads "school_domain" to pick the server.
                    Preferences preferences = new Preferences( getBaseContext() );
                    preferences.writeBoolean( "is_parent", true );
                    preferences.write( "school_domain", user.getSchool() );
                    preferences.write( "school_color", user.getColor() );
                    preferences.write( "school_logo", user.getLogo() );

                    // Upload the device token
                    uploadDeviceToken();
                } else {
                    hideProgressDialog();
                    showNotification( R.string.not_this_app );
                }
            }

            @Override
            public void failure ( RetrofitError error ) {
                hideProgressDialog();
                showNotification( R.string.error_login_try_again );
            }
        } );
    }

    @Override
    public void onForgotPasswordPressed() {
        FragmentManager manager = getFragmentManager();

        // Adding to the back stack lets the back key return to LoginFragment, which then plays the
        // reverse slide animations.
        manager.beginTransaction()
                .setCustomAnimations(R.animator.slide_in_righttomid,
                        R.animator.slide_out_midtoleft,
                        R.animator.slide_in_lefttomid,
                        R.animator.slide_out_midtoright  )
                .replace(R.id.container, new ForgotPasswordFragment() )
                .addToBackStack("ForgotPasswordFragment" )
                .commit();
    }

}
