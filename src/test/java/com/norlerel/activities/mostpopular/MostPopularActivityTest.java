/*
 * Tests of the most-popular grid opened with a bare intent, as its "more" entry does.
 * BrowseTestSupport starts a server for each test (normal or failing) and tearDown stops it.
 * openAndWait builds the activity and waits for both the end of the refresh and the expected row
 * count. One test rewrites the sample data so that every title has type 2, then checks paging from
 * 5 to 8 rows and the quick favourite. The other test checks the error toast and the empty view.
 */
package com.norlerel.activities.mostpopular;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.BrowseTestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlerel.db.Favorite;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The most-popular grid as the featured page's "more" opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class MostPopularActivityTest {
    /**
     * One helper per test instance, so tearDown stops only what this test started.
     */
    private final BrowseTestSupport support = new BrowseTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /**
     * The pull-to-refresh wrapper holds the RecyclerView that has the adapter and view holders.
     */
    private static RecyclerView list(MostPopularActivity activity) {
        return ((PullToRefreshRecyclerView) activity.findViewById(R.id.ptrrv_most_popular)).getRefreshableView();
    }

    /**
     * Waiting on the refresh state as well as the row count keeps a count read mid-refresh from
     * passing too early.
     */
    private static MostPopularActivity openAndWait(final int rows) throws Exception {
        final MostPopularActivity activity = Robolectric.buildActivity(MostPopularActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MostPopularActivity.class)).setup().get();
        BrowseTestSupport.await(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return !((PullToRefreshRecyclerView) activity.findViewById(R.id.ptrrv_most_popular)).isRefreshing()
                        && list(activity).getAdapter().getItemCount() == rows;
            }
        });
        return activity;
    }

    /** The sample data holds two titles of type 2, the type this list asks for: the test data makes all eight type 2 so that it pages. */
    private void startWithAllOfTypeTwo() throws Exception {
        // Reads the file the server normally serves and parses it with Gson so it can be edited.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(ContentServer.DATA_FILE)), "UTF-8")).getAsJsonObject();
        for (JsonElement manga : data.getAsJsonArray("manga")) {
            manga.getAsJsonObject().addProperty("type", 2);
        }
        // The edited data goes to a temporary file that is deleted when the JVM exits.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // The server.data property points support.start at the edited file. It is cleared in
        // finally, so later tests get the default data even if start throws.
        System.setProperty("server.data", file.getPath());
        try {
            support.start();
        } finally {
            System.clearProperty("server.data");
        }
    }

    @Test
    public void gridIsPagedAndQuickFavouriteIsStored() throws Exception {
        startWithAllOfTypeTwo();
        // The first page holds 5 of the 8 titles.
        final MostPopularActivity activity = openAndWait(5);
        // Reporting the scroll as stopped binds the visible rows and leads to the next page load,
        // which the wait below sees as 8 rows.
        BrowseTestSupport.scrollStopped(list(activity));
        assertEquals(context.getString(R.string.label_favorite_count, 8),
                ((TextView) list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_count)).getText().toString());
        BrowseTestSupport.await("second page", new Callable<Boolean>() {
            public Boolean call() {
                return list(activity).getAdapter().getItemCount() == 8;
            }
        });

        // The newly loaded rows must be bound before their view holders can be read.
        BrowseTestSupport.scrollStopped(list(activity));
        // The row at adapter position 1 is the one favourited here.
        View first = list(activity).findViewHolderForAdapterPosition(1).itemView;
        final String name = ((TextView) first.findViewById(R.id.tv_manga_name)).getText().toString();
        first.findViewById(R.id.iv_add_favourite).performClick();
        BrowseTestSupport.await("favourite toast", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(context.getString(R.string.label_add_favorite), ShadowToast.getTextOfLatestToast());
        // The single stored local favourite must be the title of the row that was clicked.
        Favorite saved = MangaDbManager.getInstance(context).loadLocalFavorites().get(0);
        assertEquals(name, saved.getName());
        assertNotNull(MangaDbManager.getInstance(context).findFavorite(saved.getMangaId()));
    }

    @Test
    public void serverErrorIsToldAndShowsTheEmptyView() throws Exception {
        // Every request to this server fails.
        support.startFailing();
        final MostPopularActivity activity = Robolectric.buildActivity(MostPopularActivity.class,
                new Intent(context, MostPopularActivity.class)).setup().get();
        BrowseTestSupport.await("empty view", new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE;
            }
        });
        // The error is reported as a toast, in addition to the empty view.
        assertEquals(context.getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
    }
}
