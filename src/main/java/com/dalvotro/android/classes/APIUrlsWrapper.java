/*
 * Holds a single APIUrls under the field urls; the reference is stored and returned unchanged.
 */
package com.dalvotro.android.classes;

public class APIUrlsWrapper {

    private APIUrls urls;

    public APIUrlsWrapper(APIUrls urls) {
        this.urls = urls;
    }

    public APIUrls getUrls() {
        return urls;
    }

    public void setUrls(APIUrls urls) {
        this.urls = urls;
    }
}
