/*
 * Tests the bookrack downloads tab by hosting DownloadManagerFragment in a plain FragmentActivity.
 * Setup stores two manga in MangaDbManager, each with chapter 0, and puts one file on disk for
 * m101. It also installs RecordingDownloadBinder, which records every service call as a string.
 * The tests wait for both rows, check each row's state text and the intent a tap starts, then use
 * edit mode, select all or one, and delete. Deleting must send removeDownload for each selected
 * manga and remove its files.
 */
package com.norlerel.fragments.bookrack;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.RecordingDownloadBinder;
import com.norlerel.activities.download.DownLoadDetailActivity;
import com.norlerel.model.ModelChapter;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.pulltorefresh.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookrack's downloads tab: downloaded manga with their state, open one, edit and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerFragmentTest {

    private MangaDbManager db;
    private RecordingDownloadBinder service;

    @Before
    public void setUp() throws Exception {
        db = MangaDbManager.getInstance(RuntimeEnvironment.getApplication());
        // Replaces the download service with a binder that records calls, so removals can be
        // checked from service.calls.
        service = RecordingDownloadBinder.install();
        // m101 gets state 1, which the rows show as success, and m103 gets state 4, shown as
        // paused; m103 is stored second, so it lists first.
        store("m101", "Lantern Knight", 1);
        store("m103", "Paper Hearts", 4);
        // A page file under m101's chapter folder gives the manga a size on disk and a folder
        // whose deletion can be checked.
        new File(AppPaths.rootDir + "/m101/0").mkdirs();
        new File(AppPaths.rootDir + "/m101/0/page").createNewFile();
    }

    /**
     * Saves one chapter at index 0 for the manga, then sets both the chapter and the manga
     * download state to the same value.
     */
    private void store(String mangaId, String name, int state) {
        ModelMangaDetail detail = new ModelMangaDetail();
        detail.setMangaId(mangaId);
        detail.setName(name);
        detail.setCover("http://127.0.0.1/" + mangaId + ".png");
        ModelChapter chapter = new ModelChapter();
        chapter.setIndex(0);
        chapter.setName("chapter 0");
        db.saveChapters(detail, Collections.singletonList(chapter));
        db.setChapterDownloadState(mangaId, 0, state);
        db.setMangaDownloadState(mangaId, state);
    }

    @After
    public void tearDown() throws Exception {
        new File(AppPaths.rootDir, "d").delete();
    }

    /**
     * Pumps 20 ms of virtual time and sleeps 10 ms of real time per pass until done is true, and
     * fails with the label after 10 s of wall-clock time.
     */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadsShowStateOpenAndDelete() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadManagerFragment fragment = new DownloadManagerFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final View root = fragment.getView();
        final GridView grid = (GridView) ((PullToRefreshGridView) root.findViewById(R.id.gv_download)).getRefreshableView();
        // Waiting for two child views as well as two adapter items ensures the rows are laid out
        // before getChildAt reads them.
        await("rows", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);

        // Newest task first; each row tells its state.
        String first = ((TextView) grid.getChildAt(0).findViewById(R.id.tv_download_state)).getText().toString();
        String second = ((TextView) grid.getChildAt(1).findViewById(R.id.tv_download_state)).getText().toString();
        assertEquals(activity.getString(R.string.download_state_pause), first);
        assertTrue(second, second.startsWith(activity.getString(R.string.download_state_success)));
        assertEquals(View.GONE, root.findViewById(R.id.v_empty).getVisibility());

        // A tap opens the manga's downloads.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownLoadDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("m101", opened.getStringExtra("manga_id"));
        assertEquals("Lantern Knight", opened.getStringExtra("manga_name"));

        // The main screen's edit bar: edit, select all, delete.
        fragment.onEditClick();
        assertEquals(activity.getString(R.string.download_edit_cancel),
                ((TextView) root.findViewById(R.id.tv_download_edit)).getText().toString());
        fragment.toggleSelectAll();
        // Lets the grid rebind after select all, so the rows show edit-mode text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // In edit mode a finished manga shows its size on disk instead of its state.
        String size = ((TextView) grid.getChildAt(1).findViewById(R.id.tv_download_state)).getText().toString();
        // Formatting the storage string with an empty argument gives its fixed prefix, so
        // startsWith matches whatever size is filled in, as long as the size comes at the end.
        assertTrue(size, size.startsWith(activity.getString(R.string.download_manga_storage, "")));
        fragment.deleteSelected();
        await("empty view", () -> root.findViewById(R.id.v_empty).getVisibility() == View.VISIBLE);

        // Both manga were selected, so the service gets one removeDownload per manga and m101's
        // folder is removed from disk.
        assertTrue(service.calls.containsAll(Arrays.asList("removeDownload m101", "removeDownload m103")));
        assertFalse(new File(AppPaths.rootDir + "/m101").exists());
        // After the delete, edit mode ends and the label goes back to its edit text.
        assertEquals(activity.getString(R.string.download_edit),
                ((TextView) root.findViewById(R.id.tv_download_edit)).getText().toString());
        assertEquals(activity.getString(R.string.download_delete_success), ShadowToast.getTextOfLatestToast());
    }

    /** Select all, then none, then one manga: a rebind keeps its box checked and only it is deleted. */
    @Test
    public void aMangaCheckedAfterUnselectingAllStaysSelected() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadManagerFragment fragment = new DownloadManagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final GridView grid = (GridView) ((PullToRefreshGridView) fragment.getView().findViewById(R.id.gv_download)).getRefreshableView();
        await("rows", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);

        fragment.onEditClick();
        // Toggling select all twice leaves nothing selected, which is the state this test starts
        // from.
        fragment.toggleSelectAll();
        fragment.toggleSelectAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // In edit mode a tap on row 1 selects m101 instead of opening it.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Forcing a rebind shows that the box state comes from the selection, not from the view
        // kept from before.
        assertTrue(((CheckBox) grid.getChildAt(1).findViewById(R.id.cb_manga)).isChecked());

        fragment.deleteSelected();
        // Only m101 was selected, so m103 stays and one row remains.
        await("one row left", () -> grid.getAdapter().getCount() == 1);
        assertTrue(service.calls.contains("removeDownload m101"));
        assertFalse(service.calls.contains("removeDownload m103"));
    }
}
