/*
 * Drives the launch screen twice through Robolectric to check both ways it routes at startup. On
 * the first launch, a history row is saved and the app root directory exists. That launch must
 * finish itself, open source selection, clear the first-run flag, record a positive install time
 * and export the history as JSON into the root directory. Once a source id is stored, the next
 * launch must open the main screen instead.
 */
package com.norlerel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.norlerel.activities.main.MainActivity;
import com.norlerel.activities.source.SourceSelectActivity;
import com.norlerel.db.History;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstRunLeadsToSourceChoiceAndAChosenSourceToTheMainShell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MangaDbManager.getInstance(app).saveHistory(new History(null, "m7", "Lantern Tales", "A", "", 3, 1, 0));
        // The root directory is made before launch because the exported manga_history file is read
        // back from it below.
        new File(AppPaths.rootDir).mkdirs();

        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(first.isFinishing());
        assertEquals(SourceSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ConstantPrefs.getIsFirst(app));
        assertTrue(ConstantPrefs.getInstallTime(app) > 0);
        String exported = new String(Files.readAllBytes(new File(AppPaths.rootDir, "manga_history").toPath()), "UTF-8");
        assertTrue(exported, exported.contains("\"mangaId\":\"m7\""));

        // Storing source id 1 is the only change between the two launches, so it alone turns the
        // second launch toward the main screen.
        ConstantPrefs.setSourceId(app, 1);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
