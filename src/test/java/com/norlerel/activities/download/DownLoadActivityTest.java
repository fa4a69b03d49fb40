/*
 * Drives the chapter-picking screen under Robolectric, using a four-chapter manga whose chapter
 * states are seeded through the database manager before each test. Each test registers a fake
 * free-space figure and starts the activity with the detail as an Intent extra. It then waits for
 * the chapter list adapter, clicks, and checks the button label, the stored download states, the
 * recorded service calls and the latest toast. The static await helper, which the detail-screen
 * test also uses, polls a condition while draining the main looper. With ample space three
 * chapters get queued and the screen finishes; with too little, nothing changes.
 */
package com.norlerel.activities.download;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.RecordingDownloadBinder;
import com.norlerel.model.ModelChapter;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing chapters to download, as the detail screen opens it with "manga_detail".
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {

    private MangaDbManager db;
    /**
     * Installed fresh in each setUp; its calls list holds each request the activity made to the
     * download service, as strings such as "refreshMangaDownloads m103".
     */
    private RecordingDownloadBinder service;
    private ModelMangaDetail detail;

    @Before
    public void setUp() {
        db = MangaDbManager.getInstance(RuntimeEnvironment.getApplication());
        service = RecordingDownloadBinder.install();
        // The detail screen sends its own subclasses of the models.
        detail = new com.norlerel.model.details.ModelMangaDetail();
        detail.setMangaId("m103");
        detail.setName("Paper Hearts");
        List<ModelChapter> chapters = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ModelChapter c = new com.norlerel.model.details.ModelChapter();
            c.setIndex(i);
            c.setName("Letter " + i);
            chapters.add(c);
        }
        detail.setChapters(chapters);
        // Chapter 1 is already queued, chapter 2 was read.
        db.saveNewChapters(detail, chapters);
        db.saveChapters(detail, Collections.singletonList(chapters.get(1)));
        db.markChapterRead(detail, 2, "Letter 2");
    }

    @After
    public void tearDown() throws Exception {
        // Removes the entry "d" under AppPaths.rootDir after each test; File.delete returns false
        // when it is absent, and that result is ignored.
        new File(AppPaths.rootDir, "d").delete();
    }

    private static void freeSpace(int megabytes) {
        // Registers the total, free and available block counts for the external storage path, so
        // 1024 gives 262144 free and available blocks out of 524288 total. The two tests show that
        // 150 is refused and 1024 accepted.
        int blocks = megabytes * 256;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    static void await(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // Each round checks the condition and fails once ten seconds have passed. It then runs
        // everything queued on the paused main looper and sleeps 10 ms, so results posted to the
        // main thread from other threads get delivered.
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private DownLoadActivity open() throws Exception {
        ActivityController<DownLoadActivity> controller = Robolectric.buildActivity(DownLoadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownLoadActivity.class).putExtra("manga_detail", detail));
        final DownLoadActivity activity = controller.setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_chapters);
        // Returns only once the list has an adapter, since every later step reads rows from it.
        await("chapter list", () -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void chosenChaptersAreQueuedAndTheServiceAsked() throws Exception {
        freeSpace(1024);
        DownLoadActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.lv_chapters);
        TextView download = (TextView) activity.findViewById(R.id.tv_download);

        // Unread, unqueued chapters are preselected; the queued one is locked, the read one dimmed.
        assertEquals(activity.getString(R.string.download_add_download, 2), download.getText().toString());
        // Rows are built straight from the adapter with no view to reuse, so the checks do not
        // depend on the ListView having laid them out.
        View queued = list.getAdapter().getView(1, null, list);
        assertFalse(((CheckBox) queued.findViewById(R.id.cb_chapter)).isEnabled());
        assertEquals(View.VISIBLE, queued.findViewById(R.id.tv_in_queue).getVisibility());
        // The read chapter's title alpha is compared with a 0.001 tolerance, as float values may
        // not match exactly.
        assertEquals(0.36f, list.getAdapter().getView(2, null, list).findViewById(R.id.tv_chapter).getAlpha(), 0.001);

        // The user adds the read chapter too, then downloads.
        list.performItemClick(null, 2, 2);
        assertEquals(activity.getString(R.string.download_add_download, 3), download.getText().toString());
        download.performClick();
        await("screen closes", activity::isFinishing);

        // Indexes 0, 2 and 3 are the three selected chapters and all must reach state 3; index 1
        // is not checked. A single refresh call for the whole manga is expected, not one per
        // chapter.
        assertEquals(3, (int) db.getChapter("m103", 0).getDownloadState());
        assertEquals(3, (int) db.getChapter("m103", 2).getDownloadState());
        assertEquals(3, (int) db.getChapter("m103", 3).getDownloadState());
        assertEquals(Collections.singletonList("refreshMangaDownloads m103"), service.calls);
        assertEquals(activity.getString(R.string.download_start_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooLittleFreeSpaceQueuesNothing() throws Exception {
        // 150 is refused here, so the click shows the low-storage toast and leaves the screen
        // open.
        freeSpace(150);
        DownLoadActivity activity = open();
        activity.findViewById(R.id.tv_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.low_sd_free_storage), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Chapter 0 stays at -1 rather than 3, and the service list stays empty, so nothing was
        // queued at all.
        assertEquals(-1, (int) db.getChapter("m103", 0).getDownloadState());
        assertTrue(service.calls.isEmpty());
    }
}
