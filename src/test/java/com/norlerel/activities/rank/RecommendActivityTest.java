/*
 * Tests of the recommend list opened with a recommend_id extra. BrowseTestSupport starts the
 * server for each test and tearDown stops it. open builds the activity, and awaitRows waits for an
 * adapter count that includes the ad slot. The tests cover paging from 5 to 6 items, the collect
 * button, opening details, and the empty view shown for an unknown list id, whose click retries.
 */
package com.norlerel.activities.rank;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.BrowseTestSupport;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The recommend list as the featured page's section "more" opens it (extra "recommend_id"). */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {
    private final BrowseTestSupport support = new BrowseTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private static RecyclerView list(RecommendActivity activity) {
        return ((PullToRefreshRecyclerView) activity.findViewById(R.id.lv_rank)).getRefreshableView();
    }

    /**
     * The id picks which list the server returns. An id the server does not know makes the request
     * fail.
     */
    private RecommendActivity open(String id) {
        return Robolectric.buildActivity(RecommendActivity.class,
                new Intent(context, RecommendActivity.class).putExtra("recommend_id", id)).setup().get();
    }

    /**
     * Only the count is checked here, unlike the grid tests, which also wait for the refresh
     * state.
     */
    private static void awaitRows(final RecommendActivity activity, final int rows) throws Exception {
        BrowseTestSupport.await(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return list(activity).getAdapter().getItemCount() == rows;
            }
        });
    }

    @Test
    public void listIsPagedAndCollectAddsAFavourite() throws Exception {
        support.start();
        final RecommendActivity activity = open("r1");
        awaitRows(activity, 5);
        // The label text comes from the list's data on the server.
        assertEquals("Most read action titles", ((TextView) activity.findViewById(R.id.tv_label)).getText().toString());
        BrowseTestSupport.scrollStopped(list(activity));
        // Scrolling past the first page brings the count from 5 to 6.
        awaitRows(activity, 6);

        BrowseTestSupport.scrollStopped(list(activity));
        // The ad slot stands at a random position (0 to 4): the first manga row is the first position of type 2.
        int first = 0;
        while (list(activity).getAdapter().getItemViewType(first) != 2) first++;
        final int firstRow = first;
        // The idle scroll may start another page load; wait for the first row to be laid out and bound again.
        BrowseTestSupport.await("first row", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView rv = list(activity);
                // Measuring and laying out the list at a fixed 480 by 2000 binds its rows again,
                // so the holder at firstRow can be found.
                rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 480, 2000);
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(firstRow);
                return h != null && "Lantern Knight".equals(((TextView) h.itemView.findViewById(R.id.tv_title)).getText().toString());
            }
        });
        View row = list(activity).findViewHolderForAdapterPosition(firstRow).itemView;
        // Collect stores the title as a favourite and shows a toast.
        row.findViewById(R.id.tv_collect).performClick();
        BrowseTestSupport.await("favourite toast", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(context.getString(R.string.label_add_favorite), ShadowToast.getTextOfLatestToast());
        // The first title row, Lantern Knight, has the id m101.
        assertNotNull(MangaDbManager.getInstance(context).findFavorite("m101"));
        BrowseTestSupport.scrollStopped(list(activity));
        // After the row is bound again, its collect button shows the done label.
        assertEquals(context.getString(R.string.btn_add_favorite_done), ((TextView) list(activity)
                .findViewHolderForAdapterPosition(firstRow).itemView.findViewById(R.id.tv_collect)).getText().toString());

        // A click on the row itself, not on its collect button, opens the details screen.
        list(activity).findViewHolderForAdapterPosition(firstRow).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("m101", started.getStringExtra("manga_id"));
    }

    @Test
    public void serverErrorShowsTheEmptyViewThatRetries() throws Exception {
        support.start();
        final RecommendActivity activity = open("no-such-list");
        BrowseTestSupport.await("empty view", new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(context.getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
        // On error, the data area is hidden and the empty view takes its place.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_data).getVisibility());
        // Clicking the empty frame retries, and the data area is shown again before any wait.
        activity.findViewById(R.id.fl_empty).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_data).getVisibility());
    }
}
