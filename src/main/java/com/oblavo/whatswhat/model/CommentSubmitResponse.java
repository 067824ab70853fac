package com.oblavo.whatswhat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the reply to a submitted comment.
 */
public class CommentSubmitResponse {
    /**
     * Gson skips reply fields not declared here, so only the error flag is kept.
     */
    @SerializedName("error")
    @Expose
    private Boolean error;

    public Boolean getError() {
        return error;
    }
}
