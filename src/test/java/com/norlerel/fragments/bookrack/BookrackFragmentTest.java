/*
 * Robolectric test of the bookrack tab in MainActivity against a local ContentServer. It waits for
 * the startup config, turns the SAQ entry on through ConstantPrefs, and opens the tab. It then
 * checks the three pages, the SAQ badge, and that tapping the entry opens the SAQ URL in
 * WebViewActivity and hides the badge.
 */
package com.norlerel.fragments.bookrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norlerel.MainLooper;
import com.norlerel.R;
import com.norlerel.activities.WebViewActivity;
import com.norlerel.activities.main.MainActivity;
import com.norlerel.server.ContentServer;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookrackFragmentTest {
    private final String savedBaseUrl = UrlConfig.baseUrl;
    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
        ConstantPrefs.setSourceId(app, 1);
        ConstantPrefs.setCheckNewVersionDate(app);
    }

    @After
    public void tearDown() {
        UrlConfig.baseUrl = savedBaseUrl;
        server.stop();
    }

    @Test
    public void bookrackHoldsThreeTabsAndShowsTheSaqBadgeUntilItIsOpened() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the startup config request, marked done when getSourceUpdate turns true,
        // before the SAQ preferences are written.
        MainLooper.idleUntil("the init config", () -> ConstantPrefs.getSourceUpdate(app));
        // The SAQ URL lives on the local server so the intent's url extra can be compared exactly.
        String saqUrl = server.getBaseUrl() + "saq";
        ConstantPrefs.setCanShowSaq(app, true);
        ConstantPrefs.setSaqUrl(app, saqUrl);
        activity.findViewById(R.id.ivBookrack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BookrackFragment rack = (BookrackFragment) activity.getSupportFragmentManager().findFragmentByTag("BookrackFragment");
        // The pager holds three tabs, and the third one is titled History.
        assertEquals(3, rack.vpBook.getAdapter().getCount());
        assertEquals("History", rack.vpBook.getAdapter().getPageTitle(2));
        assertEquals(View.VISIBLE, rack.flSAQ.getVisibility());
        assertEquals(View.VISIBLE, rack.ivSAQMark.getVisibility());

        rack.flSAQ.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The web page is started through the application context, so the intent is read from the
        // application's shadow and not the activity's.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(saqUrl, web.getStringExtra("url"));
        // After the SAQ page has been opened once, showing the badge again leaves the mark hidden.
        rack.showSaqBadge();
        assertEquals(View.GONE, rack.ivSAQMark.getVisibility());
    }
}
