/*
 * Drives CommentsActivity under Robolectric against a ContentServer started on a free port for
 * each test, with UrlConfig.baseUrl pointed at it before any activity is built. Each test seeds
 * data over raw HTTP through call and login, then opens the screen with the extras the reader
 * sends. It polls with await until every pager tab has a view and has stopped refreshing, then
 * reads rows by binding adapter holders directly. The server field is static so the static helpers
 * can reach it, and a test that stops the server starts a new one so tearDown has one to stop.
 */
package com.norlerel.activities.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.UrlConfig;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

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

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comments screen as the reader and detail screens open it, against the stand-in content server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {
    /**
     * Static so the static call helper can build URLs from it; it is reassigned in setUp and
     * whenever a test restarts the server.
     */
    static ContentServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port, so baseUrl has to be read back from it rather
        // than fixed.
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Polls done every 20 ms and idles the main looper between polls, so callbacks posted by
     * background requests get delivered; it fails once 15 seconds have passed. The final idle
     * flushes work posted by the same callback that made done true.
     */
    static void await(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the server as another client would; returns the envelope's data. */
    static JSONObject call(String path, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        // Every request carries a qtoken header, and a token header only when one is given.
        c.setRequestProperty("qtoken", "q");
        if (token != null) c.setRequestProperty("token", token);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes Scanner return the whole body in one token.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Logs a user in on the server and, for the app, stores the token as the login screen does. */
    static String login(Context context, String nickName) throws Exception {
        String token = call("api/user/login", null, "nickName", nickName, "type", "1", "email", nickName + "@example.org")
                .getJSONObject("data").getString("token");
        if (context != null) ConstantPrefs.setToken(context, token);
        return token;
    }

    /**
     * Reads comments straight from the server, bypassing the screen; an empty chapterId lists book
     * comments, and a null token reads without a user.
     */
    static JSONArray serverList(String mangaId, String chapterId, String token) throws Exception {
        return call("api/comment/bookChapter/list", token, "mangaId", mangaId, "mangaChapterId", chapterId, "timestamp", "0")
                .getJSONObject("data").getJSONArray("list");
    }

    /**
     * Creates and binds a fresh holder outside any layout, so a row can be read even when the list
     * was never measured. Each call builds a new holder, so reading again after a change shows the
     * adapter's current data.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Start and count of each range of rows the adapter reports inserted. */
    static List<Integer> insertions(RecyclerView list) {
        final List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
                inserted.add(itemCount);
            }
        });
        return inserted;
    }

    /** A tap, then the frame ends (the bindings drop a second tap within the same frame). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private Intent intent(String chapterId) {
        // An empty chapterId also blanks the chapter index and name, which is how the tests open
        // the screen without a chapter.
        return new Intent(context, CommentsActivity.class).putExtra("manga_id", "m101")
                .putExtra("manga_name", "Lantern Knight").putExtra("manga_cover", "cover.png")
                .putExtra("manga_chapter_id", chapterId).putExtra("manga_chapter_index", chapterId.isEmpty() ? "" : "1")
                .putExtra("manga_chapter_name", chapterId.isEmpty() ? "" : "Chapter 1")
                .putExtra("manga_author", "Ann").putExtra("flurry_type", "reader");
    }

    private CommentsActivity open(String chapterId) throws Exception {
        // setup takes the activity through resume so the pager's fragments attach. The wait then
        // needs every page's fragment to exist, have a view and have stopped refreshing before a
        // test reads any list.
        final CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent(chapterId)).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_comments);
        await("every tab loaded", new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                    Fragment tab = tab(activity, i);
                    if (tab == null || tab.getView() == null || refreshView(tab).isRefreshing()) return false;
                }
                return true;
            }
        });
        return activity;
    }

    static Fragment tab(CommentsActivity activity, int position) {
        // Pages are found by the tag form FragmentPagerAdapter gives them, android:switcher:<pager
        // id>:<position>; the lookup returns null until the pager has made that page.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_comments + ":" + position);
    }

    static PullToRefreshRecyclerView refreshView(Fragment tab) {
        // Needs the tab's view to exist; calling it before the fragment has a view throws
        // NullPointerException.
        return (PullToRefreshRecyclerView) tab.getView().findViewById(R.id.rv_comments);
    }

    static RecyclerView list(CommentsActivity activity, int position) {
        return refreshView(tab(activity, position)).getRefreshableView();
    }

    /** The list comes to rest after a scroll, as when the user lets go. */
    private static void settle(RecyclerView list) throws Exception {
        // A fixed 480 by 4000 layout gives the list real child views, so its layout manager can
        // tell which row is last visible.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // setScrollState is private in RecyclerView, so reflection raises the drag and then the
        // idle state without a touch sequence; the change to idle is what makes the list ask for
        // its next page in these tests.
        Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        setScrollState.setAccessible(true);
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void listsEachTabFromTheServerAndPagesOnByTimestamp() throws Exception {
        // A second user posts three book comments, which brings m101 to five book comments
        // together with the two the server already holds.
        String other = login(null, "reader_three");
        for (int i = 1; i <= 3; i++) {
            call("api/comment/bookChapter", other, "mangaId", "m101", "mangaChapterId", "", "content", "note " + i);
        }
        CommentsActivity activity = open("m101-1");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_comments);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(context.getString(R.string.category_chapters), pager.getAdapter().getPageTitle(0));
        assertEquals(context.getString(R.string.category_hottest), pager.getAdapter().getPageTitle(1));
        assertEquals(context.getString(R.string.category_latest), pager.getAdapter().getPageTitle(2));

        // chapter tab: the one chapter comment and the footer
        RecyclerView chapter = list(activity, 0);
        assertEquals(2, chapter.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = row(chapter, 0);
        assertEquals("Strong first chapter.", text(first, R.id.tv_comment));
        assertEquals("reader_two", text(first, R.id.tv_name));
        assertEquals("2", text(first, R.id.tv_praise));

        // book tabs: five book comments, three to a page, newest first
        final RecyclerView latest = list(activity, 2);
        // Three rows per page plus the footer make four items, and note 3 was posted last, so it
        // heads the newest-first list.
        assertEquals(4, latest.getAdapter().getItemCount());
        assertEquals("note 3", text(row(latest, 0), R.id.tv_comment));
        assertEquals(context.getString(R.string.comment_source_book), text(row(latest, 0), R.id.tv_comment_source));
        // Registered before settling, so only the second page's insertion is recorded.
        final List<Integer> inserted = insertions(latest);
        settle(latest);
        await("the second page", new Callable<Boolean>() {
            public Boolean call() {
                // Five comments plus the footer: 3 + 2 + 1 = 6.
                return latest.getAdapter().getItemCount() == 6;
            }
        });
        // the new rows go where the footer stood, which moves down behind them
        assertEquals("[3, 2]", inserted.toString());
        // Row 3 is the first row of the second page, which holds the two comments the server
        // started with.
        assertEquals("New chapters every week.", text(row(latest, 3), R.id.tv_comment));
        RecyclerView.ViewHolder last = row(latest, 4);
        assertEquals("The lantern scenes are great.", text(last, R.id.tv_comment));
        // its reply preview comes from the same answer
        RecyclerView replies = (RecyclerView) last.itemView.findViewById(R.id.rv_reply);
        assertEquals(View.VISIBLE, replies.getVisibility());
        assertEquals(2, replies.getAdapter().getItemCount());

        // no further page: resting at the end again asks for nothing
        settle(latest);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, latest.getAdapter().getItemCount());
        // the hottest tab pages on its own
        assertEquals(4, list(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void withoutAChapterThereAreTwoTabsAndAnEmptyListShowsTheRetryView() throws Exception {
        // m105 has no comments, and with no chapter only the hottest and latest tabs exist.
        final CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class,
                intent("").putExtra("manga_id", "m105")).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_comments);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(context.getString(R.string.category_hottest), pager.getAdapter().getPageTitle(0));
        await("both tabs loaded", new Callable<Boolean>() {
            public Boolean call() {
                // Tab 1 is checked for existence as well, since the pager may make the second page
                // after the first.
                return tab(activity, 1) != null && tab(activity, 1).getView() != null
                        && !refreshView(tab(activity, 0)).isRefreshing() && !refreshView(tab(activity, 1)).isRefreshing();
            }
        });
        // On an empty answer the list is hidden and ll_empty takes its place.
        View empty = tab(activity, 0).getView().findViewById(R.id.ll_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, refreshView(tab(activity, 0)).getVisibility());

        // a comment arrives elsewhere; tapping the empty view loads again
        call("api/comment/bookChapter", login(null, "reader_three"), "mangaId", "m105", "mangaChapterId", "", "content", "first!");
        empty.performClick();
        // Held in a final local so the anonymous Callable can read it.
        final Fragment first = tab(activity, 0);
        await("the retry", new Callable<Boolean>() {
            public Boolean call() {
                return !refreshView(first).isRefreshing();
            }
        });
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("first!", text(row(list(activity, 0), 0), R.id.tv_comment));
    }

    @Test
    public void aLikeShowsAtOnceAndIsRolledBackWhenTheServerFails() throws Exception {
        // Passing the context stores the token in ConstantPrefs, which the screen reads when it
        // sends the like.
        login(context, "liker");
        CommentsActivity activity = open("");
        final RecyclerView hottest = list(activity, 0);
        // c3 (9 likes) is the newest book comment
        row(hottest, 0).itemView.findViewById(R.id.tv_praise).performClick();
        // The count and selected state change before any reply from the server, 9 becoming 10 at
        // once.
        assertEquals("10", text(row(hottest, 0), R.id.tv_praise));
        assertTrue(row(hottest, 0).itemView.findViewById(R.id.tv_praise).isSelected());
        await("the like to reach the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Asked with the stored token because isLike is reported for that user.
                return serverList("m101", "", ConstantPrefs.getToken(context)).getJSONObject(0).getBoolean("isLike");
            }
        });
        // Without a token the list still reports the like count, now 10.
        assertEquals(10, serverList("m101", "", null).getJSONObject(0).getInt("hotCount"));

        // unlike while the server is down: shown at once, then put back
        server.stop();
        ShadowToast.reset();
        row(hottest, 0).itemView.findViewById(R.id.tv_praise).performClick();
        assertEquals("9", text(row(hottest, 0), R.id.tv_praise));
        await("the rollback", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(context.getString(R.string.error_load_data_network), ShadowToast.getTextOfLatestToast());
        // After the failure the row shows 10 and is selected again, so the immediate 9 is undone.
        assertEquals("10", text(row(hottest, 0), R.id.tv_praise));
        assertTrue(row(hottest, 0).itemView.findViewById(R.id.tv_praise).isSelected());
        // Started only so tearDown has a running server to stop; no request follows, so baseUrl is
        // left as it was.
        server = ContentServer.start(0);
    }

    @Test
    public void theInputPostsWithTheCooldownsAndCapAndAllTabsReload() throws Exception {
        login(context, "poster");
        final CommentsActivity activity = open("m101-1");
        EditText input = (EditText) activity.findViewById(R.id.et_comments);
        StringBuilder longText = new StringBuilder();
        // 95 repetitions of ten digits make 950 characters; the input keeps 900 and shows the
        // length toast, so 900 is the cap.
        for (int i = 0; i < 95; i++) longText.append("0123456789");
        input.setText(longText);
        assertEquals(900, input.getText().length());
        assertEquals(context.getString(R.string.comment_length_toast), ShadowToast.getTextOfLatestToast());

        input.setText("Loved the ending of this chapter");
        click(activity.findViewById(R.id.iv_submit));
        await("the post and the reload", new Callable<Boolean>() {
            public Boolean call() {
                // The chapter tab goes from its one comment plus footer (2 items) to 3 once the
                // post lands and the tab reloads.
                return list(activity, 0).getAdapter().getItemCount() == 3 && !refreshView(tab(activity, 0)).isRefreshing();
            }
        });
        assertEquals("Loved the ending of this chapter", text(row(list(activity, 0), 0), R.id.tv_comment));
        assertEquals(context.getString(R.string.succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        // The newest chapter comment on the server carries the chapter id, so the post went out as
        // a chapter comment, not a book comment.
        assertEquals("m101-1", serverList("m101", "m101-1", null).getJSONObject(0).getString("mangaChapterId"));
        // On success the time of the chapter comment is recorded in prefs, and it is this time the
        // one-minute wait is measured from.
        assertTrue(System.currentTimeMillis() - ConstantPrefs.getLastChapterCommentTime(context) < 60000);

        // a second chapter comment within the minute is refused before any request
        input.setText("again");
        click(activity.findViewById(R.id.iv_submit));
        assertEquals(context.getString(R.string.rest_for_1), ShadowToast.getTextOfLatestToast());
        // The server still has two chapter comments and the text stays in the input, so the
        // refusal happens on the device.
        assertEquals(2, serverList("m101", "m101-1", null).length());
        assertEquals("again", input.getText().toString());
    }

    @Test
    public void tappingACommentRepliesToItAndOpensItsReplies() throws Exception {
        login(context, "replier");
        CommentsActivity activity = open("");
        EditText input = (EditText) activity.findViewById(R.id.et_comments);
        // the oldest book comment, c1, sits third on the hottest tab
        row(list(activity, 0), 1).itemView.performClick();
        // Tapping a row puts the input into reply mode, with the comment author's name in the
        // hint.
        assertEquals(context.getString(R.string.reply_hint, "reader_one"), input.getHint().toString());
        input.setText("Me too");
        click(activity.findViewById(R.id.iv_submit));
        await("the reply", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(context.getString(R.string.succeeded), ShadowToast.getTextOfLatestToast());
        // After a successful reply the screen opens CommentReplyActivity for the comment that was
        // replied to.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentReplyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("comment_id"));
        // Index 1 of the server's book list is c1, the same comment as the tapped row.
        JSONObject c1 = serverList("m101", "", null).getJSONObject(1);
        assertEquals(2, c1.getInt("replyCount"));
        // a reply is no book comment, so it starts no cooldown
        assertEquals(0, ConstantPrefs.getLastMangaCommentTime(context));
    }

    @Test
    public void emptyInputIsRefusedAndABookCommentWaitsFiveMinutes() throws Exception {
        login(context, "poster");
        CommentsActivity activity = open("");
        EditText input = (EditText) activity.findViewById(R.id.et_comments);
        // Whitespace only counts as empty, so the text is trimmed before the check.
        input.setText("   ");
        click(activity.findViewById(R.id.iv_submit));
        assertEquals(context.getString(R.string.comment_submit_empty), ShadowToast.getTextOfLatestToast());

        // Recording a book comment just now starts the five-minute wait without posting anything.
        ConstantPrefs.recordLastMangaCommentTime(context);
        input.setText("Book comment");
        click(activity.findViewById(R.id.iv_submit));
        assertEquals(context.getString(R.string.rest_for_5), ShadowToast.getTextOfLatestToast());
        // The server still holds only the two book comments it started with.
        assertEquals(2, serverList("m101", "", null).length());
        assertFalse(activity.isFinishing());
    }
}
