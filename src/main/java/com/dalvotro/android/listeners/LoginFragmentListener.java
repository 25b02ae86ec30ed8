package com.dalvotro.android.listeners;

/**
 * Implemented by the activity hosting the login screen.
 */
public interface LoginFragmentListener {

    /**
     * Login as user has been pressed
     *
     * @param user     User provided by the user
     * @param password Password provided by the user
     */
    void onLoginAsUserPressed(String user, String password);

    /**
     * Forgot password has been pressed
     */
    void onForgotPasswordPressed();
}
