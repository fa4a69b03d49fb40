package com.norlerel.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings one screen writes and another reads, all through ConstantPrefs (the screens that
 * called AppPreferences and PreferenceUtils now call it too).
 */
@RunWith(RobolectricTestRunner.class)
public class ConstantPrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sourceChosenOnceIsReadByEveryScreen() {
        // StartActivity sends a fresh install to the source choice while no source is stored.
        assertEquals(-1, ConstantPrefs.getSourceId(context));
        ConstantPrefs.setSourceId(context, 7);
        assertEquals(7, ConstantPrefs.getSourceId(context));
    }

    @Test
    public void firstLaunchIsTrueUntilStartActivityClearsIt() {
        assertTrue(ConstantPrefs.getIsFirst(context));
        ConstantPrefs.setIsFirst(context, false);
        assertFalse(ConstantPrefs.getIsFirst(context));
    }

    @Test
    public void tokenSavedAtLoginIsWhatTheStoresRead() {
        assertEquals("", ConstantPrefs.getToken(context));
        ConstantPrefs.setToken(context, "t1");
        assertEquals("t1", ConstantPrefs.getToken(context));
    }

    @Test
    public void onceADayFlagsHoldForToday() {
        assertFalse(ConstantPrefs.isCheckNewVersionToday(context));
        ConstantPrefs.setCheckNewVersionDate(context);
        assertTrue(ConstantPrefs.isCheckNewVersionToday(context));
        assertFalse(ConstantPrefs.isReaderInterstitialDateToday(context));
        ConstantPrefs.saveReaderInterstitialDate(context);
        assertTrue(ConstantPrefs.isReaderInterstitialDateToday(context));
    }

}
