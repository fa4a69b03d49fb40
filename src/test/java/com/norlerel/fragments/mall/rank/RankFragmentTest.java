/*
 * Robolectric tests of RankFragment hosted in a bare FragmentActivity, with a content server
 * started before each test and reset after it. Each test waits on the header description of the
 * ranked list (adapter position 0 of the recycler inside lvRank) to learn which rank type has
 * loaded, then checks counts, taps and the intent a tap starts. Loading depends on the gender
 * choice kept in ConstantPrefs, so a test marks it either before hosting the page or later, to see
 * the load begin.
 */
package com.norlerel.fragments.mall.rank;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.ConstantPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.norlerel.fragments.mall.MallTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The rankings: rank types on the left, the ranked list of the chosen type on the right.
 */
@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

    private ContentServer server;
    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() throws Exception {
        reset(server);
    }

    /** Hosts the rankings the way RankActivity does (RankActivity is not in the build yet). */
    private static RankFragment startRanks() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankFragment page = new RankFragment();
        // commitNow attaches the fragment synchronously, so its views exist before idle runs
        // pending main-looper work and the page is returned.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page, RankFragment.class.getSimpleName()).commitNow();
        idle();
        return page;
    }

    private static String description(RankFragment page) {
        // The holder is null until the recycler has laid out position 0, and then null is
        // returned, so the conditions given to waitFor are simply false instead of throwing.
        RecyclerView.ViewHolder header = page.lvRank.getRefreshableView().findViewHolderForAdapterPosition(0);
        TextView text = header == null ? null : (TextView) header.itemView.findViewById(R.id.tv_description);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void showsTitlesAndTheListOfTheTappedType() throws Exception {
        ConstantPrefs.markGenderChosen(app);
        final RankFragment page = startRanks();
        waitFor(() -> "Most read action titles".equals(description(page)));
        assertEquals(2, page.rvTitle.getAdapter().getItemCount());

        // Position 1 is the second of the two titles; tapping it switches the right-hand list,
        // which shows up as a new description and a data count of 3.
        page.rvTitle.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> "Calm stories".equals(description(page)));
        assertEquals(3, ((RankAdapter) page.lvRank.getRefreshableView().getAdapter()).getDataCount());

        page.lvRank.getRefreshableView().findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a ranked row must start DetailsActivity with event_source 11 and the row's
        // non-empty manga_id.
        Intent intent = nextStarted();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, intent.getIntExtra("event_source", 0));
        assertFalse(intent.getStringExtra("manga_id").isEmpty());
    }

    @Test
    public void waitsForTheGenderChoiceBeforeLoading() throws Exception {
        final RankFragment page = startRanks();
        idle();
        // Without markGenderChosen nothing loads even once the looper is idle; marking it and
        // setting gender 1 afterwards starts the load on the same page, without recreating it.
        assertEquals(0, page.rvTitle.getAdapter().getItemCount());

        ConstantPrefs.markGenderChosen(app);
        ConstantPrefs.setGender(app, 1);
        waitFor(() -> page.rvTitle.getAdapter().getItemCount() == 2);
    }
}
