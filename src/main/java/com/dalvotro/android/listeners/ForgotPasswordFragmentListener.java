package com.dalvotro.android.listeners;

/**
 * Implemented by the activity hosting ForgotPasswordFragment.
 */
public interface ForgotPasswordFragmentListener {
    /**
     * Send forgot password button has been pressed
     */
    void onSendForgotPasswordPressed(String email);
}
