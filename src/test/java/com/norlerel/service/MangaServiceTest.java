package com.norlerel.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;

import com.norlerel.R;
import com.norlerel.utils.ConstantPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content sync service as source choice and settings start it: startService with "flag" = 1. */
@RunWith(RobolectricTestRunner.class)
public class MangaServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The sync account, once the service's own thread has set up its hourly sync (at most 10 s). */
    private Account[] syncAccounts() throws InterruptedException {
        String type = app.getString(R.string.sync_account_type);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Account[] accounts = AccountManager.get(app).getAccountsByType(type);
            if (accounts.length > 0 && !ContentResolver.getPeriodicSyncs(accounts[0], "com.norlerel.sync.provider").isEmpty()) {
                return accounts;
            }
        }
        return AccountManager.get(app).getAccountsByType(type);
    }

    @Test
    public void startRegistersPushTagsAndSetsUpTheHourlyAccountSync() throws Exception {
        Intent start = new Intent(app, MangaService.class).putExtra("flag", 1);
        Robolectric.buildService(MangaService.class, start).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(ConstantPrefs.getJpushInit(app));

        Account[] accounts = syncAccounts();
        assertEquals(1, accounts.length);
        assertEquals(app.getString(R.string.app_name), accounts[0].name);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "com.norlerel.sync.provider"));
        assertEquals(3600, ContentResolver.getPeriodicSyncs(accounts[0], "com.norlerel.sync.provider").get(0).period);
    }
}
