/*
 * Runs ApiClient against a ScriptedServer, whose address replaces the static UrlConfig.baseUrl for
 * each test and is put back afterwards. Outcome latches on the first callback. messages() sends
 * one getMessageList request and waits for that callback. The first test maps the reply's envelope
 * code or HTTP status to a callback and counts the error reports the client sends to the server.
 * The second test points at a closed address and checks that the failed upload is written to the
 * feedback folder.
 */
package com.norlerel.utils.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlerel.server.ScriptedServer;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.UrlConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Captured when the test instance is created, before setUp changes the static, so that
     * tearDown can restore it for other tests.
     */
    private final String savedBaseUrl = UrlConfig.baseUrl;
    private ScriptedServer scripted;
    private ApiClient client;

    /** Records the one outcome of a call; await() gives up after 10 s. */
    static class Outcome extends HttpRequest2.ResultCallback {
        /**
         * The latch counts down once, so await returns on the first callback of any kind.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String data;
        /**
         * Kept as Integer so that null shows onError was never called.
         */
        Integer error;
        boolean unauthorized;

        @Override
        public void onSuccess(String strData) {
            data = strData;
            done.countDown();
        }

        @Override
        public void onError(int errorCode) {
            error = errorCode;
            done.countDown();
        }

        @Override
        public void onUnauthorized() {
            unauthorized = true;
            done.countDown();
        }

        Outcome await() throws InterruptedException {
            assertTrue("no answer in time", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        client = ApiClient.getInstance(context);
        scripted = new ScriptedServer();
        UrlConfig.baseUrl = scripted.baseUrl();
    }

    @After
    public void tearDown() {
        UrlConfig.baseUrl = savedBaseUrl;
        // Stopping the server after restoring the URL leaves no later test pointing at a dead
        // address set by this one.
        scripted.stop();
    }

    private Outcome messages() throws InterruptedException {
        Outcome outcome = new Outcome();
        client.getMessageList("0", outcome);
        return outcome.await();
    }

    @Test
    public void envelopeCodeDecidesTheCallback() throws Exception {
        String path = "api/v5/user/message/list";
        // Code 1000 goes to onSuccess with the "data" member passed on as its raw JSON text.
        scripted.reply(path, 200, "{\"code\":1000,\"data\":{\"list\":[],\"nextPage\":false}}");
        assertEquals("{\"list\":[],\"nextPage\":false}", messages().data);

        scripted.reply(path, 200, "{\"code\":1000}");
        // Code 1000 with no data gives an empty string, not null.
        assertEquals("", messages().data);

        // Code 1101 goes to onUnauthorized alone, with no onError.
        scripted.reply(path, 200, "{\"code\":1101}");
        Outcome unauthorized = messages();
        assertTrue(unauthorized.unauthorized);
        assertEquals(null, unauthorized.error);

        scripted.reply(path, 200, "{\"code\":1005}");
        // Any other envelope code is passed to onError unchanged.
        assertEquals(Integer.valueOf(1005), messages().error);

        scripted.reply(path, 500, "boom");
        // A failing HTTP status becomes the error code itself.
        assertEquals(Integer.valueOf(500), messages().error);

        scripted.reply(path, 200, "not json");
        // A body that is not JSON yields -1000.
        assertEquals(Integer.valueOf(-1000), messages().error);

        // every error above is also reported to the server's error log
        long deadline = System.currentTimeMillis() + 10000;
        // Only codes 1005, 500 and -1000 count as errors above, so three hits are expected. The
        // reports arrive asynchronously, so the count is redone from zero on each pass until it
        // reaches three or 10 s run out.
        int logged = 0;
        while (logged < 3 && System.currentTimeMillis() < deadline) {
            logged = 0;
            for (String hit : scripted.hits) if (hit.equals("api/log/errContent")) logged++;
            Thread.sleep(50);
        }
        assertEquals(3, logged);
    }

    @Test
    public void failedUploadIsSpooledAndReported() throws Exception {
        // Nothing listens at this address, so the upload fails to connect and reports -100.
        UrlConfig.baseUrl = ScriptedServer.closedBaseUrl();
        JSONArray array = new JSONArray().put(new JSONObject().put("content", "spool me").put("email", "a@b.c"));
        Outcome outcome = new Outcome();
        client.uploadFeedback(array, outcome);
        assertEquals(Integer.valueOf(-100), outcome.await().error);

        StringBuilder spooled = new StringBuilder();
        // listFiles gives null when the folder does not exist. Every file is read, so the test
        // does not depend on the date in the file name.
        File[] files = new File(AppPaths.feedbackDir).listFiles();
        for (File f : files == null ? new File[0] : files) spooled.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        assertTrue(spooled.toString(), spooled.toString().contains("spool me"));
    }
}
