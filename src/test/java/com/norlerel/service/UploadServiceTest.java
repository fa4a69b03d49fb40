/*
 * Robolectric test of UploadService resending spooled uploads. FileUtils.appendFeedbackLog writes
 * entries into one of three spool folders by kind ("readerFeedback", "feedback", "media").
 * Creating the service sends them to the ContentServer and removes the files. The test polls until
 * the media endpoint has one request and its folder is empty, then checks each endpoint's request
 * count, the order of the two feedback entries and that all three folders are empty. setUp empties
 * the folders and points UrlConfig.baseUrl at a fresh server, and tearDown destroys the service
 * and restores the saved URL.
 */
package com.norlerel.service;

import com.google.gson.JsonElement;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.FileUtils;
import com.norlerel.utils.UrlConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The spool of failed uploads, re-sent by UploadService to the stand-in server and cleared. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    /**
     * Captured when the test object is built, before setUp changes it, so tearDown can restore it
     * for later tests.
     */
    private final String savedBaseUrl = UrlConfig.baseUrl;
    private ContentServer server;
    private ServiceController<UploadService> service;

    @Before
    public void setUp() throws Exception {
        // the spool folders outlive a test: start from empty ones
        for (String dir : new String[]{AppPaths.readerFeedbackDir, AppPaths.feedbackDir, AppPaths.mediaLogDir}) {
            File[] left = new File(dir).listFiles();
            // listFiles returns null for a missing folder, which counts as nothing to delete.
            for (int i = 0; left != null && i < left.length; i++) left[i].delete();
        }
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        UrlConfig.baseUrl = savedBaseUrl;
        server.stop();
    }

    private static boolean empty(String dir) {
        String[] left = new File(dir).list();
        // A missing folder counts as empty.
        return left == null || left.length == 0;
    }

    @Test
    public void spooledUploadsOfEachKindAreResentAndCleared() throws Exception {
        FileUtils.appendFeedbackLog(new JSONArray().put(new JSONObject().put("content", "page 3 is blank")), "readerFeedback");
        FileUtils.appendFeedbackLog(new JSONArray().put(new JSONObject().put("content", "app is slow"))
                .put(new JSONObject().put("content", "crash on start")), "feedback");
        FileUtils.appendFeedbackLog(new JSONArray().put(new JSONObject().put("code", "x1")), "media");

        service = Robolectric.buildService(UploadService.class).create();

        // paths[i] pairs with counts[i]: one reader-feedback entry, two general feedback entries
        // and one media entry.
        String[] paths = {"api/feedback/chapterImg/index", "api/feedback/indexs", "api/log/xmlCode"};
        int[] counts = {1, 2, 1};
        // The loop polls for up to 10 seconds and waits only on the media endpoint and its folder;
        // the other kinds are checked afterwards without further waiting.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (server.received(paths[2]).size() == 1 && empty(AppPaths.mediaLogDir)) break;
        }
        for (int i = 0; i < paths.length; i++) {
            List<JsonElement> got = server.received(paths[i]);
            assertEquals(paths[i], counts[i], got.size());
        }
        // Index 1 is the second entry appended to the feedback spool, so the entries must be sent
        // in the order they were written.
        assertEquals("crash on start", server.received("api/feedback/indexs").get(1).getAsJsonObject().get("content").getAsString());
        assertTrue(empty(AppPaths.readerFeedbackDir));
        assertTrue(empty(AppPaths.feedbackDir));
        assertTrue(empty(AppPaths.mediaLogDir));
    }
}
