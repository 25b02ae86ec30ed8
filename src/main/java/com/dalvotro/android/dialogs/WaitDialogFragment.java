/*
 * Dialog fragment that shows a spinner and a text message, both tinted with the primary color from
 * Utils. The message arrives through the fragment arguments and can be replaced while the dialog
 * is shown by calling changeMessage.
 */
package com.dalvotro.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.dalvotro.android.R;
import com.dalvotro.android.utils.Utils;

public class WaitDialogFragment extends DialogFragment {

    public static String TAG ="WaitDialogFragment";

    /**
     * Current text. It is set from the arguments in onCreate, or later by changeMessage, and read
     * when the dialog view is built.
     */
    private String message = "";

    /**
     * Kept so changeMessage can reach the message view after the dialog exists; it stays null
     * until onCreateDialog runs.
     */
    private View dialogView;

    public static WaitDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        WaitDialogFragment fragment = new WaitDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the text is already in place when the view is
        // built.
        message = getArguments().getString("MESSAGE");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the AlertDialog supplies its own container through
        // setView.
        dialogView = inflater.inflate(R.layout.layout_dialog_wait, null);

        TextView messageView = dialogView.findViewById(R.id.dialog_wait_message);
        messageView.setText(message);

        SpinKitView spinKitView = dialogView.findViewById(R.id.progressdialog_bar);

        messageView.setTextColor(Utils.getPrimaryColor(getActivity()));
        spinKitView.setColor(Utils.getPrimaryColor(getActivity()));

        builder.setView(dialogView);

        return builder.create();

    }


    /**
     * Must be called only after onCreateDialog has assigned dialogView. It updates both the stored
     * field and the visible text view.
     */
    public void changeMessage(String message) {
        this.message = message;
        ((TextView)dialogView.findViewById(R.id.dialog_wait_message)).setText(message);
    }
}
