/*
 * Opens the main screen, takes the mall's LatestFragment page with source 1 selected, and waits
 * for the first page of three items framed by a header and a footer. It then scrolls to the footer
 * and waits for the second page to be appended, checking that the first appended item differs from
 * the last item of page 1 and that the adapter no longer reports loading.
 */
package com.norlerel.fragments.mall;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import com.norlerel.adapter.LatestAdapter;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.ConstantPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.norlerel.fragments.mall.MallTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The latest-updates page of the mall tab, paged by scrolling to its footer.
 */
@RunWith(RobolectricTestRunner.class)
public class LatestFragmentTest {

    private ContentServer server;
    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Source 1 holds five manga on the server, which pages them by three, so the list grows
        // from 5 rows to 7.
        ConstantPrefs.setSourceId(app, 1);
    }

    @After
    public void tearDown() throws Exception {
        reset(server);
    }

    @Test
    public void scrollingToTheFooterLoadsTheNextPage() throws Exception {
        MallFragment mall = mallOf(startMain());
        final LatestFragment page = page(mall, LatestFragment.class);
        final RecyclerView list = page.gvLatest.getRefreshableView();
        final LatestAdapter adapter = (LatestAdapter) list.getAdapter();
        // header + 3 items + footer: the server's first page of source 1
        waitFor(() -> adapter.getItemCount() == 5 && !page.gvLatest.isRefreshing());
        // getItem indexes items without the header, so index 2 is the third and last item of page
        // 1 and index 3 is the first of page 2.
        String lastOfPage1 = adapter.getItem(2).getMangaId();

        // A large jump puts the footer in view. The one-pixel smooth scroll stopped at once then
        // gives the list a scroll that ends in the idle state.
        list.scrollBy(0, 10000);
        idle();
        list.smoothScrollBy(0, 1);
        list.stopScroll();

        // source 1 holds five manga: the second page adds the other two
        waitFor(() -> adapter.getItemCount() == 7);
        assertNotEquals(lastOfPage1, adapter.getItem(3).getMangaId());
        assertEquals(false, adapter.isLoading());
    }
}
