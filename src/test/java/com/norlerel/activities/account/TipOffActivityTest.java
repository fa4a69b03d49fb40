/*
 * Drives the book report screen under Robolectric against a local account server that
 * AccountTestSupport starts before each test and stops after it. The open helper builds the screen
 * with a fixed book, source and contributor. It checks the contributor heading, fills the reason
 * and email fields and taps submit. Each test then reads the latest toast and whether the screen
 * is finishing, and on success the JSON body the server recorded for the report path.
 */
package com.norlerel.activities.account;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlerel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.norlerel.activities.account.AccountTestSupport.await;
import static com.norlerel.activities.account.AccountTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reporting a book, opened with the extras the contributor screens send. */
@RunWith(RobolectricTestRunner.class)
public class TipOffActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stopServer();
    }

    /**
     * Returns the activity only after the submit tap, so callers see just the outcome. The heading
     * check runs on every call, before any input, so a wrong contributor extra fails every test in
     * this class.
     */
    private TipOffActivity open(String reason, String email) {
        Intent intent = new Intent(context, TipOffActivity.class).putExtra("manga_id", "m101")
                .putExtra("manga_name", "Lantern Knight").putExtra("source_id", "3").putExtra("contributor", "Ann");
        TipOffActivity activity = Robolectric.buildActivity(TipOffActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.report_to, "Ann"), ((TextView) activity.findViewById(R.id.tv_contributor)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_input)).setText(reason);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        click(activity.findViewById(R.id.tvSubmit));
        return activity;
    }

    @Test
    public void aReportIsSentWithTheBookItNames() throws Exception {
        TipOffActivity activity = open(" Wrong pages ", "bo@example.org");
        assertEquals(context.getString(R.string.account_feedback_submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The toast and finishing are already visible, but the request reaches the server later.
        // The test polls the server's record for the report path until at least one body has
        // arrived before reading the first.
        await("the report to arrive", new Callable<Boolean>() {
            public Boolean call() {
                return !AccountTestSupport.server.received("api/report/book").isEmpty();
            }
        });
        JsonObject report = AccountTestSupport.server.received("api/report/book").get(0).getAsJsonObject();
        assertEquals("m101", report.get("mangaId").getAsString());
        assertEquals("Lantern Knight", report.get("mangaName").getAsString());
        assertEquals("3", report.get("sourceId").getAsString());
        // The reason was typed with a leading and trailing space, so this checks that the content
        // is trimmed before it is sent.
        assertEquals("Wrong pages", report.get("content").getAsString());
        assertEquals("bo@example.org", report.get("email").getAsString());
    }

    @Test
    public void anEmptyReasonOrEmailIsRefused() throws Exception {
        TipOffActivity activity = open("", "bo@example.org");
        assertEquals(context.getString(R.string.report_empty_reason), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second activity is built in the same test. The latest toast is now the one it showed,
        // since it came after the first screen's.
        activity = open("Spam", "");
        assertEquals(context.getString(R.string.account_feedback_empty_email), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
