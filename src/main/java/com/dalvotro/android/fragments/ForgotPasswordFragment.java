/*
 * Screen where the user enters an email and presses send to request a password reset. The only
 * check is that the field is not empty; the address is then handed to the hosting activity. That
 * activity must implement ForgotPasswordFragmentListener. The listener is bound in onAttach and
 * cleared in onDetach, so only clicks between those two points reach the activity.
 */
package com.dalvotro.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvotro.android.R;
import com.dalvotro.android.listeners.ForgotPasswordFragmentListener;

public class ForgotPasswordFragment extends Fragment {
    public static final String TAG = "ForgotPasswordFragment";

    /**
     * Host activity cast in onAttach; null once onDetach has run.
     */
    private ForgotPasswordFragmentListener listener;

    private EditText emailEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =inflater.inflate(R.layout.fragment_forgot_password, container, false);




        // Kept as a field so the click handler reads the text at the moment of the click.
        emailEditText = v.findViewById(R.id.email);

        Button send = v.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = emailEditText.getText().toString();
                // An empty email, or a click after the fragment is detached, shows the
                // fill-all-fields toast instead of calling the listener.
                if (email.isEmpty() || null == listener) {
                    try {
                        // Any exception while building or showing the toast is swallowed, so a
                        // click in this state never propagates an error.
                        Toast.makeText(getActivity(), getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();
                    }catch (Exception ex){

                    }
                } else {
                    listener.onSendForgotPasswordPressed(email);
                }
            }
        });

        return v;
    }

    //region FragmentLifeCycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ForgotPasswordFragmentListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name, so a host lacking the interface fails at attach
            // time instead of at the first click.
            throw new ClassCastException(activity.toString() + " must implement ForgotPasswordFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared before the superclass call, so the fragment keeps no reference to the departing
        // activity.
        listener = null;
        super.onDetach();
    }
    //endregion
}
