/*
 * Reads both fields only when the login button is pressed, and passes them on only when neither is
 * empty and a listener is attached; otherwise a fill-all-fields toast appears. The listener is set
 * in onAttach and cleared in onDetach, so a click while detached either shows the toast or does
 * nothing. The forgot-password link needs no field values and is forwarded as is.
 */
package com.dalvotro.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvotro.android.R;
import com.dalvotro.android.listeners.LoginFragmentListener;

/**
 * Login form: user and password, a login button and a forgot-password link, all handed to the
 * hosting activity through LoginFragmentListener.
 */
public class LoginFragment extends Fragment {

    private LoginFragmentListener listener;

    private EditText userEditText;
    private EditText passwordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        userEditText = v.findViewById(R.id.user);
        passwordEditText = v.findViewById(R.id.password);

        v.findViewById(R.id.login).setOnClickListener(view -> {
            String user = userEditText.getText().toString();
            String password = passwordEditText.getText().toString();

            // A missing listener shows the same toast as an empty field, so a detached fragment
            // never calls a null listener here; a field of only spaces is not empty and is sent.
            if (user.isEmpty() || password.isEmpty() || null == listener)
                Toast.makeText(getActivity(), getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();
            else
                listener.onLoginAsUserPressed(user, password);
        });

        v.findViewById(R.id.forgot_password).setOnClickListener(view -> {
            if (listener != null)
                listener.onForgotPasswordPressed();
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clear message when the hosting activity does not
            // implement the listener.
            listener = (LoginFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LoginFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the reference stops clicks from reaching an activity the fragment is no longer
        // attached to.
        listener = null;
        super.onDetach();
    }
}
