/*
 * Holds one page of posts as Gson reads it: the error flag, the totals for pages and results, and
 * that page's list of ResultPostResponse entries.
 */
package com.oblavo.whatswhat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one page of posts from get_wordpress_posts.php and get_home_wordpress_posts.php.
 */
public class postsResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    /**
     * The totals are boxed Integers, so a reply without these keys gives null. A caller that
     * unboxes them must check for null first.
     */
    @SerializedName("total_pages")
    @Expose
    private Integer total_pages;
    @SerializedName("total_results")
    @Expose
    private Integer total_results;
    @SerializedName("result")
    @Expose
    private List<ResultPostResponse> result;

    public Boolean getError() {
        return error;
    }

    public Integer getTotal_pages() {
        return total_pages;
    }

    public Integer getTotal_results() {
        return total_results;
    }

    public List<ResultPostResponse> getResult() {
        return result;
    }
}
