/*
 * Shows a paged list of posts from getAllPosts with taxonomy 11 in a RecyclerView, with
 * pull-to-refresh and loading on scroll. getData fetches page 1 and replaces both the list and the
 * adapter. When the last row is visible and more pages remain, the scroll listener appends a null
 * footer row and calls loadMoreData for the next page. loading, number_of_pages_requested and
 * loadMoreCall are shared by the listener and the callbacks. loading blocks a second request, the
 * counter holds the last page appended, and loadMoreCall lets a refresh drop a next-page reply
 * that arrives late. A successful page or removeLoadingRow takes the footer off again.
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

public class FragmentArticleHistory extends Fragment{

    private static final String TAG = FragmentArticleHistory.class.getSimpleName();

    /**
     * The same list object is held by PostsAdapterIndependent. Pages and the null footer are added
     * to it in place, so each change has to be followed by a notify call on that adapter.
     */
    List<ResultPostResponse> listOfAllPosts;

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    ImageView imageView;
    Context context;
    PostsAdapter postsAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    CheckInternet checkInternet;
    private Handler handler;
    /**
     * Taken from the page-1 reply. It is the upper bound for the scroll listener's page counter.
     */
    private int total_pages;
    /**
     * Stays 0 until page 1 arrives, which keeps the scroll listener from loading more. After that
     * it is the number of the last page appended.
     */
    private int number_of_pages_requested;
    private  int totalElements;
    PostsAdapterIndependent postsAdapterIndependent;
    /**
     * True only while another page may be requested. It is cleared when a request starts and set
     * again when it ends, which stops duplicate requests while scrolling.
     */
    private boolean loading ;
    /**
     * The next-page request on its way. getData drops it, so a reply that comes after a refresh is
     * ignored.
     */
    private Call<postsResponse> loadMoreCall;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Resetting the counter before the first fetch keeps the scroll listener idle until page 1
        // has been shown.
        number_of_pages_requested = 0;
        View rootView = inflater.inflate(R.layout.fragment_list_of_post, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.fragmentRecyclerViewPosts);
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);


        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeContainer);
        // The list is cleared in place so the old rows disappear at once. The spinner is stopped
        // right after the request is queued, not when the reply arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                 // Nothing loaded yet when the first request failed, and no adapter when the
                 // first page came while the fragment was detached
                 if (listOfAllPosts != null && postsAdapterIndependent != null) {
                            listOfAllPosts.clear();
                            postsAdapterIndependent.notifyDataSetChanged();
                 }
                            getData();
                            swipeRefreshLayout.setRefreshing(false);
            }
        });
        // The first fetch starts as the view is built. Its reply fills the list and enables
        // loading more.
        getData();
        return  rootView ;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Added here because onCreateView has already set recyclerView and linearLayoutManager.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    // For example, with total_pages 5 and page 2 loaded, 2 < 5 lets the request go
                    // ahead. At page 5, or at 0 before page 1 has arrived, nothing is requested.
                    if(number_of_pages_requested < total_pages && number_of_pages_requested!= 0 ) {

                        Log.d("FragmentListPost", "Hitting Server");
                        int visibleItemCount = linearLayoutManager.getChildCount();
                        int totalItemCount = linearLayoutManager.getItemCount();
                        int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // For example, 4 rows on screen with the first visible at index 7
                            // gives 11, which is at least 11 items, so the last row is showing.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                // The null entry is the footer row. Both removeLoadingRow and a
                                // successful page delete the last element, which relies on this
                                // null still being at the end.
                                listOfAllPosts.add(null);
                                postsAdapterIndependent.notifyDataSetChanged();
                                // If the device is offline, the footer comes off again.
                                loading = false;

                                if (isOnline()) {
                                    // An exception from loadMoreData is printed and swallowed.
                                    // loading stays false and the footer stays in the list.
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

    private void getData()
    {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Always page 1 of taxonomy 11, whether this is the first load or a refresh.
        Call<postsResponse> call = apiService.getAllPosts(1,11);
        // Clearing the field makes any next-page reply still in flight fail its identity check, so
        // that reply is ignored.
        loadMoreCall = null;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                try {
                    // A reply without a body throws here and is caught below, which leaves the
                    // list, the adapter and the counter unchanged.
                    Boolean error = response.body().getError();

                    if (!error) {
                        // The reply's list replaces the old one, so a list cleared by onRefresh is
                        // dropped. A new adapter is then built around the new list.
                        listOfAllPosts = response.body().getResult();
                        total_pages = response.body().getTotal_pages();
                        totalElements = response.body().getTotal_results();
                        try {
                            // When the fragment is detached, getActivity() is null. The exception
                            // is caught, no adapter is set and loading stays off, which is the
                            // case onRefresh checks for.
                            postsAdapterIndependent = new PostsAdapterIndependent(listOfAllPosts,getActivity().getApplicationContext());
                            recyclerView.setAdapter(postsAdapterIndependent);
                            // Loading more is enabled only once the adapter exists and page 1 is
                            // counted.
                            loading = true ;
                            number_of_pages_requested = 1;
                        }catch (Exception e){e.printStackTrace();}
                    }
                    else {
                        // An error reply turns loading more off until a later getData succeeds.
                        loading = false;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {

                // A network failure on page 1 also leaves loading more off until a refresh
                // succeeds.
                loading = false;
            }
        });
    }

    private void loadMoreData()
    {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Asks for the page after the last one appended. For example, with 2 pages loaded it
        // requests page 3.
        Call<postsResponse> call = apiService.getAllPosts(number_of_pages_requested + 1,11);
        loadMoreCall = call;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                // The reply belongs to a request that getData has replaced, so it is dropped.
                if (call != loadMoreCall) return;
                try {
                    // A missing body is treated the same as error true.
                    Boolean error = response.body() == null || response.body().getError();

                    if (!error) {
                        // The footer comes off first. The new size is the footer's old index: with
                        // 12 rows, removing the last one leaves 11, and position 11 is reported as
                        // removed.
                        listOfAllPosts.remove(listOfAllPosts.size()-1);
                        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());
                        List<ResultPostResponse>  newData = response.body().getResult();
                        for(int i =0; i < newData.size(); i++)
                        {
                            // Copies only these seven fields into new objects. Any other field of
                            // the response items is dropped.
                            ResultPostResponse resultPostResponse = new ResultPostResponse();
                            resultPostResponse.setTitle(newData.get(i).getTitle());
                            resultPostResponse.setAuthor(newData.get(i).getAuthor());
                            resultPostResponse.setPost_id(newData.get(i).getPost_id());
                            resultPostResponse.setPost_image_link(newData.get(i).getPost_image_link());
                            resultPostResponse.setPostContent(newData.get(i).getPostContent());
                            resultPostResponse.setComment_count(newData.get(i).getComment_count());
                            resultPostResponse.setPost_link(newData.get(i).getPost_link());
                            // New rows go at the end of the shared list after the footer has been
                            // removed.
                            listOfAllPosts.add(resultPostResponse);
                        }
                        postsAdapterIndependent.notifyDataSetChanged();
                        // Loading is re-enabled and the counter advanced only after a success, so
                        // a page that fails is asked for again on the next scroll to the bottom.
                        loading = true ;
                        number_of_pages_requested = number_of_pages_requested + 1;

                    }
                    else {
                        // On a server error, a reply without a body or a failure, the footer comes
                        // off again.
                        removeLoadingRow();
                    }
                }
                catch (Exception e)
                {
                    // An exception here, for example a null result list, leaves loading false.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {

                // A failure of a request that getData has replaced is ignored, so the list it
                // built stays untouched.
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
        // Same index arithmetic as in loadMoreData. This only holds if the last element is still
        // the footer.
        listOfAllPosts.remove(listOfAllPosts.size() - 1);
        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());
        loading = true;
    }

    /**
     * True only if there is an active network and it reports itself connected. Needs an attached
     * fragment, because it goes through getActivity().
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
