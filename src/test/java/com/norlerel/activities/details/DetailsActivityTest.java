/*
 * Runs DetailsActivity under Robolectric against a ContentServer started fresh for each test. The
 * tests cover the loaded detail, favourites with and without a token, opening chapters, switching
 * source, download and share, the random-title mode and the survey prompt on back. Each load shows
 * a dialog, so awaitShown waits for the latest dialog to close before anything is checked.
 * setNetwork fakes connectivity by swapping ConnectivityManager entries, and login posts to the
 * server directly to get a token it accepts.
 */
package com.norlerel.activities.details;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.WebViewActivity;
import com.norlerel.activities.download.DownLoadActivity;
import com.norlerel.activities.reader.ReaderActivity;
import com.norlerel.db.Favorite;
import com.norlerel.model.ModelChapter;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.UrlConfig;
import com.norlerel.utils.db.MangaDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screen as the other screens open it, against the stand-in content server.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    private ContentServer server;
    private Context context;
    /**
     * The first mobile NetworkInfo seen, kept so setNetwork(true) can put it back after it was
     * removed.
     */
    private android.net.NetworkInfo mobile;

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
     * The same polling loop as CommentsActivityTest.await, and the one
     * DetailSelectSourceActivityTest calls: it idles the main looper every 20 ms and fails after
     * 15 seconds.
     */
    static void await(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DetailsActivity open(Intent intent) throws Exception {
        final DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        awaitShown(activity);
        return activity;
    }

    /**
     * Waits on the dialog rather than on the data, so it also ends when loading fails and the
     * error view shows.
     */
    private static void awaitShown(final DetailsActivity activity) throws Exception {
        await("detail or error", new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private Intent detailIntent(String mangaId) {
        return new Intent(context, DetailsActivity.class).putExtra("manga_id", mangaId).putExtra("event_source", 7);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the favourite request has answered (the dialog closes) and returns the toast. */
    private static String toggleFavourite(DetailsActivity activity) throws Exception {
        // Cleared first so a toast from an earlier step is not taken as this toggle's result.
        ShadowToast.reset();
        activity.findViewById(R.id.ll_favourite).performClick();
        awaitShown(activity);
        return ShadowToast.getTextOfLatestToast();
    }

    private String login() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "api/user/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("qtoken", "q");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write("nickName=reader&type=1&email=r%40example.org".getBytes("UTF-8"));
        out.close();
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Takes the token out of the raw body with a regex rather than a JSON parser; if nothing
        // matches, replaceAll returns the whole body unchanged.
        return body.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
    }

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured once, before the first removal, since later calls could read back the null put
        // in its place.
        if (mobile == null) mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, on ? mobile : null);
        // Wi-Fi is cleared on every call, so on means mobile only and off means no network at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    @Test
    public void showsTheMangaFromTheServer() throws Exception {
        DetailsActivity activity = open(detailIntent("m101"));
        assertEquals("Lantern Knight", text(activity, R.id.tv_manga_name));
        assertEquals("Lantern Knight", text(activity, R.id.tv_title));
        assertEquals("A. Rowe", text(activity, R.id.tv_author));
        assertEquals("Paper Lantern", text(activity, R.id.tv_source_select));
        // m101 has three chapters on this server.
        assertEquals(3, ((GridView) activity.findViewById(R.id.lv_details)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_details).getVisibility());
    }

    @Test
    public void offlineFavouriteIsStoredAndRemoved() throws Exception {
        DetailsActivity activity = open(detailIntent("m101"));
        MangaDbManager db = MangaDbManager.getInstance(context);

        // No token is stored here, yet the add succeeds and the title lands in the local database.
        assertEquals(context.getString(R.string.label_add_favorite), toggleFavourite(activity));
        Favorite favorite = db.findFavorite("m101");
        assertNotNull(favorite);
        assertEquals("Lantern Knight", favorite.getName());
        assertEquals(context.getString(R.string.detail_favourited), text(activity, R.id.tv_favourite));
        assertTrue(activity.findViewById(R.id.ll_favourite).isSelected());

        assertEquals(context.getString(R.string.label_remove_favorite), toggleFavourite(activity));
        assertNull(db.findFavorite("m101"));
        assertFalse(activity.findViewById(R.id.ll_favourite).isSelected());
    }

    @Test
    public void onlineFavouriteNeedsAKnownToken() throws Exception {
        // The server rejects this token, so the add fails and nothing is stored locally.
        ConstantPrefs.setToken(context, "unknown");
        DetailsActivity activity = open(detailIntent("m101"));
        assertEquals(context.getString(R.string.label_add_favorite_failed), toggleFavourite(activity));
        assertNull(MangaDbManager.getInstance(context).findFavorite("m101"));
        assertFalse(activity.findViewById(R.id.ll_favourite).isSelected());

        String token = login();
        ConstantPrefs.setToken(context, token);
        assertEquals(context.getString(R.string.label_add_favorite), toggleFavourite(activity));
        // The local favourite keeps the token it was added under.
        assertEquals(token, MangaDbManager.getInstance(context).findFavorite("m101").getToken());
    }

    @Test
    public void removingWithoutNetworkKeepsTheFavourite() throws Exception {
        DetailsActivity activity = open(detailIntent("m101"));
        toggleFavourite(activity);
        // The favourite was added while the network was on; removing it with no network is refused
        // and the row stays.
        setNetwork(false);
        assertEquals(context.getString(R.string.label_remove_favorite_failed), toggleFavourite(activity));
        assertTrue(activity.findViewById(R.id.ll_favourite).isSelected());
        assertNotNull(MangaDbManager.getInstance(context).findFavorite("m101"));
    }

    @Test
    public void readOpensTheReaderWithTheDetailAndChapter() throws Exception {
        DetailsActivity activity = open(detailIntent("m101"));
        activity.findViewById(R.id.ll_read).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReaderActivity.class.getName(), started.intent.getComponent().getClassName());
        // The reader is started with request code 0, and source selection with 1.
        assertEquals(0, started.requestCode);
        ModelMangaDetail detail = started.intent.getParcelableExtra("manga_detail");
        assertEquals("m101", detail.getMangaId());
        // Nothing read yet: "read now" starts at chapter 1.
        assertEquals(1, started.intent.getIntExtra("manga_chapter", -1));

        GridView grid = (GridView) activity.findViewById(R.id.lv_details);
        // Chapters are numbered from 1: the third row shows and opens chapter 3.
        assertEquals("3", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.tv_chapter)).getText().toString());
        // Position 2 opens chapter 3, so the chapter number is the position plus one.
        grid.performItemClick(null, 2, 2);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, started.intent.getIntExtra("manga_chapter", -1));
    }

    @Test
    public void pickingAnotherSourceShowsItsNameAndManga() throws Exception {
        DetailsActivity activity = open(detailIntent("m101"));
        activity.findViewById(R.id.ll_source_select).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals("Lantern Knight", started.intent.getStringExtra("mangaName"));
        assertEquals("m101", started.intent.getStringExtra("mangaID"));
        assertEquals(1, started.intent.getIntExtra("sourceId", 0));

        final DetailSelectSourceActivity select = Robolectric.buildActivity(DetailSelectSourceActivity.class,
                started.intent).setup().get();
        final ListAdapter sources = DetailSelectSourceActivityTest.awaitSources(select);
        // The order of sources is not fixed, so the m201 row is found by its manga id.
        int row = "m201".equals(select.adapter.getSourceAt(0).getMangaId()) ? 0 : 1;
        select.lvSource.performItemClick(null, row, row);
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("m201", result.getStringExtra("manga_id"));
        assertEquals("Ink Harbor", result.getStringExtra("manga_source_name"));

        // The picker's result is passed back by hand, since Robolectric does not link the two
        // activities; the detail then loads the chosen manga, which has two chapters.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        awaitShown(activity);
        assertEquals("Ink Harbor", text(activity, R.id.tv_source_select));
        assertEquals(2, ((GridView) activity.findViewById(R.id.lv_details)).getAdapter().getCount());
    }

    @Test
    public void chapterGridMarksReadAndDownloadedChapters() throws Exception {
        MangaDbManager db = MangaDbManager.getInstance(context);
        ModelMangaDetail m101 = new ModelMangaDetail();
        m101.setMangaId("m101");
        m101.setName("Lantern Knight");
        ModelChapter c2 = new ModelChapter();
        c2.setIndex(2);
        c2.setName("c2");
        // Seeds local state: chapter 2 is saved with download state 1, and chapter 1 is marked
        // read.
        db.saveChapters(m101, Arrays.asList(c2));
        db.setChapterDownloadState("m101", 2, 1);
        db.markChapterRead(m101, 1, "c1");

        DetailsActivity activity = open(detailIntent("m101"));
        GridView grid = (GridView) activity.findViewById(R.id.lv_details);
        View read = grid.getAdapter().getView(0, null, grid);
        View downloaded = grid.getAdapter().getView(1, null, grid);
        // The read chapter's label is dimmed to alpha 0.36, and only the downloaded one shows the
        // download icon.
        assertEquals(0.36f, read.findViewById(R.id.tv_chapter).getAlpha(), 0.001);
        assertEquals(View.GONE, read.findViewById(R.id.iv_download_state).getVisibility());
        assertEquals(1f, downloaded.findViewById(R.id.tv_chapter).getAlpha(), 0.001);
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.iv_download_state).getVisibility());

        // Sort reverses the grid.
        activity.findViewById(R.id.iv_sort).performClick();
        // After sorting, the first item is chapter 3, the last of m101's three.
        assertEquals(3, ((ModelChapter) grid.getAdapter().getItem(0)).getIndex());
    }

    @Test
    public void loadErrorShowsTheRetryView() throws Exception {
        // With no network at all the load fails, and the screen shows the network error toast and
        // the retry view.
        setNetwork(false);
        DetailsActivity activity = open(detailIntent("m101"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_details).getVisibility());
        assertEquals(context.getString(R.string.error_load_data_network), ShadowToast.getTextOfLatestToast());

        setNetwork(true);
        activity.findViewById(R.id.ll_empty_view).performClick();
        awaitShown(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals("Lantern Knight", text(activity, R.id.tv_manga_name));

        // An id the server does not know is a load error too.
        DetailsActivity unknown = open(detailIntent("m999"));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals(context.getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void randomMangaCountsTapsAcrossScreens() throws Exception {
        // No manga_id is sent, so the title comes from the stored source id.
        ConstantPrefs.setSourceId(context, 1);
        DetailsActivity activity = open(new Intent(context, DetailsActivity.class)
                .putExtra("event_source", 12).putExtra("random_number", 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_random_manga).getVisibility());
        // The dice walks through the source's titles, newest first, from the one shown last.
        assertEquals("Lantern Knight", text(activity, R.id.tv_manga_name));

        // Second tap: the next title.
        activity.findViewById(R.id.iv_random_manga).performClick();
        awaitShown(activity);
        assertEquals("Noodle Detective", text(activity, R.id.tv_manga_name));
        // Third tap: the screen closes and hands the count back with isAD.
        activity.findViewById(R.id.iv_random_manga).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the third tap the screen finishes instead of loading another title.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("click_number", 0));
        assertTrue(result.getBooleanExtra("isAD", false));

        // A normal detail hides the random views.
        DetailsActivity normal = open(detailIntent("m101"));
        assertEquals(View.GONE, normal.findViewById(R.id.iv_random_manga).getVisibility());
    }

    @Test
    public void downloadAndShareStartFromTheLoadedDetail() throws Exception {
        DetailsActivity activity = open(detailIntent("m101"));
        // With external storage removed the download is refused with a toast and nothing starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.iv_download).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.error_no_sd_card), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.iv_download).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownLoadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("m101", ((ModelMangaDetail) download.getParcelableExtra("manga_detail")).getMangaId());

        final View share = activity.findViewById(R.id.iv_share);
        // The popup exists once the share targets are loaded; a tap before that does nothing.
        await("share popup", new Callable<Boolean>() {
            public Boolean call() {
                // Taps again on each poll, since taps made before the targets load are ignored.
                share.performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
            }
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView targets = (GridView) popup.getContentView().findViewById(R.id.gv_share);
        // The copy target is the last cell of the share grid.
        int copy = targets.getAdapter().getCount() - 1;
        targets.performItemClick(null, copy, copy);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the share_url string on the clipboard and closes the popup.
        assertEquals(context.getString(R.string.share_url), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void currentChapterBannerAndDescription() throws Exception {
        DetailsActivity activity = open(detailIntent("m101").putExtra("currentChapter", "Chapter 2"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_current_chapter).getVisibility());
        assertEquals("Chapter 2", text(activity, R.id.tv_current_chapter));
        activity.findViewById(R.id.iv_current_chapter_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.v_current_chapter).getVisibility());

        // Tapping the text only expands it; the hint collapses it again.
        activity.findViewById(R.id.tv_description).performClick();
        assertEquals(context.getString(R.string.to_collapse_hint), text(activity, R.id.tv_expand));
        // A second tap on the text leaves it expanded.
        activity.findViewById(R.id.tv_description).performClick();
        assertEquals(context.getString(R.string.to_collapse_hint), text(activity, R.id.tv_expand));
        activity.findViewById(R.id.tv_expand).performClick();
        assertEquals(context.getString(R.string.to_expand_hint), text(activity, R.id.tv_expand));
    }

    @Test
    public void backOffersTheSurveyPageOnce() throws Exception {
        // Turns the survey on, points it at the server and records three chapter reads before the
        // screen opens.
        ConstantPrefs.setCanShowSaq(context, true);
        ConstantPrefs.setSaqUrl(context, server.getBaseUrl() + "survey");
        for (int i = 0; i < 3; i++) ConstantPrefs.incrementChapterReadCount(context);
        DetailsActivity activity = open(detailIntent("m101"));
        activity.findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back shows the survey dialog instead of finishing.
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(context.getString(R.string.sqo_web_title), web.getStringExtra("title"));
        assertEquals(server.getBaseUrl() + "survey", web.getStringExtra("url"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Prefs outlive the first activity, so this second back finishes straight away and starts
        // nothing.
        DetailsActivity again = open(detailIntent("m101"));
        again.findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
