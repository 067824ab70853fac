/*
 * Feeds a RecyclerView from a list of post records in which a null entry stands for a loading row.
 * getItemViewType maps null entries to type 0, a non-null entry at position 0 to type 1, and the
 * rest to type 2. onCreateViewHolder then inflates a progress-bar layout, a poster layout or a
 * regular row layout to match. onBindViewHolder fills post rows with the title, author, comment
 * count and a Glide image, and sets the progress bar to indeterminate for loading rows. Post
 * holders share the adapter's list and context, and a tap starts DetailPosts with the tapped
 * post's fields.
 */
package com.oblavo.whatswhat.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblavo.whatswhat.R;
import com.oblavo.whatswhat.activity.DetailPosts;
import com.oblavo.whatswhat.model.ResultPostResponse;

import java.util.List;

public class PostsAdapterIndependent extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = PostsAdapterIndependent.class.getSimpleName();
    /**
     * May hold null entries, each shown as a loading row; a null list gives zero rows. Post
     * holders keep this same reference.
     */
    private List<ResultPostResponse> postsList;
    private Context context;

    public PostsAdapterIndependent(List<ResultPostResponse> postsList,Context context) {
        this.postsList = postsList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type outside 0, 1 and 2, which getItemViewType never returns.
        RecyclerView.ViewHolder holder =null;
        View view;
        switch (viewType) {
            // loading row
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_progressbar, parent, false);
                holder = new ProgressBarViewHolder(view);
                break;
            // first post, shown as poster
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_posts_poster, parent, false);
                holder = new CustomViewHolder(view,context,postsList);
                break;

            // regular post row
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_posts, parent, false);
                holder = new CustomViewHolder(view,context,postsList);
                break;
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception while binding is logged with its stack trace, and the row keeps whatever
        // the recycled view last showed.
        try {
            // The holder's class tells post rows apart from loading rows, so the casts below match
            // the holders that onCreateViewHolder builds.
            if (holder instanceof CustomViewHolder) {
                ((CustomViewHolder)holder).heading.setText(postsList.get(position).getTitle());
                ((CustomViewHolder)holder).postedBy.setText(postsList.get(position).getAuthor());
                // The count is converted to a String because setText with an int would look up a
                // resource id.
                String comments = Integer.toString(postsList.get(position).getComment_count());
                ((CustomViewHolder)holder).comments_count.setText(comments);
                String urlImage = postsList.get(position).getPost_image_link();
                // An empty or null link loads the bundled postslogo drawable, so a recycled row
                // does not keep its old image.
                if (!TextUtils.isEmpty(urlImage)) {
                    Glide.with(context).load(urlImage).crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(((CustomViewHolder)holder).imageView);
                } else {
                    Glide.with(context).load(R.drawable.postslogo).crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(((CustomViewHolder)holder).imageView);
                }
            }
            else if (holder instanceof ProgressBarViewHolder){
                ((ProgressBarViewHolder)holder).progressBar.setIndeterminate(true);
            }

        } catch (Exception e) {
            Log.d(TAG, "Exception custom : " + e);
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing on
        // size().
        return (postsList!=null)? postsList.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        // The null check comes first, so position 0 also shows a loading row when its entry is
        // null. For example, the entries post, post, null give the types 1, 2, 0.
        return postsList.get(position) == null ? 0 : (position == 0)? 1 : 2;
    }


    public class ProgressBarViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressBarViewHolder(View itemView) {
            super(itemView);
            // Finds the bar by R.id.progressBar inside the inflated loading_progressbar layout.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The adapter's own list, read by position when a row is tapped.
         */
        List<ResultPostResponse> postsList;
        Context context;
        TextView comments_count,heading,postedBy;
        ImageView imageView;

        /**
         * Viewholder constructor
         * @param view
         */

        public CustomViewHolder(View view, Context context, List<ResultPostResponse> postsList) {

            super(view);
            // The whole row is the tap target.
            view.setOnClickListener(this);
            this.context = context;
            this.postsList = postsList;
            heading = (TextView) view.findViewById(R.id.textViewHeading);
            postedBy = (TextView) view.findViewById(R.id.textViewAuthor);
            imageView = (ImageView) view.findViewById(R.id.imageViewPostslogo);
            comments_count = (TextView) view.findViewById(R.id.textViewCommentsCount);
        }

        @Override
        public void onClick(View view) {
            // A tap during a pending layout gets NO_POSITION (-1) and is ignored. Clicking a
            // loading row is not possible, because only post rows get this listener.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            ResultPostResponse post = this.postsList.get(position);

            Intent intent = new Intent(context, DetailPosts.class);
            intent.putExtra("heading", post.getTitle().toString());

            intent.putExtra("post_desc",post.getPostContent());
            intent.putExtra("author", post.getAuthor());
            intent.putExtra("post_id",post.getPost_id());
            intent.putExtra("comment_count",post.getComment_count());
            // Unlike PostsAdapter, this click also passes the post link and hands the image link
            // on unchanged, with no host rewrite and no null handling.
            intent.putExtra("post_link",post.getPost_link());
            intent.putExtra("post_image_link",post.getPost_image_link());
            Log.d(TAG, "All Data : heading :: {" + post.getTitle().toString() + "} post_desc :: {" + post.getPostContent() + "}");

            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from the adapter's context even when
            // that context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }
}
