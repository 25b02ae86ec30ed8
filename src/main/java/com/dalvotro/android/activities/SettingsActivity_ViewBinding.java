package com.dalvotro.android.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvotro.android.R;

/**
 * Links SettingsActivity to its views: it looks up spinner_language, assigns it to languageSpinner
 * and forwards item selections to onLanguageSelected with the spinner and position. unbind clears
 * the field and removes the listener, and may run only once.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View languageSpinnerView;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Uses the window's decor view as the root, so the lookup covers the whole layout set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no spinner_language, naming the field and method
    // that need it.
    view = Utils.findRequiredView(source, R.id.spinner_language, "field 'languageSpinner' and method 'onLanguageSelected'");
    target.languageSpinner = Utils.castView(view, R.id.spinner_language, "field 'languageSpinner'", Spinner.class);
    languageSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // The row id p3 is dropped; only the position reaches onLanguageSelected.
        target.onLanguageSelected(Utils.castParam(p0, "onItemSelected", 0, "onLanguageSelected", 0, Spinner.class), p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind throws instead of failing silently on fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.languageSpinner = null;

    ((AdapterView<?>) languageSpinnerView).setOnItemSelectedListener(null);
    languageSpinnerView = null;
  }
}
