/*
 * Robolectric tests that deliver broadcasts to the app's manifest-declared receivers and check
 * what each leaves behind: notifications for push messages, the daily check date, the reader ad
 * flags and the install referrer. The broadcast helper resolves the receiver through the package
 * manager and asserts that exactly one matches. It then creates that receiver by class name, calls
 * onReceive directly and drains the main looper, so work the receiver posted has finished before
 * the assertions run. A notification is inspected through the NotificationManager shadow, and the
 * saved intent of its content PendingIntent shows what a tap would open.
 */
package com.norlerel.receivers;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import com.norlerel.db.Favorite;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each manifest receiver gets the broadcast Android (or the push SDK) would send, with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What Android does with a broadcast: each receiver whose manifest filter matches gets onReceive. */
    private void broadcast(Intent intent) throws Exception {
        // setPackage limits resolution to this app. The assertion, whose message is the action,
        // fails when zero or several receivers declare the action.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0);
        assertEquals(intent.getAction(), 1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        shadowOf(getMainLooper()).idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Intent push(String extra) {
        // The three extras are the push SDK's custom payload, title and message; the JSON in the
        // payload decides what the receiver does with the push.
        return new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, extra)
                .putExtra(JPushInterface.EXTRA_TITLE, "News").putExtra(JPushInterface.EXTRA_MESSAGE, "New chapters");
    }

    @Test
    public void pushOfUpdatedFavouritesBecomesAnUpdateNotification() throws Exception {
        // A source id is set first because, as the link test shows, a push that arrives before any
        // source is chosen posts nothing.
        ConstantPrefs.setSourceId(app, 1);
        Favorite favorite = new Favorite();
        favorite.setMangaId("m1");
        favorite.setName("Lantern Knight");
        favorite.setIsLocal(true);
        favorite.setTimestamp(1L);
        MangaDbManager.getInstance(app).saveFavorite(favorite);

        // Only m1 is a saved favourite. Notification 1 must open skip_type 2 for m1.
        broadcast(push("{\"action\":{\"type\":0},\"mangaIds\":[\"m1\",\"not-a-favourite\"]}"));

        Intent open = shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent();
        assertEquals(2, open.getIntExtra("skip_type", 0));
        assertEquals("m1", open.getStringExtra("manga_id"));
    }

    @Test
    public void linkPushOpensItsUrlAndNothingIsShownBeforeASourceIsChosen() throws Exception {
        String link = "{\"action\":{\"type\":2,\"val\":\"http://127.0.0.1/page\"}}";
        broadcast(push(link));
        // There is no source id yet, so the first link push leaves the notification list empty.
        assertEquals(0, notifications().size());

        ConstantPrefs.setSourceId(app, 1);
        broadcast(push(link));
        // The same payload sent after a source is chosen is posted as notification 2. It opens
        // skip_type 4 with the payload's val as url and the push title as title.
        Intent open = shadowOf(notifications().getNotification(2).contentIntent).getSavedIntent();
        assertEquals(4, open.getIntExtra("skip_type", 0));
        assertEquals("http://127.0.0.1/page", open.getStringExtra("url"));
        assertEquals("News", open.getStringExtra("title"));
    }

    @Test
    public void bootOrANetworkComingUpRunsTheDailyCheckOnce() throws Exception {
        // The expected value is formatted as yyyy-MM-dd, and the assertion compares it as an exact
        // string with the stored date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A connectivity change without network info is not a network coming up.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // An empty date means the daily check has not run.
        assertEquals("", ConstantPrefs.getFirebaseLogDate(app));

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(today, ConstantPrefs.getFirebaseLogDate(app));
    }

    @Test
    public void reminderAlarmsReopenTheMatchingReaderAd() throws Exception {
        ConstantPrefs.setReaderGiftAdClosed(app, true);
        ConstantPrefs.setReaderBottomBannerAdClosed(app, true);

        // Each reopen action clears only its own flag, so the gift-ad flag is still true after the
        // banner broadcast.
        broadcast(new Intent("com.norlerel.action_reader_reopen_bottom_banner_ad"));
        assertFalse(ConstantPrefs.getReaderBottomBannerAdClosed(app));
        // Nothing reads the gift-ad flag through ConstantPrefs: read it where setReaderGiftAdClosed keeps it.
        assertTrue(app.getSharedPreferences("constant", 0).getBoolean("is_reader_gift_ad_closed", false));

        broadcast(new Intent("com.norlerel.action_reader_reopen_gift_ad"));
        assertFalse(app.getSharedPreferences("constant", 0).getBoolean("is_reader_gift_ad_closed", true));
    }

    @Test
    public void installReferrerIsStoredAndAnEmptyOneIgnored() throws Exception {
        // An empty referrer leaves the stored value empty, while a non-empty one is stored exactly
        // as received.
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ""));
        assertEquals("", ConstantPrefs.getReferrer(app));

        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        assertEquals("utm_source=store", ConstantPrefs.getReferrer(app));
    }
}
