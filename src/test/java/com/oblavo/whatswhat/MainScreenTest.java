package com.oblavo.whatswhat;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.oblavo.whatswhat.activity.MainActivity;
import com.oblavo.whatswhat.fragments.FragmentArticleHome;
import com.oblavo.whatswhat.fragments.FragmentGKBooks;
import com.oblavo.whatswhat.notification_module.DetailsNotificationModule;
import com.oblavo.whatswhat.notification_module.NotificationModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends WithBackend {

    @Test
    public void pagesAndMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        String[] titles = {"Home", "History", "Films", "Health", "In a Nutshell", "India", "Interesting Facts",
                "Language", "Literature", "Mathematics", "Sci-Tech", "Sport", "World", "GK Books"};
        assertEquals(titles.length, pages.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pages.getPageTitle(i));
        }
        assertNotNull(fragment(activity, FragmentArticleHome.class));

        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(2, menu.size());
        assertEquals("Notifications", menu.getItem(0).getTitle());
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(NotificationModule.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Topics", menu.getItem(1).getTitle());
        activity.onOptionsItemSelected(menu.getItem(1));
        Intent topics = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicsDetailsActivity.class.getName(), topics.getComponent().getClassName());
        assertNull(topics.getExtras());
    }

    @Test
    public void notificationsListAndATappedOne() throws InterruptedException {
        NotificationModule activity = Robolectric.buildActivity(NotificationModule.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewNotificationModule);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("New posts", ((TextView) row(list, 0).itemView.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Welcome", ((TextView) row(list, 2).itemView.findViewById(R.id.textViewTitle)).getText().toString());

        DetailsNotificationModule detail = Robolectric.buildActivity(DetailsNotificationModule.class, tap(list, 0)).setup().get();
        assertEquals("New posts", ((TextView) detail.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Twelve new interesting facts are up.", ((TextView) detail.findViewById(R.id.textViewBody)).getText().toString());
        assertEquals("2026-11-05 08:00:00", ((TextView) detail.findViewById(R.id.textViewTime)).getText().toString());
    }

    @Test
    public void notificationsWithoutBackend() throws Exception {
        pointAtNoBackend();
        Robolectric.buildActivity(NotificationModule.class).setup();
        waitFor(() -> "Make sure you are connected to Internet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gkBooksStartsBothPosterLoads() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(13);
        waitFor(() -> fragment(activity, FragmentGKBooks.class) != null);
        FragmentGKBooks books = fragment(activity, FragmentGKBooks.class);

        Object first = books.getView().findViewById(R.id.imageView8).getTag();
        Object second = books.getView().findViewById(R.id.imageView10).getTag();
        assertTrue(first instanceof Request);
        assertTrue(second instanceof Request);
        assertNotSame(first, second);
    }
}
