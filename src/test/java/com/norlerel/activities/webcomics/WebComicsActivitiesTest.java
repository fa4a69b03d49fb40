/*
 * Robolectric tests for the web comics category and daily-updates screens, run against a local
 * ContentServer whose address replaces the global UrlConfig.baseUrl for each test and is put back
 * afterwards. Each test builds the activity, then pumps the main looper through await until a list
 * or the empty view reaches the state it checks. It then reads rows, follows paging and retry, and
 * inspects the intent a tap starts.
 */
package com.norlerel.activities.webcomics;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.UrlConfig;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web comics pages against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
public class WebComicsActivitiesTest {

    /**
     * Read when JUnit creates the instance, which happens once per test, so tearDown can restore
     * the global base URL that setUp and the retry test overwrite.
     */
    private final String savedBaseUrl = UrlConfig.baseUrl;
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, so the URL has to be read back from the
        // server rather than built by hand.
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        UrlConfig.baseUrl = savedBaseUrl;
        // The failure tests stop the server themselves and null the field, so this check keeps
        // tearDown from stopping it a second time.
        if (server != null) server.stop();
    }

    /** Runs the main looper until done is true, for at most 10 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Each pass checks done first, then the 10 s wall-clock deadline, then advances the looper
        // by 100 ms of virtual time; the 10 ms real sleep gives network threads time to post their
        // replies. If done is already true on the first call, nothing is idled.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Works only for a position that is currently laid out, because RecyclerView returns a null
     * holder for rows that are not bound.
     */
    private static String nameAt(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_manga_name)).getText().toString();
    }

    @Test
    public void categoryPageShowsTheFirstFilterPagesOnAndOpensAComic() throws Exception {
        final WebComicsCategoryActivity activity = Robolectric.buildActivity(WebComicsCategoryActivity.class).setup().get();
        final RecyclerView filters = activity.findViewById(R.id.rv_filter);
        final RecyclerView grid = ((PullToRefreshRecyclerView) activity.findViewById(R.id.rv_category)).getRefreshableView();
        // The grid counts zero until the first page arrives, so any positive count means the first
        // load has finished.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() > 0;
            }
        });
        // Four filters, and the first one is selected by default.
        assertEquals(4, filters.getAdapter().getItemCount());
        assertTrue(filters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name).isSelected());
        // three "Action" comics, newest first, and the footer
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Sky Forge", nameAt(grid, 1));

        // Scrolling to the footer loads the next page, inserted where the footer was.
        final int[] insertedAt = {-1};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                insertedAt[0] = positionStart;
            }
        });
        // Position 3 is the footer; bringing it on screen is what triggers the next-page load.
        grid.smoothScrollToPosition(3);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 5;
            }
        });
        // The count goes from 4 to 5 and the insert starts at 3, so one comic went in at the
        // footer's old slot and the footer moved to position 4.
        assertEquals(3, insertedAt[0]);
        // Gives the list time to lay out the inserted row, so nameAt can read it and the footer.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Lantern Knight", nameAt(grid, 3));
        assertEquals(View.INVISIBLE, grid.findViewHolderForAdapterPosition(4).itemView.getVisibility());

        // Row 1 is Sky Forge, so the tap should start DetailsActivity with that comic's id in
        // manga_id.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("m104", opened.getStringExtra("manga_id"));
    }

    @Test
    public void categoryPageOffersARetryWhenTheServerIsDown() throws Exception {
        // The server is stopped before the activity is built, so the first load fails; nulling the
        // field keeps tearDown from stopping it again.
        server.stop();
        server = null;
        final WebComicsCategoryActivity activity = Robolectric.buildActivity(WebComicsCategoryActivity.class).setup().get();
        final View empty = activity.findViewById(R.id.fl_empty);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });

        // A new server gets a new port, so the base URL must be updated before the retry tap or
        // the retry would hit the dead address.
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
        // A tap on the empty view reloads the page; four filters arriving shows the reload
        // succeeded.
        empty.performClick();
        final RecyclerView filters = activity.findViewById(R.id.rv_filter);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return filters.getAdapter().getItemCount() == 4;
            }
        });
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void dailyUpdatesAreGroupedByDayAndOpenTheComic() throws Exception {
        final WebComicsUpdatedActivity activity = Robolectric.buildActivity(WebComicsUpdatedActivity.class).setup().get();
        final RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.rv_updated)).getRefreshableView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // two comics updated on the same day share one day title
        assertEquals(3, list.getAdapter().getItemCount());
        // View type 1 is the day title and 0 is a comic card, so here one title heads two cards.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(0, list.getAdapter().getItemViewType(1));
        assertEquals(0, list.getAdapter().getItemViewType(2));
        String[] days = activity.getResources().getStringArray(R.array.weekday);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives an index from 0
        // to 6; for a Wednesday, 4 becomes index 3 into the weekday array.
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1;
        assertEquals(days[today], ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_week_day)).getText().toString());
        View card = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Sky Forge", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());

        card.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("m104", opened.getStringExtra("manga_id"));
        // Besides the manga id, the updates screen tags the opened details with event_source 15.
        assertEquals(15, opened.getIntExtra("event_source", 0));
    }

    @Test
    public void dailyUpdatesShowTheRetryViewWhenNothingLoads() throws Exception {
        server.stop();
        server = null;
        final WebComicsUpdatedActivity activity = Robolectric.buildActivity(WebComicsUpdatedActivity.class).setup().get();
        final View empty = activity.findViewById(R.id.fl_empty);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        // The data container is hidden while the retry view shows, so only one of the two is
        // visible.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_data).getVisibility());
    }
}
