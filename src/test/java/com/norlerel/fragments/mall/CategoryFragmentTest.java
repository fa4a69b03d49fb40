/*
 * Opens the main screen through MallTestSupport, takes the mall's CategoryFragment page, and waits
 * until its grid has both four tags in the adapter and four laid-out children. It then checks that
 * tap 0 opens CategoryActivity for "Action" with type 1, and that tap 2 opens RankActivity.
 */
package com.norlerel.fragments.mall;

import android.content.Intent;
import android.view.View;

import com.norlerel.R;
import com.norlerel.activities.RankActivity;
import com.norlerel.activities.category.CategoryActivity;
import com.norlerel.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlerel.fragments.mall.MallTestSupport.*;
import static org.junit.Assert.assertEquals;

/**
 * The categories page of the mall tab: tags from the server; a tap opens the category, or the
 * rankings for a type-2 tag.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() throws Exception {
        reset(server);
    }

    @Test
    public void tagsOpenTheirCategoryOrTheRankings() throws Exception {
        MallFragment mall = mallOf(startMain());
        final CategoryFragment page = page(mall, CategoryFragment.class);
        // The child count is awaited too, because performItemClick below is handed getChildAt(i),
        // which is null until layout.
        waitFor(() -> page.gvCategory.getAdapter().getCount() == 4 && page.gvCategory.getChildCount() == 4);
        // covers show only once ten favourites are stored
        assertEquals(View.GONE, page.gvCategory.getChildAt(0).findViewById(R.id.iv_cover).getVisibility());

        page.gvCategory.performItemClick(page.gvCategory.getChildAt(0), 0, 0);
        Intent intent = nextStarted();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Action", intent.getStringExtra("category"));
        assertEquals(1, intent.getIntExtra("type", 0));

        // Position 2 is the tag that leads to the rankings instead of a category screen.
        page.gvCategory.performItemClick(page.gvCategory.getChildAt(2), 2, 2);
        assertEquals(RankActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
