/*
 * Robolectric tests for the chapter picker, which is opened with an Intent carrying a
 * three-chapter manga built by manga(). They check that a chapter marked read in MangaDbManager
 * shows dimmed and that tapping a row finishes with that chapter's index as the result. They also
 * check that the sort button reverses display order without changing the indexes returned, and
 * that an Intent without a manga closes the screen.
 */
package com.norlerel.activities.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.norlerel.R;
import com.norlerel.model.details.ModelChapter;
import com.norlerel.model.details.ModelMangaDetail;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.db.MangaDbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.norlerel.activities.BrowseTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a chapter, run by the Intent it reads (nothing in the program starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderChapterActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Runs any work still posted to the main thread before cleanup, so it cannot touch files
        // after they are removed.
        shadowOf(Looper.getMainLooper()).idle();
        // Removes what the test wrote under rootDir so that read marks do not carry into the next
        // test.
        new File(AppPaths.rootDir, "d").delete();
    }

    private static ModelMangaDetail manga() {
        ModelMangaDetail m = new ModelMangaDetail();
        m.setMangaId("m101");
        m.setName("Lantern Knight");
        List<ModelChapter> list = new ArrayList<>();
        for (String name : new String[]{"The Wick", "The Flame", "Dusk"}) {
            ModelChapter c = new ModelChapter();
            // Each index equals the chapter's list position, so "The Wick" is 0, "The Flame" is 1
            // and "Dusk" is 2.
            c.setIndex(list.size());
            c.setName(name);
            list.add(c);
        }
        m.setChapters(list);
        return m;
    }

    private ReaderChapterActivity open(ModelMangaDetail m) {
        Intent intent = new Intent(context, ReaderChapterActivity.class).putExtra("manga", m);
        // setup() drives the activity through create, start and resume, so its list is built
        // before it is returned.
        return Robolectric.buildActivity(ReaderChapterActivity.class, intent).setup().get();
    }

    @Test
    public void returnsThePickedChapter() throws Exception {
        // The read mark is stored before the screen opens, so the adapter finds it when it first
        // binds.
        MangaDbManager.getInstance(context).markChapterRead(manga(), 1, "The Flame");
        ReaderChapterActivity a = open(manga());
        final ListView list = (ListView) a.findViewById(R.id.lv_chapters);
        // Lays out the ListView's children so that getChildAt returns real rows.
        shadowOf(list).populateItems();
        // The dimming appears some time after binding, so this polls and re-lays out the rows on
        // each pass.
        await("read chapter dimmed", () -> {
            shadowOf(list).populateItems();
            return list.getChildAt(1).findViewById(R.id.tv_chapter).getAlpha() < 1f;
        });
        // Chapter 0 was never marked, so it keeps full opacity.
        assertEquals(1f, list.getChildAt(0).findViewById(R.id.tv_chapter).getAlpha(), 0f);
        shadowOf(list).performItemClick(2);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Position 2 in the unsorted list is "Dusk", whose index is 2.
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("chapter_index", -1));
    }

    @Test
    public void sortingReversesTheListButKeepsChapterIndexes() {
        ReaderChapterActivity a = open(manga());
        a.findViewById(R.id.iv_sort).performClick();
        ListView list = (ListView) a.findViewById(R.id.lv_chapters);
        // After the reverse, position 0 shows "Dusk". The result is therefore its index 2 and not
        // the position 0.
        shadowOf(list).performItemClick(0);
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("chapter_index", -1));
    }

    @Test
    public void closesWithoutAManga() {
        Intent intent = new Intent(context, ReaderChapterActivity.class);
        ReaderChapterActivity a = Robolectric.buildActivity(ReaderChapterActivity.class, intent).setup().get();
        // With no "manga" extra the activity finishes during setup.
        assertTrue(a.isFinishing());
    }
}
