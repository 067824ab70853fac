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
 * Lists posts for one topic with paging: the first page loads on view creation, later pages load
 * on scroll, and swipe-to-refresh reloads from the first page.
 */
public class FragmentArticleOfMathematics extends Fragment {

    private static final String TAG = FragmentArticleOfMathematics.class.getSimpleName();
    private int total_pages;
    private int totalElements;
    /**
     * Pages loaded so far. 0 until the first page arrives, which keeps the scroll listener from
     * paging before the list and adapter exist.
     */
    private int number_of_pages_requested;

    RecyclerView recyclerView;
    List<ResultPostResponse> listOfAllPosts;
    LinearLayoutManager linearLayoutManager;

    PostsAdapter postsAdapter;

    Context context;
    ImageView imageView;

    CheckInternet checkInternet;

    private Handler handler;

    /**
     * True only when a page has been applied and no further request is in flight. The scroll
     * listener clears it before requesting, so one scroll burst sends at most one request.
     */
    private boolean loading;
    /**
     * The next-page request on its way. getData drops it, so a reply that comes after a refresh is
     * ignored.
     */
    private Call<postsResponse> loadMoreCall;

    PostsAdapterIndependent postsAdapterIndependent;

    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reset so that a recreated view does not page on scroll until getData has succeeded
        // again.
        number_of_pages_requested = 0;

        //load fragment layout
        View rootView = inflater.inflate(R.layout.fragment_list_of_post,container,false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragmentRecyclerViewPosts);
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //nothing to clear if the first load did not succeed
                if (listOfAllPosts != null && postsAdapterIndependent != null) {
                    listOfAllPosts.clear();
                    postsAdapterIndependent.notifyDataSetChanged();
                }
                // The first page is fetched again and replaces the list and adapter when it
                // arrives.
                getData();
                // The spinner is stopped right away, not when the response comes back.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        getData();
        return  rootView;

    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    // Paging stops once the page count reported by the server is reached. Before
                    // the first response total_pages is 0, so this is false.
                    if (number_of_pages_requested < total_pages) {
                        if (number_of_pages_requested != 0) {
                            Log.d("FragmentListPost", "Hitting Server");
                            int visibleItemCount = linearLayoutManager.getChildCount();
                            int totalItemCount = linearLayoutManager.getItemCount();
                            int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                            if (loading) {
                                // True when the last item is on screen. For example, with 5
                                // visible rows starting at position 47 of 52 items, 5 + 47 >= 52.
                                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                    // A null entry is added as a footer for the adapter.
                                    // loadMoreData removes it again when the response comes.
                                    listOfAllPosts.add(null);
                                    postsAdapterIndependent.notifyDataSetChanged();

                                    // Cleared before the request so that later scroll events
                                    // cannot request the same page twice.
                                    loading = false;

                                    // When offline no request is made and the footer comes off
                                    // again.
                                    if(isOnline()) {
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
            }
        });
    }

    /**
     * Get posts from server
     */
    private void getData(){
        final ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Page 1 with 52 as the second argument. loadMoreData must pass the same value so that
        // pages line up.
        Call<postsResponse> call = apiService.getAllPosts(1, 52);
        loadMoreCall = null;

        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                try {

                    // If the body is missing, this throws and the outer catch swallows it, leaving
                    // the previous state as it was.
                    Boolean error = response.body().getError();

                    if (!error) {

                        //set response variables
                        listOfAllPosts = response.body().getResult();
                        total_pages = response.body().getTotal_pages();
                        totalElements = response.body().getTotal_results();

                        try {
                            //Prepare and set the adapter on the recycler view
                            postsAdapterIndependent = new PostsAdapterIndependent(listOfAllPosts, getActivity().getApplicationContext());
                            recyclerView.setAdapter(postsAdapterIndependent);
                            // Both flags are set only after the adapter is in place, so the scroll
                            // listener never sees a null adapter.
                            loading = true; //set loading to true
                            number_of_pages_requested = 1; //set number of pages that has been loaded to 1
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        loading = false; // set loading to false

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {
                loading = false; // set loading to false
            }
        });
    }

    //Load more posts from the server
    private void loadMoreData(){
        //call api interface
        final ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The next page after those already loaded. With 2 pages loaded this asks for page 3.
        Call<postsResponse> call = apiService.getAllPosts(number_of_pages_requested+1,52);
        loadMoreCall = call;

        //enqueue call on the interface
        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                if (call != loadMoreCall) return;
                try {

                    //get error from response
                    Boolean error = response.body() == null || response.body().getError();

                    if (!error) {

                        //remove the null placeholder from the end of the listOfAllPosts list
                        listOfAllPosts.remove(listOfAllPosts.size() - 1);
                        // listOfAllPosts.size() is now the index that the removed placeholder had.
                        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());


                        List<ResultPostResponse> newData = response.body().getResult();

                        //set new data into the listOfAllPosts list
                        for (int i = 0; i < newData.size(); i++) {
                            // Each item is copied field by field. Only these seven fields reach the
                            // list.
                            ResultPostResponse Obj = new ResultPostResponse();

                            Obj.setTitle(newData.get(i).getTitle());
                            Obj.setAuthor(newData.get(i).getAuthor());
                            Obj.setPost_id(newData.get(i).getPost_id());
                            Obj.setPost_image_link(newData.get(i).getPost_image_link());
                            Obj.setPostContent(newData.get(i).getPostContent());
                            Obj.setComment_count(newData.get(i).getComment_count());
                            Obj.setPost_link(newData.get(i).getPost_link());

                            listOfAllPosts.add(Obj);
                        }

                        //notify the adapter of the changes
                        postsAdapterIndependent.notifyDataSetChanged();
                        loading = true; //set loading to true
                        // Counted only on success. After an error the same page is requested again
                        // on a later scroll, once loading is true again.
                        number_of_pages_requested++; // increase number of pages that has been loaded by 1

                    } else {

                        removeLoadingRow();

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
        listOfAllPosts.remove(listOfAllPosts.size() - 1);
        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());
        loading = true;
    }

    //check if device is connected to the internet
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Offline when there is no active network or it is not connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

}
