/*
 * Exercises MangaDbManager on SQLite under Robolectric, the way the screens use it: favourites,
 * reading history capped at sixty entries, chapter download states, a search history that the
 * caller trims to eight, and sources listed by country. setUp takes the manager from the
 * application, and tearDown deletes the "d" database file in the storage folder. The helper
 * builders fill only the fields the assertions read.
 */
package com.norlerel.utils.db;

import com.norlerel.db.Chapter;
import com.norlerel.db.Favorite;
import com.norlerel.db.History;
import com.norlerel.db.MangaDetailBase;
import com.norlerel.db.SearchHistory;
import com.norlerel.db.Source;
import com.norlerel.model.ModelChapter;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.utils.AppPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local store as the screens use it, on real SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class MangaDbManagerTest {

    private MangaDbManager db;

    @Before
    public void setUp() {
        db = MangaDbManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Each test gets fresh databases (the test application gives it a fresh manager). */
    @After
    public void tearDown() throws Exception {
        new File(AppPaths.rootDir, "d").delete();
    }

    private static Favorite favorite(String mangaId, long timestamp) {
        Favorite f = new Favorite();
        f.setMangaId(mangaId);
        f.setName("name " + mangaId);
        // Favourites are local by default, because loadLocalFavorites lists only those.
        f.setIsLocal(true);
        f.setTimestamp(timestamp);
        return f;
    }

    @Test
    public void favoriteIsAddedListedNewestFirstAndRemoved() {
        // m1 is saved at 100 and m2 at 200, then m1 again at 50.
        db.saveFavorite(favorite("m1", 100L));
        db.saveFavorite(favorite("m2", 200L));
        // Saving the same manga again replaces it instead of adding a second row.
        db.saveFavorite(favorite("m1", 50L));

        List<Favorite> list = db.loadLocalFavorites();
        assertEquals(2, list.size());
        // The list is ordered by timestamp, newest first: m2 at 200 before m1 at 50, and m1
        // carries the timestamp of its replacing save.
        assertEquals("m2", list.get(0).getMangaId());
        assertEquals(50L, list.get(1).getTimestamp().longValue());

        // removeFavorite reports whether a row was deleted, so the second call on the same id
        // returns false.
        assertTrue(db.removeFavorite("m2"));
        assertFalse(db.removeFavorite("m2"));
        assertNull(db.findFavorite("m2"));
        assertEquals(1, db.loadLocalFavorites().size());
    }

    @Test
    public void nonLocalFavoritesAreNotListedAndGoOnLogout() {
        Favorite remote = favorite("r1", 1L);
        remote.setIsLocal(false);
        remote.setToken("other");
        db.saveFavorite(remote);
        db.saveFavorite(favorite("m1", 2L));

        // The remote favourite is stored but left out of the local list.
        assertEquals(1, db.loadLocalFavorites().size());
        // Only non-local rows are deleted; local m1 survives.
        db.removeNonLocalFavorites();
        assertNull(db.findFavorite("r1"));
        assertEquals("m1", db.findFavorite("m1").getMangaId());
    }

    private static History history(String mangaId, int readSpeed) {
        History h = new History();
        h.setMangaId(mangaId);
        h.setName("name " + mangaId);
        h.setReadSpeed(readSpeed);
        return h;
    }

    @Test
    public void historyIsReadBackLatestFirstAndKeptToSixty() {
        // Saves 61 distinct manga, m0 to m60, one more than the cap.
        for (int i = 0; i < 61; i++) {
            db.saveHistory(history("m" + i, 1));
        }
        List<History> list = db.loadHistories();
        assertEquals(60, list.size());
        // Newest first: m60 leads, m1 is last, and m0, the oldest, was evicted.
        assertEquals("m60", list.get(0).getMangaId());
        assertEquals("m1", list.get(59).getMangaId());
        assertNull(db.findHistory("m0"));

        // Reading a manga again moves it to the front and evicts nothing.
        db.saveHistory(history("m5", 7));
        list = db.loadHistories();
        assertEquals(60, list.size());
        assertEquals("m5", list.get(0).getMangaId());
        // The new save replaces the old row, so the read speed is now 7.
        assertEquals(7, list.get(0).getReadSpeed().intValue());
        // m5 already had a row, so it only moves and m1 stays at the tail.
        assertEquals("m1", list.get(59).getMangaId());

        db.clearHistory();
        assertTrue(db.loadHistories().isEmpty());
    }

    private static ModelChapter chapter(int index) {
        ModelChapter c = new ModelChapter();
        c.setIndex(index);
        c.setName("chapter " + index);
        return c;
    }

    @Test
    public void chapterQueuedForDownloadMovesThroughItsStates() {
        ModelMangaDetail detail = new ModelMangaDetail();
        detail.setMangaId("m1");
        detail.setName("manga");
        // Chapters are passed out of order, as 2 then 1.
        db.saveChapters(detail, Arrays.asList(chapter(2), chapter(1)));
        // The "d" database lives in the storage folder.
        assertTrue(new File(AppPaths.rootDir, "d").exists());

        List<Chapter> pending = db.loadPendingChapters("m1");
        assertEquals(2, pending.size());
        // Pending chapters come back by ascending index, and a freshly queued chapter has state 3.
        assertEquals(1, pending.get(0).getChapterIndex().intValue());
        assertEquals(3, pending.get(0).getDownloadState().intValue());
        assertEquals("m1", db.findNextMangaId());

        // Chapter 1 goes to state 2, which becomes the manga's status. Both chapters count as
        // active: one in state 2, one still in state 3.
        db.setChapterDownloadState("m1", 1, 2);
        assertEquals(2, db.getDownloadStatus("m1"));
        assertEquals(2, db.countActiveChapters("m1"));

        db.pauseDownloadingChapters("m1");
        // Pausing moves both chapters to the paused list, and the manga's status reads 4.
        assertEquals(2, db.loadPausedChapters("m1").size());
        assertEquals(4, db.getDownloadStatus("m1"));

        db.setChapterDownloadState("m1", 1, 1);
        // Once chapter 1 is in state 1, it is the only downloaded index. The unfinished manga then
        // shows 1 success out of 2 chapters.
        assertEquals(Arrays.asList(1), db.loadDownloadedIndexes("m1"));
        List<MangaDetailBase> mangas = db.loadUnfinishedMangas();
        assertEquals(1, mangas.size());
        assertEquals(1, mangas.get(0).getSuccessNumber().intValue());
        assertEquals(2, mangas.get(0).getTaskDetailNumber().intValue());

        // A chapter taken off the queue leaves the pending list.
        db.resetChapterDownload("m1", 2);
        pending = db.loadPendingChapters("m1");
        // Only chapter 1 remains, in state 1, and the manga's status follows it to 1.
        assertEquals(1, pending.size());
        assertEquals(1, pending.get(0).getDownloadState().intValue());
        assertEquals(1, db.getDownloadStatus("m1"));
    }

    @Test
    public void searchHistoryKeepsTheNewestEight() {
        // Ten keywords are added. Once eight are stored, the last entry in the list (the oldest)
        // is deleted before the next save.
        for (int i = 0; i < 10; i++) {
            // What the search screen does for a new keyword.
            List<SearchHistory> list = db.loadSearchHistories();
            if (list.size() >= 8) {
                db.deleteSearchHistory(list.get(list.size() - 1));
            }
            db.saveSearchKeyword(" key" + i + " ");
        }
        List<SearchHistory> list = db.loadSearchHistories();
        assertEquals(8, list.size());
        // Keywords are stored trimmed and listed newest first. key0 and key1 were deleted, which
        // leaves key9 through key2.
        assertEquals("key9", list.get(0).getName());
        assertEquals("key2", list.get(7).getName());
    }

    private static Source source(int id, String country, int index) {
        Source s = new Source();
        s.setId(id);
        s.setName("source " + id);
        s.setCountry(country);
        s.setIndex(index);
        return s;
    }

    @Test
    public void sourcesAreSavedAndListedByCountry() {
        // The first save holds ids 9 and 8, and the second replaces them with ids 1 to 4, which is
        // why findSource(9) is null below.
        db.saveSources(Arrays.asList(source(9, "US", 1), source(8, "JP", 0)));
        db.saveSources(new ArrayList<>(Arrays.asList(
                source(1, "US", 2), source(2, "JP", 0), source(3, "US", 1), source(4, null, 3))));

        List<Source> us = db.loadSourcesByCountry("US");
        assertEquals(2, us.size());
        // Within a country, sources are ordered by index: id 3 (index 1) before id 1 (index 2).
        assertEquals(3, us.get(0).getId().intValue());
        assertEquals(1, us.get(1).getId().intValue());
        // A null country matches the source saved with no country.
        assertEquals(4, db.loadSourcesByCountry(null).get(0).getId().intValue());
        assertEquals(4, db.loadSources().size());
        assertEquals("source 2", db.findSource(2).getName());
        assertNull(db.findSource(9));
    }
}
