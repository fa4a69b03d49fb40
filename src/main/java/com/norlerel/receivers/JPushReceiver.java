/*
 * Turns JPush custom messages into local notifications. onReceive parses the extras JSON into a
 * ModelPush and, when a source id is set and the push carries an action, hands it to handlePush,
 * which branches on the action type. Types 0 and 1 notify updates for favorited manga named in the
 * push, and type 2 posts a link notification. Types 4, 5 and 6 first load the push cover image and
 * then post an image, recommend or manga-image notification. The bitmap is copied and the
 * notification is posted through the receiver's handler.
 */
package com.norlerel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.norlerel.db.Favorite;
import com.norlerel.db.Source;
import com.norlerel.model.ModelPush;
import com.norlerel.model.ModelPushContent;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.NotificationHelper;
import com.norlerel.utils.db.MangaDbManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * receiver; the image callbacks use it to run the notification calls there.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only JPush custom-message broadcasts are handled, and every other action is ignored.
        if (intent.getAction().toString().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            Bundle bundle = intent.getExtras();
            // A stored source id of -1 drops the push before any parsing.
            if (bundle == null || ConstantPrefs.getSourceId(context) == -1) {
                return;
            }
            // The JSON payload sits in the JPush extras string; a null result from fromJson, or a
            // push with no action, ends handling silently.
            ModelPush push = CommUtils.fromJson(bundle.getString(JPushInterface.EXTRA_EXTRA), ModelPush.class);
            if (push != null) {
                ModelPushContent action = push.getAction();
                if (action != null) {
                    handlePush(context, push, action, bundle);
                }
            }
        }
    }

    private void handlePush(final Context context, ModelPush push, ModelPushContent action, Bundle bundle) {
        int type = action.getType();

        // Looks up the currently selected source by the stored id; the result may be null, which
        // blocks the gated types.
        Source source = MangaDbManager.getInstance(context).findSource(ConstantPrefs.getSourceId(context));
        // types 1, 4, 5 and 6 are only shown for sources whose home type is set and not 2
        if (source != null && source.getHomeType() != null && source.getHomeType() != 2
                || type != 1 && type != 4 && type != 5 && type != 6) {
            // Example: type 2 always reaches this switch, while type 5 reaches it only if the
            // source is found with a home type such as 1. Types outside 0, 1, 2, 4, 5 and 6 pass
            // the gate but match no case.
            switch (type) {
                case 0:
                case 1:
                    // Keeps only ids from the push that match a local favorite, in the order of
                    // the local favorites. A push with no id array posts nothing, while an array
                    // with no matches still calls notifyUpdates with an empty list.
                    String[] mangaIds = push.getMangaIds();
                    List<String> mangas = new ArrayList<>();
                    if (mangaIds != null) {
                        List<String> pushMangaIds = Arrays.asList(mangaIds);
                        List<Favorite> localFavorites = MangaDbManager.getInstance(context).loadLocalFavorites();
                        for (Favorite favorite : localFavorites) {
                            if (pushMangaIds.contains(favorite.getMangaId())) {
                                mangas.add(favorite.getMangaId());
                            }
                        }
                        NotificationHelper.getInstance(context).notifyUpdates(mangas);
                    }
                    break;
                case 2:
                    // The action value is passed as the link target, with the title and message
                    // taken from the JPush extras.
                    String url = action.getVal();
                    String title = bundle.getString(JPushInterface.EXTRA_TITLE);
                    String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                    NotificationHelper.getInstance(context).notifyLink(title, message, url);
                    break;
                case 4:
                    String cover = push.getCover();
                    final String title1 = bundle.getString(JPushInterface.EXTRA_TITLE);
                    final String message1 = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                    // Fetches the cover asynchronously; a null bitmap or a failed load posts
                    // nothing.
                    CommUtils.loadImage(Uri.parse(cover), new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            if (bitmap == null) {
                                return;
                            }
                            try {
                                // The delivered bitmap belongs to the image pipeline and may be
                                // released once this callback returns, so the posted runnable
                                // keeps an immutable copy instead.
                                final Bitmap clone = bitmap.copy(bitmap.getConfig(), false);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationHelper.getInstance(context).notifyImage(title1, message1, clone);
                                    }
                                });
                            } catch (Exception e) {
                                // A failed copy is only logged, and no notification is shown.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                        }
                    });
                    break;
                case 5:
                    String cover1 = push.getCover();
                    // Same image flow as type 4, but the action value is also handed on as the
                    // recommend link.
                    final String link = action.getVal();
                    final String title2 = bundle.getString(JPushInterface.EXTRA_TITLE);
                    final String message2 = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                    CommUtils.loadImage(Uri.parse(cover1), new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            if (bitmap == null) {
                                return;
                            }
                            try {
                                final Bitmap clone = bitmap.copy(bitmap.getConfig(), false);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationHelper.getInstance(context).notifyRecommend(title2, message2, link, clone);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                        }
                    });
                    break;
                case 6:
                    // Same image flow again, passing the action value as the link for the
                    // manga-image notification.
                    final String link1 = action.getVal();
                    final String cover2 = push.getCover();
                    final String title3 = bundle.getString(JPushInterface.EXTRA_TITLE);
                    final String message3 = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                    CommUtils.loadImage(Uri.parse(cover2), new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            if (bitmap == null) {
                                return;
                            }
                            try {
                                final Bitmap clone = bitmap.copy(bitmap.getConfig(), false);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationHelper.getInstance(context).notifyMangaImage(title3, message3, link1, clone);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                        }
                    });
                    break;
            }
        }
    }
}
