/*
 * Opens DetailSelectSourceActivity with the extras DetailsActivity sends and checks the sources it
 * fetches from a fresh ContentServer. awaitSources waits for the loading dialog to close, then
 * returns the activity's adapter; DetailsActivityTest reuses it when it follows the pick back into
 * the detail screen. Sources come grouped under country headers, an empty answer shows a retry
 * view, and tapping the source already shown only shows a toast.
 */
package com.norlerel.activities.details;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.adapter.SourceAdapter;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other sources of one manga, as DetailsActivity asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailSelectSourceActivityTest {
    private ContentServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Expects the screen to show a dialog while loading; the wait ends once the latest dialog is
     * no longer showing, whether the load worked or failed.
     */
    static ListAdapter awaitSources(final DetailSelectSourceActivity activity) throws Exception {
        DetailsActivityTest.await("source list", new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return activity.adapter;
    }

    private DetailSelectSourceActivity open(String name, String mangaId, String currentChapter) {
        // sourceId goes as an int extra, while the manga id and chapter go as strings.
        return Robolectric.buildActivity(DetailSelectSourceActivity.class, new Intent(context, DetailSelectSourceActivity.class)
                .putExtra("mangaName", name).putExtra("mangaID", mangaId).putExtra("sourceId", 1)
                .putExtra("currentChapter", currentChapter)).setup().get();
    }

    @Test
    public void sourcesAreGroupedByCountry() throws Exception {
        DetailSelectSourceActivity activity = open("Lantern Knight", "m101", "Chapter 2");
        SourceAdapter adapter = (SourceAdapter) awaitSources(activity);
        // Every source that has the title, the current one (m101) included.
        assertEquals(3, adapter.getCount());
        // Rows 0 and 1 share a header id and row 2 has another, so the three sources fall into two
        // groups, the first reading US with a count of 2.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        TextView header = (TextView) adapter.getHeaderView(0, null, activity.lvSource).findViewById(R.id.tv_count);
        assertEquals(context.getString(R.string.label_search_result_count, "US", 2), header.getText().toString());
        assertEquals("Lantern Knight", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_current_chapter).getVisibility());
        activity.findViewById(R.id.iv_current_chapter_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.v_current_chapter).getVisibility());

        // The source already open only says so and keeps the screen open.
        int current = "m101".equals(adapter.getSourceAt(0).getMangaId()) ? 0 : 1;
        // performItemClick with a null view still reaches the item click listener with the
        // position and id.
        activity.lvSource.performItemClick(null, current, current);
        assertEquals(context.getString(R.string.detail_select_source_currently), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noSourceShowsTheRetryView() throws Exception {
        DetailSelectSourceActivity activity = open("No Such Title", "m999", null);
        awaitSources(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(View.GONE, activity.lvSource.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_current_chapter).getVisibility());

        // With the server down the retry fails, so the empty view stays and an error toast shows
        // instead.
        server.stop();
        activity.findViewById(R.id.fl_empty).performClick();
        awaitSources(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(context.getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Started again so tearDown has a running server to stop.
        server = ContentServer.start(0);
    }
}
