/*
 * Builds and posts the app's notifications from one shared instance. Each notify method first
 * checks ConstantPrefs.getNotification, fills a custom RemoteViews layout, attaches a
 * PendingIntent that opens MainActivity with a skip_type extra, and posts under a fixed id so a
 * newer notification of that kind replaces the older one. Several also set a delete intent
 * broadcasting the connect action with a clear_type, which ButtonBroadcastReceiver, registered
 * when the instance is built, receives. Manga data comes from MangaDbManager, and methods return
 * silently when a lookup finds nothing.
 */
package com.norlerel.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.norlerel.R;
import com.norlerel.activities.main.MainActivity;
import com.norlerel.db.Favorite;
import com.norlerel.db.MangaDetailBase;
import com.norlerel.utils.db.MangaDbManager;

import java.util.List;

public class NotificationHelper {

    private static final String LOG_TAG = NotificationHelper.class.getSimpleName();

    private static volatile NotificationHelper instance;

    /**
     * Every call takes the class lock; the Context passed on the first call is the only one ever
     * used.
     */
    public static NotificationHelper getInstance(Context context) {
        synchronized (NotificationHelper.class) {
            if (instance == null) {
                instance = new NotificationHelper(context);
            }
        }
        return instance;
    }

    private Context appContext;
    public NotificationManager notificationManager;
    public ButtonBroadcastReceiver buttonReceiver;

    public final int codeZero = 0;
    public final int codeOne = 1;
    public final int codeTwo = 2;
    public final int codeThree = 3;

    private NotificationHelper(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to
        // the activity or service that first asked for it.
        this.appContext = context.getApplicationContext();
        this.notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        registerButtonReceiver();
    }

    /**
     * Registers on the application context for the action used by the delete intents below;
     * calling this again registers a second receiver and replaces the field.
     */
    public void registerButtonReceiver() {
        buttonReceiver = new ButtonBroadcastReceiver();
        IntentFilter buttonFilter = new IntentFilter();
        buttonFilter.addAction("com.notifications.intent.action.connect");
        appContext.registerReceiver(buttonReceiver, buttonFilter);
    }

    private NotificationCompat.Builder createBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        // Priority 2 is PRIORITY_MAX; the ongoing flag set here is dropped again because every
        // method using this builder assigns notification.flags directly after build.
        builder.setPriority(2).setOngoing(true);
        return builder;
    }

    private NotificationCompat.Builder createProgressBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        // Priority -2 is PRIORITY_MIN, used only for the download progress notification, which
        // stays ongoing.
        builder.setPriority(-2).setOngoing(true);
        return builder;
    }

    /**
     * Takes the same fixed id a notify method posted with, for example 16 for download progress.
     */
    public void cancel(int id) {
        notificationManager.cancel(id);
    }

    /**
     * Manga updates notification
     */
    public void notifyUpdates(List<String> mangaIds) {
        if (!ConstantPrefs.getNotification(appContext)) {
            return;
        }
        NotificationCompat.Builder builder = createBuilder();
        RemoteViews rviews = new RemoteViews(appContext.getPackageName(), R.layout.notify_update);
        rviews.setTextViewText(R.id.tv_notify_btn, appContext.getString(R.string.notify_read));
        Intent toLaunch = new Intent(appContext, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Broadcast as the delete intent when the notification is dismissed; clear_type below
        // records which kind was dismissed.
        Intent intent = new Intent("com.notifications.intent.action.connect");
        intent.putExtra("ButtonId", 1);
        // One id opens that manga (skip_type 2) with its favorite's name in the title and posts
        // nothing if no favorite matches; several ids show a count (skip_type 3); an empty list
        // posts nothing.
        if (mangaIds.size() == 1) {
            toLaunch.putExtra("skip_type", 2);
            toLaunch.putExtra("manga_id", mangaIds.get(0));
            Favorite favorite = MangaDbManager.getInstance(appContext).findFavorite(mangaIds.get(0));
            if (favorite == null) {
                return;
            }
            rviews.setTextViewText(R.id.tv_notify_title, appContext.getString(R.string.notify_update_single_title, favorite.getName()));
            rviews.setTextViewText(R.id.tv_notify_summary, appContext.getString(R.string.notify_update_single_summary));
            intent.putExtra("clear_type", 1);
        } else if (mangaIds.size() > 1) {
            toLaunch.putExtra("skip_type", 3);
            rviews.setTextViewText(R.id.tv_notify_title, appContext.getString(R.string.notify_update_multi_title));
            rviews.setTextViewText(R.id.tv_notify_summary, appContext.getString(R.string.notify_update_multi_summary, mangaIds.size()));
            intent.putExtra("clear_type", 2);
        } else {
            return;
        }
        builder.setContent(rviews);
        // Request code 0 with FLAG_UPDATE_CURRENT, so each call replaces the extras of the
        // previous pending launch intent with the same code.
        builder.setContentIntent(PendingIntent.getActivity(appContext, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification notification = builder.build();
        // Plain assignment replaces the flags the builder set, the ongoing flag among them,
        // leaving only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // DEFAULT_ALL asks for the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.deleteIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        notificationManager.notify(1, notification);
    }

    public void notifyLink(String pageTitle, String text, String url) {
        if (!ConstantPrefs.getNotification(appContext)) {
            return;
        }
        NotificationCompat.Builder builder = createBuilder();
        RemoteViews rviews = new RemoteViews(appContext.getPackageName(), R.layout.notify_update);
        rviews.setTextViewText(R.id.tv_notify_btn, appContext.getString(R.string.notify_view));
        rviews.setTextViewText(R.id.tv_notify_title, text);
        rviews.setViewVisibility(R.id.tv_notify_summary, View.GONE);
        Intent toLaunch = new Intent(appContext, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // skip_type 4 with the title and url extras is what MainActivity gets; the summary row is
        // hidden so only text shows.
        toLaunch.putExtra("skip_type", 4);
        toLaunch.putExtra("title", pageTitle);
        toLaunch.putExtra("url", url);
        builder.setContent(rviews);
        // Each notification uses its notification id as request code, so with FLAG_UPDATE_CURRENT
        // one notification's extras never overwrite those of another.
        builder.setContentIntent(PendingIntent.getActivity(appContext, 2, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        notificationManager.notify(2, notification);
    }

    public void notifyImage(String title, String summary, Bitmap img) {
        if (!ConstantPrefs.getNotification(appContext)) {
            return;
        }
        NotificationCompat.Builder builder = createBuilder();
        RemoteViews rviews = new RemoteViews(appContext.getPackageName(), R.layout.notify_update);
        // Hiding the button and its divider leaves the image, title and summary.
        rviews.setViewVisibility(R.id.tv_notify_btn, View.GONE);
        rviews.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
        rviews.setTextViewText(R.id.tv_notify_title, title);
        rviews.setImageViewBitmap(R.id.iv_notify_icon, img);
        rviews.setTextViewText(R.id.tv_notify_summary, summary);
        Intent toLaunch = new Intent(appContext, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toLaunch.putExtra("skip_type", 9);
        builder.setContent(rviews);
        builder.setContentIntent(PendingIntent.getActivity(appContext, 7, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        notificationManager.notify(7, notification);
        // The bitmap is recycled after posting, so callers must not draw or reuse img afterwards.
        img.recycle();
    }

    /**
     * Recommend notification
     */
    public void notifyRecommend(String title, String summary, String recommendId, Bitmap img) {
        if (!ConstantPrefs.getNotification(appContext)) {
            return;
        }
        NotificationCompat.Builder builder = createBuilder();
        RemoteViews rviews = new RemoteViews(appContext.getPackageName(), R.layout.notify_update);
        rviews.setViewVisibility(R.id.tv_notify_btn, View.GONE);
        rviews.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
        rviews.setTextViewText(R.id.tv_notify_title, title);
        rviews.setImageViewBitmap(R.id.iv_notify_icon, img);
        rviews.setTextViewText(R.id.tv_notify_summary, summary);
        Intent toLaunch = new Intent(appContext, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toLaunch.putExtra("skip_type", 16);
        toLaunch.putExtra("recommend_id", recommendId);
        builder.setContent(rviews);
        // Shares request code 8 and notification id 8 with notifyMangaImage, so whichever is
        // posted last replaces the other along with its launch extras.
        builder.setContentIntent(PendingIntent.getActivity(appContext, 8, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        notificationManager.notify(8, notification);
        img.recycle();
    }

    /**
     * Manga recommend notification
     */
    public void notifyMangaImage(String title, String summary, String mangaId, Bitmap img) {
        if (!ConstantPrefs.getNotification(appContext)) {
            return;
        }
        NotificationCompat.Builder builder = createBuilder();
        RemoteViews rviews = new RemoteViews(appContext.getPackageName(), R.layout.notify_update);
        rviews.setViewVisibility(R.id.tv_notify_btn, View.GONE);
        rviews.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
        rviews.setTextViewText(R.id.tv_notify_title, title);
        rviews.setImageViewBitmap(R.id.iv_notify_icon, img);
        rviews.setTextViewText(R.id.tv_notify_summary, summary);
        Intent toLaunch = new Intent(appContext, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toLaunch.putExtra("skip_type", 17);
        toLaunch.putExtra("manga_id", mangaId);
        // event_source 7 travels with skip_type 17 and the manga id to MainActivity.
        toLaunch.putExtra("event_source", 7);
        builder.setContent(rviews);
        builder.setContentIntent(PendingIntent.getActivity(appContext, 8, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        notificationManager.notify(8, notification);
        img.recycle();
    }

    public void notifyRecall() {
        if (!ConstantPrefs.getNotification(appContext)) {
            return;
        }
        // Math.random() lies in [0, 1), so type is 0, 1 or 2; both recall string arrays need at
        // least three entries.
        int type = (int) (Math.random() * 3);
        String[] titles = appContext.getResources().getStringArray(R.array.recall_title);
        String[] summaries = appContext.getResources().getStringArray(R.array.recall_summary);
        NotificationCompat.Builder builder = createBuilder();
        RemoteViews rviews = new RemoteViews(appContext.getPackageName(), R.layout.notify_update);
        rviews.setTextViewText(R.id.tv_notify_btn, appContext.getString(R.string.notify_view));
        Intent toLaunch = new Intent(appContext, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intent = new Intent("com.notifications.intent.action.connect");
        intent.putExtra("ButtonId", 1);
        toLaunch.putExtra("skip_type", 5);
        rviews.setTextViewText(R.id.tv_notify_title, titles[type]);
        rviews.setTextViewText(R.id.tv_notify_summary, summaries[type]);
        intent.putExtra("clear_type", 3);
        builder.setContent(rviews);
        // Request code 1 here while the notification id is 3.
        builder.setContentIntent(PendingIntent.getActivity(appContext, 1, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        notification.deleteIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        notificationManager.notify(3, notification);
        // The time is recorded only after posting, and not at all when the
        // ConstantPrefs.getNotification check returns early.
        ConstantPrefs.recordRecallNotifyTime(appContext);
    }

    /**
     * Notify download success
     */
    public void notifyDownloadSuccess(String mangaId) {
        if (!ConstantPrefs.getNotification(appContext)) {
            return;
        }
        // Returns without posting when no manga detail is stored for the id.
        MangaDetailBase mangaDetail = MangaDbManager.getInstance(appContext).findMangaDetail(mangaId);
        if (mangaDetail == null) {
            return;
        }
        NotificationCompat.Builder builder = createBuilder();
        RemoteViews rviews = new RemoteViews(appContext.getPackageName(), R.layout.notify_download);
        rviews.setTextViewText(R.id.tv_notify_btn, appContext.getString(R.string.notify_read));
        Intent toLaunch = new Intent(appContext, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toLaunch.putExtra("skip_type", 7);
        toLaunch.putExtra("manga_id", mangaDetail.getMangaId());
        toLaunch.putExtra("manga_name", mangaDetail.getName());
        rviews.setTextViewText(R.id.tv_notify_title, mangaDetail.getName());
        // notify_download holds both summary lines; success shows one and hides the other, and
        // notifyDownloadFailed does the reverse.
        rviews.setViewVisibility(R.id.tv_notify_summary_success, View.VISIBLE);
        rviews.setViewVisibility(R.id.tv_notify_summary_failed, View.GONE);

        Intent intent = new Intent("com.notifications.intent.action.connect");
        intent.putExtra("ButtonId", 1);
        intent.putExtra("clear_type", 5);

        builder.setContent(rviews);
        builder.setContentIntent(PendingIntent.getActivity(appContext, 4, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        notification.deleteIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);

        // Success uses id 4 and failure id 5, each also as the request code of its launch intent.
        notificationManager.notify(4, notification);
    }

    /**
     * Notify download failed
     */
    public void notifyDownloadFailed(String mangaId) {
        if (!ConstantPrefs.getNotification(appContext)) {
            return;
        }
        MangaDetailBase mangaDetail = MangaDbManager.getInstance(appContext).findMangaDetail(mangaId);
        if (mangaDetail == null) {
            return;
        }
        NotificationCompat.Builder builder = createBuilder();
        RemoteViews rviews = new RemoteViews(appContext.getPackageName(), R.layout.notify_download);
        rviews.setTextViewText(R.id.tv_notify_btn, appContext.getString(R.string.notify_view));
        Intent toLaunch = new Intent(appContext, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // skip_type 8 is the same value the progress notification sends when tapped.
        toLaunch.putExtra("skip_type", 8);
        toLaunch.putExtra("manga_id", mangaDetail.getMangaId());
        toLaunch.putExtra("manga_name", mangaDetail.getName());
        rviews.setTextViewText(R.id.tv_notify_title, mangaDetail.getName());
        rviews.setViewVisibility(R.id.tv_notify_summary_success, View.GONE);
        rviews.setViewVisibility(R.id.tv_notify_summary_failed, View.VISIBLE);

        Intent intent = new Intent("com.notifications.intent.action.connect");
        intent.putExtra("ButtonId", 1);
        intent.putExtra("clear_type", 6);

        builder.setContent(rviews);
        builder.setContentIntent(PendingIntent.getActivity(appContext, 5, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.ic_notificationicon).setAutoCancel(true);

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        notification.deleteIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);

        notificationManager.notify(5, notification);
    }

    /**
     * Ongoing download progress; shown only while the manga status is 2 (running)
     */
    public void notifyDownloadProgress(String mangaId, int index, int count, int statusAll) {
        if (!ConstantPrefs.getNotification(appContext)) {
            return;
        }
        if (statusAll != 2) {
            return;
        }
        MangaDetailBase mangaDetail = MangaDbManager.getInstance(appContext).findMangaDetail(mangaId);
        if (mangaDetail == null) {
            return;
        }
        // Both counts zero means the caller passed no numbers, so the stored success and
        // task-detail counts are used when both are set.
        if (count == 0 && index == 0 && mangaDetail.getSuccessNumber() != null && mangaDetail.getTaskDetailNumber() != null) {
            count = mangaDetail.getTaskDetailNumber();
            index = mangaDetail.getSuccessNumber();
        }
        // A zero count becomes 0 of 1, keeping the division below off zero and the bar empty.
        if (count == 0) {
            index = 0;
            count = 1;
        }
        NotificationCompat.Builder builder = createProgressBuilder();
        RemoteViews rviews = new RemoteViews(appContext.getPackageName(), R.layout.notify_downloading);
        Intent toLaunch = new Intent(appContext, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toLaunch.putExtra("skip_type", 8);
        toLaunch.putExtra("manga_id", mangaDetail.getMangaId());
        toLaunch.putExtra("manga_name", mangaDetail.getName());
        rviews.setTextViewText(R.id.tv_notify_title, mangaDetail.getName());
        // Integer percentage: index 3 of count 8 gives 300 / 8 = 37, shown as 37%.
        rviews.setTextViewText(R.id.tv_notify_progress, (index * 100 / count) + "%");
        rviews.setProgressBar(R.id.pb_downloading, count, index, false);

        Intent intent = new Intent("com.notifications.intent.action.connect");
        intent.putExtra("ButtonId", 1);
        intent.putExtra("clear_type", 7);

        builder.setContent(rviews);
        builder.setContentIntent(PendingIntent.getActivity(appContext, 16, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT));
        // Ongoing and not auto-cancelled; unlike the other methods it sets no flags or defaults
        // after build, and each call reposts under id 16 so one bar is updated.
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_notificationicon)
                .build();
        notification.deleteIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        notificationManager.notify(16, notification);
    }

    /**
     * Handles the connect broadcast sent as a delete intent; only ButtonId 1, the value every
     * sender sets, leads on to reading clear_type, which is 1, 2, 3, 5, 6 or 7 depending on the
     * sender and -1 if missing.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.notifications.intent.action.connect")) {
                int buttonId = intent.getIntExtra("ButtonId", 0);
                if (buttonId == 1) {
                    int clearType = intent.getIntExtra("clear_type", -1);
                    switch (clearType) {
                        default:
                            break;
                    }
                }
            }
        }
    }

}
