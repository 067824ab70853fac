/*
 * Wraps the notification reply as Gson reads it: an error flag beside a list of
 * ResultNoficationModule entries. Either one is left null when its key is absent.
 */
package com.oblavo.whatswhat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the notification list from get_notifications.php.
 */
public class NotificationModuleResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("result")
    @Expose
    private List<ResultNoficationModule> result;

    public Boolean getError() {
        return error;
    }

    public List<ResultNoficationModule> getResult() {
        return result;
    }
}
