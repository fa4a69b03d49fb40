/*
 * Per-test server setup for the browsing screens. start or startFailing launches a local HTTP
 * server on a free port and points UrlConfig.baseUrl at it, and stop shuts down whichever was
 * started. The static helpers lay out a RecyclerView and fire its idle scroll-state callback, or
 * poll a condition while advancing the main looper.
 */
package com.norlerel.activities;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlerel.server.ContentServer;
import com.norlerel.utils.UrlConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in content server (or one that answers every call with an error code) for the browsing screens' tests. */
public class BrowseTestSupport {
    private ContentServer server;
    private HttpServer errorServer;

    public ContentServer start() throws IOException {
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
        return server;
    }

    /** Every path answers {"code":1002}, the envelope of a refused request. */
    public void startFailing() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build baseUrl.
        errorServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = "{\"code\":1002}".getBytes("UTF-8");
                // The status is 200 with the error in the body, so the client gets a well-formed
                // reply whose code marks the refusal.
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        errorServer.start();
        UrlConfig.baseUrl = "http://127.0.0.1:" + errorServer.getAddress().getPort() + "/";
    }

    public void stop() throws Exception {
        // Either server may be unset, so stop is harmless after a test that started neither.
        if (server != null) server.stop();
        if (errorServer != null) errorServer.stop(0);
    }

    /** Lays the list out on a phone-sized area and reports that scrolling stopped, as a fling to the end does. */
    public static void scrollStopped(RecyclerView list) throws Exception {
        // Until the list has a measured, laid-out size it binds no rows, and
        // findViewHolderForAdapterPosition finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Reflection reaches RecyclerView's non-public dispatch method, so the scroll listeners
        // run as though a scroll had just ended.
        Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        dispatch.setAccessible(true);
        dispatch.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    public static void await(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        // Each round advances the main looper by 50 ms, then sleeps 20 ms so background threads
        // can answer. The final idle runs work posted during the last round.
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
