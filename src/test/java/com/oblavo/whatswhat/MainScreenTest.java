/*
 * Checks the main pager and its menu, the notification list and detail screens, and the GK books
 * page, all against the backend from WithBackend. pagesAndMenu compares every pager title with the
 * expected fourteen and presses both menu items. The notification tests wait for the list adapter,
 * read rows, and open the tapped row's intent. The poster test renders each image with native
 * graphics and samples its centre through colour.
 */
package com.oblavo.whatswhat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavo.whatswhat.activity.MainActivity;
import com.oblavo.whatswhat.fragments.FragmentArticleHome;
import com.oblavo.whatswhat.fragments.FragmentGKBooks;
import com.oblavo.whatswhat.notification_module.DetailsNotificationModule;
import com.oblavo.whatswhat.notification_module.NotificationModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends WithBackend {

    @Test
    public void pagesAndMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        // This expected order mirrors the switch in PagesAdapter, so a reordered page_titles array
        // fails here.
        String[] titles = {"Home", "History", "Films", "Health", "In a Nutshell", "India", "Interesting Facts",
                "Language", "Literature", "Mathematics", "Sci-Tech", "Sport", "World", "GK Books"};
        assertEquals(titles.length, pages.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pages.getPageTitle(i));
        }
        // Setup alone creates the first page's fragment, without any scrolling.
        assertNotNull(fragment(activity, FragmentArticleHome.class));

        // MenuBuilder provides a real Menu outside any toolbar, so the inflated items can be
        // counted and passed straight to onOptionsItemSelected.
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
        // Topics opens with no extras, which is the case TopicsDetailsActivity has to handle
        // without a value.
        assertNull(topics.getExtras());
    }

    @Test
    public void notificationsListAndATappedOne() throws InterruptedException {
        NotificationModule activity = Robolectric.buildActivity(NotificationModule.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewNotificationModule);
        // The list gets its adapter only after the reply is shown, so this wait covers the load.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("New posts", ((TextView) row(list, 0).itemView.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Welcome", ((TextView) row(list, 2).itemView.findViewById(R.id.textViewTitle)).getText().toString());

        // tap returns the intent the row's click would start. Building DetailsNotificationModule
        // from it checks that title, body and time travel in that intent.
        DetailsNotificationModule detail = Robolectric.buildActivity(DetailsNotificationModule.class, tap(list, 0)).setup().get();
        assertEquals("New posts", ((TextView) detail.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Twelve new interesting facts are up.", ((TextView) detail.findViewById(R.id.textViewBody)).getText().toString());
        assertEquals("2026-11-05 08:00:00", ((TextView) detail.findViewById(R.id.textViewTime)).getText().toString());
    }

    @Test
    public void notificationsWithoutBackendOrWithAServerError() throws Exception {
        pointAtNoBackend();
        Robolectric.buildActivity(NotificationModule.class).setup();
        // An unreachable backend and a server error both produce the same connection toast.
        waitFor(() -> "Make sure you are connected to Internet".equals(ShadowToast.getTextOfLatestToast()));

        // The reset keeps the first case's toast from satisfying the second wait.
        ShadowToast.reset();
        pointAtMissingScripts();
        Robolectric.buildActivity(NotificationModule.class).setup();
        waitFor(() -> "Make sure you are connected to Internet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gkBooksShowsBothPosters() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(13);
        waitFor(() -> fragment(activity, FragmentGKBooks.class) != null);
        View books = fragment(activity, FragmentGKBooks.class).getView();

        // Each image must draw its own colour at its centre, red for one and blue for the other.
        // The wait allows for images that load asynchronously.
        waitFor(() -> colour(books.findViewById(R.id.imageView8)) == Color.RED
                && colour(books.findViewById(R.id.imageView10)) == Color.BLUE);
    }

    /** The colour at the middle of what the image view draws. */
    private static int colour(View image) {
        // A null drawable means nothing has loaded yet. The 0 returned here matches neither RED
        // nor BLUE, so the wait keeps going.
        Drawable drawable = ((ImageView) image).getDrawable();
        if (drawable == null) {
            return 0;
        }
        // Drawing into a 10 by 10 bitmap and reading pixel (5, 5) samples the centre whatever the
        // drawable's own size is.
        Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 10, 10);
        drawable.draw(new Canvas(picture));
        return picture.getPixel(5, 5);
    }
}
