/*
 * Shows posts fetched from ApiService in a RecyclerView and loads further pages as the user
 * scrolls to the bottom. getData asks for page 1, replaces listOfAllPosts and the adapter with the
 * result, and sets number_of_pages_requested to 1; a swipe refresh clears the list and calls
 * getData again. The scroll listener appends a null placeholder row and calls loadMoreData, whose
 * reply either swaps that row for the new posts or calls removeLoadingRow so the same page is
 * asked for again. The listener and the callbacks share loading, number_of_pages_requested,
 * total_pages and loadMoreCall to keep one next-page request at a time and to ignore replies that
 * arrive after a refresh.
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

public class FragmentArticleOfInANutshell extends Fragment {


    CheckInternet checkInternet;
    Context context;
    List<ResultPostResponse> listOfAllPosts;
    PostsAdapter postsAdapter;
    PostsAdapterIndependent postsAdapterIndependent;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView imageView;
    private static final String TAG = FragmentArticleOfInANutshell.class.getSimpleName();
    /**
     * Set to false while a request is in flight, so at most one page load runs at a time.
     */
    private boolean loading;
    /**
     * The next-page request on its way. getData drops it, so a reply that comes after a refresh is
     * ignored.
     */
    private Call<postsResponse> loadMoreCall;
    /**
     * Counts pages already shown. It stays 0 until the first page succeeds, which keeps the scroll
     * listener idle; after that the next request asks for this value plus one.
     */
    private int number_of_pages_requested;
    /**
     * Page count reported with the first page. The listener stops asking once
     * number_of_pages_requested reaches it: with 3 pages, pages 2 and 3 are fetched, and at 3 the
     * check 3 < 3 fails.
     */
    private int total_pages;
    private int totalElements;
    private Handler handler;
    LinearLayoutManager linearLayoutManager;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //initializing number of pages to request to 0

        number_of_pages_requested = 0;

        View rootView = inflater.inflate(R.layout.fragment_list_of_post, container, false);

        //initializing recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragmentRecyclerViewPosts);
        // Kept in a field because the scroll listener reads its child count, item count and first
        // visible position.
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both fields stay null until a first page has loaded, so a pull before then only
                // starts getData.
                if (listOfAllPosts != null && postsAdapterIndependent != null) {
                    listOfAllPosts.clear();
                    postsAdapterIndependent.notifyDataSetChanged();
                }
                getData();
                // The spinner is stopped at once rather than when the reply arrives; the request
                // goes on running.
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
                if (dy > 0) {   //means the user is scrolling down
                    // number_of_pages_requested is 0 until getData succeeds, so no next page is
                    // asked for before the first page is on screen.
                    if (number_of_pages_requested < total_pages && number_of_pages_requested != 0) {
                        Log.d("FragmentListPost", "Hitting Server");
                        int visibleItemCount = linearLayoutManager.getChildCount();
                        int totalItemCount = linearLayoutManager.getItemCount();
                        int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // The bottom is reached when the first visible position plus the
                            // number of visible rows covers every item. With 6 items and positions
                            // 2 to 5 on screen, 4 + 2 = 6 triggers a load.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                // The null entry is the loading placeholder; it goes in before the
                                // request so each later path takes off exactly one last entry.
                                listOfAllPosts.add(null);
                                postsAdapterIndependent.notifyDataSetChanged();
                                // Cleared before the request so further scroll events skip this
                                // block until the reply or removeLoadingRow sets it back.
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
        Call<postsResponse> call = apiService.getAllPosts(1, 2935);
        // Dropping the pending next-page call makes its callbacks return early, so a page from
        // before the refresh is not added to the new list.
        loadMoreCall = null;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {

                try {
                    // If the body is missing, this line throws, and the outer catch logs it and
                    // leaves the fields as they were.
                    Boolean error = response.body().getError();
                    if (!error) {

                        // The list from the response becomes the shared list, so later pages are
                        // added to this same object and the adapter shows them.
                        listOfAllPosts = response.body().getResult();
                        total_pages = response.body().getTotal_pages();
                        totalElements = response.body().getTotal_results();

                        try {
                            postsAdapterIndependent = new PostsAdapterIndependent(listOfAllPosts, getActivity().getApplicationContext());
                            recyclerView.setAdapter(postsAdapterIndependent);
                            // Paging starts only here: loading true and a page count of 1 open the
                            // scroll listener.
                            loading = true;
                            number_of_pages_requested = 1;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else{
                      // With an error result, loading stays false, so the listener makes no
                      // next-page request until a later getData succeeds.
                      loading = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {
                loading = false;
            }
        });
    }

    private void loadMoreData() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<postsResponse> call = apiService.getAllPosts(number_of_pages_requested + 1, 2935);
        loadMoreCall = call;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                // Comparing by identity lets only the most recent next-page call touch the list
                // and the placeholder row.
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

                        // Each post is copied field by field into a new ResultPostResponse before
                        // being added.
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
                        // Moves forward only after the page is added, so a failed or ignored page
                        // is asked for again. After page 2 it becomes 2, and the next request asks
                        // for page 3.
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
                // A network failure takes the placeholder off and sets loading back to true, so
                // the next scroll to the bottom retries the same page.
                removeLoadingRow();
            }
        });
    }


    /**
     * Takes the loading row off the end of the list again when no next page comes, so that the next
     * scroll to the bottom asks for that page once more.
     */
    private void removeLoadingRow() {
        // Relies on the last entry being the null placeholder added by the scroll listener. The
        // new size equals that row's old index: 7 entries with the placeholder at 6 drop to 6, and
        // position 6 is reported removed.
        listOfAllPosts.remove(listOfAllPosts.size() - 1);
        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());
        loading = true;
    }

    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // False when there is no active network; the scroll listener then removes the placeholder
        // instead of sending a request.
        return (networkInfo != null && networkInfo.isConnected());
    }
}
