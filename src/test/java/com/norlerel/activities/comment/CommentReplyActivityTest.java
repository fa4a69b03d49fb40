/*
 * Tests the reply screen for one comment under Robolectric against a ContentServer stored in
 * CommentsActivityTest's shared field. open() passes a comment id and waits until neither the
 * pull-to-refresh nor a dialog is busy. The tests seed replies through the server, page the list
 * by driving RecyclerView's scroll state, send replies to the comment and to a tapped reply, and
 * check stored replies through the reply-list endpoint. Other tests cover a like that is undone
 * when the server is down, and the retry view for an unknown id.
 */
package com.norlerel.activities.comment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.norlerel.R;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.UrlConfig;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static com.norlerel.activities.comment.CommentsActivityTest.await;
import static com.norlerel.activities.comment.CommentsActivityTest.call;
import static com.norlerel.activities.comment.CommentsActivityTest.click;
import static com.norlerel.activities.comment.CommentsActivityTest.login;
import static com.norlerel.activities.comment.CommentsActivityTest.row;
import static com.norlerel.activities.comment.CommentsActivityTest.text;
import static org.junit.Assert.assertEquals;

/**
 * A comment with its replies, opened with the comment_id the comments screens send.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentReplyActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        CommentsActivityTest.server = ContentServer.start(0);
        UrlConfig.baseUrl = CommentsActivityTest.server.getBaseUrl();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        CommentsActivityTest.server.stop();
    }

    private CommentReplyActivity open(String commentId) throws Exception {
        Intent intent = new Intent(context, CommentReplyActivity.class).putExtra("comment_id", commentId);
        CommentReplyActivity activity = Robolectric.buildActivity(CommentReplyActivity.class, intent).setup().get();
        awaitIdle(activity);
        return activity;
    }

    /**
     * A null dialog counts as closed, since a load may finish without any dialog having been
     * shown.
     */
    private static void awaitIdle(CommentReplyActivity activity) throws Exception {
        final PullToRefreshRecyclerView refresh = (PullToRefreshRecyclerView) activity.findViewById(R.id.rv_reply);
        await("the replies", new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return !refresh.isRefreshing() && (dialog == null || !dialog.isShowing());
            }
        });
    }

    private static RecyclerView list(CommentReplyActivity activity) {
        return ((PullToRefreshRecyclerView) activity.findViewById(R.id.rv_reply)).getRefreshableView();
    }

    /**
     * Reads comment c1's replies from timestamp 0; the tests treat index 0 as the latest reply.
     */
    private static JSONArray serverReplies() throws Exception {
        return call("api/comment/bookChapter/replyList", null, "commentId", "c1", "timestamp", "0")
                .getJSONObject("data").getJSONArray("list");
    }

    @Test
    public void showsTheCommentAndItsRepliesPagedAndSendsReplies() throws Exception {
        // A second user's token, used only for the server calls that seed three replies.
        String other = login(null, "reader_three");
        for (int i = 1; i <= 3; i++) {
            call("api/comment/bookChapter/reply", other, "commentId", "c1", "content", "reply " + i, "type", "1");
        }
        login(context, "reader_four");
        CommentReplyActivity activity = open("c1");
        final RecyclerView list = list(activity);
        // the comment, the first three of its four replies, newest first, and the footer
        assertEquals(5, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder header = row(list, 0);
        assertEquals("The lantern scenes are great.", text(header, R.id.tv_comment));
        assertEquals(context.getString(R.string.comment_source_book), text(header, R.id.tv_comment_source));
        // Row 1 is the newest reply, shown with the replied-to name as a prefix.
        assertEquals("@reader_one:reply 3", text(row(list, 1), R.id.tv_comment));
        assertEquals(context.getString(R.string.comment_detail_title),
                ((android.widget.TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        // Starts collecting the adapter's insertion notices before paging, so the check below can
        // tell an append from a full reload.
        java.util.List<Integer> inserted = CommentsActivityTest.insertions(list);
        // Measured and laid out by hand so the rows, footer included, have a size and position
        // when the scroll stops.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // setScrollState is not public in RecyclerView, so reflection sets dragging and then idle,
        // the change a real scroll would make when it stops on the footer.
        Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        setScrollState.setAccessible(true);
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        await("the next page", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 6;
            }
        });
        // after the comment and the three replies held, where the footer stood
        assertEquals("[4, 1]", inserted.toString());
        // The fourth reply, the oldest, lands at index 4, after the comment and the three newer
        // replies.
        assertEquals("Agreed!", text(row(list, 4), R.id.tv_comment));

        // a reply to the comment itself
        EditText input = (EditText) activity.findViewById(R.id.et_comment);
        // With no row tapped, the hint names the comment's author, so the reply goes to the
        // comment itself.
        assertEquals(context.getString(R.string.reply_hint, "reader_one"), input.getHint().toString());
        input.setText("Same here");
        click(activity.findViewById(R.id.iv_submit));
        awaitIdle(activity);
        assertEquals(context.getString(R.string.succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals("Same here", serverReplies().getJSONObject(0).getString("content"));
        // Type 1 here, and type 2 for the reply to a reply below, mark what the reply answers.
        assertEquals(1, serverReplies().getJSONObject(0).getInt("replyType"));
        assertEquals("@reader_one:Same here", text(row(list, 1), R.id.tv_comment));

        // the list was loaded again from the first page; a reply to a reply: tap reader_three's row
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 2 now holds the other user's newest reply, because the new reply took row 1.
        row(list, 2).itemView.performClick();
        assertEquals(context.getString(R.string.reply_hint, "reader_three"), input.getHint().toString());
        input.setText("Agreed too");
        click(activity.findViewById(R.id.iv_submit));
        awaitIdle(activity);
        assertEquals("reader_three", serverReplies().getJSONObject(0).getString("toUserNickName"));
        assertEquals(2, serverReplies().getJSONObject(0).getInt("replyType"));
    }

    @Test
    public void aLikeOnAReplyIsRolledBackWhenTheServerFails() throws Exception {
        login(context, "liker");
        CommentReplyActivity activity = open("c1");
        RecyclerView list = list(activity);
        // Stopped after loading, so only the like request fails.
        CommentsActivityTest.server.stop();
        row(list, 1).itemView.findViewById(R.id.tv_praise).performClick();
        // The count rises from 1 to 2 at once, before any answer comes back.
        assertEquals("2", text(row(list, 1), R.id.tv_praise));
        await("the rollback", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        CommentsActivityTest.server = ContentServer.start(0);
        assertEquals(context.getString(R.string.error_load_data_network), ShadowToast.getTextOfLatestToast());
        // After the failure toast the count is back to 1.
        assertEquals("1", text(row(list, 1), R.id.tv_praise));
    }

    @Test
    public void anUnknownCommentShowsTheRetryView() throws Exception {
        // An id the server doesn't know fails the load: the retry view replaces the data area and
        // a network error is shown.
        CommentReplyActivity activity = open("nope");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_data).getVisibility());
        assertEquals(context.getString(R.string.error_load_data_network), ShadowToast.getTextOfLatestToast());
    }
}
