/*
 * Exercises the single-category grid under Robolectric against the browse server BrowseTestSupport
 * runs. Before each test, three sources are saved to the local database and the first is chosen in
 * preferences. Each test starts a working or a failing server, opens the screen with a category
 * and type, and waits for the loading dialog to close. Paging is driven by reporting a stopped
 * scroll to the grid, which appends the next page. The sort and source panels are tapped, and
 * bound rows are read back by title.
 */
package com.norlerel.activities.category;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.BrowseTestSupport;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.db.Source;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One category as the category tab opens it (extras "category" and "type"). */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    /**
     * Holds the browse server; each test starts it itself and tearDown stops it.
     */
    private final BrowseTestSupport support = new BrowseTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The source panel test relies on these saved sources: with the first one chosen, the
        // panel entry just after any headers is the second saved source.
        MangaDbManager.getInstance(context).saveSources(Arrays.asList(
                new Source(1, "Paper Lantern", "US", 0, 0L, 1, "", "", "", 1),
                new Source(2, "Ink Harbor", "US", 1, 0L, 2, "", "", "", 2),
                new Source(3, "Encre Claire", "FR", 2, 0L, 1, "", "", "", 3)));
        ConstantPrefs.setSourceId(context, 1);
        ConstantPrefs.setSourceCountry(context, "US");
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private static RecyclerView grid(CategoryActivity activity) {
        return ((PullToRefreshRecyclerView) activity.findViewById(R.id.gv_category)).getRefreshableView();
    }

    /**
     * Waiting inside open means every test begins with either a loaded first page or a finished
     * failure.
     */
    private CategoryActivity open(String category, int type) throws Exception {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, new Intent(context, CategoryActivity.class)
                .putExtra("category", category).putExtra("type", type)).setup().get();
        awaitLoaded();
        return activity;
    }

    /**
     * Polls until the latest dialog is no longer showing. It needs the screen to have shown a
     * loading dialog, because getLatestDialog has nothing to return before any dialog is shown.
     */
    private static void awaitLoaded() throws Exception {
        BrowseTestSupport.await("the list", new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private static String name(CategoryActivity activity, int position) {
        // Reads the title of a row that is currently bound; a position with no laid-out view
        // holder has nothing to read.
        return ((TextView) grid(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void gridIsPagedWithLoadMoreAndOpensDetails() throws Exception {
        support.start();
        final CategoryActivity activity = open("Action", 1);
        // The four items are three books and the load-more footer, the same shape names() assumes.
        assertEquals(4, grid(activity).getAdapter().getItemCount());
        // With type 1 the sort title is disabled, while type 0 opens the sort panel from it.
        assertFalse(activity.findViewById(R.id.ll_filter_type_title).isEnabled());
        // A stopped scroll with the footer in view asks for the next page. The count goes from 4
        // to 6, two more books plus the footer.
        BrowseTestSupport.scrollStopped(grid(activity));
        BrowseTestSupport.await("second page", new Callable<Boolean>() {
            public Boolean call() {
                return grid(activity).getAdapter().getItemCount() == 6;
            }
        });
        // Reported again before reading positions 3 and 4, the rows the second page appended.
        BrowseTestSupport.scrollStopped(grid(activity));
        assertEquals("Sky Forge", name(activity, 3));
        assertEquals("Tea Garden Days", name(activity, 4));

        grid(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("m101", started.getStringExtra("manga_id"));
        // Checks the extra that tells the details screen where it was opened from; 6 is the value
        // this screen sends.
        assertEquals(6, started.getIntExtra("event_source", 0));
    }

    /** Comedy in Paper Lantern: Noodle Detective (2 chapters, rank 3, completed), Paper Hearts (3, rank 2), Sky Forge (1, rank 4), Tea Garden Days (2, rank 5, completed), newest first. */
    @Test
    public void typeZeroSortsWithTheSortPanelAndCountsInTheTitle() throws Exception {
        support.start();
        final CategoryActivity activity = open("Comedy", 0);
        // In type 0 the title carries the category's book count, 4 here.
        assertEquals(context.getString(R.string.category_title, "Comedy", 4), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(context.getString(R.string.category_hottest), ((TextView) activity.findViewById(R.id.tv_filter_type)).getText().toString());
        BrowseTestSupport.scrollStopped(grid(activity));
        // The default hottest order follows rank, so ranks 2, 3 and 4 fill the first page and rank
        // 5 arrives with the second.
        assertEquals("Paper Hearts|Noodle Detective|Sky Forge", names(activity));
        BrowseTestSupport.await("second page", new Callable<Boolean>() {
            public Boolean call() {
                return grid(activity).getAdapter().getItemCount() == 5;
            }
        });
        BrowseTestSupport.scrollStopped(grid(activity));
        assertEquals("Tea Garden Days", name(activity, 3));

        activity.findViewById(R.id.ll_filter_type_title).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_filter_type).getVisibility());
        sort(activity, R.id.rb_update);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_filter_type).getVisibility());
        assertEquals(context.getString(R.string.category_latest), ((TextView) activity.findViewById(R.id.tv_filter_type)).getText().toString());
        // Latest order lists the newest book first. Each sort reloads from page one, so names()
        // again reads only the first three.
        assertEquals("Noodle Detective|Paper Hearts|Sky Forge", names(activity));
        sort(activity, R.id.rb_chapters);
        // Chapter order gives 3, 2, 2. The two books with two chapters keep their newest-first
        // order, and the one-chapter book drops off the first page.
        assertEquals("Paper Hearts|Noodle Detective|Tea Garden Days", names(activity));
        sort(activity, R.id.rb_complete);
        // The completed sort keeps only the two finished books, so the title count drops from 4 to
        // 2 and names() reads two titles.
        assertEquals("Noodle Detective|Tea Garden Days", names(activity));
        assertEquals(context.getString(R.string.category_title, "Comedy", 2), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Checking the radio button starts the reload, so the helper waits for the dialog to close and
     * then reports a stopped scroll before rows are read.
     */
    private static void sort(CategoryActivity activity, int button) throws Exception {
        ((RadioButton) activity.findViewById(button)).setChecked(true);
        awaitLoaded();
        BrowseTestSupport.scrollStopped(grid(activity));
    }

    /** The titles of the grid's first page (the footer left out). */
    private static String names(CategoryActivity activity) {
        StringBuilder out = new StringBuilder();
        // The loop stops at three and at count minus one, which skips the footer. For example, the
        // two-book completed list has a count of 3, so two names are read.
        for (int i = 0; i < Math.min(3, grid(activity).getAdapter().getItemCount() - 1); i++) {
            out.append(i == 0 ? "" : "|").append(name(activity, i));
        }
        return out.toString();
    }

    @Test
    public void sourcePanelSwitchesTheSourceForThisScreen() throws Exception {
        support.start();
        CategoryActivity activity = open("Action", 1);
        TextView sourceTitle = (TextView) activity.findViewById(R.id.tv_source_select);
        assertEquals("Paper Lantern", sourceTitle.getText().toString());
        activity.findViewById(R.id.ll_source_select_title).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_source).getVisibility());

        ListView sources = (ListView) activity.findViewById(R.id.lv_source);
        // List positions include header views, so the header count is added; plus 1 picks the
        // second source.
        sources.performItemClick(null, sources.getHeaderViewsCount() + 1, 0);
        // A scroll that stops on the footer while the new source's first page loads asks for no
        // next page: the list is empty and the first page sets paging up.
        BrowseTestSupport.scrollStopped(grid(activity));
        assertEquals("Ink Harbor", sourceTitle.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_source).getVisibility());
        awaitLoaded();
        BrowseTestSupport.scrollStopped(grid(activity));
        assertEquals("Lantern Knight", name(activity, 0));
        assertEquals("Harbor Ghosts", name(activity, 1));
        // The switch applies only to this screen: the stored source id is still 1.
        assertEquals(1, ConstantPrefs.getSourceId(context));
    }

    @Test
    public void serverErrorIsToldAndShowsTheEmptyView() throws Exception {
        // With a failing server the first load fails, which is shown as a toast and as the empty
        // view in place of the grid.
        support.startFailing();
        CategoryActivity activity = open("Action", 1);
        assertEquals(context.getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
        assertTrue(activity.findViewById(R.id.gv_category).getVisibility() == View.GONE);
    }
}
