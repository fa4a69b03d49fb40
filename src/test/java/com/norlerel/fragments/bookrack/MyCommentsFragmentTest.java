/*
 * Hosts MyCommentsFragment directly in a bare FragmentActivity against a ContentServer that each
 * test starts. Each test signs in through TestSupport.signIn and posts replies with
 * ApiClient.replyComment, waiting for each post through the shared done callback. It then shows
 * the fragment and waits for its first refresh to end. The checks cover the listed replies and
 * where their taps lead, deletion after confirmation, paging when the footer is reached, the
 * replies-to-me mode opened by a pending reply count, and the empty view after a failed load.
 */
package com.norlerel.fragments.bookrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.comment.CommentReplyInputActivity;
import com.norlerel.activities.comment.CommentReplyActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My comments: no screen of the program hosts the fragment, so a bare activity does.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCommentsFragmentTest {

    /**
     * Not final, because aFailedLoadShowsTheEmptyViewWithAToast replaces it with a new server
     * after stopping this one.
     */
    private ContentServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stop(server);
    }

    /**
     * A one-element array, so the anonymous callback can set the flag. onError leaves it false, so
     * a failed post makes waitFor time out after 10 s.
     */
    private final boolean[] sent = new boolean[1];
    private final HttpRequest2.ResultCallback done = new HttpRequest2.ResultCallback() {
        @Override
        public void onSuccess(String data) {
            sent[0] = true;
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    /**
     * show returns only after the first refresh has ended, whether the load succeeded or failed.
     * The assertions therefore see the final list or the empty view.
     */
    private MyCommentsFragment show() throws Exception {
        MyCommentsFragment fragment = new MyCommentsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final PullToRefreshRecyclerView list = (PullToRefreshRecyclerView) fragment.getView().findViewById(R.id.rv_comment);
        TestSupport.waitFor(() -> !list.isRefreshing());
        return fragment;
    }

    private static RecyclerView list(MyCommentsFragment fragment) {
        return ((PullToRefreshRecyclerView) fragment.getView().findViewById(R.id.rv_comment)).getRefreshableView();
    }

    private static View row(MyCommentsFragment fragment, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out. Callers
        // therefore use only rows that are on screen.
        return list(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void myRepliesAreListedOpenTheirPagesAndDeleteAfterConfirm() throws Exception {
        TestSupport.signIn(activity, "me");
        // Replies "Mine" to comment c3 as the signed-in user "me".
        ApiClient.getInstance(activity).replyComment("c3", "Mine", 1, done);
        TestSupport.waitFor(() -> sent[0]);
        final MyCommentsFragment fragment = show();

        // The count includes a footer row, so one reply gives 2.
        assertEquals(2, list(fragment).getAdapter().getItemCount()); // the reply and the footer
        assertEquals("Mine", ((TextView) row(fragment, 0).findViewById(R.id.tv_comment)).getText().toString());
        // Besides the user's own text, the row shows the comment that was replied to, with its
        // author prefixed.
        assertEquals("editor: New chapters every week.",
                ((TextView) row(fragment, 0).findViewById(R.id.tv_reply_content)).getText().toString());

        row(fragment, 0).findViewById(R.id.v_chapter).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("m101", details.getStringExtra("manga_id"));
        // Tapping the chapter area opens the manga's details with event_source 6. Tapping the rest
        // of the row opens the replied comment.
        assertEquals(6, details.getIntExtra("event_source", 0));
        row(fragment, 0).performClick();
        Intent source = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentReplyActivity.class.getName(), source.getComponent().getClassName());
        assertEquals("c3", source.getStringExtra("comment_id"));

        row(fragment, 0).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // Deletion is asynchronous. The count falls to 0, not 1, so the footer goes too once the
        // list is empty.
        TestSupport.waitFor(() -> list(fragment).getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ll_empty).getVisibility());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingToTheFooterAppendsTheNextPageInPlace() throws Exception {
        TestSupport.signIn(activity, "me");
        // Each post is awaited before the next, so the server receives replies 1 to 4 in order.
        // The flag is cleared first, because otherwise the wait would end at once.
        for (int i = 1; i <= 4; i++) {
            sent[0] = false;
            ApiClient.getInstance(activity).replyComment("c3", "reply " + i, 1, done);
            TestSupport.waitFor(() -> sent[0]);
        }
        final MyCommentsFragment fragment = show();
        // Four replies but only 3 rows plus the footer: the server sends pages of 3.
        assertEquals(4, list(fragment).getAdapter().getItemCount()); // a page of 3 and the footer

        // Reaching the footer at position 3 loads the second page. The count becomes 5: four
        // replies and the footer.
        list(fragment).smoothScrollToPosition(3);
        TestSupport.waitFor(() -> list(fragment).getAdapter().getItemCount() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        // "reply 1", the oldest reply, arrives on the second page at position 3, which fits
        // newest-first order.
        assertEquals("reply 1", ((TextView) row(fragment, 3).findViewById(R.id.tv_comment)).getText().toString());
    }

    @Test
    public void aPendingReplyOpensRepliesToMeAndClearsTheCount() throws Exception {
        // bob replies to reader_one's comment c1. The user is then switched to reader_one and one
        // pending reply is recorded, so the fragment opens in replies-to-me mode.
        TestSupport.signIn(activity, "bob");
        ApiClient.getInstance(activity).replyComment("c1", "Thanks!", 1, done);
        TestSupport.waitFor(() -> sent[0]);
        TestSupport.signIn(activity, "reader_one");
        ConstantPrefs.setReplyCount(activity, 1);
        MyCommentsFragment fragment = show();

        assertEquals(activity.getString(R.string.comment_reply_to_me),
                ((TextView) fragment.getView().findViewById(R.id.tv_comment_type)).getText().toString());
        assertEquals("bob", ((TextView) row(fragment, 0).findViewById(R.id.tv_user_name)).getText().toString());
        // Showing the replies-to-me list resets the stored pending count to 0.
        assertEquals(0, ConstantPrefs.getReplyCount(activity));

        // In this mode a row tap opens a popup menu instead of starting a screen. Its reply entry
        // opens the input screen addressed to bob.
        row(fragment, 0).performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_menu_reply).performClick();
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentReplyInputActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("bob", reply.getStringExtra("reply_user_nick_name"));
    }

    @Test
    public void aFailedLoadShowsTheEmptyViewWithAToast() throws Exception {
        TestSupport.signIn(activity, "me");
        // The server is stopped after sign-in, so the token is stored but the list request fails.
        server.stop();
        MyCommentsFragment fragment = show();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ll_empty).getVisibility());
        // Only the presence of a toast is checked, not its text.
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        // A running server is put back so that tearDown can stop it.
        server = ContentServer.start(0);
    }
}
