/*
 * Request body for APIService.loginUser, holding the username and password exactly as the login
 * form typed them.
 */
package com.dalvotro.android.classes;

public class APILogin {

    private String username;
    private String password;

    public APILogin(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
