/*
 * Shows a list of posts from ApiService.getAllPosts with 25 as the second argument, one page at a
 * time, and adds further pages as the user scrolls to the bottom. onCreateView builds the list and
 * calls getData for page 1. The scroll listener added in onViewCreated puts a null placeholder row
 * at the end and calls loadMoreData, whose reply swaps that row for the new posts. The shared
 * fields number_of_pages_requested, total_pages and loading let paging run only after page 1 has
 * arrived, while pages remain, and while no other next-page request is pending. A swipe refresh
 * empties the list and starts again from page 1.
 */
package com.oblavo.whatswhat.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblavo.whatswhat.Adapters.PostsAdapter;
import com.oblavo.whatswhat.Adapters.PostsAdapterIndependent;
import com.oblavo.whatswhat.CheckInternet;
import com.oblavo.whatswhat.R;
import com.oblavo.whatswhat.api.ApiClient;
import com.oblavo.whatswhat.api.ApiService;
import com.oblavo.whatswhat.model.ResultPostResponse;
import com.oblavo.whatswhat.model.postsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentArticleOfSport extends Fragment {

    private static final String TAG =FragmentArticleOfSport.class.getSimpleName();

    RecyclerView recyclerView;
    PostsAdapter postsAdapter;
    PostsAdapterIndependent postsAdapterIndependent;
    List<ResultPostResponse> listOfAllPosts;
    LinearLayoutManager linearLayoutManager;
    Context context;
    /**
     * Number of pages already in listOfAllPosts. It is 0 until page 1 arrives, getData's success
     * sets it to 1, and each later page that loads raises it by one; the next request asks for
     * this value plus one.
     */
    private int number_of_pages_requested;
    /**
     * total_pages comes from the page-1 reply and caps paging. Before any reply it is 0, so the
     * scroll check number_of_pages_requested < total_pages fails.
     */
    private int total_pages,totalElements;
    /**
     * True when a next-page request may start. The scroll listener clears it when it adds the
     * placeholder, and a successful reply or removeLoadingRow sets it back, so no second
     * placeholder or request starts while one is pending. getData clears it on an error reply or
     * failure.
     */
    private boolean loading;
    /**
     * The next-page request on its way. getData drops it, so a reply that comes after a refresh is
     * ignored.
     */
    private Call<postsResponse> loadMoreCall;
    private Handler handler;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView imageView;
    CheckInternet checkInternet;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        number_of_pages_requested=0;
        final View rootView=inflater.inflate(R.layout.fragment_list_of_post,container,false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragmentRecyclerViewPosts);
        linearLayoutManager=new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            // Both are null until the first page has loaded, so a pull before then only calls
            // getData.
            if (listOfAllPosts != null && postsAdapterIndependent != null) {
                listOfAllPosts.clear();
                postsAdapterIndependent.notifyDataSetChanged();
            }
            getData();
            // Runs as soon as getData has queued its request, because enqueue returns at once, so
            // the spinner stops before the new page arrives.
            swipeRefreshLayout.setRefreshing(false);

            }
        });
        getData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        /**
         * Listener for Endless or Infinite Page Scrolling in RecyclerView
         */
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) //check for scroll down
                {

                    // Pages remain and page 1 has loaded. For example, with total_pages 3, pages 2
                    // and 3 can be fetched; after page 3 the count is 3 and scrolling requests
                    // nothing more.
                    if (number_of_pages_requested < total_pages && number_of_pages_requested != 0) {

                        Log.d("FragmentListPost", "Hitting Server");
                        int visibleItemCount = linearLayoutManager.getChildCount();
                        int totalItemCount = linearLayoutManager.getItemCount();
                        int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // True once the last row is on screen: the first visible position plus
                            // the number of attached rows reaches the item count. For example, 10
                            // rows with the first visible at 6 and 4 on screen gives 10 >= 10, so
                            // the next page is requested.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                //Do pagination.. i.e. fetch new data

                                //add null to the list
                                listOfAllPosts.add(null);
                                //Notify the adapter as data added
                                postsAdapterIndependent.notifyDataSetChanged();
                                // Cleared before the request starts, so more scroll events while
                                // it is pending add no second placeholder.
                                loading=false;
                                // When offline no request is made and the placeholder comes off
                                // again.
                                if (isOnline()){
                                    //Call the Method to load more Data via API
                                    try{
                                        loadMoreData();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                } else {
                                    removeLoadingRow();
                                }



                            }
                        }

                    }


                }


            }


        });

    }

    /**
     * Loads page 1 of category 25 and replaces the list and adapter; on success it resets
     * the page count to 1 so scrolling paging can start.
     */
    private void getData() {

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Call<postsResponse> call =apiService.getAllPosts(1,25);
        // Dropping it also keeps that old reply from calling removeLoadingRow, which would
        // otherwise take the last item off whatever list is current by then.
        loadMoreCall = null;

        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                try {
                    // An error flag keeps the current list and adapter and leaves paging off until
                    // a later page-1 load succeeds.
                    Boolean error = response.body().getError();
                    if (error) {
                        loading=false;


                    } else {


                        // The reply's own list becomes listOfAllPosts and replaces any earlier
                        // one; later pages and placeholders are added to it.
                        listOfAllPosts = response.body().getResult();
                        total_pages = response.body().getTotal_pages();
                        totalElements = response.body().getTotal_results();

                        //Set ResponseData to Adapter
                        try {
                            postsAdapterIndependent=new PostsAdapterIndependent(listOfAllPosts,getActivity().getApplicationContext());
                            recyclerView.setAdapter(postsAdapterIndependent);

                            // Paging is enabled only after the adapter is set, because the scroll
                            // listener calls notifyDataSetChanged on postsAdapterIndependent.
                            loading=true;
                            number_of_pages_requested=1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }



            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {
                // A failed page-1 request keeps the old list and keeps paging off until getData
                // runs again, for example from a refresh.
                loading=false;
            }
        });

    }

    /**
     * Asks for the page after the last one loaded, with the same category 25 as getData.
     */
    private void loadMoreData() {

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // The page number is the count of loaded pages plus one, so after pages 1 and 2 this asks
        // for page 3.
        Call<postsResponse> call =apiService.getAllPosts(number_of_pages_requested+1,25);
        loadMoreCall = call;

        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                if (call != loadMoreCall) return;
                try {
                    Boolean error = response.body() == null || response.body().getError();
                    if (error) {
                        removeLoadingRow();

                    } else {


                        //Remove Null from the List
                        listOfAllPosts.remove(listOfAllPosts.size() - 1);
                        // After the removal the size equals the placeholder's old index. With 11
                        // rows the placeholder was at 10, the size is now 10, and
                        // notifyItemRemoved(10) names it.
                        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());

                        //Fetch new Data
                        List<ResultPostResponse> newData = response.body().getResult();
                        // Each post is copied field by field into a new object; only these seven
                        // fields reach the list.
                        for (int i = 0; i < newData.size(); i++) {

                            ResultPostResponse resultPostResponse = new ResultPostResponse();

                            resultPostResponse.setTitle(newData.get(i).getTitle());
                            resultPostResponse.setAuthor(newData.get(i).getAuthor());
                            resultPostResponse.setPost_id(newData.get(i).getPost_id());
                            resultPostResponse.setPost_image_link(newData.get(i).getPost_image_link());
                            resultPostResponse.setPostContent(newData.get(i).getPostContent());
                            resultPostResponse.setComment_count(newData.get(i).getComment_count());
                            resultPostResponse.setPost_link(newData.get(i).getPost_link());

                            listOfAllPosts.add(resultPostResponse);
                        }

                        //Notify the adapter of the appended data
                        postsAdapterIndependent.notifyDataSetChanged();
                        // The page count rises only on success, so a page that failed is asked for
                        // again with the same number on the next scroll to the bottom.
                        loading = true;
                        number_of_pages_requested++;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {
                if (call != loadMoreCall) return;
                removeLoadingRow();
            }
        });
    }

    /**
     * Takes the loading row off the end of the list again when no next page comes, so that the next
     * scroll to the bottom asks for that page once more.
     */
    private void removeLoadingRow() {
        // The last element is taken to be the null placeholder that the scroll listener added.
        listOfAllPosts.remove(listOfAllPosts.size() - 1);
        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());
        loading = true;
    }

    public boolean isOnline()
    {
        ConnectivityManager connMgr = (ConnectivityManager)getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that exists but is not
        // connected also returns false.
        return (networkInfo != null && networkInfo.isConnected());
    }
}
