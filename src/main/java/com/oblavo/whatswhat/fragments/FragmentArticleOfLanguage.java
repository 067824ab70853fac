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
 * user scrolls to the bottom. It lists category 20.
 */
public class FragmentArticleOfLanguage extends Fragment {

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
    List<ResultPostResponse> listOfAllPosts;
    private int total_pages;
    private int totalElements;
    private int number_of_pages_requested;
    PostsAdapterIndependent postsAdapterIndependent;
    CheckInternet checkInternet;
    private static final String TAG = FragmentArticleOfLanguage.class.getSimpleName();
    Context context;
    ImageView imageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Zero means no page has loaded yet, and the scroll listener ignores scrolling while it
        // stays zero, so no later page is requested before page one arrives.
        number_of_pages_requested = 0;

        View rootView = inflater.inflate(R.layout.fragment_list_of_post, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragmentRecyclerViewPosts);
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
                // The spinner is hidden straight away, not when the request finishes, so it never
                // waits on the network.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // The request is asynchronous, so the list and adapter stay null until the response
        // arrives. The refresh and scroll code must allow for that.
        getData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // check for scroll down

                if (dy > 0 && number_of_pages_requested < total_pages && number_of_pages_requested != 0) {


                    Log.d("FragmentListPost", "Hitting Server");

                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();


                    // loading acts as a gate. It is cleared here and set again when the response
                    // has come, so only one page request is in flight at a time.
                    if (loading) {
                        // True when the last visible row is the last item. For example, first
                        // visible 15 plus 5 visible rows is at least 20 items.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // The null entry is a placeholder row at the end of the list, and
                            // loadMoreData removes it on success. If the device is offline or the
                            // request fails, the null comes off again, so the next scroll fetches
                            // again.
                            listOfAllPosts.add(null);
                            postsAdapterIndependent.notifyDataSetChanged();
                            loading = false;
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
        });
    }

    /**
     * Loads page one and replaces the whole list and adapter. This happens both on first show and
     * on pull to refresh.
     */
    private void getData() {


        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The page is 1-based. Here 1 is the page number and 20 is the category.
        Call<postsResponse> call = apiService.getAllPosts(1, 20);
        loadMoreCall = null;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {


                try {
                    Boolean error = response.body().getError();
                    // A null error flag throws on unboxing and is caught below, which leaves the
                    // previous state unchanged.
                    if (error == false) {
                        // The list held by the adapter is the response's own list object, so later
                        // additions to listOfAllPosts change what the adapter shows.
                        listOfAllPosts = response.body().getResult();
                        total_pages = response.body().getTotal_pages();
                        totalElements = response.body().getTotal_results();

                        try {

                            postsAdapterIndependent = new PostsAdapterIndependent(listOfAllPosts, getActivity().getApplicationContext());
                            recyclerView.setAdapter(postsAdapterIndependent);
                            loading = true;
                            // Set only after the adapter is attached, so the scroll listener never
                            // touches a null adapter.
                            number_of_pages_requested = 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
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

    /**
     * Fetches the page after the last one received and appends it, replacing the placeholder row.
     */
    private void loadMoreData() {


        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<postsResponse> call = apiService.getAllPosts(number_of_pages_requested + 1, 20);
        loadMoreCall = call;
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                if (call != loadMoreCall) return;

                try {


                    Boolean error = response.body() == null || response.body().getError();
                    if (error == false) {

                        // Removes the trailing null placeholder added by the scroll listener.
                        // After the removal, size() equals the index that placeholder held.
                        listOfAllPosts.remove(listOfAllPosts.size() - 1);
                        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());


                        List<ResultPostResponse> newData = response.body().getResult();
                        // Each post is copied field by field: title, author, id, image link,
                        // content, comment count and post link are carried over.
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
                        loading = true;
                        // Counted only on success, so a failed page is requested again on the next
                        // eligible scroll.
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
     * Returns true only when an active network exists and reports itself as connected. It throws
     * if the fragment is not attached to an activity.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
