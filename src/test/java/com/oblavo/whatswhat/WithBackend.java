package com.oblavo.whatswhat;

import android.os.Looper;

import com.oblavo.whatswhat.api.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free port of this machine for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBackend {
    protected Backend backend;

    @Before
    public void startBackend() throws IOException {
        backend = new Backend(Paths.get("stubs"), 0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://localhost:" + backend.port() + "/");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper, where Retrofit answers, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
