/*
 * Robolectric tests drive the main screen against a content server that is started fresh for each
 * test. setUp points the static UrlConfig.baseUrl at that server and fixes source 1, and tearDown
 * restores the saved URL and stops whichever server the field holds by then, so every network call
 * in a test reaches only that server. The tests cover the bottom tabs and the init config, deep
 * links chosen by skip_type, the double-back exit, and the delayed codec upload. Posted work runs
 * only when a test drains the main looper, so assertions come after idle, idleFor or
 * MainLooper.idleUntil.
 */
package com.norlerel.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.norlerel.MainLooper;
import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.activities.rank.RecommendActivity;
import com.norlerel.activities.search.SearchActivity;
import com.norlerel.server.ContentServer;
import com.norlerel.server.EditedData;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.UrlConfig;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.flowlayout.TagFlowLayout;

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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Read when JUnit builds the instance for each test, which is before setUp overwrites the
     * static field. Putting it back afterwards keeps later tests from pointing at a stopped
     * server.
     */
    private final String savedBaseUrl = UrlConfig.baseUrl;
    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
        // Source 1 is the source whose served lists hold the titles asserted below.
        ConstantPrefs.setSourceId(app, 1);
        ConstantPrefs.setCheckNewVersionDate(app);
    }

    @After
    public void tearDown() {
        UrlConfig.baseUrl = savedBaseUrl;
        server.stop();
    }

    /**
     * Runs every task currently queued on the paused main looper, such as fragment transactions
     * and click callbacks, so their effects can be asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainShellOpensOnTheMallTabSwitchesTabsAndAppliesTheInitConfig() {
        // setup() drives create, start, postCreate, resume and visible, so the default tab is
        // already in place.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        idle();
        // Index 1 is the mall tab, selected on first open.
        assertTrue(activity.ivBottoms.get(1).isSelected());
        assertTrue(fragments.findFragmentByTag("MallFragment").isVisible());

        // The account tab (index 2) hides the mall fragment instead of removing it, as the
        // isHidden check shows, so both stay in the fragment manager.
        activity.ivBottoms.get(2).performClick();
        idle();
        assertTrue(activity.ivBottoms.get(2).isSelected());
        assertFalse(activity.ivBottoms.get(1).isSelected());
        assertTrue(fragments.findFragmentByTag("AccountFragment").isVisible());
        assertTrue(fragments.findFragmentByTag("MallFragment").isHidden());

        // api/v2/base/init: the review version (2) differs from the stored one (none yet), so a source update is flagged
        MainLooper.idleUntil("the init config", () -> ConstantPrefs.getSourceUpdate(app));
        // The invitation URL is formed from the server's base URL plus the path that the init call
        // supplies.
        assertEquals(server.getBaseUrl() + "api/disclaimer/index", ConstantPrefs.getInvitationUrl(app));
        // The init response's three issues are written to the local database.
        assertEquals(3, MangaDbManager.getInstance(app).loadIssues().size());

        // The init's hot words (the source's titles by rank) are saved, and the search screen shows them as tags.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = (ListView) search.findViewById(R.id.lv_history);
        // Row 0 of the history list carries the hot-word tag layout. A null convertView makes the
        // adapter inflate a fresh row.
        TagFlowLayout tags = (TagFlowLayout) history.getAdapter().getView(0, null, history).findViewById(R.id.tfl_search_hot);
        assertEquals(5, tags.getChildCount());
        assertEquals("Lantern Knight", ((TextView) tags.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    /** The startup switches come from the data: a source flagged for review, the questionnaire, codec logging; no upgrade offered. */
    @Test
    public void initSwitchesFromTheDataReachTheApp() throws Exception {
        // This test needs edited data, so the default server is replaced. tearDown stops the new
        // one through the same field.
        server.stop();
        server = EditedData.start(data -> {
            data.getAsJsonArray("sources").get(0).getAsJsonObject().addProperty("review", true);
            data.addProperty("saqShow", true);
            data.addProperty("saqUrl", "http://127.0.0.1:1/survey");
            data.addProperty("mediaCodeLog", true);
            data.remove("version");
        });
        // The new server has its own base URL, so the static has to be re-pointed before the
        // activity starts.
        UrlConfig.baseUrl = server.getBaseUrl();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the latest dialog is the one whose message is the source-changed text,
        // because the flags below are checked only after init has been handled.
        MainLooper.idleUntil("the source-changed dialog", () -> ShadowDialog.getLatestDialog() != null
                && app.getString(R.string.source_changed).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString()));
        assertTrue(ConstantPrefs.getSourceReview(app));
        assertTrue(ConstantPrefs.getCanShowSaq(app));
        assertEquals("http://127.0.0.1:1/survey", ConstantPrefs.getSaqUrl(app));
        assertTrue(ConstantPrefs.getMediaCodeLog(app));
    }

    @Test
    public void deepLinksBySkipTypeOpenTheirScreens() {
        // skip_type 21 is what a system message sends for a recommend list
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("skip_type", 21).putExtra("recommend_id", "r9")).setup();
        // getNextStartedActivity removes the intent it returns, so each later call sees only what
        // the latest deep link started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r9", next.getStringExtra("recommend_id"));

        // newIntent delivers the intent to the activity that is already running, not to a new
        // instance.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("skip_type", 2).putExtra("manga_id", "m3"));
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m3", next.getStringExtra("manga_id"));
        // A details deep link also moves the highlight to tab 0.
        assertTrue(controller.get().ivBottoms.get(0).isSelected());

        // skip_type 17 also opens a screen for the manga and passes the event_source extra through
        // unchanged.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("skip_type", 17).putExtra("manga_id", "m4").putExtra("event_source", 5));
        next = shadowOf(app).getNextStartedActivity();
        assertEquals("m4", next.getStringExtra("manga_id"));
        assertEquals(5, next.getIntExtra("event_source", 0));
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast and arms the two-second window.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, up);
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.click_again_to_finish), ShadowToast.getTextOfLatestToast());

        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // and only shows the toast. The press after it falls inside the new window and finishes
        // the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, up);
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, up);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codecUploadRunsFiveSecondsAfterStartUnlessThePresenterIsReleased() {
        // The upload depends on this pref being on.
        ConstantPrefs.setMediaCodeLog(app, true);
        // A bare FragmentActivity hosts a second presenter, so it runs apart from any
        // MainActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A no-op view whose isDestroyed returns false, so the presenter's work is not cut short
        // by the view's state.
        MainPresenterImpl released = new MainPresenterImpl(host, new MainView() {
            @Override
            public void updateTab(int old, int position) {
            }

            @Override
            public void highlightTab(int tab) {
            }

            @Override
            public boolean isDestroyed() {
                return false;
            }

            @Override
            public void showSaqBadge() {
            }
        });
        // The presenter is released before start, and start must then return without throwing.
        released.release();
        released.start(new Intent()); // with `handler == null && ...` this went on to handler.postDelayed and threw

        Robolectric.buildActivity(MainActivity.class).setup();
        // Advancing the clock five seconds makes the delayed upload due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainLooper.idleUntil("the codec upload", () -> ConstantPrefs.getUploadedMedia(app));
        // Exactly one codec log request reached the server.
        assertEquals(1, server.received("api/log/xmlCode").size());
    }
}
