/*
 * Runs BookApi against a ScriptedServer for envelope handling and spooling, and against a
 * ContentServer for the source list. The static UrlConfig.baseUrl is swapped for each test and
 * restored in tearDown. Outcome waits for the first of the two callbacks this client has. The
 * source-list test makes France the device's country through the default Locale for the duration
 * of the request and checks that a French source is listed first.
 */
package com.norlerel.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.norlerel.db.Source;
import com.norlerel.model.ModelSource;
import com.norlerel.server.ContentServer;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BookApiTest {
    /**
     * Captured at construction so that tearDown restores the shared static even after a test
     * points it elsewhere.
     */
    private final String savedBaseUrl = UrlConfig.baseUrl;
    private ScriptedServer scripted;
    private ContentServer content;
    private BookApi api;

    /** Records the one outcome of a call; await() gives up after 10 s. */
    static class Outcome extends HttpClient.ResultCallback {
        /**
         * One count, so await returns on whichever callback comes first.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String data;
        Integer error;

        @Override
        public void onSuccess(String response) {
            data = response;
            done.countDown();
        }

        @Override
        public void onError(int errorCode) {
            error = errorCode;
            done.countDown();
        }

        Outcome await() throws InterruptedException {
            assertTrue("no answer in time", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        api = BookApi.getInstance(RuntimeEnvironment.getApplication());
        scripted = new ScriptedServer();
        UrlConfig.baseUrl = scripted.baseUrl();
    }

    @After
    public void tearDown() {
        UrlConfig.baseUrl = savedBaseUrl;
        scripted.stop();
        // Only the source-list test starts a ContentServer, so the field may still be null.
        if (content != null) content.stop();
    }

    private Outcome latest() throws InterruptedException {
        Outcome outcome = new Outcome();
        // An empty parameter map is enough to reach the endpoint.
        api.getLatestList(new HashMap<String, Object>(), outcome);
        return outcome.await();
    }

    @Test
    public void envelopeCodeDecidesTheCallback() throws Exception {
        String path = "api/book/latest";
        scripted.reply(path, 200, "{\"code\":1000,\"data\":[1,2]}");
        // Code 1000 passes the "data" member on as raw JSON text, here the array as written.
        assertEquals("[1,2]", latest().data);

        // this client has no unauthorized callback: 1101 is an error like any other code
        scripted.reply(path, 200, "{\"code\":1101}");
        assertEquals(Integer.valueOf(1101), latest().error);

        scripted.reply(path, 500, "boom");
        assertEquals(Integer.valueOf(500), latest().error);

        scripted.reply(path, 200, "<html>");
        // A non-JSON body maps to -1000, as in the other client.
        assertEquals(Integer.valueOf(-1000), latest().error);
    }

    @Test
    public void failedUploadIsSpooled() throws Exception {
        // The closed address makes the request fail to connect, which gives -100. The batch must
        // then be found in the feedback folder.
        UrlConfig.baseUrl = ScriptedServer.closedBaseUrl();
        JSONArray array = new JSONArray().put(new JSONObject().put("content", "book spool").put("email", "a@b.c"));
        Outcome outcome = new Outcome();
        api.sendFeedbackIndexes(array, outcome);
        assertEquals(Integer.valueOf(-100), outcome.await().error);

        StringBuilder spooled = new StringBuilder();
        // The folder may not exist, in which case listFiles returns null. All its files are read,
        // so the date in the name does not matter.
        File[] files = new File(AppPaths.feedbackDir).listFiles();
        for (File f : files == null ? new File[0] : files) spooled.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        assertTrue(spooled.toString(), spooled.toString().contains("book spool"));
    }

    @Test
    public void sourceListFromTheContentServer() throws Exception {
        content = ContentServer.start(0);
        UrlConfig.baseUrl = content.getBaseUrl();
        Locale saved = Locale.getDefault();
        // The default Locale is changed only around the request. The finally block restores it
        // even when await fails, so later tests keep the original country.
        Locale.setDefault(Locale.FRANCE);
        Outcome outcome = new Outcome();
        try {
            api.getSourceList(outcome);
            outcome.await();
        } finally {
            Locale.setDefault(saved);
        }

        // The reply body is decoded with Gson into the same model the app uses.
        ModelSource model = new Gson().fromJson(outcome.data, ModelSource.class);
        assertEquals(2, model.getVersion());
        assertEquals(3, model.getList().size());
        // the device's country comes first
        Source first = model.getList().get(0);
        // The French source, id 3 with 1 book, comes first. The second entry has 5 books.
        assertEquals(3, (int) first.getId());
        assertEquals("Encre Claire", first.getName());
        assertEquals("FR", first.getCountry());
        assertEquals(1L, (long) first.getBookCount());
        assertEquals(5L, (long) model.getList().get(1).getBookCount());
    }
}
