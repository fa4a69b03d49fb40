/*
 * Signs in through the account chooser for each provider against a local content server started
 * afresh for every test. It then checks what a sign-in leaves behind: the result handed back, the
 * token and user details stored in preferences, and the favourites sent to the server. System
 * properties give the name and e-mail the sign-in resolves to, and with the name cleared the
 * provider screen ends without a sign-in. signIn runs the steps in a fixed order: build, tap a
 * provider row, hand the provider screen's result back, then wait until the chooser finishes or a
 * toast appears.
 */
package com.norlerel.activities.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.norlerel.R;
import com.norlerel.db.Favorite;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.norlerel.activities.account.AccountTestSupport.answerForResult;
import static com.norlerel.activities.account.AccountTestSupport.await;
import static com.norlerel.activities.account.AccountTestSupport.call;
import static com.norlerel.activities.account.AccountTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in as the account tab starts it for a result, with each provider's stand-in screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountSelectActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // Clearing the SDK's current token and profile makes each test start signed out, whatever
        // an earlier test left behind.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        // The name and e-mail set here are the exact values the assertions expect back in the
        // result and in preferences.
        System.setProperty("standin.signin.name", "Mira");
        System.setProperty("standin.signin.email", "mira@example.org");
    }

    @After
    public void tearDown() throws Exception {
        // System properties are JVM-wide and outlive each test's application, so they are cleared
        // here. Otherwise a later test, such as the cancel test, would still see them.
        System.clearProperty("standin.signin.name");
        System.clearProperty("standin.signin.email");
        AccountTestSupport.stopServer();
    }

    private AccountSelectActivity signIn(int row) throws Exception {
        final AccountSelectActivity activity = Robolectric.buildActivity(AccountSelectActivity.class).setup().get();
        click(activity.findViewById(row));
        // The provider screen started for a result has to be run and its result fed to the chooser
        // before the server login can begin.
        answerForResult(activity);
        // Either outcome ends the wait. Finishing means the login succeeded and a toast means it
        // failed, so a failed login is seen at once instead of running into the 15 second limit.
        await("the login to end", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing() || ShadowToast.getLatestToast() != null;
            }
        });
        return activity;
    }

    private void assertSignedIn(AccountSelectActivity activity, int type) throws Exception {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The type extra names the provider. The tests expect 1 after the Facebook row and 2 after
        // the Google row, and status 1 for a successful sign-in.
        assertEquals(type, result.getIntExtra("type", 0));
        assertEquals(1, result.getIntExtra("status", 0));
        assertEquals("Mira", result.getStringExtra("name"));
        assertTrue(result.hasExtra("uri"));
        String token = ConstantPrefs.getToken(context);
        assertFalse(token.isEmpty());
        assertEquals("Mira", ConstantPrefs.getUsername(context));
        // the server knows the stored token
        assertEquals(1000, call("api/user/comment/list", token, "timestamp", "0").getInt("code"));
    }

    @Test
    public void facebookSignInStoresTheSessionSendsUnsyncedFavouritesAndReturnsOk() throws Exception {
        // Saved as local with an empty token, so this favourite is still waiting to be synced when
        // the sign-in starts.
        Favorite favorite = new Favorite();
        favorite.setMangaId("m101");
        favorite.setName("Lantern Knight");
        favorite.setLastChapterCount(2);
        favorite.setReadSpeed(1);
        favorite.setIsLocal(true);
        favorite.setIsFavorite(true);
        favorite.setToken("");
        MangaDbManager.getInstance(context).saveFavorite(favorite);

        AccountSelectActivity activity = signIn(R.id.llFacebookAccount);

        assertSignedIn(activity, 1);
        // The Graph answer carries every field asked for: the e-mail is kept, and the gender, which the run gives none of, is empty.
        assertEquals("mira@example.org", ConstantPrefs.getUserEmail(context));
        assertEquals("", ConstantPrefs.getUserGender(context));
        String token = ConstantPrefs.getToken(context);
        // Reads the server's liked-book list with the new token, as a separate client would.
        // Exactly one entry must be there, the favourite saved above.
        JSONArray synced = call("api/likeBook/list", token, "timestamp", "0").getJSONObject("data").getJSONArray("list");
        assertEquals(1, synced.length());
        assertEquals("m101", synced.getJSONObject(0).getString("mangaId"));
        // once the server has them, the favourites carry the new token and are not sent again
        assertTrue(MangaDbManager.getInstance(context).loadFavoritesToSync().isEmpty());
    }

    @Test
    public void googleSignInStoresTheSessionAndReturnsOk() throws Exception {
        assertSignedIn(signIn(R.id.llGoogleAccount), 2);
    }

    @Test
    public void aFailedServerLoginShowsAToastAndStays() throws Exception {
        // Stopping the server makes the login call fail. A fresh server is started right after, so
        // tearDown still has one to stop.
        AccountTestSupport.server.stop();
        AccountSelectActivity activity = signIn(R.id.llGoogleAccount);
        AccountTestSupport.server = com.norlerel.server.ContentServer.start(0);
        // A failed login shows the login-failed toast, keeps the chooser open with no result, and
        // leaves the stored token empty.
        assertEquals(context.getString(R.string.toast_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        assertEquals("", ConstantPrefs.getToken(context));
    }

    @Test
    public void aCancelledProviderScreenChangesNothing() throws Exception {
        // With no name set, the provider screen gives no sign-in, so no login is attempted.
        System.clearProperty("standin.signin.name");
        AccountSelectActivity activity = Robolectric.buildActivity(AccountSelectActivity.class).setup().get();
        click(activity.findViewById(R.id.llFacebookAccount));
        answerForResult(activity);
        // There is no await here: nothing is left running once the result has been handed back, so
        // the chooser is checked straight away.
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", ConstantPrefs.getToken(context));
    }
}
