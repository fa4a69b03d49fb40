/*
 * Checks that AppUpgrader.startUpgrade opens the store's details page for the package when the
 * jump type is 1, and opens the download URL for another type, here 2.
 */
package com.norlerel.utils;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upgrade that the main screen's and the account tab's upgrade dialogs start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpgraderTest {

    @Test
    public void jumpTypeOneOpensTheStoreOtherwiseTheUrl() {
        Application app = RuntimeEnvironment.getApplication();
        AppUpgrader.startUpgrade(app, "http://127.0.0.1/app.apk", "com.example.app", 1);
        // getNextStartedActivity takes the recorded intent off the queue, so the check after the
        // second call sees only that call's activity.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI is built from the package name alone, and the APK URL is ignored for this
        // type.
        assertEquals("market://details?id=com.example.app", store.getDataString());

        AppUpgrader.startUpgrade(app, "http://127.0.0.1/app.apk", "com.example.app", 2);
        assertEquals("http://127.0.0.1/app.apk", shadowOf(app).getNextStartedActivity().getDataString());
    }

}
