package com.norlerel.fragments.mall;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.norlerel.activities.main.MainActivity;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.UrlConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the mall tab tests: the stand-in content server on a free port, the main screen that
 * hosts the mall tab, and a bounded wait that runs the main looper.
 */
public class MallTestSupport {

    public static ContentServer startServer() throws Exception {
        ContentServer server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
        return server;
    }

    /** Starts the main screen, which opens on the mall tab. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** The mall tab, added by the main screen under its class name. */
    public static MallFragment mallOf(ActivityController<MainActivity> main) {
        return (MallFragment) main.get().getSupportFragmentManager().findFragmentByTag(MallFragment.class.getSimpleName());
    }

    /** The mall page of the given class. */
    public static <T extends Fragment> T page(Fragment mall, Class<T> type) {
        for (Fragment f : mall.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            Thread.sleep(20);
        }
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs what the main looper still holds (ButterKnife's click debouncing re-enables clicks through it),
     * then stops the server.
     */
    public static void reset(ContentServer server) throws Exception {
        idle();
        if (server != null) server.stop();
    }
}
