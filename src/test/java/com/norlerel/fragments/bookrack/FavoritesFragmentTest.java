/*
 * Tests the favourites tab as the bookrack hosts it. show() adds a BookrackFragment to a plain
 * FragmentActivity and returns the FavoritesFragment its pager creates. Favourites come from
 * MangaDbManager or from ContentServer, added through ApiClient after TestSupport signs a user in.
 * The tests check order, count text, the details intent, reloading when the store changes, server
 * sync with paging, the empty view and the error toast.
 */
package com.norlerel.fragments.bookrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.db.Favorite;
import com.norlerel.server.ContentServer;
import com.norlerel.server.EditedData;
import com.norlerel.utils.UrlConfig;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.GridViewWithHeaderAndFooter;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshFooterGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The favourites tab as the bookrack runs it: loadWhenReady before the fragment is added, the local
 * store first, then the delayed pull-refresh against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    /**
     * Two tests replace or stop the server; tearDown hands whatever the field holds to
     * TestSupport.stop.
     */
    private ContentServer server;
    private FragmentActivity activity;
    private MangaDbManager db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        db = MangaDbManager.getInstance(activity);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stop(server);
    }

    /**
     * readTime is used for both read time and timestamp; chapters above seen marks unread
     * chapters.
     */
    private static Favorite favorite(String mangaId, long readTime, int chapters, int seen) {
        Favorite f = new Favorite();
        f.setMangaId(mangaId);
        f.setName("name " + mangaId);
        f.setCover("http://127.0.0.1/none.png");
        f.setChapterCount(chapters);
        f.setLastChapterCount(seen);
        f.setReadSpeed(1);
        f.setReadTime(readTime);
        f.setTimestamp(readTime);
        f.setIsLocal(true);
        return f;
    }

    /** The bookrack tab host as MainActivity adds it; its pager creates the favourites tab. */
    private FavoritesFragment show() {
        BookrackFragment bookrack = new BookrackFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bookrack).commitNow();
        // Idling lets the bookrack's pager create its child fragments before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment child : bookrack.getChildFragmentManager().getFragments()) {
            if (child instanceof FavoritesFragment) {
                return (FavoritesFragment) child;
            }
        }
        throw new AssertionError("no favourites tab");
    }

    private static GridViewWithHeaderAndFooter grid(FavoritesFragment fragment) {
        return ((PullToRefreshFooterGridView) fragment.getView().findViewById(R.id.gvFavorites)).getRefreshableView();
    }

    private static List<String> shown(FavoritesFragment fragment) {
        // The grid wraps its adapter to add headers and footers, so the favourites are read from
        // the wrapped adapter.
        WrapperListAdapter adapter = (WrapperListAdapter) grid(fragment).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            ids.add(((Favorite) adapter.getWrappedAdapter().getItem(i)).getMangaId());
        }
        return ids;
    }

    private static String count(FavoritesFragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.tv_count)).getText().toString();
    }

    @Test
    public void storedFavouritesAreListedNewChaptersFirstAndATapOpensDetails() {
        db.saveFavorite(favorite("m101", 1000, 3, 3));
        db.saveFavorite(favorite("m102", 2000, 2, 2));
        db.saveFavorite(favorite("m103", 500, 3, 1));
        FavoritesFragment fragment = show();

        // unread chapters first, then the most recently read
        assertEquals("[m103, m102, m101]", shown(fragment).toString());
        assertEquals("3 favorites", count(fragment));

        GridViewWithHeaderAndFooter grid = grid(fragment);
        // Header cells take header rows times columns positions, so adding 1 reaches the second
        // favourite; with one header row and 3 columns that is position 4, which is m102.
        grid.performItemClick(null, grid.getHeaderViewCount() * grid.getNumColumns() + 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("m102", intent.getStringExtra("manga_id"));
        // Details opened from favourites carry event_source 1.
        assertEquals(1, intent.getIntExtra("event_source", 0));
    }

    @Test
    public void theTabReloadsWhenAFavouriteIsAddedElsewhere() {
        db.saveFavorite(favorite("m101", 1000, 3, 3));
        FavoritesFragment fragment = show();
        assertEquals("[m101]", shown(fragment).toString());

        // as the details screen stores one: MangaDbManager notifies favoriteUri
        db.saveFavorite(favorite("m104", 3000, 1, 1));
        // Idling delivers the store's change notification, and the tab reloads with m104 first
        // because its read time is newest.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[m104, m101]", shown(fragment).toString());
        assertEquals("2 favorites", count(fragment));
    }

    /** Adds a favourite on the server for the signed-in user. */
    private void like(String mangaId) throws Exception {
        // The callback runs later on another path, so a one-element array carries the result out
        // to the wait.
        final boolean[] added = new boolean[1];
        Map<String, Object> book = new HashMap<>();
        book.put("mangaId", mangaId);
        ApiClient.getInstance(activity).addLikeBook(book, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                added[0] = true;
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        // onError does nothing, so a failed add leaves the flag false until TestSupport.waitFor
        // gives up.
        TestSupport.waitFor(() -> added[0]);
    }

    @Test
    public void signedInTheServerListIsShownAndStored() throws Exception {
        // The returned token is compared with the one stored alongside the synced favourite.
        String token = TestSupport.signIn(activity, "reader");
        like("m102");

        final FavoritesFragment fragment = show();
        TestSupport.waitFor(() -> shown(fragment).contains("m102"));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.v_empty).getVisibility());
        // The server's list is also written to the local store, tagged with the signed-in user's
        // token.
        assertEquals("m102", db.loadLocalFavorites().get(0).getMangaId());
        assertEquals(token, db.loadLocalFavorites().get(0).getToken());
    }

    @Test
    public void aServerListLongerThanAPageCanBePulledUpForMore() throws Exception {
        server.stop();
        // EditedData serves data with pageSize set to 1, so two liked manga span two pages.
        server = EditedData.start(data -> data.addProperty("pageSize", 1));
        UrlConfig.baseUrl = server.getBaseUrl();
        TestSupport.signIn(activity, "reader");
        like("m101");
        like("m102");

        final FavoritesFragment fragment = show();
        final PullToRefreshFooterGridView pull = (PullToRefreshFooterGridView) fragment.getView().findViewById(R.id.gvFavorites);
        // One item shown with the refresh finished means only the first page loaded; mode BOTH
        // then allows pulling up for the rest.
        TestSupport.waitFor(() -> shown(fragment).size() == 1 && !pull.isRefreshing());
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
    }

    @Test
    public void signedOutWithNothingStoredShowsTheEmptyView() {
        FavoritesFragment fragment = show();
        // A second of virtual time lets the delayed refresh run before the empty view is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.v_empty).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.gvFavorites).getVisibility());
    }

    @Test
    public void aFailedChapterSyncStopsTheRefreshWithAToast() throws Exception {
        db.saveFavorite(favorite("m101", 1000, 3, 3));
        // With the server stopped after a favourite is stored, the chapter sync fails and the
        // refresh must end with the load-error toast.
        server.stop();
        final FavoritesFragment fragment = show();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
        assertTrue(!((PullToRefreshFooterGridView) fragment.getView().findViewById(R.id.gvFavorites)).isRefreshing());
        // A running server is started again so tearDown has something to stop.
        server = ContentServer.start(0);
    }
}
