/*
 * Holds one post as Gson reads it from JSON: each field is filled from the key named in its
 * @SerializedName, and @Expose marks the field for Gson when Gson is set to use only exposed
 * fields. FragmentListOfPost builds copies of these objects field by field through the setters, so
 * a new field needs a getter, a setter and a line in that copy loop.
 */
package com.oblavo.whatswhat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultPostResponse {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("post_content")
    @Expose
    private String postContent;
    @SerializedName("author")
    @Expose
    private String author;
    @SerializedName("post_id")
    @Expose
    private String post_id;
    @SerializedName("post_image_link")
    @Expose
    private String post_image_link;
    @SerializedName("comment_count")
    @Expose
    private int comment_count;
    @SerializedName("post_link")
    @Expose
    private String post_link;

    public String getPost_link() {
        return post_link;
    }

    public void setPost_link(String post_link) {
        this.post_link = post_link;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    /**
     * Autoboxes the int field into an Integer.
     */
    public Integer getComment_count() {
        return comment_count;
    }

    /**
     * Unboxes on assignment, so passing null throws NullPointerException.
     */
    public void setComment_count(Integer comment_count) {
        this.comment_count = comment_count;
    }

    public String getPost_image_link() {
        return post_image_link;
    }

    public void setPost_image_link(String post_image_link) {
        this.post_image_link = post_image_link;
    }

    /**
     *
     * @return
     * The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @param title
     * The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     *
     * @return
     * The postContent
     */
    public String getPostContent() {
        return postContent;
    }

    /**
     *
     * @param postContent
     * The post_content
     */
    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    /**
     *
     * @return
     * The author
     */
    public String getAuthor() {
        return author;
    }

    /**
     *
     * @param author
     * The author
     */
    public void setAuthor(String author) {
        this.author = author;
    }

}
