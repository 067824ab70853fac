/*
 * Exercises the paged post lists: the home feed in MainActivity, a category page, and the topic
 * list in TopicsDetailsActivity. Helpers scroll a RecyclerView far enough to ask for the next
 * page, and they pull to refresh by calling SwipeRefreshLayout's private listener through
 * reflection. The tests cover these cases: paging up to the last page and refreshing back to page
 * 1, a failed or offline page fetch that the next scroll retries, a page that arrives after a
 * refresh and is discarded, category filtering, and how TopicsDetailsActivity handles its
 * fragment.
 */
package com.oblavo.whatswhat;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblavo.whatswhat.activity.DetailPosts;
import com.oblavo.whatswhat.activity.MainActivity;
import com.oblavo.whatswhat.fragments.FragmentArticleHome;
import com.oblavo.whatswhat.fragments.FragmentArticleOfWorld;
import com.oblavo.whatswhat.fragments.FragmentListOfPost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import stubs.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostListsTest extends WithBackend {

    private static String heading(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView.findViewById(R.id.textViewHeading)).getText().toString();
    }

    private static void scrollToEnd(RecyclerView list) {
        // 100000 pixels is more than any loaded list holds, so one call reaches the last row.
        list.scrollBy(0, 100000);
    }

    private static void scrollUpAndToEnd(RecyclerView list) {
        // Scrolling up first makes the next call a real move to the end. A list already at its end
        // would not scroll again.
        list.scrollBy(0, -500);
        scrollToEnd(list);
    }

    private static void pullToRefresh(RecyclerView list) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // mListener is the private field where SwipeRefreshLayout keeps the listener the fragment
        // set. Calling onRefresh on it runs a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static RecyclerView homeFeed() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = postList(fragment(activity, FragmentArticleHome.class));
        // Ten rows make one full page.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        return list;
    }

    @Test
    public void homeFeedPagesOnScrollAndRefreshes() throws Exception {
        RecyclerView list = homeFeed();
        // View type 1 is a post row. Type 0, checked below, is the loading row added at the end
        // while the next page is fetched.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals("Interesting Facts: Koalas sleep", heading(list, 0));

        scrollToEnd(list);
        assertEquals("loading row", 0, list.getAdapter().getItemViewType(10));
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Sci-Tech: The speed of light", heading(list, 15));
        Intent detail = tap(list, 15);
        assertEquals(DetailPosts.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the post's link in the post_link extra.
        assertEquals("http://localhost:" + backend.port() + "/?p=9", detail.getStringExtra("post_link"));

        scrollToEnd(list);
        // The count goes from 20 to 24 because the last page adds only four posts.
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        scrollToEnd(list);
        // Scrolling past the last page must neither fetch anything nor add a loading row.
        assertEquals("no page past the last", 24, list.getAdapter().getItemCount());

        pullToRefresh(list);
        // A refresh replaces the whole list with page 1 instead of adding to it.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Interesting Facts: Koalas sleep", heading(list, 0));
    }

    @Test
    public void nextPageThatDoesNotComeLetsTheNextScrollTryAgain() throws Exception {
        RecyclerView list = homeFeed();
        pointAtNoBackend();
        scrollToEnd(list);
        // The failed fetch must remove the loading row and leave ten rows, so a later scroll can
        // ask again.
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        pointAtMissingScripts();
        scrollUpAndToEnd(list);
        // A server error behaves the same way and still allows a retry.
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo network = manager.getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        scrollUpAndToEnd(list);
        // With no active network no request is started at all, so the count is 10 at once, with no
        // wait and no loading row.
        assertEquals("offline", 10, list.getAdapter().getItemCount());

        connectivity.setActiveNetworkInfo(network);
        pointAt(backend);
        scrollUpAndToEnd(list);
        // Back online and pointed at the working backend, the same scroll now loads page 2.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Sci-Tech: The speed of light", heading(list, 15));
    }

    @Test
    public void refreshDropsTheNextPageStillOnItsWay() throws Exception {
        RecyclerView list = homeFeed();
        // A second Backend built from the stubs directory answers the refresh while the first one
        // is held.
        Backend second = new Backend(Paths.get("stubs"), 0);
        try {
            // The stand-in answers one request at a time under its own lock, so holding that lock
            // keeps the next page on its way while the refresh gets page 1 from the second one.
            synchronized (backend) {
                // This scroll starts the page 2 request to the original backend, which cannot
                // answer while this block holds its lock.
                scrollToEnd(list);
                pointAt(second);
                pullToRefresh(list);
                waitFor(() -> list.getAdapter().getItemCount() == 10);
            }
            // Once the lock is released, the delayed page 2 reply comes in. The sleep and the
            // always-true wait let it be handled before the checks run.
            Thread.sleep(1000);
            waitFor(() -> true);
            assertEquals(10, list.getAdapter().getItemCount());
            // The tenth row is still page 1's last post, so the late page was dropped rather than
            // appended.
            assertEquals("Interesting Facts: Lightning", heading(list, 9));
        } finally {
            second.stop();
        }
    }

    @Test
    public void categoryListShowsOnlyItsPosts() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(12);
        waitFor(() -> fragment(activity, FragmentArticleOfWorld.class) != null);
        RecyclerView list = postList(fragment(activity, FragmentArticleOfWorld.class));
        // Only two rows appear, so the category list holds just its own posts.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("World: The smallest country", heading(list, 0));
        assertEquals("World: The largest ocean", heading(list, 1));
    }

    @Test
    public void topicListPagesInTopicsDetailsAndUpGoesBack() throws Exception {
        // With no backend the first refresh fails and sets no adapter. After pointing back at the
        // backend, the second refresh loads the list.
        pointAtNoBackend();
        TopicsDetailsActivity activity = Robolectric.buildActivity(TopicsDetailsActivity.class).setup().get();
        RecyclerView list = postList(fragment(activity, FragmentListOfPost.class));
        pullToRefresh(list);
        assertNull(list.getAdapter());
        pointAt(backend);
        pullToRefresh(list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        scrollToEnd(list);
        // The count reaches 12 because the topic's second page adds two posts.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        for (int i = 0; i < 12; i++) {
            // Every heading starts with the topic name, which shows that the list is filtered to
            // that topic.
            assertTrue(heading(list, i).startsWith("Interesting Facts: "));
        }
        assertEquals("Interesting Facts: Octopus hearts", heading(list, 11));
        assertNotNull(tap(list, 11).getStringExtra("post_link"));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void topicsDetailsKeepsOneListWhenRecreatedAndStartsForAnyValue() {
        ActivityController<TopicsDetailsActivity> controller = Robolectric.buildActivity(TopicsDetailsActivity.class).setup();
        // After recreate the fragment manager restores the list. Exactly one instance shows that
        // the activity does not add a second fragment on top.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(FragmentListOfPost.class::isInstance).count());

        // With a value extra of 3 the activity still starts, but its container is left with no
        // children.
        Intent unfinished = new Intent().putExtra("value", 3);
        TopicsDetailsActivity empty = Robolectric.buildActivity(TopicsDetailsActivity.class, unfinished).setup().get();
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.activity_topics_details)).getChildCount());
    }
}
