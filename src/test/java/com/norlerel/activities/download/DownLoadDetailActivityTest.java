/*
 * Drives the per-manga download manager under Robolectric against a manga with two stored
 * chapters. One chapter is complete, with a 2048-byte page on disk; the other is part-way through
 * its two page URLs. The activity is opened by manga id and name, and the helper waits until both
 * rows are in the adapter. One test reads the row texts and size label, starts the paused chapter,
 * opens the reader from a row, then deletes everything through edit mode and a confirm dialog. The
 * other checks that pause-all reaches the service and that start-all is refused once no network
 * exists.
 */
package com.norlerel.activities.download;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.RecordingDownloadBinder;
import com.norlerel.activities.reader.ReaderActivity;
import com.norlerel.model.ModelChapter;
import com.norlerel.model.ModelChapterUrl;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.db.MangaDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.norlerel.activities.download.DownLoadActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Managing one manga's downloads, as the bookrack and the notifications open it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadDetailActivityTest {

    private MangaDbManager db;
    private RecordingDownloadBinder service;

    @Before
    public void setUp() throws Exception {
        db = MangaDbManager.getInstance(RuntimeEnvironment.getApplication());
        service = RecordingDownloadBinder.install();
        ModelMangaDetail detail = new ModelMangaDetail();
        detail.setMangaId("m101");
        detail.setName("Lantern Knight");
        List<ModelChapter> chapters = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ModelChapter c = new ModelChapter();
            c.setIndex(i);
            c.setName("Chapter " + i);
            chapters.add(c);
        }
        db.saveNewChapters(detail, chapters);
        // Both chapters go through saveNewChapters and then saveChapters; the download states set
        // next then decide each row's text.
        db.saveChapters(detail, chapters);
        // Chapter 0 is downloaded (its page is on disk); chapter 1 was paused at 1 page of 2.
        db.setChapterDownloadState("m101", 0, 1);
        db.setChapterDownloadState("m101", 1, 4);
        // Chapter 1 has two page URLs, and only page 0 gets content state 1. One page of two is
        // what the row shows as 50 in the pause text.
        List<ModelChapterUrl> urls = new ArrayList<>();
        for (int p = 0; p < 2; p++) {
            urls.add(new ModelChapterUrl("http://127.0.0.1/img/" + p + ".png"));
        }
        db.saveChapterUrls("m101", 1, urls);
        db.setContentDownloadState("m101", 1, 0, 1);
        // The page file holds 2048 bytes, which the size label reports as "2KB".
        // Try-with-resources closes the stream, so the full file is on disk before the activity
        // starts.
        File page = new File(AppPaths.rootDir + "/m101/0/page");
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write(new byte[2048]);
        }
    }

    @After
    public void tearDown() throws Exception {
        new File(AppPaths.rootDir, "d").delete();
    }

    private DownLoadDetailActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadDetailActivity.class)
                .putExtra("manga_id", "m101").putExtra("manga_name", "Lantern Knight");
        final DownLoadDetailActivity activity = Robolectric.buildActivity(DownLoadDetailActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_chapters);
        // The wait is on both rows being present, not just on an adapter, so the later getView
        // calls read loaded data.
        await("rows", () -> list.getAdapter().getCount() == 2);
        return activity;
    }

    private static String stateText(ListView list, int position) {
        // Builds a new row view for the position, with nothing to reuse, and returns the text of
        // its state label.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_state)).getText().toString();
    }

    @Test
    public void rowsShowStateStartAndDeleteChapters() throws Exception {
        DownLoadDetailActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.lv_chapters);
        assertEquals("Lantern Knight", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(activity.getString(R.string.download_state_success), stateText(list, 0));
        assertEquals(activity.getString(R.string.download_pause, 50), stateText(list, 1));
        // The size label is awaited rather than read once, so the check tolerates the label being
        // filled after the rows; it must show 2 chapters and "2KB".
        await("size label", () -> ((TextView) activity.findViewById(R.id.tv_chapters)).getText().toString()
                .equals(activity.getString(R.string.download_detail_label_chapter, 2, "2KB")));

        // Start the paused chapter.
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_start).performClick();
        assertEquals("startDownload m101 1", service.calls.get(0));
        assertEquals(activity.getString(R.string.download_wait), stateText(list, 1));

        // A row opens the reader at that chapter, with the stored manga.
        list.performItemClick(null, 0, 0);
        // Clicking row 0 starts the reader at chapter 0. The sent detail holds two chapters even
        // though the opening Intent carried only the id and name, so the chapters come from
        // storage.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(0, reader.getIntExtra("manga_chapter", -1));
        ModelMangaDetail sent = reader.getParcelableExtra("manga_detail");
        assertEquals("Lantern Knight", sent.getName());
        assertEquals(2, sent.getChapters().size());

        // Edit, select all, delete, confirm.
        activity.findViewById(R.id.tv_manage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_confirm).performClick();
        // Checks after this wait run only once the activity is finishing, which the deletion flow
        // reaches last.
        await("screen closes", activity::isFinishing);

        // containsAll accepts the two remove calls in any order and alongside other calls. The
        // whole manga directory must be gone, not just chapter 0's, and no chapter may remain
        // pending.
        assertTrue(service.calls.containsAll(Arrays.asList("removeChapterDownload m101 0", "removeChapterDownload m101 1")));
        assertFalse(new File(AppPaths.rootDir + "/m101").exists());
        assertTrue(db.loadPendingChapters("m101").isEmpty());
        assertEquals(activity.getString(R.string.download_delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseAllAsksTheServiceAndStartAllNeedsANetwork() throws Exception {
        DownLoadDetailActivity activity = open();
        activity.findViewById(R.id.tv_pause_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pause-all must be the first call, and the size check below shows it stays the only one.
        assertEquals("pauseMangaDownloads m101", service.calls.get(0));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting null info for both Wi-Fi and mobile leaves the shadow with no network of either
        // type. The idle then runs anything queued before the start-all click.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_start_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.download_no_network), ShadowToast.getTextOfLatestToast());
        // Still one call: without a network, start-all only shows the toast and never reaches the
        // service.
        assertEquals(1, service.calls.size());
    }
}
