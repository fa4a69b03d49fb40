/*
 * Runs FeaturedFragment as page 0 of the mall tab by storing featured type 1, and reads its
 * sections through FeaturedAdapter. The tests cover several cases: a full load that stores its
 * part-1 preferences and lets a popular item or a banner open DetailsActivity; section paging
 * against an EditedData server whose data is altered to one section per page; the gender dialog
 * that must be answered before any load; and a failed load whose empty view reloads once a server
 * runs again.
 */
package com.norlerel.fragments.mall.featured;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.adapter.FeaturedAdapter;
import com.norlerel.fragments.mall.MallFragment;
import com.norlerel.server.ContentServer;
import com.norlerel.server.EditedData;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.norlerel.activities.BrowseTestSupport.scrollStopped;
import static com.norlerel.fragments.mall.MallTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The featured home as page 0 of the mall tab (home type 1), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturedFragmentTest {

    private ContentServer server;
    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Featured type 1 makes the mall build FeaturedFragment instead of the hot list for page
        // 0.
        ConstantPrefs.setFeaturedType(app, 1);
    }

    @After
    public void tearDown() throws Exception {
        reset(server);
    }

    private static FeaturedFragment featured(MallFragment mall) {
        for (Fragment f : mall.getChildFragmentManager().getFragments()) {
            if (f instanceof FeaturedFragment) return (FeaturedFragment) f;
        }
        throw new AssertionError("no featured page");
    }

    /**
     * Returns null while the fragment has not set an adapter yet, which
     * firstUseAsksForGenderBeforeLoading relies on.
     */
    private static FeaturedAdapter adapter(FeaturedFragment page) {
        return (FeaturedAdapter) page.ptrrvFeatured.getRefreshableView().getAdapter();
    }

    @Test
    public void showsSectionsFromTheServerAndOpensAPopularManga() throws Exception {
        // Gender is already chosen, so no dialog appears and loading starts with the main screen.
        ConstantPrefs.markGenderChosen(app);
        ConstantPrefs.setGender(app, 1);
        MallFragment mall = mallOf(startMain());
        final FeaturedFragment page = featured(mall);
        waitFor(() -> adapter(page) != null && adapter(page).getHeaderCount() == 1
                && adapter(page).getMostPopularCount() > 0 && adapter(page).getRecommendSectionCount() > 0);

        // A completed load stores a part-1 timestamp other than "0" and a popular book count above
        // zero.
        assertNotEquals("0", ConstantPrefs.getFeaturedPart1Timestamp(app));
        assertTrue(ConstantPrefs.getFeaturedPart1PopularBookcount(app) > 0);

        final RecyclerView list = page.ptrrvFeatured.getRefreshableView();
        // The first popular item follows the header and the popular title rows. For example, one
        // header and one title row put it at position 2.
        final int first = adapter(page).getHeaderCount() + adapter(page).getPopularTitleCount();
        waitFor(() -> list.findViewHolderForAdapterPosition(first) != null);
        list.findViewHolderForAdapterPosition(first).itemView.performClick();
        Intent intent = nextStarted();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Popular items pass event_source 9.
        assertEquals(9, intent.getIntExtra("event_source", 0));
        assertFalse(intent.getStringExtra("manga_id").isEmpty());

        // A title's banner opens that title's details.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        ViewPager banners = (ViewPager) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lv_featured_header);
        // The first banner page belongs to m101, so its tap opens that manga.
        banners.getChildAt(0).performClick();
        intent = nextStarted();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("m101", intent.getStringExtra("manga_id"));
    }

    @Test
    public void sectionsLoadTheirNextPageAtTheEnd() throws Exception {
        server.stop();
        // One section a page: the single type-1 section, then two older type-2 sections, which the
        // app asks for as type 2 with the previous page's cursor.
        server = EditedData.start(data -> {
            data.addProperty("pageSize", 1);
            JsonObject more = data.getAsJsonArray("lists").get(1).getAsJsonObject().deepCopy();
            more.addProperty("id", "r3");
            more.addProperty("name", "Quiet Reads");
            more.addProperty("timestamp", 1700000930000L);
            data.getAsJsonArray("lists").add(more);
        });
        // The new server listens on another port, so the base URL must follow it.
        UrlConfig.baseUrl = server.getBaseUrl();
        ConstantPrefs.markGenderChosen(app);
        final FeaturedFragment page = featured(mallOf(startMain()));
        // With pageSize 1, the first load shows exactly one section.
        waitFor(() -> adapter(page) != null && adapter(page).getRecommendSectionCount() == 1);

        // Scrolling stops with the footer in view: the next page of sections loads.
        final RecyclerView list = page.ptrrvFeatured.getRefreshableView();
        scrollStopped(list);
        waitFor(() -> adapter(page).getRecommendSectionCount() == 2);
        scrollStopped(list);
        waitFor(() -> adapter(page).getRecommendSectionCount() == 3);
        // Called once more after the last page, with no wait that follows, before the titles are
        // read from the laid-out rows.
        scrollStopped(list);
        assertEquals(Arrays.asList("Top Action", "Gentle Reads", "Quiet Reads"), sectionTitles(list));
    }

    /**
     * Reads only the rows currently attached to the list, in layout order, so a title row scrolled
     * off screen is left out.
     */
    private static List<String> sectionTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof FeaturedAdapter.RecommendTitleHolder) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_recommend_theme_title)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void firstUseAsksForGenderBeforeLoading() throws Exception {
        MallFragment mall = mallOf(startMain());
        final FeaturedFragment page = featured(mall);
        // Until a gender is chosen, the fragment sets no adapter.
        assertEquals(null, adapter(page));
        // Ten seconds of looper time with the dialog open: nothing loads into the missing adapter.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, adapter(page));

        // Choosing female sets the chosen flag and gender 2 at once, then the load starts and
        // fills the sections.
        ShadowDialog.getLatestDialog().findViewById(R.id.v_female).performClick();

        assertTrue(ConstantPrefs.getHasChooseGender(app));
        assertEquals(2, ConstantPrefs.getGender(app));
        waitFor(() -> adapter(page).getRecommendSectionCount() > 0);
    }

    @Test
    public void serverErrorShowsTheEmptyViewWhoseTapReloads() throws Exception {
        server.stop();
        ConstantPrefs.markGenderChosen(app);
        MallFragment mall = mallOf(startMain());
        final FeaturedFragment page = featured(mall);

        // The server is down before the main screen starts, so the first load fails with the
        // error_load_data toast.
        waitFor(() -> app.getString(R.string.error_load_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.rlEmpty.getVisibility());
        // The adapter exists after a failed load but holds no popular items.
        assertEquals(0, adapter(page).getMostPopularCount());
        // The first load sends several requests; let the failures of the others arrive before the retry.
        final long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);

        // startServer points UrlConfig.baseUrl at the new port before the tap on rlEmpty retries
        // the load.
        server = startServer();
        page.rlEmpty.performClick();
        waitFor(() -> adapter(page).getMostPopularCount() > 0);
        assertEquals(View.GONE, page.rlEmpty.getVisibility());
    }
}
