/*
 * Holds one notification as Gson reads it. The JSON key created_at reaches the createdAt field
 * through its SerializedName, while title and notification keep their own names; all three are
 * returned unchanged.
 */
package com.oblavo.whatswhat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one notification.
 */
public class ResultNoficationModule {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("notification")
    @Expose
    private String notification;
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public String getTitle() {
        return title;
    }

    public String getNotification() {
        return notification;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
