/*
 * A Retrofit interface that maps app calls to PHP endpoints, relative to the base URL of the
 * Retrofit instance returned by ApiClient.getClient(). Each method returns a Call that the caller
 * enqueues. GET methods send their arguments as query parameters, and the FormUrlEncoded POSTs
 * send them as form fields. Both login steps share the LoginResponse model.
 */
package com.oblavo.whatswhat.api;

import com.oblavo.whatswhat.model.CommentSubmitResponse;
import com.oblavo.whatswhat.model.CommentsPostsResponse;
import com.oblavo.whatswhat.model.LoginResponse;
import com.oblavo.whatswhat.model.NotificationModuleResponse;
import com.oblavo.whatswhat.model.postsResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * page starts at 1. FragmentArticleHistory passes 11 as term_taxonomy_id and requests pages in
     * sequence.
     */
    @GET("get_wordpress_posts.php")
    Call<postsResponse> getAllPosts(
            @Query("page") Integer page,
            @Query("term_taxonomy_id") Integer term_taxonomy_id
    );

    @GET("get_home_wordpress_posts.php")
    Call<postsResponse> getHomePosts(
            @Query("page") Integer page
    );

    /**
     * Called by LoginActivity. Its reply's error and error_code choose between direct login and
     * the OTP screen.
     */
    @FormUrlEncoded
    @POST("register.php")
    Call<LoginResponse> loginUser(@Field("number")String number);

    /**
     * Called by VerificationActivity with the number it received from LoginActivity and the OTP
     * the user typed.
     */
    @FormUrlEncoded
    @POST("verify.php")
    Call<LoginResponse> verifyUserOtp(@Field("number")String number,
                                      @Field("otp") String otp);

    @FormUrlEncoded
    @POST("comments_posts_get.php")
    Call<CommentsPostsResponse> comments_posts_get(@Field("post_id") String post_id);

    /**
     * Posts to the same comments_posts_get.php path as the method above, with comment, name and
     * email fields added, and reads the reply as CommentSubmitResponse.
     */
    @FormUrlEncoded
    @POST("comments_posts_get.php")
    Call<CommentSubmitResponse> comments_posts_submit(@Field("post_id") String post_id,
                                                           @Field("comment") String comment,
                                                           @Field("name") String name,
                                                           @Field("email") String email);

    /**
     * Takes no parameters, so every caller gets the same request.
     */
    @GET("get_notifications.php")
    Call<NotificationModuleResponse> getNotifications();
}
