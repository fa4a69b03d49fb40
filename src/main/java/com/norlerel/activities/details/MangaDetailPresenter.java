/*
 * Drives the manga detail screen: it fetches a book's details from the server, merges them with
 * locally stored reading history and favorites, and pushes the result into a MangaDetailView. View
 * updates are posted through uiHandler, while a private HandlerThread does the share-list and
 * chapter-index work. Most actions read mangaDetail, which stays null until onInfoUpdated
 * succeeds, so that load has to come first. Activity results with request code 0 come back from
 * the reader and code 1 from source selection. onSubscribeClick tears down both handlers and the
 * worker thread.
 */
package com.norlerel.activities.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.norlerel.R;
import com.norlerel.activities.download.DownLoadActivity;
import com.norlerel.activities.reader.ReaderActivity;
import com.norlerel.db.Favorite;
import com.norlerel.db.History;
import com.norlerel.model.ModelCollect;
import com.norlerel.model.ModelShortcut;
import com.norlerel.model.details.ModelMangaDetail;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.FileUtils;
import com.norlerel.utils.Logger;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.ShareUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2.ResultCallback;
import com.norlerel.utils.database.DBHelper;
import com.norlerel.view.LoadingDialogs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MangaDetailPresenter implements DetailsCallbacks {
    private DBHelper database;

    /**
     * Request type sent with detail and collect calls; onScrollTo overwrites it, so a change only
     * affects requests made afterward.
     */
    private int mangaType = 7;
    /**
     * Source category of the current book, saved by onInfoUpdated and reused by buildCancelParams,
     * so a cancel sends the category of the last load.
     */
    private String categorySource = "";
    /**
     * Null until the first successful detail load; handlers such as onTabSelected, onReadClick and
     * onDestroyView read it directly, so they need that load to have finished.
     */
    private ModelMangaDetail mangaDetail;

    private Activity activity;
    private MangaDetailView view;
    /**
     * Single background thread for share-list building and chapter-index queries, started in the
     * constructor and quit in onSubscribeClick.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * presenter; view calls from callbacks go through it.
     */
    private Handler uiHandler = new Handler();

    public MangaDetailPresenter(Activity activity, MangaDetailView view) {
        this.activity = activity;
        this.view = view;

        database = DBHelper.getInstance(activity);

        workerThread = new HandlerThread("detail", 1);
        workerThread.start();
        // The handler is bound to the worker's looper, which exists only after start(), so these
        // two lines must stay in this order.
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Runs on the worker thread to build share targets for a text made of the book name and the
     * share URL, then posts them to the view. It stops if the view is gone or onSubscribeClick has
     * nulled uiHandler, and it reads mangaDetail, so it runs only after a detail load.
     */
    private void loadShareContent() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<ModelShortcut> shareOptions = ShareUtils.getShareTargets(activity, activity.getString(R.string.reader_share_content, mangaDetail.getName()) + activity.getString(R.string.share_url), 4);
                if (view.isDestroyed() || uiHandler == null) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showShareOptions(shareOptions);
                    }
                });
            }
        });
    }

    /**
     * Loads details for mangaId, or a book the server picks, and reports the outcome to the view.
     * Every callback checks isDestroyed before posting.
     */
    @Override
    public void onInfoUpdated(String mangaId, String categorySource) {
        this.categorySource = categorySource;

        // type 12 loads a random book instead of the given one
        String path = mangaType == 12 ? "api/v5/book/random/bookDetail" : "api/v5/book/detail";
        // buildDetailParams chooses the body: with mangaId "m1" it sends mangaId, categorySource
        // and type; with an empty id it sends the saved sourceId and random timestamp instead.
        ApiClient.getInstance(activity).postByPath(path, buildDetailParams(mangaId, categorySource), new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // The parsed model replaces any earlier one, so later clicks act on the newest
                // book, including one reached through source selection.
                mangaDetail = CommUtils.fromJson(result, ModelMangaDetail.class);
                if (mangaDetail == null) {
                    if (!view.isDestroyed()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.hideLoading();
                                ToastUtils.show(activity, R.string.error_load_data);
                            }
                        });
                    }
                    return;
                }
                // Local rows overlay the server data: a missing history resets the read position
                // to 0, and favorite is only ever set true here when a row exists; otherwise the
                // parsed value stays.
                final History history = database.getHistory(mangaDetail.getMangaId());
                final Favorite favorite = database.getFavorite(mangaDetail.getMangaId());

                // 更新阅读位置
                if (history != null) mangaDetail.setReadSpeed(history.getReadSpeed());
                else mangaDetail.setReadSpeed(0);
                Logger.d("DetailsPresenterImpl", "manga getReadSpeed = "+mangaDetail.getReadSpeed());
                // 更新收藏状态
                if (favorite != null) mangaDetail.setFavorites(true);

                // The timestamp is stored so the next request with an empty mangaId can send it
                // back through buildDetailParams.
                if (!TextUtils.isEmpty(mangaDetail.getTimestamp()))
                    ConstantPrefs.setFavRandomTimestamp(activity, mangaDetail.getTimestamp());

                // Both chapter index lists are read from the database before posting and handed to
                // showChapters along with the detail.
                final List<Integer> chapterIndexes = database.getChapterIndexes(mangaDetail.getMangaId());
                final List<Integer> flaggedIndexes = database.getFlaggedChapterIndexes(mangaDetail.getMangaId());
                if (!view.isDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A response that parsed to null or has no chapter list is handled
                            // like a load error: loading is hidden and the error toast shown.
                            if(mangaDetail == null || mangaDetail.getChapters() == null){
                                view.hideLoading();
                                ToastUtils.show(activity, R.string.error_load_data);
                            } else {
                                view.showDetail(mangaDetail);
                                view.showChapters(chapterIndexes, flaggedIndexes);
                                // Share options are built only after a detail with chapters is
                                // shown, since loadShareContent needs the book name.
                                loadShareContent();
                            }
                        }
                    });
                }
            }

            // Server errors and missing network differ only in the toast text shown.
            @Override
            public void onError(int exceptionCode) {
                if (!view.isDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            ToastUtils.show(activity, R.string.error_load_data);
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();

                if (!view.isDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            ToastUtils.show(activity, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onUnauthorized() {
                // An unauthorized reply hides loading and sends the user to account selection
                // instead of showing a toast.
                super.onUnauthorized();

                if (!view.isDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            view.startAccountSelect();
                        }
                    });
                }
            }
        });
    }

    /**
     * Logs the click, then adds or removes the favorite on the server and mirrors the result in
     * the local database. The analytics event is sent even when no detail is loaded; the rest
     * returns early in that case. A saved token selects the account endpoints and an empty one the
     * offline endpoints, and both branches store the same Favorite fields.
     */
    @Override
    public void onFavoriteChanged(boolean isSelected) {
        Analytics.logEvent("click_page_manga_details_collection", isSelected ? "collection" : "cancel");
        if (mangaDetail == null) return;

        final String token = ConstantPrefs.getToken(activity);
        // History is read once here and captured by the callbacks, so the read speed and position
        // sent and stored come from the moment of the click.
        final History history = database.getHistory(mangaDetail.getMangaId());
        if (!TextUtils.isEmpty(token)) {
            if (isSelected) {
                // buildCollectParams calls getChapters().size(), so the loaded detail must have a
                // chapter list.
                ApiClient.getInstance(activity).addLikeBook(buildCollectParams(history, categorySource), new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (!view.isDestroyed()) {
                            // Local state changes only on success and only while the view is
                            // alive; on failure nothing is written and the view just gets
                            // onCollectFailed.
                            mangaDetail.setFavorites(true);

                            ModelCollect modelCollect = CommUtils.fromJson(result, ModelCollect.class);
                            Favorite favorite = new Favorite();
                            favorite.setToken(token);
                            favorite.setMangaId(mangaDetail.getMangaId());
                            favorite.setName(mangaDetail.getName());
                            favorite.setCover(mangaDetail.getCover());
                            favorite.setAuthor(mangaDetail.getAuthor());
                            favorite.setIsLocal(true);
                            // Both chapter counts start equal to the current chapter total, e.g.
                            // 42 and 42; onShareClick later refreshes them the same way.
                            favorite.setChapterCount(mangaDetail.getChapters().size());
                            favorite.setLastChapterCount(mangaDetail.getChapters().size());
                            favorite.setReadSpeed(history == null ? 0 : history.getReadSpeed());
                            favorite.setReadSpeedPosition(history == null ? 0 : history.getReadSpeedPosition());
                            favorite.setReadTime(System.currentTimeMillis());
                            // The timestamp comes from the server's collect reply, not from the
                            // detail.
                            favorite.setTimestamp(modelCollect.getTimestamp());
                            database.addFavorite(favorite);

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCollectSuccess();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int exceptionCode) {
                        if (!view.isDestroyed()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCollectFailed();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        if (!view.isDestroyed()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCollectFailed();
                                }
                            });
                        }
                    }
                });
            } else {
                ApiClient.getInstance(activity).deleteLikeBook(buildCancelParams(mangaDetail.getMangaId()), new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (!view.isDestroyed()) {
                            // The local row is removed only after the server confirms the cancel.
                            mangaDetail.setFavorites(false);

                            database.removeFavorite(mangaDetail.getMangaId());
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCancelSuccess();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int exceptionCode) {
                        if (!view.isDestroyed()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCancelFailed();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();

                        if (!view.isDestroyed()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCancelFailed();
                                }
                            });
                        }
                    }
                });
            }
        } else {
            // Without a token the offline endpoints are used; the local row is still written,
            // carrying the empty token value.
            if (isSelected) {
                ApiClient.getInstance(activity).addOfflineLikeBook(buildCollectParams(history, categorySource), new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (!view.isDestroyed()) {
                            mangaDetail.setFavorites(true);

                            ModelCollect modelCollect = CommUtils.fromJson(result, ModelCollect.class);
                            Favorite favorite = new Favorite();
                            favorite.setMangaId(mangaDetail.getMangaId());
                            favorite.setName(mangaDetail.getName());
                            favorite.setCover(mangaDetail.getCover());
                            favorite.setAuthor(mangaDetail.getAuthor());
                            favorite.setIsLocal(true);
                            favorite.setToken(token);
                            favorite.setChapterCount(mangaDetail.getChapters().size());
                            favorite.setLastChapterCount(mangaDetail.getChapters().size());
                            favorite.setReadSpeed(history == null ? 0 : history.getReadSpeed());
                            favorite.setReadSpeedPosition(history == null ? 0 : history.getReadSpeedPosition());
                            favorite.setReadTime(System.currentTimeMillis());
                            favorite.setTimestamp(modelCollect.getTimestamp());
                            database.addFavorite(favorite);

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCollectSuccess();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int exceptionCode) {
                        if (!view.isDestroyed()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCollectFailed();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        if (!view.isDestroyed()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCollectFailed();
                                }
                            });
                        }
                    }
                });
            } else {
                ApiClient.getInstance(activity).deleteOfflineLikeBook(buildCancelParams(mangaDetail.getMangaId()), new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (!view.isDestroyed()) {
                            mangaDetail.setFavorites(false);

                            database.removeFavorite(mangaDetail.getMangaId());
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCancelSuccess();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int exceptionCode) {
                        if (!view.isDestroyed()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCancelFailed();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        if (!view.isDestroyed()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onCancelFailed();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Refreshes the stored favorite row from the loaded detail: read speed and both chapter
     * counts. It does nothing when no detail or id is loaded, when the book is not a favorite, or
     * when the chapter list is null or empty; e.g. chapterCount 0 leaves the row unchanged.
     */
    @Override
    public void onShareClick() {
        if (mangaDetail != null && !TextUtils.isEmpty(mangaDetail.getMangaId())) {
            Favorite favorite = database.getFavorite(mangaDetail.getMangaId());
            final int chapterCount = mangaDetail.getChapters() == null ? 0 : mangaDetail.getChapters().size();
            if (favorite != null) {
                if (chapterCount > 0) {
                    favorite.setReadSpeed(mangaDetail.getReadSpeed());
                    favorite.setChapterCount(chapterCount);
                    favorite.setLastChapterCount(chapterCount);
                    database.updateFavorite(favorite);
                }
            }
        }
    }

    /**
     * Drops pending work on both handlers, quits the worker thread and nulls each reference;
     * nothing in this class recreates them. Afterwards loadShareContent stops at its uiHandler
     * check.
     */
    @Override
    public void onSubscribeClick() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }

        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * Opens the reader for a chapter, expecting its result under request code 0. Position 3 opens
     * chapter 3; position -1 with read speed 5 opens 5; position -1 with read speed 0, or position
     * 0, opens 1.
     */
    @Override
    public void onTabSelected(int position) {
        // a negative position resumes from the saved read position; chapters start at 1
        int mChapterIndex = 1;
        if (position < 0) position = mangaDetail.getReadSpeed();
        if (position >= 1) mChapterIndex = position;
        Logger.d("DetailsPresenterImpl", "mChapterIndex = " + mChapterIndex+","+mangaDetail.getSourceId());
        final Intent intent = new Intent(activity, ReaderActivity.class);
        intent.putExtra("manga_detail", mangaDetail);
        intent.putExtra("manga_chapter", mChapterIndex);
        if (!database.isMangaMarked(mangaDetail.getMangaId()) && ConstantPrefs.getCopyRightShow(activity)) {
            LoadingDialogs.show(activity, new LoadingDialogs.ConfirmListener() {
                @Override
                public void onConfirm(boolean isSelected) {
                    database.setMangaMarked(mangaDetail.getMangaId());
                    ConstantPrefs.setCopyRightShow(activity, !isSelected);

                    activity.startActivityForResult(intent, 0);
                }
            });
        } else activity.startActivityForResult(intent, 0);

    }

    /**
     * Only RESULT_OK results are handled; the codes match onTabSelected (0) and onDestroyView (1).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (mangaDetail != null) {
                        Logger.d("DetailsPresenterImpl", "onActivityResult data = " + data);
                        if(data == null) break;
                        // The reader's speed extra is only a fallback: a stored history wins, e.g.
                        // extra 4 with history 6 gives 6, and extra 4 with no history gives 4.
                        int mChapterIndex = data.getIntExtra("speed", 0);
                        Logger.d("DetailsPresenterImpl", "onActivityResult chapterIndex = " + mChapterIndex);

                        History history = database.getHistory(mangaDetail.getMangaId());
                        mChapterIndex = history!=null? history.getReadSpeed():mChapterIndex;
                        mangaDetail.setReadSpeed(mChapterIndex);
                        final Favorite favorite = database.getFavorite(mangaDetail.getMangaId());
                        // Favorite state is recomputed from the database and becomes false when no
                        // row exists, unlike the initial load, which only ever sets it true.
                        mangaDetail.setFavorites(favorite != null);

                        view.updateDetail(mangaDetail);
                        // updateDetail runs at once, while the chapter lists are re-queried on the
                        // worker thread and shown afterwards.
                        workerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final List<Integer> chapterIndexes = database.getChapterIndexes(mangaDetail.getMangaId());
                                final List<Integer> flaggedIndexes = database.getFlaggedChapterIndexes(mangaDetail.getMangaId());
                                if (!view.isDestroyed()) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.showChapters(chapterIndexes, flaggedIndexes);
                                        }
                                    });
                                }
                            }
                        });
                    }
                    break;
                case 1:
                    if (data != null) {
                        // A new source was chosen: its name is shown, the view refreshed, and
                        // details reloaded for the returned id with the previous categorySource. A
                        // missing id makes buildDetailParams send the saved sourceId and timestamp
                        // instead.
                        String mangaId = data.getStringExtra("manga_id");
                        String sourceName = data.getStringExtra("manga_source_name");
                        view.showSourceName(sourceName);
                        view.refreshSource();

                        onInfoUpdated(mangaId, categorySource);
                    }
                    break;
            }
        }
    }

    @Override
    public void onReadClick() {
        final Intent intent = new Intent(activity, DownLoadActivity.class);
        intent.putExtra("manga_detail", mangaDetail);
        if (!database.isMangaMarked(mangaDetail.getMangaId()) && ConstantPrefs.getCopyRightShow(activity)) {
            LoadingDialogs.show(activity, new LoadingDialogs.ConfirmListener() {
                @Override
                public void onConfirm(boolean isSelected) {
                    database.setMangaMarked(mangaDetail.getMangaId());
                    ConstantPrefs.setCopyRightShow(activity, !isSelected);

                    activity.startActivity(intent);
                }
            });
        } else activity.startActivity(intent);
    }

    @Override
    public void onRefreshComplete() {
    }

    /**
     * Writes one analytics record to the local "log" file: a JSON array holding a single event
     * whose clickId is a random UUID joined to the current millis, plus the time and the
     * connectivity state. Any exception is printed and otherwise ignored.
     */
    @Override
    public void onLoadFailed() {
        try {
            long currentTime = System.currentTimeMillis();
            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("name", "collection_recommend_manga_user");
            json.put("code", "1004");
            json.put("clickId", UUID.randomUUID().toString() + "-" + currentTime);
            json.put("time", currentTime);
            json.put("isNetwork", NetworkUtils.isNetworkAvailable(activity));
            json.put("clickVal", 1);
            json.put("info", new JSONObject());
            jsonArray.put(json);
            FileUtils.appendFeedbackLog(jsonArray, "log");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens DetailSelectSourceActivity with the current book's name, id and source id; its result
     * arrives as request code 1 in onActivityResult, which reloads the detail.
     */
    @Override
    public void onDestroyView() {
        Intent intent = new Intent(activity, DetailSelectSourceActivity.class);
        intent.putExtra("mangaName", mangaDetail.getName());
        intent.putExtra("mangaID", mangaDetail.getMangaId());
        intent.putExtra("sourceId", mangaDetail.getSourceId());
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Body for both add-favorite endpoints: lastChapterCount is the current chapter total,
     * readSpeed falls back to 0 without history, and type is the current mangaType.
     */
    private Map<String, Object> buildCollectParams(History history, String source) {
        Map<String, Object> body = new HashMap<>();
        body.put("mangaId", mangaDetail.getMangaId());
        body.put("cover", mangaDetail.getCover());
        body.put("type", mangaType);
        body.put("name", mangaDetail.getName());
        body.put("lastChapterCount", mangaDetail.getChapters().size());
        body.put("readSpeed", history == null ? 0 : history.getReadSpeed());
        body.put("categorySource", source);
        body.put("isComics", mangaDetail.isComics());
        return body;
    }

    /**
     * Takes categorySource from the field set by the last onInfoUpdated, not from a parameter.
     */
    private Map<String, Object> buildCancelParams(String mangaId) {
        Map<String, Object> body = new HashMap<>();
        body.put("mangaId", mangaId);
        body.put("categorySource", categorySource);
        return body;
    }

    /**
     * An empty or null mangaId switches to the saved sourceId and random timestamp so the server
     * picks the book; type is sent in both cases.
     */
    private Map<String, Object> buildDetailParams(String mangaId, String categorySource) {
        Map<String, Object> body = new HashMap<>();
        if (TextUtils.isEmpty(mangaId)) {
            body.put("sourceId", ConstantPrefs.getSourceId(activity));
            body.put("timestamp", ConstantPrefs.getFavRandomTimestamp(activity));
        } else {
            body.put("mangaId", mangaId);
            body.put("categorySource", categorySource);
        }
        body.put("type", mangaType);
        return body;
    }

    /**
     * Only stores the type; it takes effect on the next onInfoUpdated or collect call, where 12
     * switches onInfoUpdated to the random-detail path.
     */
    @Override
    public void onScrollTo(int scrollTo) {
        this.mangaType = scrollTo;
    }
}
