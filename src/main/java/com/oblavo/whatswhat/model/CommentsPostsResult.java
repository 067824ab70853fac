/*
 * Holds one comment as Gson reads it, with name, date and text kept as plain strings. Nothing here
 * parses the date or replaces null values.
 */
package com.oblavo.whatswhat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one comment on a post.
 */
public class CommentsPostsResult {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("comment")
    @Expose
    private String comment;

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }
}
