/*
 * Displays one post passed in through Intent extras, loads its comments from the API each time the
 * screen starts, and lets the reader send a new comment. onCreate copies the extras into fields
 * that later steps depend on: fetchComments uses post_id and comment_count, the share menu uses
 * post_link and the heading, and postComment sends post_id. Sending is a two-step flow: the
 * comment is typed on the screen, then a dialog collects name and email, validates them, and
 * postComment submits all four values asynchronously through Retrofit. Server replies come back on
 * the main thread and are shown as toasts or in the comment list.
 */
package com.oblavo.whatswhat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblavo.whatswhat.Fragment_comment_dialog;
import com.oblavo.whatswhat.R;
import com.oblavo.whatswhat.api.ApiClient;
import com.oblavo.whatswhat.api.ApiService;
import com.oblavo.whatswhat.model.CommentSubmitResponse;
import com.oblavo.whatswhat.model.CommentsPostsResponse;
import com.oblavo.whatswhat.model.CommentsPostsResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Shows a post's heading, author, content and image if available,
 * lists its comments and lets the reader submit a new comment.
 */
public class DetailPosts extends AppCompatActivity {
    TextView tv_errorMsg, textViewHeading, textViewPostDescc, textViewAuthor;
    ImageView imageView;
    Button button;
    Toolbar toolbar;
    RecyclerView recyclerViewComments;
    Fragment_comment_dialog fragment_comment_dialog;
    /**
     * Points at the most recent dialog only. Each tap on the submit button builds a new one and
     * overwrites this field, and postComment's success callback dismisses whichever dialog it
     * refers to at that moment.
     */
    Dialog postCommentDialog;
    Context context;
    String post_link;
    String getHeading;
    String post_id;
    /**
     * Taken from the extra with a default of 0. It decides only whether comments are requested at
     * all, and nothing here updates it after a comment is posted.
     */
    int comment_count;
    EditText comment_edit_text;
    private static final String TAG = DetailPosts.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_posts);

        // Define and Declare Views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        button = (Button) findViewById(R.id.buttonSubmitComment);
        textViewHeading = (TextView) findViewById(R.id.textViewHeading);
        textViewPostDescc = (TextView) findViewById(R.id.textViewPostContent);

        textViewAuthor = (TextView) findViewById(R.id.textViewAuthor);
        tv_errorMsg = (TextView) findViewById(R.id.error_msg);

        imageView = (ImageView) findViewById(R.id.imageViewPosts);
        recyclerViewComments = (RecyclerView) findViewById(R.id.recyclerViewComments);
        // Gives the list a vertical layout before any adapter is set in fetchComments.
        recyclerViewComments.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Any exception while reading extras or starting the image load is only printed. Fields
        // already assigned keep their values, and comment_edit_text is looked up before the image
        // step, so the submit button keeps working.
        try {
            post_link = getIntent().getStringExtra("post_link");
            getHeading = getIntent().getStringExtra("heading");
            textViewHeading.setText(getHeading);

            String body = getIntent().getStringExtra("post_desc");
            Log.d(TAG, "OnClick : Content : " + body);
            textViewPostDescc.setText(body);

            textViewAuthor.setText(getIntent().getStringExtra("author"));
            String imageUrl = getIntent().getStringExtra("post_image_link");

            post_id = getIntent().getStringExtra("post_id");
            Log.d("detailposts", "post ID : " + post_id);

            comment_count = getIntent().getIntExtra("comment_count", 0);

            comment_edit_text = (EditText) findViewById(R.id.editTextComment);

            // Load Image if Available
            if (imageUrl.length() != 0) {
                // Glide loads the image off the main thread and caches the downloaded original on
                // disk (DiskCacheStrategy.SOURCE). With an empty link, no load starts and the
                // image view stays as laid out.
                Glide.with(this)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is trimmed first, so text made only of spaces counts as empty. The
                // name and email dialog opens only when there is something to send.
                if (!comment_edit_text.getText().toString().trim().isEmpty()) {

                    // Call Dialog Here, Custom Dialog
                    postCommentDialog = new Dialog(DetailPosts.this);
                    postCommentDialog.setTitle("Post Comment");
                    postCommentDialog.setContentView(R.layout.dialog_submit_comment);

                    Button btnSubmitComment = (Button) postCommentDialog.findViewById(R.id.submit_comment_btn);
                    Button btnCancel = (Button) postCommentDialog.findViewById(R.id.cancel_comment_btn);

                    final EditText name_editText = (EditText) postCommentDialog.findViewById(R.id.comment_post_name_editText);
                    final EditText email_editText = (EditText) postCommentDialog.findViewById(R.id.comment_post_email_editText);

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postCommentDialog.dismiss();
                        }
                    });

                    btnSubmitComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Get Data From View and Call Api Interface To Perform Operation
                            String name = name_editText.getText().toString().trim();
                            String email = email_editText.getText().toString().trim();
                            // Read again at submit time, so the comment text as it stands when the
                            // dialog's button is pressed is what gets sent.
                            String comment = comment_edit_text.getText().toString().trim();

                            // Focus goes to the first field that fails. An empty name, or a
                            // 300-character name, focuses the name box. A valid name with an empty
                            // email focuses the email box. In every case one toast follows and
                            // nothing is sent.
                            if (name.isEmpty() || name.length() > 255 || email.isEmpty()) {
                                if (name.isEmpty()) {
                                    requestFocus(name_editText);
                                } else {
                                    if (name.length() > 255) {
                                        requestFocus(name_editText);
                                    } else {
                                        requestFocus(email_editText);
                                    }
                                }

                                Toast.makeText(DetailPosts.this, "Fill All Fields Correctly First", Toast.LENGTH_SHORT).show();
                            } else {
                                // Check if email is valid
                                if (isValidEmail(email)) {
                                    // Email is valid, Post Comments
                                    postComment(name, email, comment);
                                } else {
                                    // Email is not valid
                                    requestFocus(email_editText);
                                    Toast.makeText(DetailPosts.this, "Email Not Valid", Toast.LENGTH_LONG).show();
                                }
                            }



                        }
                    });

                    postCommentDialog.show();
                } else {
                    Toast.makeText(DetailPosts.this, "Write Comment First. Then Submit", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Post Comments to Submit Comment Api
    private void postComment(String name, String email, String comment) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The API method takes post id, comment, name and email in that order, which differs from
        // this method's parameter order.
        Call<CommentSubmitResponse> call = apiService.comments_posts_submit(post_id, comment, name, email);

        call.enqueue(new Callback<CommentSubmitResponse>() {
            @Override
            public void onResponse(Call<CommentSubmitResponse> call, Response<CommentSubmitResponse> response) {

                // The error flag from the response body decides the outcome, and a reply without
                // a body (a non-2xx status) counts as an error. The dialog is dismissed only on
                // success, so on failure the name and email stay filled in for another try.
                Boolean error = response.body() == null || response.body().getError();
                if (!error) {
                    Toast.makeText(DetailPosts.this, "Your comment has been Posted. Successfully", Toast.LENGTH_SHORT).show();
                    postCommentDialog.dismiss();

                } else {
                    Toast.makeText(DetailPosts.this, "Try Again", Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(Call<CommentSubmitResponse> call, Throwable t) {
                // Network errors and replies that cannot be converted end up here. The dialog
                // stays open, just as it does for a server-reported error.
                Toast.makeText(DetailPosts.this, "Try Again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Fetch Comments On This Related Post
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another app, so comments are requested
        // again and the list's adapter is replaced each time.
        fetchComments();
    }

    private void fetchComments() {
        // fetch comments
        if (comment_count > 0) {
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<CommentsPostsResponse> call = apiService.comments_posts_get(post_id);
            call.enqueue(new Callback<CommentsPostsResponse>() {
                @Override
                public void onResponse(Call<CommentsPostsResponse> call, Response<CommentsPostsResponse> response) {
                    // A reply without a body (a non-2xx status) is a failure too.
                    if (response.body() == null) {
                        // Sends a missing body down the same path as a network failure, so the
                        // reader sees the same "Try Again" toast.
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    Boolean error = response.body().getError();
                    if (!error) {
                        List<CommentsPostsResult> allComments = response.body().getResult();
                        // Each successful fetch sets a new adapter over the returned list.
                        // tv_errorMsg is not cleared here, so text set earlier stays on screen.
                        recyclerViewComments.setAdapter(new AdapterCommentsPosts(allComments, R.layout.item_view_comments_posts, getApplicationContext()));
                    } else {
                        // When the server sets its error flag, the screen shows the empty-state
                        // text rather than a failure toast.
                        tv_errorMsg.setText("Be the first to respond");
                    }
                }

                @Override
                public void onFailure(Call<CommentsPostsResponse> call, Throwable t) {
                    Toast.makeText(DetailPosts.this, "Try Again", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            tv_errorMsg.setText("Be the first to respond");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for both share and home, so the event counts as handled even when there is no
        // link and nothing is shared.
        boolean success = true;
        if (item.getItemId() == R.id.share) {

            if (post_link != null && post_link.length() != 0) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // A heading Rain with link L produces the text "Check Out : Rain  L", with two
                // spaces before the link, offered through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Check Out : " + getHeading + "  " + post_link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Makes the toolbar's up arrow behave like the back key, returning to whatever screen
            // is below in the back stack.
            onBackPressed();
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    // Check if Email is Valid String Helper Method
    private boolean isEmailValid(String emailID) {
        boolean returnVale = false;
        if (emailID.contains("@") && emailID.contains(".")) {
            String s2 = emailID;
            s2.replace("@", "");
            int diff_btw_strings = emailID.length() - s2.length();
            if (diff_btw_strings != 1) {
                returnVale = true;
            }
        }
        return returnVale;
    }

    // Confirm If String is email
    private static boolean isValidEmail(String email) {
        // TextUtils.isEmpty catches null and empty input before the platform's email pattern is
        // applied. This is the check the dialog's submit handler uses.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void requestFocus(View view) {
        // The activity window is set to keep the keyboard visible only when the view actually
        // accepted focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    protected void hideSoftKeyboard (EditText mSearchView) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }
}
