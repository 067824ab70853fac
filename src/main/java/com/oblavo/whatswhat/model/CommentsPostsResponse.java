/*
 * Holds Gson's reading of a post's comment reply: an error flag and the list of comment entries.
 * Each field stays null when the reply lacks its key.
 */
package com.oblavo.whatswhat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a post's comments from comments_posts_get.php.
 */
public class CommentsPostsResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("result")
    @Expose
    private List<CommentsPostsResult> result;

    public Boolean getError() {
        return error;
    }

    public List<CommentsPostsResult> getResult() {
        return result;
    }
}
