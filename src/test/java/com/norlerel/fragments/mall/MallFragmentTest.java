/*
 * Starts MainActivity, which opens on the mall tab, and inspects MallFragment's ViewPager and
 * child fragments. Checked: three pages, with page 1 titled "Updated"; the search and source
 * buttons start their screens; the stored featured type chooses FeaturedFragment or HotsFragment
 * for page 0. A source change notice followed by a pause and resume gives the Latest page a new
 * view. Gender is marked as chosen in setup, so no first-use dialog stops the featured page from
 * loading.
 */
package com.norlerel.fragments.mall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norlerel.R;
import com.norlerel.activities.main.MainActivity;
import com.norlerel.activities.search.SearchActivity;
import com.norlerel.activities.source.SourceSelectActivity;
import com.norlerel.fragments.mall.featured.FeaturedFragment;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.norlerel.fragments.mall.MallTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The mall tab as the main screen opens it: three pages, search and source buttons, and the first
 * page chosen by the stored home type.
 */
@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        ConstantPrefs.markGenderChosen(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        reset(server);
    }

    /**
     * Lists the classes of the fragments the mall's child manager currently holds, in the
     * manager's order.
     */
    private static List<Class<?>> pages(MallFragment mall) {
        List<Class<?>> out = new ArrayList<>();
        for (Fragment f : mall.getChildFragmentManager().getFragments()) out.add(f.getClass());
        return out;
    }

    @Test
    public void showsThreeTabsAndOpensSearchAndSourceChoice() throws Exception {
        MallFragment mall = mallOf(startMain());
        FragmentActivity activity = mall.getActivity();

        assertEquals(3, mall.vpMall.getAdapter().getCount());
        assertEquals("Updated", mall.vpMall.getAdapter().getPageTitle(1));
        assertTrue(pages(mall).contains(LatestFragment.class));
        assertTrue(pages(mall).contains(CategoryFragment.class));

        activity.findViewById(R.id.tvMallSearch).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Lets the click debouncing re-enable clicks through the looper, so the second tap is not
        // swallowed.
        idle();
        activity.findViewById(R.id.ivSource).performClick();
        assertEquals(SourceSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeTypePicksFeaturedOrHotList() throws Exception {
        // Without a stored featured type, page 0 is the hot list.
        MallFragment hotsMall = mallOf(startMain());
        assertTrue(pages(hotsMall).contains(HotsFragment.class));
        assertTrue(!pages(hotsMall).contains(FeaturedFragment.class));

        // Setting the type does not change a mall that is already running, so a fresh main screen
        // is started to see its effect.
        ConstantPrefs.setFeaturedType(RuntimeEnvironment.getApplication(), 1);
        MallFragment featuredMall = mallOf(startMain());
        assertTrue(pages(featuredMall).contains(FeaturedFragment.class));
        assertTrue(!pages(featuredMall).contains(HotsFragment.class));
    }

    @Test
    public void sourceChangeRebuildsPagesWhenTheTabComesBack() throws Exception {
        ActivityController<MainActivity> main = startMain();
        MallFragment mall = mallOf(main);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages. Position 1 is the Latest page.
        Fragment latest = mall.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMall + ":1");
        View before = latest.getView();

        // A change notice on sourceUri acts as a source switch. The pages are rebuilt only once
        // the screen pauses and resumes, which is checked by the Latest page holding a different
        // view.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MangaDbManager.sourceUri, null);
        idle();
        main.pause().resume();
        idle();

        assertNotSame(before, latest.getView());
    }
}
