package com.dalvotro.android.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;

import com.dalvotro.android.R;
import com.dalvotro.android.SApplication;
import com.dalvotro.android.adapters.LanguageAdapter;
import com.dalvotro.android.classes.Language;
import com.dalvotro.android.utils.Preferences;
import com.dalvotro.android.utils.Utils;

/**
 * Settings screen with a language spinner and a logout button. setLanguageSpinner fills the
 * spinner, tints it with the school colour and selects the stored language without animation.
 * Picking a different language asks for confirmation: accepting stores it and restarts the app,
 * while cancelling moves the spinner back to the stored language. Logout erases the stored
 * preferences and opens LoginActivity as the only task.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Set by SettingsActivity_ViewBinding when ButterKnife.bind runs, so it is null until then.
     */
    @BindView(R.id.spinner_language)
    Spinner languageSpinner;
    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, because the binding looks up spinner_language in the content
        // views.
        ButterKnife.bind( this );

        Toolbar actionBar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        prepareToolbar( getString( R.string.settings ));
        LinearLayout logoutButton = findViewById(R.id.button_logout);
        logoutButton.setOnClickListener( view -> logout() );

        if ( getSupportActionBar() != null )
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        setLanguageSpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty and only the
        // home arrow acts.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        int id = item.getItemId();

        if ( id == android.R.id.home )
            finish();

        return super.onOptionsItemSelected( item );
    }

    private void logout () {
        Preferences preferences = new Preferences( this );

        // Erase all the preferences and go to Login activity
        preferences.removePreferences();

        // Create the intent
        Intent intent = new Intent( this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every existing activity, so back from the
        // login screen cannot return to screens of the user who logged out.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity( intent );
        finish();
    }

    private void setLanguageSpinner() {
        adapter = new LanguageAdapter(Language.getLanguages( this ), R.layout.item_language, this);
        languageSpinner.setAdapter(adapter);
        String color = SApplication.getPreferences().read( "school_color" );

        if ( color != null && ! "".equals( color ) )
            languageSpinner.getBackground().setColorFilter(Utils.getPrimaryColor( this ), PorterDuff.Mode.SRC_ATOP );

        // Set current language in spinner
        Language current = SApplication.getPreferences().getLanguage();
        // The selection set here may still reach onLanguageSelected; because it equals the stored
        // language, no dialog opens.
        languageSpinner.setSelection( adapter.getPosition( current ), false );
    }

    @OnItemSelected( R.id.spinner_language )
    void onLanguageSelected( Spinner spinner, int position ) {
        Language language = adapter.getItem( position );
        final Language current = SApplication.getPreferences().getLanguage();

        // Choosing the language that is already active, or a null item, does nothing.
        if ( language != null && ! language.equals( current ) ) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.change_language)
                    .setMessage(getString(R.string.change_language_confirm, language.getName()))
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) ->
                            dialog.cancel())
                    .setPositiveButton(getString(R.string.accept), (dialog, which) -> {
                        SApplication.getPreferences().setLanguage(language);
                        // The new language is stored before the restart so that the activities
                        // created afterwards are built with it.
                        Utils.restartApp( this );
                    })
                    .setOnCancelListener( dialog ->
                            languageSpinner.setSelection( adapter.getPosition( current ) ) )
                    .show();
        }
    }
}
