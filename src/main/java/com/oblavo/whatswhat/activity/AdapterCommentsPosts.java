/*
 * Binds a list of comment results to RecyclerView rows. The constructor takes the list and a row
 * layout id. onCreateViewHolder inflates that layout once per recycled row, and the holder looks
 * up the author, date and content views a single time. onBindViewHolder then fills those cached
 * views from the comment at each position. The list is kept by reference and its size drives
 * getItemCount, so later changes to it show only after the RecyclerView is notified.
 */
package com.oblavo.whatswhat.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavo.whatswhat.R;
import com.oblavo.whatswhat.model.CommentsPostsResult;

import java.util.List;

/**
 * Adapter Showing Comments On a Post
 */
public class AdapterCommentsPosts extends RecyclerView.Adapter<AdapterCommentsPosts.CommentsPostsViewHolder> {

    private static final String TAG = AdapterCommentsPosts .class.getSimpleName();
    /**
     * Stored as given with no copy made here, and read directly by both the row count and binding.
     */
    private List<CommentsPostsResult> commentsList;
    private int rowLayout;
    private Context context;

    /**
     * Caches the three text views so that binding a recycled row does no view lookups. Each id
     * must exist in the row layout passed to the adapter, or the field is null and binding that
     * row throws.
     */
    public class CommentsPostsViewHolder extends RecyclerView.ViewHolder{

        LinearLayout commentsLayout;
        TextView authorName;
        TextView datePosted;
        TextView commentContent;

        public CommentsPostsViewHolder(View v) {
            super(v);
            Log.d(TAG, " Adapter CommentsPostsViewHolder");
            commentsLayout = (LinearLayout)v.findViewById(R.id.commentsLinearLayout);
            authorName = (TextView) v.findViewById(R.id.autherName);
            datePosted = (TextView) v.findViewById(R.id.datePosted);
            commentContent = (TextView) v.findViewById(R.id.commentContent);
        }
    }

    public AdapterCommentsPosts(List<CommentsPostsResult> lst, int layout_resource, Context ctxt) {
        this.commentsList = lst;
        this.rowLayout = layout_resource;
        this.context = ctxt;
        Log.d(TAG, " Adapter Started");
    }

    @Override
    public CommentsPostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent lets the row's layout params resolve against the list. attachToRoot is
        // false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent ,false);
        CommentsPostsViewHolder commentsPostsViewHolder = new CommentsPostsViewHolder(view);
        Log.d(TAG, " Adapter CommentsPostsViewHolder");
        return commentsPostsViewHolder;
    }

    @Override
    public void onBindViewHolder(final CommentsPostsViewHolder holder, int position) {
        holder.authorName.setText(commentsList.get(position).getName());
        holder.datePosted.setText(commentsList.get(position).getDate());
        // Only the comment body is parsed as HTML, so markup such as <b>Hi</b> shows as bold text.
        // Name and date are set as plain strings.
        holder.commentContent.setText(Html.fromHtml(commentsList.get(position).getComment()));
        Log.d(TAG, " Adapter onBindViewHolder");
    }

    @Override
    public int getItemCount() {
        // Logs on every call, and RecyclerView asks for the count often during layout and
        // scrolling.
        Log.d(TAG, "size" + commentsList.size());
        return commentsList.size();
    }
}
