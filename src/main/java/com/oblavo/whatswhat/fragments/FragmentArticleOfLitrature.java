/*
 * Fetches posts page by page from the API and shows them in a RecyclerView, with pull-to-refresh
 * starting over from page 1. onCreateView wires the views and the refresh listener and calls
 * getData, whose reply sets the list, page totals and a new adapter, and sets
 * number_of_pages_requested to 1. The scroll listener from onViewCreated then calls loadMoreData
 * when the last row is visible, and each successful reply appends one page and advances the
 * counter. The callbacks share listOfAllPosts, the adapter, the loading flag and the counters, and
 * loadMoreCall marks which next-page reply is still wanted.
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
 * Shows a paged list of posts, loading the first page on view creation and further pages as the
 * user scrolls to the bottom. It lists category 35.
 */
public class FragmentArticleOfLitrature extends Fragment {

    RecyclerView recyclerView;
    private Handler handler;
    LinearLayoutManager linearLayoutManager;
    PostsAdapter postsAdapter;
    private boolean loading;
    /**
     * The next-page request on its way. getData drops it, so a reply that comes after a refresh is
     * ignored.
     */
    private Call<postsResponse> loadMoreCall;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set from the first page's result and grown in place by loadMoreData; while a next page is
     * pending its last entry is the null placeholder.
     */
    List<ResultPostResponse> listOfAllPosts;
    /**
     * Stays 0 until the first reply arrives, so the scroll check below cannot pass before then.
     */
    private int total_pages;
    private int totalElements;
    /**
     * Pages appended so far, where 0 means no first page yet. The next request asks for this value
     * plus one.
     */
    private int number_of_pages_requested;
    PostsAdapterIndependent postsAdapterIndependent;
    CheckInternet checkInternet;
    private static final String TAG = FragmentArticleOfLitrature.class.getSimpleName();
    Context context;
    ImageView imageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Reset on each view creation so paging stays off until getData succeeds again.
        number_of_pages_requested = 0;

        View rootView = inflater.inflate(R.layout.fragment_list_of_post, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragmentRecyclerViewPosts);
        // Kept in a field because the scroll listener reads child count and first visible position
        // from it.
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // the first load may not have succeeded yet
                if (listOfAllPosts != null && postsAdapterIndependent != null) {
                    listOfAllPosts.clear();
                    postsAdapterIndependent.notifyDataSetChanged();
                }
                getData();
                // The spinner is hidden at once rather than when the reply arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        getData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Registered here because recyclerView is only assigned in onCreateView, which runs first.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // check for scroll down

                if (dy > 0 && number_of_pages_requested < total_pages && number_of_pages_requested != 0) {


                    // Reached only on a downward scroll once a first page exists and pages remain;
                    // for example, with total_pages 3 and 2 pages loaded, 2 < 3 lets one more
                    // request through.
                    Log.d("FragmentListPost", "Hitting Server");

                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();


                    // While loading is false, a next-page request is pending and further scroll
                    // events do nothing; loadMoreData's success or removeLoadingRow sets it back
                    // to true.
                    if (loading) {
                        // Bottom test: with 10 items, first visible position 6 and 4 rows on
                        // screen, 6 + 4 = 10 >= 10, so the next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // A null placeholder is added to the end of the list. loadMoreData
                            // removes it again, and while offline it comes off at once, so paging
                            // goes on.
                            listOfAllPosts.add(null);
                            postsAdapterIndependent.notifyDataSetChanged();
                            loading = false;
                            if (isOnline()) {
                                try {
                                    // loadMoreData only enqueues the request, so the list changes
                                    // later in its callback.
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
        });
    }

    private void getData() {


        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Requests page 1 of category 35, and loadMoreData must use the same category.
        Call<postsResponse> call = apiService.getAllPosts(1, 35);
        // Any next-page reply still on its way no longer matches loadMoreCall and is dropped by
        // the identity check in loadMoreData's callbacks.
        loadMoreCall = null;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {


                try {
                    // A false error flag means the result list and page totals in the body are
                    // used.
                    Boolean error = response.body().getError();
                    if (error == false) {
                        // The list is replaced as a whole, so a refresh starts again from just
                        // this first page.
                        listOfAllPosts = response.body().getResult();
                        total_pages = response.body().getTotal_pages();
                        totalElements = response.body().getTotal_results();

                        try {

                            postsAdapterIndependent = new PostsAdapterIndependent(listOfAllPosts, getActivity().getApplicationContext());
                            // A new adapter is built for each successful first-page reply.
                            recyclerView.setAdapter(postsAdapterIndependent);
                            loading = true;
                            // One page is now loaded, so the next scroll to the bottom asks for
                            // page 2.
                            number_of_pages_requested = 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With the error flag set, loading stays false and scroll paging does not
                        // start.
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
        // After 2 pages have loaded this asks for page 3; the category matches the one getData
        // uses.
        Call<postsResponse> call = apiService.getAllPosts(number_of_pages_requested + 1, 35);
        loadMoreCall = call;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                // A reply to a request that getData has superseded changes nothing.
                if (call != loadMoreCall) return;

                try {


                    // A missing body counts as an error, the same as a set error flag.
                    Boolean error = response.body() == null || response.body().getError();
                    if (error == false) {

                        // Drops the trailing placeholder. With 10 posts plus the null the size is
                        // 11; after removal it is 10, which is the index reported as removed.
                        listOfAllPosts.remove(listOfAllPosts.size() - 1);
                        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());


                        List<ResultPostResponse> newData = response.body().getResult();
                        // Each item of the page is appended after the existing posts, in the order
                        // the server sent them.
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

                        postsAdapterIndependent.notifyDataSetChanged();
                        // The gate reopens and the counter advances only after the page is in the
                        // list.
                        loading = true;
                        number_of_pages_requested++;
                    } else {
                        // On an error reply the page counter is not advanced, so the same page is
                        // asked for again next time.
                        removeLoadingRow();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {

                if (call != loadMoreCall) return;
                // Network failure is handled like an error reply, unless the request was
                // superseded.
                removeLoadingRow();
            }
        });
    }

    /**
     * Takes the loading row off the end of the list again when no next page comes, so that the next
     * scroll to the bottom asks for that page once more.
     */
    private void removeLoadingRow() {
        // Expects the last entry to be the null placeholder added by the scroll listener; the
        // removed index is the new size.
        listOfAllPosts.remove(listOfAllPosts.size() - 1);
        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());
        // Reopens the gate so the next scroll to the bottom can request the page again.
        loading = true;
    }

    /**
     * True only when an active network exists and reports itself connected. Only the next-page
     * fetch checks it; the first load and refresh do not.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

}
