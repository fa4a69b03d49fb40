/*
 * Robolectric test that starts MangaService with flag 1 and checks two results. The first is the
 * push-init flag in ConstantPrefs, checked after the main looper drains. The second is a sync
 * account set up on the service's own "init" thread, which syncAccounts runs by idling that
 * thread's looper before it queries AccountManager. The account must be named after the app, sync
 * automatically for the provider authority, and have a periodic sync of 3600 seconds, which is one
 * hour.
 */
package com.norlerel.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import com.norlerel.R;
import com.norlerel.utils.ConstantPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content sync service as source choice and settings start it: startService with "flag" = 1. */
@RunWith(RobolectricTestRunner.class)
public class MangaServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The sync account, once the service's own "init" thread has run what it was given. */
    private Account[] syncAccounts() {
        // Only the looper of a thread named "init" is idled. If there is none, the account work
        // never runs and the account count of 1 fails.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("init".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        return AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_account_type));
    }

    @Test
    public void startRegistersPushTagsAndSetsUpTheHourlyAccountSync() {
        Intent start = new Intent(app, MangaService.class).putExtra("flag", 1);
        // startCommand(0, 1) delivers the start intent with flags 0 and start id 1.
        Robolectric.buildService(MangaService.class, start).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(ConstantPrefs.getJpushInit(app));

        Account[] accounts = syncAccounts();
        assertEquals(1, accounts.length);
        assertEquals(app.getString(R.string.app_name), accounts[0].name);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "com.norlerel.sync.provider"));
        // The period of a periodic sync is given in seconds.
        assertEquals(3600, ContentResolver.getPeriodicSyncs(accounts[0], "com.norlerel.sync.provider").get(0).period);
    }
}
