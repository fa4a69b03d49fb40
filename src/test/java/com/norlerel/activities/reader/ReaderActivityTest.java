package com.norlerel.activities.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.google.gson.JsonElement;
import com.norlerel.R;
import com.norlerel.db.History;
import com.norlerel.model.ModelChapter;
import com.norlerel.model.ModelChapterUrl;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.model.ReaderSettings;
import com.norlerel.server.ContentServer;
import com.norlerel.server.EditedData;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.UrlConfig;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.RecyclerViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static com.norlerel.activities.BrowseTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader as details, downloads and history open it, against the stand-in content server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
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
        // Runs the click debouncer's pending re-enable, which is shared by every screen.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // The store of downloaded chapters lives on external storage, which outlasts a test.
        new File(AppPaths.rootDir, "d").delete();
    }

    static ModelMangaDetail manga(String id, String name, String... chapters) {
        ModelMangaDetail m = new ModelMangaDetail();
        m.setMangaId(id);
        m.setName(name);
        List<ModelChapter> list = new ArrayList<>();
        for (int i = 0; i < chapters.length; i++) {
            ModelChapter c = new ModelChapter();
            c.setIndex(i + 1);
            c.setName(chapters[i]);
            list.add(c);
        }
        m.setChapters(list);
        return m;
    }

    private ActivityController<ReaderActivity> open(ModelMangaDetail m, int chapter) throws Exception {
        Intent intent = new Intent(context, ReaderActivity.class).putExtra("manga_detail", m).putExtra("manga_chapter", chapter);
        final ActivityController<ReaderActivity> c = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        await("chapter shown", new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return c;
    }

    static ReaderControl control(ReaderActivity a) throws Exception {
        Field f = ReaderActivity.class.getDeclaredField("chapterManager");
        f.setAccessible(true);
        return (ReaderControl) f.get(a);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Chapter 2 of m101 ("The Flame", 3 pages) in the given mode: header + 3 pages + footer. */
    private ReaderActivity readIn(int mode, int viewId) throws Exception {
        ConstantPrefs.setReadMode(context, mode);
        ReaderActivity a = open(manga("m101", "Lantern Knight", "The Wick", "The Flame", "The Ember"), 2).get();
        RecyclerView shown = (RecyclerView) a.findViewById(viewId);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(5, shown.getAdapter().getItemCount());
        assertEquals("The Flame (1/3)", text(a, R.id.tv_chapter));
        assertEquals(server.getBaseUrl() + "img/page/m101/2/0.png", control(a).getPage(a.getCurrentItemIndex()).getImageUrl());
        return a;
    }

    @Test
    public void readsAChapterVertically() throws Exception {
        ReaderActivity a = readIn(1, R.id.lv_content);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.lv_content);
        RecyclerView.ViewHolder page = list.findViewHolderForAdapterPosition(1);
        assertNotNull(page);
        assertTrue(((DraweeView) page.itemView.findViewById(R.id.img)).hasController());
        a.back();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("speed", -1));
    }

    @Test
    public void readsAChapterLeftToRight() throws Exception {
        ReaderActivity a = readIn(0, R.id.vp_content);
        assertEquals(View.GONE, a.findViewById(R.id.lv_content).getVisibility());
    }

    @Test
    public void readsAChapterRightToLeft() throws Exception {
        ReaderActivity a = readIn(2, R.id.vp_rtl_content);
        // The right-to-left pager holds the pages mirrored: the first page sits at count - 2.
        RecyclerView pager = (RecyclerView) a.findViewById(R.id.vp_rtl_content);
        assertEquals(3, ((RecyclerViewPager) pager).getCurrentItem());
    }

    /** Taps the reading layer at x, y and lets the single-tap timeout pass. */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void turn(ReaderActivity a, boolean next) {
        View layer = a.findViewById(R.id.rl_reader);
        tap(layer, next ? layer.getWidth() - 5 : 5, layer.getHeight() / 8);
    }

    /** A downloaded chapter is read from the local store, with no server at all. */
    @Test
    public void readsADownloadedChapterOffline() throws Exception {
        server.stop();
        ModelMangaDetail m = manga("m101", "Lantern Knight", "The Wick", "The Flame", "The Ember");
        MangaDbManager db = MangaDbManager.getInstance(context);
        db.saveChapter(m, 1, "The Wick");
        db.saveChapterUrls("m101", 1, Arrays.asList(new ModelChapterUrl("http://127.0.0.1:9/a.png"), new ModelChapterUrl("http://127.0.0.1:9/b.png")));
        ConstantPrefs.setReadMode(context, 1);
        ReaderActivity a = open(m, 1).get();
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.lv_content)).getAdapter().getItemCount());
        assertEquals("http://127.0.0.1:9/b.png", control(a).getPage(2).getImageUrl());
        assertEquals("The Wick (1/2)", text(a, R.id.tv_chapter));
    }

    /** Restarts the stand-in server on a copy of the sample data whose chapters all have the given number of pages. */
    private void serveChaptersOf(final int pages) throws Exception {
        server.stop();
        server = EditedData.start(data -> {
            for (JsonElement m : data.getAsJsonArray("manga")) {
                for (JsonElement c : m.getAsJsonObject().getAsJsonArray("chapters")) c.getAsJsonObject().addProperty("pages", pages);
            }
        });
        UrlConfig.baseUrl = server.getBaseUrl();
    }

    /** The item each mode shows: the vertical list's first visible one, or the pager's current one. */
    private static ReaderSettings shown(ReaderActivity a, int mode) throws Exception {
        int position = mode == 1
                ? ((LinearLayoutManager) ((RecyclerView) a.findViewById(R.id.lv_content)).getLayoutManager()).findFirstVisibleItemPosition()
                : ((RecyclerViewPager) a.findViewById(mode == 0 ? R.id.vp_content : R.id.vp_rtl_content)).getCurrentItem();
        return control(a).getPage(position);
    }

    /**
     * From the first page of chapter 2 (6 pages a chapter), one step back shows chapter 1's last page in each mode,
     * with no page twice; going on back to the start of the book shows that there is no more.
     */
    @Test
    public void goingBackAChapterShowsItsLastPageInEachMode() throws Exception {
        serveChaptersOf(6);
        for (final int mode : new int[]{0, 1, 2}) {
            ConstantPrefs.setReadMode(context, mode);
            final ReaderActivity a = open(manga("m103", "Paper Hearts", "First Letter", "Second Letter", "Third Letter"), 2).get();
            assertEquals("Second Letter (1/6)", text(a, R.id.tv_chapter));
            // The right-to-left mode goes back with a tap on the right.
            turn(a, mode == 2);
            await("mode " + mode + ": chapter 1's last page", () -> shown(a, mode).getChapterIndex() == 1 && shown(a, mode).getPageIndex() == 5);
            Set<String> pages = new HashSet<>();
            for (int i = 0; i < control(a).getItemCount(); i++) {
                ReaderSettings page = control(a).getPage(i);
                assertTrue("mode " + mode, page.getItemType() != 2 || pages.add(page.getChapterIndex() + "/" + page.getPageIndex()));
            }
            assertEquals(12, pages.size());
        }
        // Back to the first page: chapter 0 is outside the book, the header says there is no more.
        ConstantPrefs.setReadMode(context, 0);
        final ReaderActivity a = open(manga("m103", "Paper Hearts", "First Letter", "Second Letter", "Third Letter"), 2).get();
        final RecyclerViewPager pager = (RecyclerViewPager) a.findViewById(R.id.vp_content);
        await("no more chapters", () -> {
            if (pager.getCurrentItem() > 0) turn(a, false);
            RecyclerView.ViewHolder h = pager.findViewHolderForAdapterPosition(0);
            return h != null && h.itemView.findViewById(R.id.reader_tv_no_more_chapter).getVisibility() == View.VISIBLE;
        });
    }

    /**
     * Paging on past the last chapter appends the next one, then the end card that carries the last chapter;
     * scrolling on in the vertical mode shows the end card too, with "No more chapters" after it.
     */
    @Test
    public void theEndCardCarriesTheLastChapterToHistoryAndFeedback() throws Exception {
        ConstantPrefs.setReadMode(context, 1);
        final ReaderActivity v = open(manga("m102", "Noodle Detective", "Broth", "Noodles"), 1).get();
        final RecyclerView list = (RecyclerView) v.findViewById(R.id.lv_content);
        await("the vertical end card", () -> {
            int last = list.getAdapter().getItemCount() - 1;
            RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(last);
            if (control(v).getPage(last - 1).getItemType() == 1 && list.findViewHolderForAdapterPosition(last - 1) != null && footer != null
                    && footer.itemView.findViewById(R.id.reader_tv_no_more_chapter).getVisibility() == View.VISIBLE) return true;
            // The vertical mode's lower half scrolls on.
            View layer = v.findViewById(R.id.rl_reader);
            tap(layer, 5, layer.getHeight() * 7 / 8);
            return false;
        });
        assertEquals("Noodles", control(v).getPage(list.getAdapter().getItemCount() - 2).getChapterName());

        ConstantPrefs.setReadMode(context, 0);
        ActivityController<ReaderActivity> c = open(manga("m102", "Noodle Detective", "Broth", "Noodles"), 1);
        final ReaderActivity a = c.get();
        final RecyclerViewPager pager = (RecyclerViewPager) a.findViewById(R.id.vp_content);
        // Turns on up to the last item before the footer, until that is the end card.
        await("the end card", () -> {
            if (control(a).getPage(pager.getCurrentItem()).getItemType() == 1) return true;
            if (pager.getCurrentItem() < control(a).getItemCount() - 2) turn(a, true);
            return false;
        });
        ReaderSettings end = control(a).getPage(pager.getCurrentItem());
        assertEquals(2, end.getChapterIndex());
        assertEquals("Noodles", end.getChapterName());
        assertEquals(7, pager.getAdapter().getItemCount());

        pager.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.findViewById(R.id.tv_ad_feedback).performClick();
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(ReaderFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(2, feedback.getIntExtra("chapter_index", -1));
        assertEquals("Noodles", feedback.getStringExtra("model_chapter"));

        a.back();
        c.pause().stop().destroy();
        History h = MangaDbManager.getInstance(context).findHistory("m102");
        assertEquals(2, (int) h.getReadSpeed());
        assertEquals(1, (int) h.getReadSpeedPosition());
    }

    /** The shown chapter is marked read and the reading place is kept in history. */
    @Test
    public void writesHistoryAndReadMarks() throws Exception {
        ConstantPrefs.setReadMode(context, 0);
        ActivityController<ReaderActivity> c = open(manga("m102", "Noodle Detective", "Broth", "Noodles"), 1);
        ReaderActivity a = c.get();
        MangaDbManager db = MangaDbManager.getInstance(context);
        assertEquals(Arrays.asList(1), db.loadReadIndexes("m102"));
        assertEquals(0, (int) db.findHistory("m102").getReadSpeedPosition());
        turn(a, true);
        a.back();
        c.pause().stop().destroy();
        History h = db.findHistory("m102");
        assertEquals("Noodle Detective", h.getName());
        assertEquals(1, (int) h.getReadSpeed());
        assertEquals(1, (int) h.getReadSpeedPosition());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("speed", -1));
    }

    /** A saved place in this chapter is where the reader opens. */
    @Test
    public void resumesAtTheSavedPage() throws Exception {
        History h = new History();
        h.setMangaId("m101");
        h.setName("Lantern Knight");
        h.setReadSpeed(2);
        h.setReadSpeedPosition(2);
        MangaDbManager.getInstance(context).saveHistory(h);
        ConstantPrefs.setReadMode(context, 0);
        ReaderActivity a = open(manga("m101", "Lantern Knight", "The Wick", "The Flame", "The Ember"), 2).get();
        assertEquals("The Flame (3/3)", text(a, R.id.tv_chapter));
    }

    /** A chapter the server can't give leaves the empty view with its retry and a toast. */
    @Test
    public void showsTheEmptyViewWhenTheFirstChapterFails() throws Exception {
        ReaderActivity a = open(manga("m104", "Sky Forge", "Anvil"), 2).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llEmptyReader).getVisibility());
        assertEquals(context.getString(R.string.error_load_data_network), ShadowToast.getTextOfLatestToast());
    }

    /** The settings popup switches the mode, stores it and shows the matching view. */
    @Test
    public void switchesModeFromTheSettings() throws Exception {
        ConstantPrefs.setReadMode(context, 1);
        ReaderActivity a = open(manga("m101", "Lantern Knight", "The Wick", "The Flame", "The Ember"), 1).get();
        a.findViewById(R.id.iv_setting).performClick();
        Field f = ReaderActivity.class.getDeclaredField("settingPopup");
        f.setAccessible(true);
        ((RadioButton) ((PopupWindow) f.get(a)).getContentView().findViewById(R.id.rb_read_rtl_horizontal)).setChecked(true);
        assertEquals(2, ConstantPrefs.getReadMode(context));
        assertEquals(View.VISIBLE, a.findViewById(R.id.vp_rtl_content).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lv_content).getVisibility());
    }

    /** Favouriting from the reader without a login goes to the guest call and the local store. */
    @Test
    public void addsTheMangaToFavourites() throws Exception {
        ConstantPrefs.setReadMode(context, 0);
        ReaderActivity a = open(manga("m101", "Lantern Knight", "The Wick", "The Flame", "The Ember"), 1).get();
        final MangaDbManager db = MangaDbManager.getInstance(context);
        ((ReaderPresenter) control(a)).toggleFavorite();
        await("favourite stored", () -> db.findFavorite("m101") != null);
        await("toast", () -> context.getString(R.string.label_add_favorite).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, (int) db.findFavorite("m101").getReadSpeed());
    }
}
