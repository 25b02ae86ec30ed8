/*
 * Base screen for the app's activities: onCreate creates the WebServices helper that subclasses
 * use for network calls, and tints the recents entry with the stored school colour. Subclasses
 * call prepareToolbar after setContentView to colour the toolbar and status bar and to show either
 * a title or the school logo. showProgressDialog and hideProgressDialog manage a single tagged
 * WaitDialogFragment, and showNotification shows one tagged OkDialog at a time. attachBaseContext
 * wraps every subclass's context through LocaleWrapper, and finish adds an exit animation
 * everywhere except on MainActivity and LoginActivity.
 */
package com.dalvotro.android.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvotro.android.R;
import com.dalvotro.android.SApplication;
import com.dalvotro.android.dialogs.OkDialog;
import com.dalvotro.android.dialogs.WaitDialogFragment;
import com.dalvotro.android.utils.LocaleWrapper;
import com.dalvotro.android.utils.Preferences;
import com.dalvotro.android.utils.Utils;
import com.dalvotro.android.webservices.WebServices;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Only set once onCreate has run, so subclasses may use it only after calling super.onCreate.
     */
    WebServices service;
    /**
     * Last progress dialog found or created; it is not cleared after dismissal.
     */
    WaitDialogFragment dialogFragment;
    OkDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        service = new WebServices( this );

        /*** APPLY SCHOOL COLOR TO THE RECENTS TASK DESCRIPTION ***/
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            String schoolColor = SApplication.getPreferences().read( "school_color" );
            // A null or empty colour leaves the system's default task description in place.
            if ( schoolColor != null && ! schoolColor.isEmpty() ) {
                Bitmap icon = BitmapFactory.decodeResource( getResources(), R.mipmap.ic_launcher );

                ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
                        getString( R.string.app_name ),
                        icon,
                        Utils.getPrimaryColor( this ) );

                setTaskDescription( taskDesc );
            }
        }
    }

    protected void onNotificationReceived () {}

    public void showNotification ( int body ) {
        FragmentManager fm = getFragmentManager();

        // The tag lookup keeps dialogs from stacking: while an OkDialog is showing, a second call
        // drops its message instead of opening another dialog.
        dialog = (OkDialog) fm.findFragmentByTag( OkDialog.TAG );

        if ( dialog == null ) {
            dialog = OkDialog.newInstance( body );
            dialog.show( fm, OkDialog.TAG );
        }
    }

    public void showToast ( String message ) {
        Toast.makeText( getBaseContext(), message, Toast.LENGTH_LONG ).show();
    }

    public void showProgressDialog ( String message ) {
        FragmentManager fragmentManager = getFragmentManager();
        dialogFragment = (WaitDialogFragment) fragmentManager.findFragmentByTag( WaitDialogFragment.TAG );

        // An existing progress dialog is reused and only its text changes, so repeated calls never
        // open a second one.
        if ( dialogFragment != null )
            dialogFragment.changeMessage( message );
        else {
            hideProgressDialog();
            dialogFragment = WaitDialogFragment.newInstance( message );
            // Not cancelable, so only hideProgressDialog can close it, not the back key or an
            // outside touch.
            dialogFragment.setCancelable( false );
            dialogFragment.show( fragmentManager, WaitDialogFragment.TAG );
        }
    }

    public void hideProgressDialog () {
        if ( dialogFragment != null ) {
            // Dismissal can throw, for instance after the activity's state has been saved; that
            // failure is ignored so callbacks that arrive late do not crash.
            try {
                dialogFragment.dismiss();
            } catch ( Exception e ) {
                // Ignore dismiss failures
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        // If I am not on main activity or login activity I apply this exit animation
        if ( ! ( this instanceof MainActivity ) && ! ( this instanceof LoginActivity ) )
            overridePendingTransition( android.R.anim.fade_in, R.anim.slide_out_right );
    }

    public void prepareToolbar ( String title ) {
        Preferences preferences = new Preferences( this );

        // Toolbar and views
        Toolbar actionBar = findViewById( R.id.toolbar );
        // The toolbar must contain both toolbar_image and toolbar_title, because one of them is
        // changed below.
        ImageView logo = actionBar.findViewById( R.id.toolbar_image );
        TextView text = actionBar.findViewById( R.id.toolbar_title );

        String color = preferences.read( "school_color" );
        String logoUrl = preferences.read( "school_logo" );

        // Change color
        if ( color != null && ! color.isEmpty() ) {
            // A stored value that Color.parseColor cannot read, such as "blue-ish", falls back to
            // colorPrimary instead of throwing.
            try {
                actionBar.setBackgroundColor(Color.parseColor( color ) );
            } catch ( Exception e ) {
                actionBar.setBackgroundColor(ContextCompat.getColor( this, R.color.colorPrimary ) );
            }
        }

        // Change title or load image
        if (title == null)
            ImageLoader.getInstance().displayImage( logoUrl, logo );
        else {
            logo.setVisibility( View.GONE );
            text.setVisibility(View.VISIBLE);
            text.setText( title );
        }

        /**** CHANGE STATUS BAR COLOR ****/
        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so this flag is added first.
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );

            if ( color != null && ! color.isEmpty() ) {
                try {
                    window.setStatusBarColor( Color.parseColor( color ) );
                } catch ( Exception e ) {
                    window.setStatusBarColor(ContextCompat.getColor( this, R.color.colorPrimary ) );
                }
            }
        }
    }

    /**
     * Every subclass builds its resources from the wrapped context, because the wrapping happens
     * before the activity is attached.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext( LocaleWrapper.wrap(newBase) );
    }

}
