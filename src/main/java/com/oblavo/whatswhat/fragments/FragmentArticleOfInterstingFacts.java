/*
 * Fetches a first page of posts, shows it in a RecyclerView, and then adds further pages one at a
 * time when the user scrolls past the last row. getData fills the list and creates the adapter,
 * loadMoreData appends each next page, and removeLoadingRow undoes the placeholder row when no
 * page arrives. onCreateView sets up the views and the refresh handler and starts the first load,
 * and the scroll listener is attached afterwards in onViewCreated. All of them share
 * listOfAllPosts, the page count and the loading flag, and loadMoreCall lets a refresh void any
 * pending next-page reply.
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
 * Fragment posts for interesting facts
 */
public class FragmentArticleOfInterstingFacts extends Fragment {


    private static final String TAG = FragmentArticleOfInterstingFacts.class.getSimpleName();

    CheckInternet checkInternet;
    Context context;
    ImageView imageView;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;

    PostsAdapter postsAdapter;
    PostsAdapterIndependent postsAdapterIndependent;
    /**
     * Stays null until a first page arrives; afterwards it holds the shown posts, with one null at
     * the end while a further page is on its way.
     */
    List<ResultPostResponse> listOfAllPosts;

    // pagination
    private int total_pages;
    private int totalElements;
    /**
     * How many pages the list holds; at 0 the scroll listener does nothing, and the next request
     * asks for this value plus one.
     */
    private int number_of_pages_requested;

    private Handler handler;
    /**
     * Gate for starting a next-page request: cleared when one starts, set again when its page is
     * appended or its loading row removed, so repeated scroll events during a fetch do not stack
     * requests.
     */
    private boolean loading;
    /**
     * The next-page request on its way. getData drops it, so a reply that comes after a refresh is
     * ignored.
     */
    private Call<postsResponse> loadMoreCall;

    public FragmentArticleOfInterstingFacts() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Set to 0 each time the view is built, since fields keep their values when the fragment's
        // view is recreated; paging waits for the first successful reply.
        number_of_pages_requested=0;

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list_of_post, container, false);

        recyclerView = rootView.findViewById(R.id.fragmentRecyclerViewPosts);
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // clear previous data and initalise again.
                if (listOfAllPosts != null && postsAdapterIndependent != null) {
                    // Guarded because a refresh can happen before any first page exists; the
                    // notify keeps old rows from showing while the reload runs.
                    listOfAllPosts.clear();
                    postsAdapterIndependent.notifyDataSetChanged();
                }
                getData();
                // Called as soon as the request is queued, so the refresh spinner disappears
                // before any reply arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        getData();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Attached here, after onCreateView has assigned recyclerView and linearLayoutManager,
        // which the listener uses.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Requires a downward scroll, a first page already shown, and fewer pages held
                // than total_pages; with total_pages 2, only page 2 is ever fetched by scrolling.
                if (dy > 0 && number_of_pages_requested < total_pages && number_of_pages_requested != 0) {

                    Log.d("FragmentListPost","Hitting Server");
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Met when the bottom row is visible: 4 items, first visible at position 1
                        // and 3 rows on screen give 1 + 3 = 4, equal to the item count.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {

                            //add null , so the adapter will check view_type and show progress bar at bottom
                            listOfAllPosts.add(null);
                            postsAdapterIndependent.notifyDataSetChanged();
                            // Cleared at once so later onScrolled calls from the same gesture do
                            // not start another fetch.
                            loading = false;

                            if (isOnline()) {
                                try {
                                    loadMoreData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With no connection the just-added loading row is removed
                                // straight away and loading restored, so the next scroll retries.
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
        // Always requests page 1; 4 is passed as the second argument here and in loadMoreData.
        Call<postsResponse> call = apiService.getAllPosts(1,4);
        loadMoreCall = null;

        // Retrofit delivers these callbacks on the Android main thread, so they never run
        // alongside the scroll listener.
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                try {
                    // If the body is null this line throws, the outer catch logs it, and the list,
                    // adapter and flags stay unchanged.
                    Boolean error = response.body().getError();
                    if (!error) {
                        // The list from the reply replaces the previous one and is the object
                        // given to the new adapter, so later appends go through listOfAllPosts and
                        // are followed by notify calls.
                        listOfAllPosts = response.body().getResult();
                        total_pages = response.body().getTotal_pages();
                        totalElements=response.body().getTotal_results();

                        // create adapter
                        try {

                            // create adapter object and pass the context
                            postsAdapterIndependent = new PostsAdapterIndependent(listOfAllPosts, getActivity().getApplicationContext());
                            // If the fragment was detached, getActivity() on the line above
                            // returns null and the exception skips this line and both flag
                            // updates.
                            recyclerView.setAdapter(postsAdapterIndependent);
                            // manage scrolled state to detect more data load request
                            loading = true;
                            // The scroll listener may now request page 2.
                            number_of_pages_requested = 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        // With an error reply, loading stays false and no scroll can fetch more
                        // until a later getData succeeds.
                        loading = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {
                // A failed request leaves paging blocked; swipe-to-refresh is what calls getData
                // again.
                loading = false;
            }
        });

    }

    private void loadMoreData() {

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Requests one page beyond those held: holding 2 pages, this asks for page 3, and the
        // count becomes 3 only after that reply is appended.
        Call<postsResponse> call = apiService.getAllPosts(number_of_pages_requested + 1,4);
        loadMoreCall = call;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                // Ignores replies to calls that a later getData has discarded, so they cannot
                // alter the refreshed list.
                if (call != loadMoreCall) return;
                try {
                    // Null body and error flag are both handled as errors, leading to
                    // removeLoadingRow below.
                    Boolean error = response.body() == null || response.body().getError();
                    if (!error) {

                        // remove progress bar
                        listOfAllPosts.remove(listOfAllPosts.size() - 1);
                        // The placeholder sits at the last index: with 4 posts plus the null the
                        // list has 5 items, index 4 is removed, and the new size 4 is that old
                        // position.
                        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());

                        // add data into list
                        List<ResultPostResponse> newData = response.body().getResult();
                        // Only these seven fields are copied into fresh objects. Any other field of
                        // the response items is left at its default.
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

                        // notify the adapter
                        postsAdapterIndependent.notifyDataSetChanged();
                        // manage scrolled state to detect more data load request
                        loading = true;
                        // Incremented only once the page is appended, so a page that failed is
                        // requested again with the same number.
                        number_of_pages_requested = number_of_pages_requested + 1;

                    } else {
                        // No page was added, so the count stays and only the loading row is
                        // dropped.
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
        // Valid only when the list is non-empty and ends with the null added by the scroll
        // listener; with 8 posts and the null, index 8 is removed.
        listOfAllPosts.remove(listOfAllPosts.size() - 1);
        // The size after removal is the index the loading row had.
        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());
        loading = true;
    }

    public boolean isOnline() {

        // getActivity() must be non-null here, so this is only valid while the fragment is
        // attached.
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // A null active network means offline, as does a network that is present but not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

}
