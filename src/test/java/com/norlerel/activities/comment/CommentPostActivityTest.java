/*
 * Tests the comment posting screen under Robolectric against a ContentServer. The server is stored
 * in CommentsActivityTest's static field so that class's await, click, login and serverList
 * helpers reach it. open() builds the screen for a chapter comment, or for a book comment when the
 * chapter id is empty. post() types text, taps submit and waits for any toast. The tests read the
 * server's comment lists back to check what was stored and that chapter and book comments keep
 * separate cooldowns.
 */
package com.norlerel.activities.comment;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.norlerel.R;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.UrlConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.norlerel.activities.comment.CommentsActivityTest.await;
import static com.norlerel.activities.comment.CommentsActivityTest.click;
import static com.norlerel.activities.comment.CommentsActivityTest.login;
import static com.norlerel.activities.comment.CommentsActivityTest.serverList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Posting a comment from its own screen, opened with the extras the reader and detail screens send.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentPostActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The base URL is set before login runs, so every request in the test, login included,
        // goes to this server.
        CommentsActivityTest.server = ContentServer.start(0);
        UrlConfig.baseUrl = CommentsActivityTest.server.getBaseUrl();
        context = RuntimeEnvironment.getApplication();
        login(context, "poster");
    }

    @After
    public void tearDown() throws Exception {
        CommentsActivityTest.server.stop();
    }

    /**
     * A chapter id also supplies an index and a chapter name. An empty one sends empty strings for
     * both, which is how the book comment is opened in the first test.
     */
    private CommentPostActivity open(String chapterId) {
        Intent intent = new Intent(context, CommentPostActivity.class).putExtra("manga_id", "m101")
                .putExtra("manga_name", "Lantern Knight").putExtra("manga_cover", "cover.png")
                .putExtra("manga_chapter_id", chapterId).putExtra("manga_chapter_index", chapterId.isEmpty() ? "" : "1")
                .putExtra("manga_chapter_name", chapterId.isEmpty() ? "" : "Chapter 1")
                .putExtra("manga_author", "Ann").putExtra("flurry_type", "reader");
        return Robolectric.buildActivity(CommentPostActivity.class, intent).setup().get();
    }

    private static void post(final CommentPostActivity activity, String text) throws Exception {
        // Reset first so the wait below ends only on the toast this submit produces, not on one
        // left from earlier.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.et_input)).setText(text);
        click(activity.findViewById(R.id.tv_submit));
        await("an answer", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    @Test
    public void postsAChapterCommentThenMakesTheNextWaitAMinute() throws Exception {
        CommentPostActivity activity = open("m101-1");
        EditText input = (EditText) activity.findViewById(R.id.et_input);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 100; i++) longText.append("0123456789");
        input.setText(longText);
        // One thousand characters were set but 900 remain, so the input caps the length and warns
        // with a toast.
        assertEquals(900, input.getText().length());
        assertEquals(context.getString(R.string.comment_length_toast), ShadowToast.getTextOfLatestToast());

        post(activity, "  What a cliffhanger  ");
        assertEquals(context.getString(R.string.succeeded), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        JSONObject posted = serverList("m101", "m101-1", null).getJSONObject(0);
        // The text was sent with spaces around it, so this shows it was trimmed.
        assertEquals("What a cliffhanger", posted.getString("content"));
        assertEquals("Chapter 1", posted.getString("mangaChapterName"));
        assertEquals("poster", posted.getString("userNickName"));

        CommentPostActivity again = open("m101-1");
        ((EditText) again.findViewById(R.id.et_input)).setText("Second thoughts");
        click(again.findViewById(R.id.tv_submit));
        // The second chapter post falls within the cooldown and is refused on the device: a toast,
        // no finish, and the chapter's server list still holds two comments.
        assertEquals(context.getString(R.string.rest_for_1), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(2, serverList("m101", "m101-1", null).length());

        // the book cooldown is kept apart, so a book comment still goes out
        CommentPostActivity book = open("");
        post(book, "The whole series is great");
        assertTrue(book.isFinishing());
        assertEquals("The whole series is great", serverList("m101", "", null).getJSONObject(0).getString("content"));
    }

    @Test
    public void aFailedPostKeepsTheTextAndStartsNoCooldown() throws Exception {
        CommentPostActivity activity = open("");
        click(activity.findViewById(R.id.tv_submit));
        assertEquals(context.getString(R.string.comment_submit_empty), ShadowToast.getTextOfLatestToast());

        CommentsActivityTest.server.stop();
        // Stopping the server makes the post fail. It is started again right after, so tearDown
        // still has a server to stop.
        post(activity, "Lost in transit");
        CommentsActivityTest.server = ContentServer.start(0);
        assertEquals(context.getString(R.string.error_load_data_network), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("Lost in transit", ((EditText) activity.findViewById(R.id.et_input)).getText().toString());
        // A last book comment time of zero shows the failed post started no cooldown.
        assertEquals(0, ConstantPrefs.getLastMangaCommentTime(context));
    }
}
