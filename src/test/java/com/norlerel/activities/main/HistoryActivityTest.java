/*
 * Drives the reading-history screen under Robolectric, with a local content server running for
 * each test and histories written straight into the database first. The start helper builds the
 * activity through setup and drains the main looper, so posted work has run before any view is
 * read. One test checks the list, that tapping a row opens details, and that tapping a hot-search
 * tag opens search with that word. The other checks that clearing asks first, that cancel keeps
 * the data, and that confirm empties both the database and the list.
 */
package com.norlerel.activities.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.activities.search.SearchActivity;
import com.norlerel.db.History;
import com.norlerel.db.HotSearch;
import com.norlerel.fragments.bookrack.TestSupport;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The reading-history screen, which nothing in the program starts: it runs by its Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private ContentServer server;
    private MangaDbManager db;

    @Before
    public void setUp() throws Exception {
        // The server is started before each test and stopped in tearDown, so no test leaves it
        // running for the next.
        server = TestSupport.startServer();
        db = MangaDbManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stop(server);
    }

    private static History history(String mangaId) {
        History h = new History();
        h.setMangaId(mangaId);
        h.setName("name " + mangaId);
        h.setAuthor("author");
        h.setCover("http://127.0.0.1/none.png");
        h.setChapterCount(2);
        return h;
    }

    private HistoryActivity start() {
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).setup();
        // setup() alone leaves work posted to the paused main looper unrun, so the idle comes
        // before any list or visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void listsHistoryAndATagOpensSearch() {
        db.saveHistory(history("m101"));
        db.saveHistory(history("m102"));
        HotSearch tag = new HotSearch();
        tag.setName("knight");
        // The tag is inserted through a DAO from a new session before start(), so it is already
        // stored when the screen loads.
        db.openSession(RuntimeEnvironment.getApplication()).getHotSearchDao().insert(tag);
        HistoryActivity activity = start();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_history);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_data).getVisibility());
        // Row 0 holds m102, the second history saved, not m101. The details Intent must also carry
        // event_source 3.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("m102", details.getStringExtra("manga_id"));
        assertEquals(3, details.getIntExtra("event_source", 0));

        TagFlowLayout tags = (TagFlowLayout) activity.findViewById(R.id.tfl_hot_search);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_hot_search).getVisibility());
        View first = tags.getChildAt(0);
        // The tag is tapped with a raw down and up pair, 50 ms apart, at one pixel inside the
        // first tag's top-left corner. The events go to the layout rather than to the tag view,
        // and an idle follows before the started Intent is read.
        long t = SystemClock.uptimeMillis();
        tags.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first.getLeft() + 1, first.getTop() + 1, 0));
        tags.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, first.getLeft() + 1, first.getTop() + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("knight", search.getStringExtra("search_key"));
    }

    @Test
    public void clearAsksFirstThenTheListEmpties() {
        db.saveHistory(history("m101"));
        HistoryActivity activity = start();
        // No hot-search row is saved in this test, so the hot-search block is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.v_hot_search).getVisibility());

        activity.findViewById(R.id.tv_clear).performClick();
        // Cancel is pressed first; the history count stays 1, so nothing is removed before
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.loadHistories().size());

        activity.findViewById(R.id.tv_clear).performClick();
        // Confirm clears both the database and the adapter; the empty view then replaces the data
        // view and the success toast shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.loadHistories().size());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_history)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_data).getVisibility());
        assertEquals(activity.getString(R.string.history_clear_success), ShadowToast.getTextOfLatestToast());
    }
}
