/*
 * Runs HotsFragment as page 0 of the mall tab under MainActivity, reading its rows through
 * HotsAdapter. The tests check the first load and a tap that opens DetailsActivity. They also
 * check that a refresh brings back the same first page and stores it in MangaDbManager. Finally,
 * with source 99, a reply with no data hides the list, shows tvEmpty and clears the hots cached
 * beforehand; switching to source 1 and tapping rlEmpty then loads the list again.
 */
package com.norlerel.fragments.mall;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.adapter.HotsAdapter;
import com.norlerel.db.Hots;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.norlerel.fragments.mall.MallTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The hot list as page 0 of the mall tab (any home type but 1), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HotsFragmentTest {

    private ContentServer server;
    /**
     * The application context, used for the preferences and the database that the fragment under
     * test reads.
     */
    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() throws Exception {
        reset(server);
    }

    private static HotsAdapter adapter(HotsFragment page) {
        return (HotsAdapter) page.gvHots.getRefreshableView().getAdapter();
    }

    @Test
    public void showsTheHotListAndOpensAManga() throws Exception {
        MallFragment mall = mallOf(startMain());
        final HotsFragment page = page(mall, HotsFragment.class);
        waitFor(() -> adapter(page).getHotCount() > 0);
        assertEquals(View.VISIBLE, page.gvHots.getVisibility());

        final RecyclerView list = page.gvHots.getRefreshableView();
        // Adapter position 2 maps to hot 0, as the manga_id check below shows, so positions 0 and
        // 1 hold rows other than hots.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = nextStarted();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Hots taps pass event_source 10.
        assertEquals(10, intent.getIntExtra("event_source", 0));
        assertEquals(adapter(page).getHot(0).getMangaId(), intent.getStringExtra("manga_id"));
    }

    @Test
    public void pullingDownReloadsTheFirstPage() throws Exception {
        final HotsFragment page = page(mallOf(startMain()), HotsFragment.class);
        waitFor(() -> adapter(page).getHotCount() > 0);
        int count = adapter(page).getHotCount();
        String first = adapter(page).getHot(0).getMangaId();

        // setRefreshing starts a refresh without a touch gesture. The wait ends when the widget
        // stops refreshing.
        page.gvHots.setRefreshing();
        waitFor(() -> !page.gvHots.isRefreshing());
        assertEquals(count, adapter(page).getHotCount());
        assertEquals(first, adapter(page).getHot(0).getMangaId());
        // The first stored row matches the first shown row, so the refreshed page is also written
        // to the database.
        assertEquals(first, MangaDbManager.getInstance(app).loadHots().get(0).getMangaId());
    }

    @Test
    public void emptyReplyShowsTheEmptyViewWhoseTapReloads() throws Exception {
        // Source 99 gets a reply with no hots. A cached row is saved first, to show that the reply
        // clears it.
        ConstantPrefs.setSourceId(app, 99);
        Hots cached = new Hots();
        cached.setMangaId("old");
        cached.setName("old");
        cached.setCover("");
        cached.setRank(1L);
        MangaDbManager.getInstance(app).saveHots(Collections.singletonList(cached));

        MallFragment mall = mallOf(startMain());
        final HotsFragment page = page(mall, HotsFragment.class);
        // Right after start the empty view is still hidden. It appears only once the empty reply
        // has been handled.
        assertEquals(View.GONE, page.tvEmpty.getVisibility());
        waitFor(() -> page.tvEmpty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.gvHots.getVisibility());
        assertTrue(MangaDbManager.getInstance(app).loadHots().isEmpty());

        // The source is switched back to 1 before the tap, so the reload started by rlEmpty gets
        // data.
        ConstantPrefs.setSourceId(app, 1);
        page.getView().findViewById(R.id.rlEmpty).performClick();
        waitFor(() -> adapter(page).getHotCount() > 0);
        assertEquals(View.VISIBLE, page.gvHots.getVisibility());
    }
}
