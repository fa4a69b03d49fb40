/*
 * Robolectric tests for the source selection screen, run against a local ContentServer. The base
 * URL is saved when the test object is built and restored in tearDown. openWithServerList waits
 * until the list shows the server's three sources under a header row. A stored source id in
 * ConstantPrefs marks a later visit, while its absence marks the first run. On the first run,
 * picking a source stores it and opens MainActivity, and back asks for confirmation. On a later
 * visit, picking restarts MangaService with a toast, and back leaves at once. A failed fetch shows
 * an empty view, and tapping it retries the fetch.
 */
package com.norlerel.activities.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.norlerel.MainLooper;
import com.norlerel.R;
import com.norlerel.activities.main.MainActivity;
import com.norlerel.db.Source;
import com.norlerel.server.ContentServer;
import com.norlerel.service.MangaService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SourceSelectActivityTest {
    /**
     * Captured when the field is initialised, before setUp replaces the URL, so tearDown can put
     * it back.
     */
    private final String savedBaseUrl = UrlConfig.baseUrl;
    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        UrlConfig.baseUrl = savedBaseUrl;
        server.stop();
    }

    /** Opens the screen as StartActivity does and waits for the server's three sources (plus the header row). */
    private SourceSelectActivity openWithServerList() {
        final SourceSelectActivity activity = Robolectric.buildActivity(SourceSelectActivity.class).setup().get();
        // Both conditions must hold: a stored source version of 2, and four rows, which are the
        // header plus three sources.
        MainLooper.idleUntil("the server's source list", () -> ConstantPrefs.getSourceVersion(app) == 2 && activity.lvSource.getCount() == 4);
        return activity;
    }

    /**
     * Skips rows that are not a Source, such as the header, and fails the test if no row carries
     * the name.
     */
    private int positionOf(SourceSelectActivity activity, String name) {
        for (int i = 0; i < activity.lvSource.getCount(); i++) {
            Object item = activity.lvSource.getItemAtPosition(i);
            if (item instanceof Source && name.equals(((Source) item).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void sourceChosenOnFirstRunIsStoredAndOpensTheMainShell() {
        SourceSelectActivity activity = openWithServerList();
        int position = positionOf(activity, "Ink Harbor");
        Source ink = (Source) activity.lvSource.getItemAtPosition(position);

        View row = activity.lvSource.getAdapter().getView(position, null, activity.lvSource);
        row.findViewById(R.id.ivDetailInfo).performClick();
        // The detail screen is built from the Intent the info button started, so it receives the
        // same extras as in the app.
        SourceDetailActivity detail = Robolectric.buildActivity(SourceDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Second sample English source", detail.tvSourceDetailDescription.getText().toString());
        // The website is the server's base URL followed by "site/2", where 2 is Ink Harbor's id.
        assertEquals(server.getBaseUrl() + "site/2", detail.tvSourceDetailWebsite.getText().toString());
        assertEquals(app.getString(R.string.remark, ink.getBookCount()), detail.tvSourceDetailRemark.getText().toString());

        // On the first run, no source id is stored, so choosing a source opens MainActivity and
        // starts no service.
        activity.lvSource.performItemClick(row, position, position);
        assertEquals(2, ConstantPrefs.getSourceId(app));
        assertEquals("Ink Harbor", ConstantPrefs.getSourceName(app));
        assertEquals("US", ConstantPrefs.getSourceCountry(app));
        assertEquals(2, ConstantPrefs.getFeaturedType(app));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterSwitchRestartsTheServiceInsteadOfOpeningTheMainShell() {
        // A stored id makes the screen treat this visit as a later switch.
        ConstantPrefs.setSourceId(app, 1);
        SourceSelectActivity activity = openWithServerList();
        int position = positionOf(activity, "Encre Claire");
        // performItemClick accepts a null view, so no row has to be built.
        activity.lvSource.performItemClick(null, position, position);

        // Encre Claire is the source with id 3.
        assertEquals(3, ConstantPrefs.getSourceId(app));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MangaService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("flag", 0));
        assertEquals(app.getString(R.string.source_switched_toast), ShadowToast.getTextOfLatestToast());
        // A later switch starts only the service, not another activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnFirstRunAsksBeforeLeavingButLaterLeavesAtOnce() {
        SourceSelectActivity first = Robolectric.buildActivity(SourceSelectActivity.class).setup().get();
        // Back is delivered through onKeyUp.
        first.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(first.isFinishing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(first.isFinishing());

        ConstantPrefs.setSourceId(app, 1);
        SourceSelectActivity later = Robolectric.buildActivity(SourceSelectActivity.class).setup().get();
        later.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(later.isFinishing());
    }

    @Test
    public void failedFetchShowsTheEmptyViewWhichReloadsOnTap() throws Exception {
        // Emptying the cached sources leaves the fetch as the only way to fill the list, and the
        // stopped server makes that fetch fail.
        MangaDbManager.getInstance(app).saveSources(new ArrayList<Source>());
        server.stop();
        final SourceSelectActivity activity = Robolectric.buildActivity(SourceSelectActivity.class).setup().get();
        MainLooper.idleUntil("the empty view", () -> activity.rlEmpty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.lvSource.getVisibility());

        // The new server listens on a different port, so the base URL is updated before the tap
        // triggers the reload.
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
        activity.rlEmpty.performClick();
        MainLooper.idleUntil("the reloaded list", () -> activity.lvSource.getCount() == 4);
        assertEquals(View.VISIBLE, activity.lvSource.getVisibility());
        assertEquals(View.GONE, activity.rlEmpty.getVisibility());
    }
}
