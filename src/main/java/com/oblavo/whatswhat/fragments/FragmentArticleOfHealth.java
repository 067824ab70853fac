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
 * Paged post list: the first page comes from getData, and later pages are appended by loadMoreData
 * when the user scrolls to the bottom. The list, the adapter and the paging counters are replaced
 * or updated only inside the network callbacks.
 */
public class FragmentArticleOfHealth extends Fragment {

    CheckInternet checkInternet;
    Context context;
    List<ResultPostResponse> listOfAllPosts;
    PostsAdapter postsAdapter;
    PostsAdapterIndependent postsAdapterIndependent;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView imageView;
    private static final String TAG = FragmentArticleOfHealth.class.getSimpleName();
    /**
     * Set to true after a page has been added or a next page has failed, and set to false while a
     * request is in flight. This lets at most one loadMoreData call run at a time.
     */
    private boolean loading;
    /**
     * The next-page request on its way. getData drops it, so a reply that comes after a refresh is
     * ignored.
     */
    private Call<postsResponse> loadMoreCall;
    /**
     * 0 means the first page has not arrived yet, which keeps the scroll listener from paging.
     * After that it counts the pages already held, so the next request asks for this value plus
     * one.
     */
    private int number_of_pages_requested;
    private int total_pages;
    private int totalElements;
    private Handler handler;
    LinearLayoutManager linearLayoutManager;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        //initializing number of pages to request to 0

        number_of_pages_requested = 0;

        View rootView = inflater.inflate(R.layout.fragment_list_of_post, container, false);

        //initializing recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragmentRecyclerViewPosts);
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // listOfAllPosts and postsAdapterIndependent are assigned only when the first page
                // succeeds, so before that there is nothing to clear.
                if (listOfAllPosts != null && postsAdapterIndependent != null) {
                    listOfAllPosts.clear();
                    postsAdapterIndependent.notifyDataSetChanged();
                }
                getData();
                // The spinner is stopped at once, without waiting for the enqueued request to
                // finish.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        //getting the data for the first load
        getData();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) { //means the user is scrolling down
                    // A total_pages of 0 (before any response) or an equal count stops paging. For
                    // example, with total_pages 4 and three pages held, one more page is
                    // requested.
                    if (number_of_pages_requested < total_pages && number_of_pages_requested != 0) {
                        Log.d("FragmentListPost", "Hitting Server");
                        int visibleItemCount = linearLayoutManager.getChildCount();
                        int totalItemCount = linearLayoutManager.getItemCount();
                        int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // This is true once the last adapter position is on screen. For
                            // example, with 3 children visible from position 9 and 12 items in
                            // total, 3 + 9 >= 12.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                // The null entry is the loading placeholder row. loadMoreData
                                // removes it as the last element before it appends the new page.
                                listOfAllPosts.add(null);
                                postsAdapterIndependent.notifyDataSetChanged();
                                // Cleared before the request so that further scroll events cannot
                                // start a second load.
                                loading = false;
                                // When offline, no request is made and the placeholder comes off
                                // again.
                                if (isOnline()) {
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

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Always requests page 1 with the second argument fixed at 6.
        Call<postsResponse> call = apiService.getAllPosts(1, 6);
        loadMoreCall = null;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {

                try {
                    // A null body or a null error flag throws here, and the outer catch swallows
                    // it, so the list stays as it was.
                    Boolean error = response.body().getError();
                    if (!error) {

                        // This replaces the list reference, so the cleared list from a refresh is
                        // dropped and the adapter is rebuilt on the new list.
                        listOfAllPosts = response.body().getResult();
                        total_pages = response.body().getTotal_pages();
                        totalElements = response.body().getTotal_results();

                        try {
                            // getActivity() returns null once the fragment has detached, and the
                            // inner catch absorbs that.
                            postsAdapterIndependent = new PostsAdapterIndependent(listOfAllPosts, getActivity().getApplicationContext());
                            recyclerView.setAdapter(postsAdapterIndependent);
                            loading = true;
                            number_of_pages_requested = 1;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else{
                      loading = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {
                // On failure, loading stays false and the scroll listener will not page again
                // until getData succeeds.
                loading = false;
            }
        });
    }

    private void loadMoreData() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Asks for the page after the ones already held, with the same second argument as getData.
        Call<postsResponse> call = apiService.getAllPosts(number_of_pages_requested + 1, 6);
        loadMoreCall = call;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                if (call != loadMoreCall) return;
                try {
                    Boolean error = response.body() == null || response.body().getError();
                    // On an error result or a reply without a body, the placeholder comes off
                    // again.
                    if (!error) {
                        //removing the last line in the list which was the loading placeholder
                        listOfAllPosts.remove(listOfAllPosts.size() - 1);
                        //notifying the adapter that the placeholder was removed
                        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());

                        // Each item is copied field by field into a new object. Any field not
                        // listed here is lost.
                        List<ResultPostResponse> newData = response.body().getResult();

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

                        //notifying the data set changed in this adapter
                        postsAdapterIndependent.notifyDataSetChanged();
                        loading = true;
                        // This advances only on success, so a failed page is requested again on the
                        // next scroll.
                        number_of_pages_requested++;

                    } else {
                        removeLoadingRow();
                    }
                } catch (Exception e) {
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
        listOfAllPosts.remove(listOfAllPosts.size() - 1);
        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());
        loading = true;
    }

    /**
     * Checks whether the active network exists and is connected. This throws if the fragment is
     * not attached to an activity.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
