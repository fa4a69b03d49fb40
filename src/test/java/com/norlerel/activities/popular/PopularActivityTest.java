/*
 * Tests of the popular grid opened with a bare intent, as the hot list's "more" opens it.
 * BrowseTestSupport starts the server for each test and tearDown stops it. openAndWait waits for
 * the refresh to end and the adapter to reach a given count, and awaitEmpty waits for the empty
 * view. The tests cover paging from 4 to 7 rows and opening details, an empty source, and a
 * failing server.
 */
package com.norlerel.activities.popular;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.BrowseTestSupport;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.utils.ConstantPrefs;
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
import static org.robolectric.Shadows.shadowOf;

/** The popular grid as the hot list's "more" opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class PopularActivityTest {
    private final BrowseTestSupport support = new BrowseTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /**
     * The grid is a RecyclerView inside the pull-to-refresh wrapper.
     */
    private static RecyclerView list(PopularActivity activity) {
        return ((PullToRefreshRecyclerView) activity.findViewById(R.id.gv_popular)).getRefreshableView();
    }

    private static PopularActivity openAndWait(final int rows) throws Exception {
        final PopularActivity activity = Robolectric.buildActivity(PopularActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PopularActivity.class)).setup().get();
        BrowseTestSupport.await(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return !((PullToRefreshRecyclerView) activity.findViewById(R.id.gv_popular)).isRefreshing()
                        && list(activity).getAdapter().getItemCount() == rows;
            }
        });
        return activity;
    }

    /**
     * Waiting for visibility, not for a row count, because the count alone does not show whether
     * the empty view is up.
     */
    private static void awaitEmpty(final PopularActivity activity) throws Exception {
        BrowseTestSupport.await("empty view", new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void gridIsPagedAtTheFooterAndOpensDetails() throws Exception {
        support.start();
        // The first page holds 4 titles.
        final PopularActivity activity = openAndWait(4);
        BrowseTestSupport.scrollStopped(list(activity));
        BrowseTestSupport.await("second page", new Callable<Boolean>() {
            public Boolean call() {
                return list(activity).getAdapter().getItemCount() == 7;
            }
        });
        BrowseTestSupport.scrollStopped(list(activity));
        // Position 3 is the first row of the second page.
        assertEquals("Sky Forge", ((TextView) list(activity).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tvName)).getText().toString());
        RecyclerView.ViewHolder first = list(activity).findViewHolderForAdapterPosition(0);
        String name = ((TextView) first.itemView.findViewById(R.id.tvName)).getText().toString();
        assertEquals("Lantern Knight", name);
        // A row click starts DetailsActivity with the title's id and an event_source of 9.
        first.itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("m101", started.getStringExtra("manga_id"));
        assertEquals(9, started.getIntExtra("event_source", 0));
    }

    @Test
    public void emptySourceShowsTheEmptyView() throws Exception {
        support.start();
        // Source 99 has no titles, yet the adapter still reports one item, which is why the wait
        // below is for 1.
        ConstantPrefs.setSourceId(context, 99);
        PopularActivity activity = openAndWait(1);
        awaitEmpty(activity);
        // With no titles, the grid is hidden behind the empty view.
        assertEquals(View.GONE, activity.findViewById(R.id.gv_popular).getVisibility());
    }

    @Test
    public void serverErrorIsToldAndLeavesTheEmptyView() throws Exception {
        support.startFailing();
        // A failing server also leaves the adapter at one item.
        PopularActivity activity = openAndWait(1);
        awaitEmpty(activity);
        assertEquals(context.getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
    }
}
