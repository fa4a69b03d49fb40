/*
 * Tests the reply overlay under Robolectric against a ContentServer stored in
 * CommentsActivityTest's shared field, after a user logs in. open() passes a comment id and the
 * nickname being answered. send() types text, taps submit and waits for a toast. The tests check
 * that a successful reply is stored and finishes with RESULT_OK, while a failed one leaves the
 * overlay open and closing it from outside leaves RESULT_CANCELED.
 */
package com.norlerel.activities.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.norlerel.R;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.UrlConfig;

import org.json.JSONArray;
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
import static com.norlerel.activities.comment.CommentsActivityTest.call;
import static com.norlerel.activities.comment.CommentsActivityTest.click;
import static com.norlerel.activities.comment.CommentsActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reply overlay, opened for a result with the extras the user's comment list sends.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentReplyInputActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        CommentsActivityTest.server = ContentServer.start(0);
        UrlConfig.baseUrl = CommentsActivityTest.server.getBaseUrl();
        context = RuntimeEnvironment.getApplication();
        login(context, "reader_one");
    }

    @After
    public void tearDown() throws Exception {
        CommentsActivityTest.server.stop();
    }

    /**
     * The hint is built from the nickname passed here, as the first test checks.
     */
    private CommentReplyInputActivity open(String commentId) {
        Intent intent = new Intent(context, CommentReplyInputActivity.class)
                .putExtra("reply_comment_id", commentId).putExtra("reply_user_nick_name", "reader_two");
        return Robolectric.buildActivity(CommentReplyInputActivity.class, intent).setup().get();
    }

    private static void send(CommentReplyInputActivity activity, String text) throws Exception {
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.et_comments)).setText(text);
        click(activity.findViewById(R.id.iv_submit));
        await("an answer", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    @Test
    public void sendsTheReplyAndReturnsOk() throws Exception {
        // c1r1 sits under comment c1, which is why the reply is looked up in c1's reply list
        // below.
        CommentReplyInputActivity activity = open("c1r1");
        assertEquals(context.getString(R.string.reply_hint, "reader_two"),
                ((EditText) activity.findViewById(R.id.et_comments)).getHint().toString());
        send(activity, "Thank you");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray replies = call("api/comment/bookChapter/replyList", null, "commentId", "c1", "timestamp", "0")
                .getJSONObject("data").getJSONArray("list");
        JSONObject reply = replies.getJSONObject(0);
        assertEquals("Thank you", reply.getString("content"));
        assertEquals("reader_two", reply.getString("toUserNickName"));
        // Type 2 marks a reply addressed to another reply's author, the nickname passed in.
        assertEquals(2, reply.getInt("replyType"));
    }

    @Test
    public void aFailedReplyKeepsTheOverlayAndClosingSetsNoResult() throws Exception {
        // The server does not accept this id, so the send fails.
        CommentReplyInputActivity activity = open("gone");
        click(activity.findViewById(R.id.iv_submit));
        assertEquals(context.getString(R.string.comment_submit_empty), ShadowToast.getTextOfLatestToast());
        send(activity, "Hello?");
        assertEquals(context.getString(R.string.error_load_data_network), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Tapping outside the input closes the overlay without setting OK, so the result is
        // cancelled.
        click(activity.findViewById(R.id.ll_out));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
