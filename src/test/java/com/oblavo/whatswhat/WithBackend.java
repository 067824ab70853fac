package com.oblavo.whatswhat;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.oblavo.whatswhat.api.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free port of this machine for each test and points the app at it,
 * and the image host of the GK posters too, as an HTTP proxy (localhost is never sent through it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBackend {
    protected Backend backend;

    @Before
    public void startBackend() throws IOException {
        // Port 0 lets the system pick a free port, so the tests never clash with a server already
        // running on 8080. port() reports the port actually bound.
        backend = new Backend(Paths.get("stubs"), 0);
        pointAt(backend);
        // These properties are JVM-wide and are not cleared after the test. Each test's
        // startBackend overwrites them with its own port.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Points the app at a port of this machine where nothing listens. */
    protected static void pointAtNoBackend() throws IOException {
        // The port was free a moment ago and nothing listens once the socket closes, so
        // connections to it are refused. Another process could still take it in between.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://localhost:" + closed.getLocalPort() + "/");
        }
    }

    /** Points the app at the given stand-in. */
    protected static void pointAt(Backend target) {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://localhost:" + target.port() + "/");
    }

    /** Points the app at a folder of the stand-in that holds no scripts, so each call is answered 404. */
    protected void pointAtMissingScripts() {
        // The trailing slash makes relative script names resolve under /missing/ rather than
        // beside it.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://localhost:" + backend.port() + "/missing/");
    }

    /** Idles the main looper, where Retrofit answers, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is set before the first idle. A timeout fails only when a check still finds
        // the condition false past it.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives the network threads time to post their callbacks before the next
            // idle runs them.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only the activity's own fragments are searched, not nested child fragments. The first
        // match wins, and null means none is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    protected static RecyclerView postList(Fragment fragment) {
        // Throws a NullPointerException when the fragment has no view yet, or no longer has one.
        return (RecyclerView) fragment.getView().findViewById(R.id.fragmentRecyclerViewPosts);
    }

    /** The row at the position, laid out on the screen. */
    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the list is
        // scrolled and idled first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps the row and hands back the activity that it started. */
    protected static Intent tap(RecyclerView list, int position) {
        row(list, position).itemView.performClick();
        // The result is null when the tap started nothing. Reading it removes it from the queue of
        // started activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
