package com.dalvotro.android.classes;

/**
 * The logged user as the login answers it: credentials, role, section URLs and school.
 */
public class APIUser {

    private String username;
    private String api_key;
    private String role;
    private APIUrls urls;
    private String school;
    private String color;
    private String logo;

    public String getUsername() {
        return username;
    }

    public String getApi_key() {
        return api_key;
    }

    public String getRole() {
        return role;
    }

    public APIUrls getUrls() {
        return urls;
    }

    public String getSchool() {
        return school;
    }

    public String getColor() {
        return color;
    }

    public String getLogo() {
        return logo;
    }
}
