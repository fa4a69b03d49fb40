/*
 * Robolectric tests for the chapter feedback screen, run against a local ContentServer that
 * UrlConfig.baseUrl is pointed at. setUp stores two issues in MangaDbManager before any activity
 * opens, and the screen shows them as selectable tags. Submitting posts a JSON report to PATH,
 * which the server records for inspection. If the request fails, the report is written as a file
 * under readerFeedbackDir. An empty report is refused without sending anything.
 */
package com.norlerel.activities.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norlerel.R;
import com.norlerel.db.Issue;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.UrlConfig;
import com.norlerel.utils.db.MangaDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.norlerel.activities.BrowseTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reporting a chapter problem, opened as the reader's feedback action opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderFeedbackActivityTest {
    /**
     * This is the endpoint path the report is posted to; server.received(PATH) lists the bodies
     * that arrived there.
     */
    private static final String PATH = "api/feedback/chapterImg/index";
    private ContentServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which getBaseUrl then reports.
        server = ContentServer.start(0);
        // This static URL is read by the activity's requests, so it must be set before open().
        UrlConfig.baseUrl = server.getBaseUrl();
        context = RuntimeEnvironment.getApplication();
        Issue blurred = new Issue();
        blurred.setIndex(1);
        blurred.setContent("Pages are blurred");
        Issue missing = new Issue();
        missing.setIndex(2);
        missing.setContent("Pages are missing");
        // Both issues are stored before the screen loads them, so tag 0 reads "Pages are blurred"
        // and tag 1 reads "Pages are missing".
        MangaDbManager.getInstance(context).saveIssues(Arrays.asList(blurred, missing));
    }

    @After
    public void tearDown() throws Exception {
        // Drains main-thread work that is still pending before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // The store of downloaded chapters lives on external storage, which outlasts a test.
        new File(AppPaths.rootDir, "d").delete();
    }

    private ReaderFeedbackActivity open() {
        // These are the extras the reader passes: manga id and name, chapter index 1, the chapter
        // name under "model_chapter", and the type.
        Intent intent = new Intent(context, ReaderFeedbackActivity.class)
                .putExtra("manga_id", "m101").putExtra("manga_name", "Lantern Knight")
                .putExtra("chapter_index", 1).putExtra("model_chapter", "The Flame").putExtra("type", 1);
        return Robolectric.buildActivity(ReaderFeedbackActivity.class, intent).setup().get();
    }

    /**
     * Sends a down/up pair to the parent at a point one pixel inside the child's top-left corner,
     * so the parent's own touch handling decides which child was hit, as with a finger. Idling
     * then lets any posted callbacks run.
     */
    private static void tap(ViewGroup parent, View child) {
        long t = SystemClock.uptimeMillis();
        float x = child.getLeft() + 1, y = child.getTop() + 1;
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event has the same down time but an event time 50 ms later, which completes the
        // gesture as a tap.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsTheReportWithTheChosenIssues() throws Exception {
        final ReaderFeedbackActivity a = open();
        ViewGroup tags = (ViewGroup) a.findViewById(R.id.tfl_issue);
        assertEquals(2, tags.getChildCount());
        // Selects "Pages are missing".
        tap(tags, tags.getChildAt(1));
        ((EditText) a.findViewById(R.id.et_input)).setText("Page 2 is upside down");
        a.findViewById(R.id.tvSubmit).performClick();
        // The screen closes and shows its toast straight away, while the upload finishes later,
        // hence the await below.
        assertTrue(a.isFinishing());
        assertEquals(context.getString(R.string.account_feedback_submit_success), ShadowToast.getTextOfLatestToast());
        await("report received", () -> server.received(PATH).size() == 1);
        JsonObject sent = server.received(PATH).get(0).getAsJsonObject();
        assertEquals("m101", sent.get("mangaId").getAsString());
        assertEquals("The Flame", sent.get("chapterName").getAsString());
        assertEquals(1, sent.get("chapterIndex").getAsInt());
        // The content array holds the typed text first and then each chosen issue, so index 1 is
        // the selected tag.
        assertEquals("Page 2 is upside down", sent.getAsJsonArray("content").get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("Pages are missing", sent.getAsJsonArray("content").get(1).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void spoolsTheReportWhenSendingFails() throws Exception {
        // Stopping the server before opening makes the submit's request fail.
        server.stop();
        ReaderFeedbackActivity a = open();
        ((EditText) a.findViewById(R.id.et_input)).setText("Wrong chapter");
        a.findViewById(R.id.tvSubmit).performClick();
        final File dir = new File(AppPaths.readerFeedbackDir);
        // The spool is written after the failed request, so this polls until any file shows up in
        // the directory.
        await("report spooled", () -> dir.list() != null && dir.list().length > 0);
    }

    @Test
    public void refusesAnEmptyReport() throws Exception {
        ReaderFeedbackActivity a = open();
        a.findViewById(R.id.tvSubmit).performClick();
        // With no text and no tag chosen, the screen stays open, shows the empty-suggestion toast
        // and posts nothing.
        assertFalse(a.isFinishing());
        assertEquals(context.getString(R.string.account_feedback_empty_suggestion), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received(PATH).isEmpty());
    }
}
