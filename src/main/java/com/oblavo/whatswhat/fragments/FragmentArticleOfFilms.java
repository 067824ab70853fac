/*
 * Fetches posts with getAllPosts and shows them in a RecyclerView that loads further pages as the
 * user scrolls, with swipe to refresh. getData loads the first page and installs a new
 * PostsAdapterIndependent. A downward scroll that reaches the last item adds a null loading row
 * and starts loadMoreData, which swaps that row for the next page's posts. Paging depends on three
 * fields: number_of_pages_requested counts the pages already shown, total_pages comes from the
 * first reply, and loading is true only while no next-page request is pending. Each reply is
 * ignored unless it belongs to the request stored in loadMoreCall.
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
 * Fragment that shows the posts of category 15 as a paged list, loading page 1 on creation and
 * each further page when the user scrolls to the end.
 */
public class FragmentArticleOfFilms extends Fragment {

    private static final String TAG = FragmentArticleOfFilms.class.getSimpleName();
    RecyclerView recyclerView;
    PostsAdapter postsAdapter;
    ImageView imageView;
    SwipeRefreshLayout swipeRefreshLayout;
    CheckInternet checkInternet;


    List<ResultPostResponse> listOfAllPosts;
    PostsAdapterIndependent postsAdapterIndependent;
    Context context;
    LinearLayoutManager linearLayoutManager;
    /**
     * Copied from total_results in the page-1 reply.
     */
    private int totalElements;
    /**
     * Number of pages already shown; 0 until the first reply arrives, then 1, and one more for
     * each appended page.
     */
    private int number_of_pages_requested;
    /**
     * Upper limit for number_of_pages_requested, taken from the first page's reply.
     */
    private int total_pages;
    /**
     * Acts as a gate: true lets the next bottom-of-list scroll start a request, false while one is
     * running or after the first page failed.
     */
    private boolean loading;
    /**
     * The next-page request on its way. getData drops it, so a reply that comes after a refresh is
     * ignored.
     */
    private Call<postsResponse> loadMoreCall;
    private Handler handler;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Blocks paging until the first page's reply arrives.
        number_of_pages_requested = 0;

        View rootView = inflater.inflate(R.layout.fragment_list_of_post,container,false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragmentRecyclerViewPosts);
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list and adapter exist only after a successful first reply, so an early
                // swipe skips the clearing.
                if (listOfAllPosts != null && postsAdapterIndependent != null) {
                    // Clearing the shared list before notifying removes the old rows at once,
                    // while the new request is still pending.
                    listOfAllPosts.clear();
                    postsAdapterIndependent.notifyDataSetChanged();
                }
                getData();

                // getData returns before its reply, so the refresh spinner stops without waiting
                // for the data.
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        // Requests the first page as soon as the view exists.
        getData();

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Relies on recyclerView having been set in onCreateView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) { //check for scroll down

                    // Once number_of_pages_requested reaches total_pages, scrolling requests
                    // nothing more.
                    if (number_of_pages_requested >= total_pages){
                    }
                    else {
                        if (number_of_pages_requested != 0){
                            Log.d("FragmentListPost" , "Hitting Server");
                            int visibleItemCount = linearLayoutManager.getChildCount();  //No of Items currently visible
                            int totalItemCount = linearLayoutManager.getItemCount(); //No of Items in RecyclerView
                            int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition(); //Position of the first visible item

                            if (loading) {
                                // Example: 5 visible children, first visible position 25 and 30
                                // items give 25 + 5 >= 30, so the end is reached.
                                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                    // Adds the loading row and sets loading to false, so further
                                    // scroll events do nothing until the row comes off again.
                                    listOfAllPosts.add(null);
                                    postsAdapterIndependent.notifyDataSetChanged();
                                    loading = false;
                                    // When offline, no request is made and the null entry comes off
                                    // again.
                                    if (isOnline()){
                                        try {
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
            }
        });


    }



    private void getData(){

        ApiService service = ApiClient.getClient().create(ApiService.class);

        // Asks for page 1 with the second argument 15; loadMoreData passes the same value for
        // later pages.
        Call<postsResponse> call = service.getAllPosts(1 , 15);
        // Any next-page reply still pending no longer matches loadMoreCall, so it will not add
        // posts to the list this request installs.
        loadMoreCall = null;

        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                try{
                    // Exceptions raised while reading the reply are caught below and leave the
                    // state unchanged.
                    Boolean error = response.body().getError();
                    if (!error){
                        // The returned list replaces the old one, and the adapter created next is
                        // built from it.
                        listOfAllPosts = response.body().getResult();
                        total_pages = response.body().getTotal_pages();
                        totalElements = response.body().getTotal_results();
                        try {
                            postsAdapterIndependent = new PostsAdapterIndependent(listOfAllPosts , getActivity().getApplicationContext());
                            recyclerView.setAdapter(postsAdapterIndependent);
                            loading = true;
                            // From here on the scroll listener may request page 2.
                            number_of_pages_requested = 1;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        // After an error reply paging stays off; a swipe refresh starts over.
                        loading = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {
                // A failed first request also leaves paging off.
                loading = false;
            }
        });
    }




    /**
     * Requests the page after the last one loaded, from the same category 15, and appends its
     * posts behind the existing ones.
     */
    private void loadMoreData(){

        ApiService service = ApiClient.getClient().create(ApiService.class);

        // Example: with number_of_pages_requested at 3, page 4 is requested.
        Call<postsResponse> call = service.getAllPosts(number_of_pages_requested + 1, 15);
        loadMoreCall = call;

        call.enqueue(new Callback<postsResponse>() {
            @Override
            public void onResponse(Call<postsResponse> call, Response<postsResponse> response) {
                // Ignores a reply from a request that getData has replaced.
                if (call != loadMoreCall) return;
                try{
                    // A null body is handled like an error reply, so the loading row comes off and
                    // paging can retry.
                    Boolean error = response.body() == null || response.body().getError();
                    if (!error){
                        // Removes the trailing null row. The new size is its old index: 30 posts
                        // plus the row leave a size of 30, and index 30 is reported.
                        listOfAllPosts.remove(listOfAllPosts.size() - 1);
                        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());
                        List<ResultPostResponse> newData =  response.body().getResult();
                        // Builds a new ResultPostResponse for each returned post from its title,
                        // author, id, image link, content, comment count and link, and appends it.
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
                        // Paging is turned back on, and the count advances only after a page has
                        // really been added.
                        loading = true;
                        number_of_pages_requested++;
                    }else {
                        removeLoadingRow();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<postsResponse> call, Throwable t) {
                // Failures of replaced requests are skipped; otherwise the loading row is removed
                // so the page can be asked for again.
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
        // Assumes the last entry is the null loading row; the scroll listener and loadMoreData
        // call this only while it is present.
        listOfAllPosts.remove(listOfAllPosts.size() - 1);
        postsAdapterIndependent.notifyItemRemoved(listOfAllPosts.size());
        loading = true;
    }

    public boolean isOnline(){
        // Needs an attached fragment, because getActivity is used without a null check.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }



}
