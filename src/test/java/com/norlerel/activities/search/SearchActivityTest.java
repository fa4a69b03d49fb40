/*
 * Robolectric tests for the search screen opened with no extras. BrowseTestSupport runs the
 * content server, either normally or answering with errors, and stops it after each test. Each
 * search shows a dialog while it loads, and awaitResults treats that dialog closing as the sign
 * that results have arrived. Keywords, the history list and hot tags are read and seeded through
 * the MangaDbManager singleton. The tests cover grouped results and opening details, the
 * eight-keyword history cap, hot tags paged by seven, confirming before clearing history, refusing
 * a blank keyword, and the empty result shown on a server error.
 */
package com.norlerel.activities.search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.BrowseTestSupport;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.db.HotSearch;
import com.norlerel.db.SearchHistory;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.flowlayout.TagFlowLayout;
import com.norlerel.view.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen as the mall tab opens it (no extras), against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final BrowseTestSupport support = new BrowseTestSupport();
    private Context context;
    private MangaDbManager db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = MangaDbManager.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class, new Intent(context, SearchActivity.class)).setup().get();
    }

    /**
     * This waits until the latest dialog is no longer showing. It assumes a search has already
     * shown one; with none, getLatestDialog returns null and the check throws.
     */
    private static void awaitResults(final SearchActivity activity) throws Exception {
        BrowseTestSupport.await("search results", new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private static StickyGridHeadersGridView grid(SearchActivity activity) {
        return (StickyGridHeadersGridView) activity.findViewById(R.id.gv_result);
    }

    /**
     * The grid may wrap the results adapter in several layers. Each pass unwraps a
     * WrapperListAdapter through its interface, and any other layer through its private "adapter"
     * field, until a SearchResultAdapter is reached.
     */
    private static SearchResultAdapter results(SearchActivity activity) {
        ListAdapter adapter = grid(activity).getAdapter();
        while (!(adapter instanceof SearchResultAdapter)) {
            adapter = adapter instanceof android.widget.WrapperListAdapter
                    ? ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter()
                    : (ListAdapter) readField(adapter, "adapter");
        }
        return (SearchResultAdapter) adapter;
    }

    /**
     * getDeclaredField looks only at the runtime class, not its superclasses. Any failure is
     * turned into an AssertionError so that the test fails.
     */
    private static Object readField(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void keyboardSearchShowsResultsGroupedBySourceAndOpensDetails() throws Exception {
        support.start();
        SearchActivity activity = open();
        EditText input = (EditText) activity.findViewById(R.id.et_input);
        input.setText("lantern");
        // Sends the keyboard's search action, which is the path taken when the user presses the
        // search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitResults(activity);

        assertEquals(View.VISIBLE, grid(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_history).getVisibility());
        SearchResultAdapter adapter = results(activity);
        // Three sections and three items mean each source returned one match, as the "(1)" in each
        // header shows.
        assertEquals(3, adapter.getSectionCount());
        assertEquals(3, adapter.getCount());
        ViewGroup parent = grid(activity);
        assertEquals("Paper Lantern (1)", ((TextView) adapter.getHeaderView(0, null, parent).findViewById(R.id.tv_count)).getText().toString());
        // Header 2 is the third section.
        assertEquals("Encre Claire (1)", ((TextView) adapter.getHeaderView(2, null, parent).findViewById(R.id.tv_count)).getText().toString());
        // A submitted keyword is stored first in the history.
        assertEquals("lantern", db.loadSearchHistories().get(0).getName());

        // row 0 is the first source's header, row 1 its items: tap the first cover
        ViewGroup row = (ViewGroup) grid(activity).getAdapter().getView(1, null, parent);
        row.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(adapter.getLatest(0).getMangaId(), started.getStringExtra("manga_id"));
        assertEquals(8, started.getIntExtra("event_source", 0));
    }

    @Test
    public void historyKeepsTheEightNewestKeywords() throws Exception {
        support.start();
        // Fills the history to eight keywords, with "old8" the newest.
        for (int i = 1; i <= 8; i++) db.saveSearchKeyword("old" + i);
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_input)).setText("harbor");
        activity.findViewById(R.id.tv_search).performClick();
        awaitResults(activity);

        List<SearchHistory> histories = db.loadSearchHistories();
        // Saving a ninth keyword drops the oldest, "old1". Newest comes first, so "harbor" is at 0
        // and "old2" is at 7.
        assertEquals(8, histories.size());
        assertEquals("harbor", histories.get(0).getName());
        assertEquals("old2", histories.get(7).getName());
        // "harbor" matches in only one source.
        assertEquals(1, results(activity).getSectionCount());
    }

    @Test
    public void hotTagsComeInPagesOfSeven() throws Exception {
        // Inserts ten hot searches, ids 1 to 10, straight through the DAO before the screen opens.
        for (long i = 1; i <= 10; i++) db.openSession(context).getHotSearchDao().insert(new HotSearch(i, "tag" + i));
        SearchActivity activity = open();
        ListView history = (ListView) activity.findViewById(R.id.lv_history);
        // The hot tags live in the history list's first header, row 0.
        View hotHeader = history.getAdapter().getView(0, null, history);
        TagFlowLayout tags = (TagFlowLayout) hotHeader.findViewById(R.id.tfl_search_hot);
        // The first page shows tags 1 to 7 of the ten.
        assertEquals(7, tags.getChildCount());
        hotHeader.findViewById(R.id.tv_hot_change).performClick();
        // The second page holds the remaining three, starting at "tag8".
        assertEquals(3, tags.getChildCount());
        assertEquals("tag8", ((TextView) tags.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        hotHeader.findViewById(R.id.tv_hot_change).performClick();
        // Pressing again after the last page goes back to a full first page.
        assertEquals(7, tags.getChildCount());
    }

    @Test
    public void clearingHistoryAsksFirst() throws Exception {
        db.saveSearchKeyword("noodle");
        SearchActivity activity = open();
        ListView history = (ListView) activity.findViewById(R.id.lv_history);
        // With history present there are two headers: the hot tags and the history heading.
        assertEquals(2, history.getHeaderViewsCount());
        history.getAdapter().getView(1, null, history).findViewById(R.id.tv_history_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling the dialog leaves the saved keyword in place.
        confirm.findViewById(R.id.btn_dialog_cancel).performClick();
        assertEquals(1, db.loadSearchHistories().size());
        history.getAdapter().getView(1, null, history).findViewById(R.id.tv_history_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(db.loadSearchHistories().isEmpty());
        // Once the history is empty, its heading is removed and only the hot-tag header remains.
        assertEquals(1, history.getHeaderViewsCount());
    }

    @Test
    public void blankKeywordIsRefused() throws Exception {
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_input)).setText("   ");
        activity.findViewById(R.id.tv_search).performClick();
        assertTrue(db.loadSearchHistories().isEmpty());
        assertEquals(View.GONE, grid(activity).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverErrorShowsTheEmptyResult() throws Exception {
        // With the server answering with errors, the grid is still shown with zero items, and the
        // keyword is saved anyway.
        support.startFailing();
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_input)).setText("lantern");
        activity.findViewById(R.id.tv_search).performClick();
        awaitResults(activity);
        assertEquals(0, results(activity).getCount());
        assertEquals(View.VISIBLE, grid(activity).getVisibility());
        assertEquals("lantern", db.loadSearchHistories().get(0).getName());
    }
}
