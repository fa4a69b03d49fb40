/*
 * Exercises the web page screen, opened with an Intent that carries a title and a URL on a
 * loopback port. No real page loads, so the tests push load events straight into the screen's
 * WebViewClient, taken from the Robolectric shadow. They then check whether the web view or the
 * retry view is showing. The last test drives the JavaScript interface registered as "Manga" and
 * checks that it acts only while the page being loaded is on the host of the opened URL.
 */
package com.norlerel.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norlerel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page screen as the detail screen's survey dialog opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Only the host part of this URL matters to the bridge test: the same host with a query added
     * counts as the opened page, while a different host does not.
     */
    private static final String URL = "http://127.0.0.1:1/survey";

    /**
     * Runs the full setup lifecycle with the two extras the screen is checked against: "title" for
     * the heading and "url" for the page loaded.
     */
    private WebViewActivity open() {
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                        .putExtra("title", "Survey").putExtra("url", URL)).setup().get();
    }

    @Test
    public void loadsTheUrlUnderTheTitle() {
        WebViewActivity activity = open();
        WebView web = (WebView) activity.findViewById(R.id.wv_web);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("Survey", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // JavaScript has to be on for a page to reach the "Manga" interface that the bridge test
        // calls.
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    /** Loads URL through the screen's client, the main frame or one of its resources failing. */
    private static void loadFailing(WebView web, final boolean mainFrame) {
        // The client is read back from the shadow, so this works only after the screen has
        // installed its own client during setup.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Events arrive in the order a real load gives them: start, then error, then finish. The
        // tests check that the finish does not undo the failure state.
        client.onPageStarted(web, URL, null);
        // The request and error are built by hand because there is no real load. The mainFrame
        // flag is the one value that differs between the two failure tests.
        client.onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(URL); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        });
        client.onPageFinished(web, URL);
    }

    @Test
    public void aFailedPageShowsTheRetryViewUntilTapped() {
        WebViewActivity activity = open();
        WebView web = (WebView) activity.findViewById(R.id.wv_web);
        // A main-frame failure must swap the web view out for the retry view.
        loadFailing(web, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // The tap posts work to the main looper, so it is idled before checking. The retry view
        // must hide, the web view must show again, and reload must be called exactly once.
        activity.findViewById(R.id.ll_empty_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void aFailedResourceLeavesTheLoadedPageShowing() {
        WebViewActivity activity = open();
        WebView web = (WebView) activity.findViewById(R.id.wv_web);
        // With mainFrame false the error belongs to a sub-resource, so the retry view must stay
        // hidden and the page stays on screen.
        loadFailing(web, false);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void theBridgeAnswersOnlyPagesOnTheOpenedHost() {
        WebViewActivity activity = open();
        WebView web = (WebView) activity.findViewById(R.id.wv_web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebViewActivity.JavascriptBridge bridge = (WebViewActivity.JavascriptBridge) shadowOf(web).getJavascriptInterface("Manga");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // While a page on another host is loading, copy must leave the clipboard empty,
        // finishActivity must leave the screen open, and getDeviceInfo must answer an empty
        // string.
        client.onPageStarted(web, "http://elsewhere.example/page", null);
        bridge.copy("code", "foreign");
        bridge.finishActivity();
        assertFalse(clipboard.hasPrimaryClip());
        assertEquals("", bridge.getDeviceInfo());
        assertFalse(activity.isFinishing());

        // The same host as the opened URL, with a query added, is enough for the bridge to answer:
        // the copied text lands on the clipboard and finishActivity finishes the screen.
        client.onPageStarted(web, URL + "?step=2", null);
        bridge.copy("code", "ABC123");
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bridge.finishActivity();
        assertTrue(activity.isFinishing());
    }
}
