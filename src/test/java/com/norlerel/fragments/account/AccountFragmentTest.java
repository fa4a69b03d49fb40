/*
 * Robolectric test of the account tab inside MainActivity, against a local ContentServer with a
 * source id and name stored in ConstantPrefs beforehand. It opens the tab, checks the signed-out
 * state, and feeds a sign-in result back from AccountSelectActivity. It then confirms the
 * clear-cache dialog and waits for the upgrade check's toast from the server.
 */
package com.norlerel.fragments.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norlerel.MainLooper;
import com.norlerel.R;
import com.norlerel.activities.account.AccountSelectActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    /**
     * Kept per test instance so tearDown can restore the global base URL after setUp replaces it.
     */
    private final String savedBaseUrl = UrlConfig.baseUrl;
    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ContentServer.start(0);
        UrlConfig.baseUrl = server.getBaseUrl();
        ConstantPrefs.setSourceId(app, 1);
        ConstantPrefs.setSourceName(app, "Paper Lantern");
        ConstantPrefs.setCheckNewVersionDate(app);
    }

    @After
    public void tearDown() {
        UrlConfig.baseUrl = savedBaseUrl;
        server.stop();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the virtual clock, which
        // is enough for clicks and fragment transactions that post work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountTabShowsTheSignInStateAndClearsTheCache() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rlAccount).performClick();
        idle();
        // The tab is found by the tag MainActivity adds it under; if the tag changes, account
        // becomes null and the test fails.
        AccountFragment account = (AccountFragment) activity.getSupportFragmentManager().findFragmentByTag("AccountFragment");
        assertEquals(app.getString(R.string.account_login), account.tvAccountLoginUserName.getText().toString());
        assertEquals(View.GONE, account.tvAccountLogout.getVisibility());
        assertEquals("Paper Lantern", account.tvSourceName.getText().toString());

        account.tvAccountLoginUserName.performClick();
        idle();
        // Tapping the signed-out name starts AccountSelectActivity for a result instead of signing
        // in directly.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountSelectActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Delivers status 1, type 2 and name Ann as the sign-in result; the fragment reads these
        // extras to show the name and reveal the logout entry.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("status", 1).putExtra("type", 2).putExtra("name", "Ann"));
        assertEquals("Ann", account.tvAccountLoginUserName.getText().toString());
        assertEquals(View.VISIBLE, account.tvAccountLogout.getVisibility());

        account.getView().findViewById(R.id.llClearCache).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Only the confirm button in the dialog clears the cache; the success toast proves it ran.
        confirm.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals(app.getString(R.string.account_clear_cache_success), ShadowToast.getTextOfLatestToast());

        // The sample data's versionCode is the manifest's own: no upgrade is offered.
        account.getView().findViewById(R.id.tvUpgrade).performClick();
        // The upgrade check makes a network call, so a plain idle is not enough; idleUntil keeps
        // pumping until the toast says this is the latest version.
        MainLooper.idleUntil("upgrade answer", () -> app.getString(R.string.upgrade_is_lastest_version).equals(ShadowToast.getTextOfLatestToast()));
    }
}
