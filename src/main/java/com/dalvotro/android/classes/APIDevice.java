package com.dalvotro.android.classes;

/**
 * The push token of this device, as the server stores it for the logged user.
 */
public class APIDevice {

    private String token;

    public APIDevice(String token) {
        this.token = token;
    }
}
