/*
 * Drives HistoryFragment the way the bookrack hosts it: a BookrackFragment is added to a bare
 * FragmentActivity, and its ViewPager is moved to page 2, the history tab. Each test first stores
 * History rows through the MangaDbManager singleton, then checks the grid adapter, the v_empty
 * view, the started intents and the clear dialog. The main looper is idled after each UI step so
 * that queued work, such as pager page creation, selection or database change notices, has run
 * before the assertions. A ContentServer runs for each test and is stopped again in tearDown.
 */
package com.norlerel.fragments.bookrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.db.History;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.pulltorefresh.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The history tab as the bookrack runs it: created with the pager, loaded when its tab is selected.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private ContentServer server;
    private FragmentActivity activity;
    private MangaDbManager db;

    @Before
    public void setUp() throws Exception {
        // TestSupport.startServer also deletes the "d" entry under AppPaths.rootDir and points
        // UrlConfig.baseUrl at this server.
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Rows saved through this singleton are the ones the fragment later lists, as the
        // assertions below rely on.
        db = MangaDbManager.getInstance(activity);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stop(server);
    }

    /**
     * Name and author are built from the id, so "m101" gives "name m101" and "author m101". The
     * chapter count is fixed at 3.
     */
    static History history(String mangaId) {
        History h = new History();
        h.setMangaId(mangaId);
        h.setName("name " + mangaId);
        h.setAuthor("author " + mangaId);
        h.setCover("http://127.0.0.1/none.png");
        h.setChapterCount(3);
        return h;
    }

    /** The bookrack tab host as MainActivity adds it, with its history tab selected. */
    private HistoryFragment showAndSelect() {
        BookrackFragment bookrack = new BookrackFragment();
        // commitNow attaches the bookrack at once, so getView() on the next lines is not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bookrack).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) bookrack.getView().findViewById(R.id.vpBook)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment child : bookrack.getChildFragmentManager().getFragments()) {
            if (child instanceof HistoryFragment) {
                return (HistoryFragment) child;
            }
        }
        // Reached only when no child of the bookrack is a HistoryFragment.
        throw new AssertionError("no history tab");
    }

    private static GridView grid(HistoryFragment fragment) {
        // The pull-to-refresh widget wraps the real GridView. Its adapter holds the History items.
        return ((PullToRefreshGridView) fragment.getView().findViewById(R.id.gvHistory)).getRefreshableView();
    }

    @Test
    public void theTabListsHistoryNewestFirstAndATapOpensDetails() {
        // m101 is saved before m102, so m102 at position 0 shows the list is ordered newest first.
        db.saveHistory(history("m101"));
        db.saveHistory(history("m102"));
        HistoryFragment fragment = showAndSelect();

        GridView grid = grid(fragment);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("m102", ((History) grid.getAdapter().getItem(0)).getMangaId());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.v_empty).getVisibility());

        // Because the order is newest first, position 1 is m101. A null view is enough for the
        // click listener to receive the position.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("m101", intent.getStringExtra("manga_id"));
        // The tap passes event_source 3 to the details screen, and the test pins that value.
        assertEquals(3, intent.getIntExtra("event_source", 0));
    }

    @Test
    public void historyReadElsewhereShowsAndClearIsConfirmedFirst() {
        HistoryFragment fragment = showAndSelect();
        // With no rows stored, the empty view shows.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.v_empty).getVisibility());

        // the reader stores a history row: the tab follows historyUri
        db.saveHistory(history("m103"));
        // No reselection happens here: the grid reaches one item only through the change notice
        // that idling delivers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid(fragment).getAdapter().getCount());

        fragment.getView().findViewById(R.id.tv_clear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must leave the stored row in place.
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.loadHistories().size());

        fragment.getView().findViewById(R.id.tv_clear).performClick();
        // Confirm empties the database, the grid and the empty state together, and shows the
        // success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.loadHistories().size());
        assertEquals(0, grid(fragment).getAdapter().getCount());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.v_empty).getVisibility());
        assertEquals(activity.getString(R.string.history_clear_success), ShadowToast.getTextOfLatestToast());
    }
}
