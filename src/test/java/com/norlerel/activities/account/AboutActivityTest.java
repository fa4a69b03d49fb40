/*
 * Opens the about screen with the API base URL pointed at an unused loopback port and checks its
 * version label. It then taps the terms row and builds the screen that tap started from the
 * recorded Intent. That screen must load the disclaimer page under the base URL and show the
 * service title.
 */
package com.norlerel.activities.account;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.utils.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.norlerel.activities.account.AccountTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The about screen, as the account tab opens it, and the terms page it leads to. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensTheTermsPageFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The base URL is set before anything is built. The terms screen's address is checked
        // below as this base followed by api/disclaimer/index.
        UrlConfig.baseUrl = "http://127.0.0.1:1/";
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0",
                ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

        click(about.findViewById(R.id.tv_team_service));
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(TeamsServiceActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the start, so the recorded Intent is replayed into a real build
        // to reach the terms screen.
        TeamsServiceActivity terms = Robolectric.buildActivity(TeamsServiceActivity.class, opened).setup().get();
        WebView page = (WebView) terms.findViewById(R.id.wvService);
        assertEquals("http://127.0.0.1:1/api/disclaimer/index", shadowOf(page).getLastLoadedUrl());
        assertEquals(context.getString(R.string.service_title), ((TextView) terms.findViewById(R.id.tvTitle)).getText().toString());
    }
}
