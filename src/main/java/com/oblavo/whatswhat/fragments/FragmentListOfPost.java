/*
 * Shows a scrolling list of posts from the API, with pull-to-refresh and paging. getData fetches
 * the first page and builds a new PostsAdapterIndependent over the returned list. Once the last
 * row is on screen, the scroll listener appends a null placeholder and calls loadMoreData for the
 * next page; that method removes the placeholder and appends the new posts. The loading flag
 * allows only one next-page request at a time, number_of_pages_requested and total_pages stop
 * paging at the last page, and loadMoreCall tells the current next-page reply from a stale one.
 * The list, the adapter and these fields are read and written by both the scroll listener and the
 * Retrofit callbacks.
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

/**
 * Shows the posts of category 4, fetching page 1 on create and later pages as the list is scrolled
 * to its end.
 */
public class FragmentListOfPost extends Fragment {
    List<ResultPostResponse> listOfAllPosts;
    PostsAdapterIndependent postsAdapterIndependent;
    private static final String TAG = FragmentListOfPost.class.getSimpleName();
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    CheckInternet checkInternet;
    ImageView imageView;
    private int totalElements;
    PostsAdapter postsAdapter;
    private Handler handler;
    /**
     * Counts the pages appended so far, including the first. A value of 0 means page 1 has not
     * loaded yet, which keeps scroll paging off. total_pages comes from the first-page reply.
     */
    private int number_of_pages_requested, total_pages;
    /**
     * True when a next-page request may start. It is cleared when the placeholder row is added,
     * and set again when that page arrives or the placeholder comes off, so scroll events in
     * between start nothing.
     */
    private boolean loading;
    /**
     * The next-page request on its way. getData drops it, so a reply that comes after a refresh is
     * ignored.
     */
    private Call<postsResponse> loadMoreCall;
    LinearLayoutManager linearLayoutManager;
    Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reset so that scroll paging stays off until the first-page reply sets it to 1.
        number_of_pages_requested = 0;

        View rootView = inflater.inflate(R.layout.fragment_list_of_post, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragmentRecyclerViewPosts);
        // Kept in a field because the scroll listener reads its child and item counts.
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // listOfAllPosts and postsAdapterIndependent are set only once the first response
                // succeeds, so before that there is nothing to clear.
                if (listOfAllPosts != null && postsAdapterIndependent != null) {
                    listOfAllPosts.clear();
                    postsAdapterIndependent.notifyDataSetChanged();
                }

                // getData works asynchronously, so the spinner is stopped at once and the list
                // fills in when the reply arrives.
                getData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        getData();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Added here because recyclerView is assigned in onCreateView, which runs first.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) //check for scroll down
                {
                    // With total_pages 3, pages 2 and 3 are requested; after the third is added
                    // the count is 3, and 3 >= 3 stops paging. A count of 0 means page 1 has not
                    // arrived, so nothing is requested yet.
                    if (number_of_pages_requested >= total_pages || number_of_pages_requested == 0) {
                        //Page limit reached return
                        return;
                    } else {
                        //Load more.
                        Log.d("FragmentListPost", "Hitting Server");
                        int visibleItemCount = linearLayoutManager.getChildCount();
                        int totalItemCount = linearLayoutManager.getItemCount();
                        int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // True once the last item is on screen: with 5 rows visible from
                            // position 15 of 20 items, 5 + 15 = 20 >= 20.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {

                                // The null entry at the end stands for the pending page.
                                // loadMoreData and removeLoadingRow take it off again by removing
                                // the last element.
                                listOfAllPosts.add(null);
                                postsAdapterIndependent.notifyDataSetChanged();
                                // Cleared at once so that later scroll events don't add a second
                                // placeholder or send a second request.
                                loading = false;


                                // When offline, no request is made and the placeholder comes off
                                // again.
                                if (isOnline()) {
                                    //Load It.
                                    try {
                                        loadMoreData();
                                    } catch (Exception e) {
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

    private void getData() {

        // A new service is built on each call, from the client that ApiClient returns.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Always asks for page 1 of category 4.
        Call<postsResponse> call = apiService.getAllPosts(1, 4);
        loadMoreCall = null;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                try {
                    // A missing body throws NullPointerException here, which the outer catch
                    // swallows, leaving the list, adapter and counters as they were.
                    Boolean error = response.body().getError();
                    if (!error) {
                        //Get Total Pages/Results

                        //List : Results
                        listOfAllPosts = response.body().getResult();
                        total_pages = response.body().getTotal_pages();
                        totalElements = response.body().getTotal_results();
                        try {
                            // getActivity() returns null once the fragment is detached; the inner
                            // catch then swallows the exception, no adapter is set and paging
                            // stays off.
                            postsAdapterIndependent = new PostsAdapterIndependent(listOfAllPosts, getActivity().getApplicationContext());
                            recyclerView.setAdapter(postsAdapterIndependent);
                            // Paging is turned on only after the adapter is in place, since the
                            // scroll listener adds to both the list and the adapter.
                            loading = true;
                            number_of_pages_requested = 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A server-reported error keeps scroll requests from starting until a
                        // later getData succeeds.
                        loading = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {
                // A failed request likewise blocks scroll requests; a swipe to refresh tries
                // again.
                loading = false;
            }
        });
    }

    //Load More Data
    private void loadMoreData() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Asks for the page after those already added: after 2 pages, this asks for page 3 of
        // category 4.
        Call<postsResponse> call = apiService.getAllPosts(number_of_pages_requested + 1, 4);
        // Recorded so the callbacks can tell this request apart from one dropped by getData.
        loadMoreCall = call;

        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                if (call != loadMoreCall) return;
                try {
                    // A reply without a body counts as an error, so the placeholder comes off and
                    // the page can be requested again.
                    Boolean error = response.body() == null || response.body().getError();
                    if (!error) {

                        //Remove Null Data.
                        listOfAllPosts.remove(listOfAllPosts.size() - 1);
                        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());

                        //Add Data.
                        List<ResultPostResponse> newData = response.body().getResult();

                        // Each post is copied into a new object field by field.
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

                        // The whole list is redrawn because several rows were added at once.
                        postsAdapterIndependent.notifyDataSetChanged();
                        // Paging is enabled again and this page is counted, so the next request
                        // asks for the page after it.
                        loading = true;
                        number_of_pages_requested++;
                    } else {
                        // On a server error the page is not counted, so the same page is requested
                        // next time.
                        removeLoadingRow();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {
                // A stale call is ignored; otherwise the placeholder comes off again, so the next
                // scroll asks once more.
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
        // Removes whatever element is last, so this must only run while the null placeholder is
        // the final element, as each caller ensures.
        listOfAllPosts.remove(listOfAllPosts.size() - 1);
        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());
        loading = true;
    }

    //Check Connectivity
    public boolean isOnline() {
        // Returns true only when there is an active network and it is connected; with no active
        // network, networkInfo is null and the result is false.
        ConnectivityManager
                connMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
