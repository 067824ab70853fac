/*
 * Feeds a RecyclerView from a list of post records, inflating one layout for the row at position 0
 * and another layout for every later row. getItemViewType picks the view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills in the title, author, comment count and
 * a Glide-loaded image. Each holder keeps the adapter's list and context. A tap reads the post at
 * the holder's current position and starts DetailPosts with that post's fields as extras.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblavo.whatswhat.R;
import com.oblavo.whatswhat.activity.DetailPosts;
import com.oblavo.whatswhat.model.ResultPostResponse;

import java.util.List;

public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.PostsViewHolder>{

    private static final String TAG = PostsAdapter.class.getSimpleName();
    /**
     * The holders keep this same list reference, so the list must still hold the tapped post when
     * a click arrives. getItemCount reads its size with no null check, so the list must not be
     * null.
     */
    private List<ResultPostResponse> postsList;
    /**
     * Used for Glide loads and for starting DetailPosts from a click.
     */
    private Context context;
    /**
     * rowLayout1 is the layout resource for the first row and rowLayout is the layout for all
     * other rows; the constructor takes rowLayout before rowLayout1.
     */
    private int rowLayout1,rowLayout;


    public PostsAdapter(List<ResultPostResponse> postsList, int rowLayout,int rowLayout1, Context context) {
        this.postsList = postsList;
        this.rowLayout = rowLayout;
        this.rowLayout1 = rowLayout1;
        this.context = context;
    }

    @Override
    public PostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        PostsViewHolder postsViewHolder = null;

        // viewType comes from getItemViewType, which returns only 1 or 2, so one of these cases
        // always runs and the holder is not left null. For three posts the types are 1, 2, 2: the
        // first row uses rowLayout1 and the other two use rowLayout.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(rowLayout1, parent, false);
                Log.d(TAG, "I am in PostsViewHolder onCreateViewHolder Executed");
                postsViewHolder = new PostsViewHolder(view,context,postsList);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
                Log.d(TAG, "I am in PostsViewHolder onCreateViewHolder Executed");
                postsViewHolder = new PostsViewHolder(view,context,postsList);
                break;
        }
        return postsViewHolder;
    }

    @Override
    public void onBindViewHolder(PostsViewHolder holder, int position) {

        // Any failure while binding is logged and the row keeps whatever the recycled view last
        // showed.
        try {
            holder.heading.setText(postsList.get(position).getTitle());
            holder.postedBy.setText(postsList.get(position).getAuthor());
            // The count is an int, so it is turned into a String first; passing the int straight
            // to setText would be read as a resource id.
            String comments = Integer.toString(postsList.get(position).getComment_count());
            holder.comments_count.setText(comments);
            Log.d(TAG,"image link : "+postsList.get(position).getPost_image_link());
            String urlImage = postsList.get(position).getPost_image_link();
            // An empty or null image link loads the bundled postslogo drawable instead of a URL.
            if (TextUtils.isEmpty(urlImage)) {
                // DiskCacheStrategy.RESULT makes Glide cache the final, transformed image on disk
                // rather than the source data.
                Glide.with(context).load(R.drawable.postslogo).crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imageView);
            }else {
                // String.replace swaps every occurrence of localhost anywhere in the link, not
                // only in the host part, for the fixed host literal before Glide loads it.
                urlImage = urlImage .replace("localhost", "192.168.0.12");
                Glide.with(context).load(urlImage).crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imageView);
            }
        }catch(Exception e){
            Log.d(TAG,"Exception custom : "+e);
        }

    }
    @Override
    public int getItemViewType(int position) {
        Log.d(TAG,"getItemViewType");
        // Only position 0 gets type 1; every other position gets type 2.
        return position == 0 ? 1 : 2;

    }

    @Override
    public int getItemCount() {
        return postsList.size();
    }

    public class PostsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /**
         * The same list object that the adapter holds, read by position on each click.
         */
        List<ResultPostResponse> postsList;
        Context context;
        TextView comments_count,heading,postedBy,post_desc;
        ImageView imageView;
        LinearLayout postLayout;

        /**
         * Viewholder constructor
         * @param view
         */

        public PostsViewHolder(View view,Context context, List<ResultPostResponse> postsList) {

            super(view);
            this.postsList = postsList;
            // The whole row view is the tap target, and onClick below handles the tap.
            view.setOnClickListener(this);
            this.context = context;

            heading = (TextView) view.findViewById(R.id.textViewHeading);
            postedBy = (TextView) view.findViewById(R.id.textViewAuthor);
            imageView = (ImageView) view.findViewById(R.id.imageViewPostslogo);
            comments_count = (TextView) view.findViewById(R.id.textViewCommentsCount);
            postLayout = (LinearLayout) view.findViewById(R.id.linearLayout);

            Log.d(TAG, "I am in PostsViewHolder");
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while a layout is pending, and such a
            // tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            ResultPostResponse post = this.postsList.get(position);

            Intent intent = new Intent(context, DetailPosts.class);
            // The detail screen receives the title, content, author, id, comment count and
            // rewritten image link under these string keys.
            intent.putExtra("heading", post.getTitle().toString());
            String body = post.getPostContent();
            Log.d(TAG, "OnClick : Content : " + body);
            intent.putExtra("post_desc",body);
            intent.putExtra("author", post.getAuthor());
            intent.putExtra("post_id",post.getPost_id());
            intent.putExtra("comment_count",post.getComment_count());
            String url = post.getPost_image_link();

            // A null image link is passed on as null.
            if (url != null) url= url.replace("localhost", "192.168.0.12");
            intent.putExtra("post_image_link",url);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from the context given to the adapter
            // even when that context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }
}
