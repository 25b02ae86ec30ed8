/*
 * Fragment that shows a dialog with a title, taken from a string resource, and one OK button that
 * closes it. The title id is passed in through the fragment arguments.
 */
package com.dalvotro.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvotro.android.R;

public class OkDialog extends DialogFragment {
    public static String TAG ="OKDialog";

    /**
     * Stores the string resource id in the arguments bundle under "title". The framework keeps
     * this bundle when it re-creates the fragment, unlike an instance field.
     */
    public static OkDialog newInstance(int title) {
        OkDialog frag = new OkDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the id written by newInstance, so the fragment must be created through
        // newInstance: without it there are no arguments to read.
        int title = getArguments().getInt("title");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                            }
                        }
                )
                .create();
    }
}
