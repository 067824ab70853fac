package com.oblavo.whatswhat;

import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PostListsTest extends WithBackend {

    private static String heading(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView.findViewById(R.id.textViewHeading)).getText().toString();
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
    }

    @Test
    public void homeFeedPagesOnScrollAndRefreshes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = postList(fragment(activity, FragmentArticleHome.class));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals("Interesting Facts: Koalas sleep", heading(list, 0));

        scrollToEnd(list);
        assertEquals("loading row", 0, list.getAdapter().getItemViewType(10));
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Sci-Tech: The speed of light", heading(list, 15));
        Intent detail = tap(list, 15);
        assertEquals(DetailPosts.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://localhost:" + backend.port() + "/?p=9", detail.getStringExtra("post_link"));

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        scrollToEnd(list);
        assertEquals("no page past the last", 24, list.getAdapter().getItemCount());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Interesting Facts: Koalas sleep", heading(list, 0));
    }

    @Test
    public void categoryListShowsOnlyItsPosts() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(12);
        waitFor(() -> fragment(activity, FragmentArticleOfWorld.class) != null);
        RecyclerView list = postList(fragment(activity, FragmentArticleOfWorld.class));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("World: The smallest country", heading(list, 0));
        assertEquals("World: The largest ocean", heading(list, 1));
    }

    @Test
    public void topicListPagesInTopicsDetailsAndUpGoesBack() throws InterruptedException {
        TopicsDetailsActivity activity = Robolectric.buildActivity(TopicsDetailsActivity.class).setup().get();
        RecyclerView list = postList(fragment(activity, FragmentListOfPost.class));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        for (int i = 0; i < 12; i++) {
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
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(FragmentListOfPost.class::isInstance).count());

        Intent unfinished = new Intent().putExtra("value", 3);
        TopicsDetailsActivity empty = Robolectric.buildActivity(TopicsDetailsActivity.class, unfinished).setup().get();
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.activity_topics_details)).getChildCount());
    }
}
