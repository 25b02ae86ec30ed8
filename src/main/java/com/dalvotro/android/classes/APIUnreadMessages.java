/*
 * One type serves both as a wrapper and as each entry: objects holds nested APIUnreadMessages,
 * while id, resourceUri and unreadMessages describe a single entry. The SerializedName annotations
 * make Gson read and write the snake_case JSON keys resource_uri and unread_messages for the
 * camelCase fields.
 */
package com.dalvotro.android.classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class APIUnreadMessages implements Serializable {

    /**
     * Typed as the enclosing class, so each entry in this list carries its own objects, id,
     * resourceUri and unreadMessages fields.
     */
    private List<APIUnreadMessages> objects;
    private int id;

    @SerializedName("resource_uri")
    private String resourceUri;

    @SerializedName("unread_messages")
    private int unreadMessages;

    public APIUnreadMessages(List<APIUnreadMessages> objects, int id, String resourceUri, int unreadMessages) {
        this.objects = objects;
        this.id = id;
        this.resourceUri = resourceUri;
        this.unreadMessages = unreadMessages;
    }

    public List<APIUnreadMessages> getObjects() {
        return objects;
    }

    public void setObjects(List<APIUnreadMessages> objects) {
        this.objects = objects;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }
}
