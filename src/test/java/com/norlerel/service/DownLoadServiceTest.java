/*
 * Robolectric tests of DownLoadService, driven through its AIDL binder the way the download
 * screens drive it. setUp starts a ContentServer, points UrlConfig.baseUrl at it, fakes 1024 MB of
 * free external storage and creates the service. It also registers a callback that records pause,
 * resume, finish and cancel events as strings in events. Each test queues chapters through
 * MangaDbManager and asks the binder to refresh that manga. It then uses await to poll the
 * database, the events list or the notification shadow while draining the main looper.
 */
package com.norlerel.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.norlerel.DownloadCallback;
import com.norlerel.DownloadInterface;
import com.norlerel.R;
import com.norlerel.db.ChapterDetail;
import com.norlerel.model.ModelChapter;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.Md5Hasher;
import com.norlerel.utils.UrlConfig;
import com.norlerel.utils.db.MangaDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download engine as the screens drive it: DownLoadService bound through DownloadInterface,
 * fetching page lists and images from the stand-in content server into the storage folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {

    private ContentServer server;
    private DownLoadService service;
    private DownloadInterface binder;
    private MangaDbManager db;
    /**
     * Callbacks can arrive off the test thread while await polls events with contains and remove,
     * so the list is synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
        // 1024 MB is enough for the storage check to pass; the low-storage test lowers it to 150
        // to make it fail.
        freeSpace(1024);
        db = MangaDbManager.getInstance(RuntimeEnvironment.getApplication());
        service = Robolectric.buildService(DownLoadService.class).create().get();
        // For a binder from the same process, asInterface returns the local stub, so calls run
        // directly without IPC.
        binder = DownloadInterface.Stub.asInterface(service.onBind(new Intent()));
        binder.registerCallback(new DownloadCallback.Stub() {
            // Only events the tests assert on are recorded; progress and per-chapter or per-manga
            // pauses are ignored.
            public void onProgress(String mangaId, int finished, int total, int state) { }
            public void onAllPaused() { events.add("allPaused"); }
            public void onAllResumed() { events.add("allResumed"); }
            public void onFinish(String mangaId, int chapter, int done, int total, boolean finished) {
                events.add("finish " + mangaId + " " + chapter + " " + done + "/" + total + " " + finished);
            }
            public void onChapterPaused(String mangaId, int chapter) { }
            public void onMangaPaused(String mangaId) { }
            public void onCancel() { events.add("cancel"); }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // File.delete removes "d" only if it is a file or an empty directory.
        new File(AppPaths.rootDir, "d").delete();
    }

    private static void freeSpace(int megabytes) {
        // ShadowStatFs counts 4 KB blocks.
        int blocks = megabytes * 256;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    /** Queues chapters the way DownLoadActivity does: all chapters (numbered from 1) stored, the chosen positions queued. */
    private void queue(String mangaId, int chapterCount, int... chosen) {
        // The chosen values are zero-based positions in the chapter list, while chapter numbers
        // start at 1, so position 0 is chapter 1.
        ModelMangaDetail detail = new ModelMangaDetail();
        detail.setMangaId(mangaId);
        detail.setName("manga " + mangaId);
        List<ModelChapter> all = new ArrayList<>();
        List<ModelChapter> picked = new ArrayList<>();
        for (int i = 0; i < chapterCount; i++) {
            ModelChapter c = new ModelChapter();
            c.setIndex(i + 1);
            c.setName("chapter " + (i + 1));
            all.add(c);
        }
        for (int i : chosen) {
            picked.add(all.get(i));
        }
        detail.setChapters(all);
        // Every chapter is recorded first, then only the picked ones are queued; the tests see
        // unpicked chapters at state -1.
        db.saveNewChapters(detail, all);
        db.saveChapters(detail, picked);
    }

    private int state(String mangaId, int chapter) {
        return db.getChapter(mangaId, chapter).getDownloadState();
    }

    private static void await(String what, Callable<Boolean> done) throws Exception {
        // The wait is capped at 20 seconds. Each round idles the main looper so callbacks posted
        // there run, then sleeps 20 ms to let worker threads progress. The final idle flushes work
        // posted after the condition became true.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void queuedChapterIsFetchedIntoTheStorageFolder() throws Exception {
        // Queues chapter 1 of two; chapter 2 stays unpicked.
        queue("m102", 2, 0);
        binder.refreshMangaDownloads("m102");

        await("chapter 1 downloaded", () -> state("m102", 1) == 1);
        List<ChapterDetail> pages = db.loadDownloadingDetails("m102", 1);
        assertEquals(2, pages.size());
        for (ChapterDetail page : pages) {
            // Each page is stored under rootDir/mangaId/chapter/ with the MD5 of its content URL
            // as the file name.
            File file = new File(AppPaths.rootDir + "/m102/1/" + Md5Hasher.md5(page.getContentUrl()));
            assertTrue(file.getPath(), file.length() > 0);
        }
        // The chapter not chosen stays unqueued, and the manga is marked done.
        assertEquals(-1, state("m102", 2));
        await("manga done", () -> db.findMangaDetail("m102").getDownloadState() == 1);
        await("finish event", () -> events.contains("finish m102 1 2/2 true"));
        // Success is posted as notification 4; the failure test below expects notification 5.
        await("success notification", () -> shadowOf(notifications()).getNotification(4) != null);
    }

    @Test
    public void chapterTheServerRefusesIsMarkedFailed() throws Exception {
        // m104 has one chapter; chapter 4 is answered with the empty "no more chapters" reply.
        queue("m104", 4, 3);
        binder.refreshMangaDownloads("m104");

        await("chapter failed", () -> state("m104", 4) == -2);
        await("manga failed", () -> db.findMangaDetail("m104").getDownloadState() == -2);
        await("failure notification", () -> shadowOf(notifications()).getNotification(5) != null);
        // A failed chapter leaves no folder behind.
        assertFalse(new File(AppPaths.rootDir + "/m104/4").exists());
    }

    private void wifi(NetworkInfo.State state) {
        // Builds a Wi-Fi NetworkInfo whose detailed state matches the given state. The broadcast
        // reaches the service's receiver, and idle delivers it before the caller's assertions.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiLossPausesAndEveryReconnectResumes() throws Exception {
        queue("m103", 3, 1, 2);
        // A download is running (the manager is busy), as when Wi-Fi drops mid-download.
        Field managerField = DownLoadService.class.getDeclaredField("downloadManager");
        managerField.setAccessible(true);
        Field busy = DownloadManager.class.getDeclaredField("busy");
        busy.setAccessible(true);
        busy.set(managerField.get(service), true);

        // Two rounds show that a second drop and reconnect behave like the first. remove both
        // checks that allPaused was recorded and clears it, so round two needs a fresh event.
        for (int round = 0; round < 2; round++) {
            wifi(NetworkInfo.State.DISCONNECTED);
            assertEquals(4, state("m103", 2));
            assertEquals(4, state("m103", 3));
            assertEquals(4, (int) db.findMangaDetail("m103").getDownloadState());
            assertTrue(events.remove("allPaused"));

            wifi(NetworkInfo.State.CONNECTED);
            assertEquals("round " + round, 3, state("m103", 2));
            assertEquals(3, state("m103", 3));
            // Positions 1 and 2 are chapters 2 and 3, so chapter 1 was never queued and stays at
            // -1 through the pause and the resume.
            assertEquals(-1, state("m103", 1));
        }
    }

    @Test
    public void lowStorageStopsTheQueueButLowMemoryDoesNot() throws Exception {
        queue("m101", 2, 0);
        // The system's low-RAM callback is not a storage warning.
        service.onLowMemory();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(events.contains("cancel"));
        // Chapter 1 still reads as queued (3) after onLowMemory.
        assertEquals(3, state("m101", 1));

        // 150 MB makes the storage check fail. The refresh then cancels the queue, shows the
        // low-storage toast, resets the chapter and manga states to 0, leaves no next manga and
        // removes the manga folder.
        freeSpace(150);
        binder.refreshMangaDownloads("m101");
        await("cancel event", () -> events.contains("cancel"));
        assertEquals(service.getString(R.string.low_sd_free_storage), ShadowToast.getTextOfLatestToast());
        assertEquals(0, state("m101", 1));
        assertEquals(0, (int) db.findMangaDetail("m101").getDownloadState());
        assertNull(db.findNextMangaId());
        assertFalse(new File(AppPaths.rootDir + "/m101").exists());
    }
}
