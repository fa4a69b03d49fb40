package com.norlerel.fragments.bookrack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.norlerel.server.ContentServer;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.UrlConfig;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;

import org.json.JSONObject;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * For the bookrack and history tests: the stand-in server on a free port, and no store of downloaded
 * chapters left from a test before.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static ContentServer startServer() throws Exception {
        reset();
        ContentServer server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
        return server;
    }

    /** Stops the server and leaves no store of downloaded chapters behind for the next test class. */
    public static void stop(ContentServer server) throws Exception {
        server.stop();
        reset();
    }

    private static void reset() throws Exception {
        new File(AppPaths.rootDir, "d").delete();
    }

    /** Runs the main looper (and its clock) until done, for at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Signs in on the stand-in server and stores the token as the sign-in screen does. */
    public static String signIn(Context context, String nickName) throws Exception {
        final String[] token = new String[1];
        Map<String, Object> params = new HashMap<>();
        params.put("nickName", nickName);
        ApiClient.getInstance(context).login(params, "q", new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    token[0] = new JSONObject(data).getString("token");
                } catch (Exception e) {
                    token[0] = "";
                }
            }

            @Override
            public void onError(int errorCode) {
                token[0] = "";
            }
        });
        waitFor(() -> token[0] != null);
        ConstantPrefs.setToken(context, token[0]);
        return token[0];
    }
}
