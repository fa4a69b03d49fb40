/*
 * Submits the feedback form against a local content server and checks three outcomes. A sent
 * suggestion reaches api/feedback/indexs trimmed, along with the e-mail. One the server cannot
 * take is written to today's spool file in the feedback directory. An empty suggestion or e-mail
 * keeps the screen open with a toast. The spool file is deleted before and after each test, so a
 * file from an earlier run cannot satisfy a check.
 */
package com.norlerel.activities.account;

import android.content.Context;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.norlerel.R;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static com.norlerel.activities.account.AccountTestSupport.await;
import static com.norlerel.activities.account.AccountTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback from the account tab: sent to the server, spooled when it can't be, refused when empty. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private Context context;
    /**
     * The file name is today's date as yyyy-MM-dd followed by _feedback, computed once when the
     * test object is made.
     */
    private final File spool = new File(AppPaths.feedbackDir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_feedback");

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        spool.delete();
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stopServer();
        spool.delete();
    }

    /**
     * Fills both fields and taps submit once. click idles the main looper, so any toast is already
     * showing when this returns.
     */
    private FeedbackActivity submit(String suggestion, String email) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_input)).setText(suggestion);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        click(activity.findViewById(R.id.tvSubmit));
        return activity;
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        // The spaces around this suggestion must be gone from the content the server receives.
        FeedbackActivity activity = submit("  More horror titles please ", "ann@example.org");
        assertEquals(context.getString(R.string.account_feedback_submit_success), ShadowToast.getTextOfLatestToast());
        // The screen finishes with the success toast before the upload has arrived, so the
        // server's log is polled for it.
        assertTrue(activity.isFinishing());
        await("the feedback to arrive", new Callable<Boolean>() {
            public Boolean call() {
                return !AccountTestSupport.server.received("api/feedback/indexs").isEmpty();
            }
        });
        List<JsonElement> got = AccountTestSupport.server.received("api/feedback/indexs");
        assertEquals("More horror titles please", got.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("ann@example.org", got.get(0).getAsJsonObject().get("email").getAsString());
        // A delivered suggestion must leave no spool file behind.
        assertFalse(spool.exists());
    }

    @Test
    public void feedbackTheServerCannotTakeIsSpooled() throws Exception {
        // With the server stopped, the upload fails and the content is written to the spool file
        // as JSON instead. The screen still finishes.
        AccountTestSupport.server.stop();
        FeedbackActivity activity = submit("Pages load slowly", "ann@example.org");
        assertTrue(activity.isFinishing());
        await("the spool file", new Callable<Boolean>() {
            public Boolean call() {
                return spool.exists();
            }
        });
        assertTrue(FileUtils.readFileToString(spool).contains("\"content\":\"Pages load slowly\""));
    }

    @Test
    public void emptySuggestionOrEmailIsRefused() throws Exception {
        // A suggestion of only spaces counts as empty.
        FeedbackActivity activity = submit("   ", "ann@example.org");
        assertEquals(context.getString(R.string.account_feedback_empty_suggestion), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity = submit("Nice app", " ");
        assertEquals(context.getString(R.string.account_feedback_empty_email), ShadowToast.getTextOfLatestToast());
        // An empty e-mail also moves focus to the e-mail field.
        assertTrue(activity.findViewById(R.id.et_email).isFocused());
        assertFalse(activity.isFinishing());
        // The short pause gives any request time to reach the server before its log is checked as
        // empty.
        Thread.sleep(300);
        assertTrue(AccountTestSupport.server.received("api/feedback/indexs").isEmpty());
    }
}
