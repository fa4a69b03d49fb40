/*
 * Runs RankActivity against the local content server after marking the gender choice as made. It
 * waits until the title strip has two entries and the rank list has more than two. It then lays
 * both lists out so their rows are bound and checks the two titles and the texts of the first
 * rows. The server is stopped after each test.
 */
package com.norlerel.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rankings screen as a type-2 category tag opens it (no extras): it hosts the rank fragment. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
    /**
     * Held per test instance so tearDown can stop whatever server the test started.
     */
    private final BrowseTestSupport support = new BrowseTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    @Test
    public void showsRankTitlesAndTheFirstRankList() throws Exception {
        support.start();
        ConstantPrefs.markGenderChosen(context);
        final RankActivity activity = Robolectric.buildActivity(RankActivity.class, new Intent(context, RankActivity.class)).setup().get();
        assertEquals(context.getString(R.string.rank_title), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        final RecyclerView titles = (RecyclerView) activity.findViewById(R.id.rv_title);
        final RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.lv_rank)).getRefreshableView();
        // Content comes back through the main looper from other threads, so the lists are polled
        // instead of read right after setup.
        BrowseTestSupport.await("titles and list", new Callable<Boolean>() {
            public Boolean call() {
                return titles.getAdapter() != null && titles.getAdapter().getItemCount() == 2
                        && list.getAdapter() != null && list.getAdapter().getItemCount() > 2;
            }
        });
        // Rows get holders only after layout; without these calls findViewHolderForAdapterPosition
        // returns null.
        BrowseTestSupport.scrollStopped(titles);
        BrowseTestSupport.scrollStopped(list);
        assertEquals("Top Action", ((TextView) titles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Gentle Reads", ((TextView) titles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title)).getText().toString());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows outside the laid-out area have no holder and are skipped. A row without
            // tv_title is read from tv_description, so rows of either layout add text.
            TextView text = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.tv_title);
            if (text == null) text = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.tv_description);
            if (text != null) shown.append(text.getText()).append('|');
        }
        // Only the start is fixed: the first row's text, then the first entry, each followed by
        // '|'. The whole collected string serves as the failure message.
        assertTrue(shown.toString(), shown.toString().startsWith("Most read action titles|Lantern Knight|"));
    }
}
