/*
 * Loads a manga's detail over HTTP, merges it with locally stored history, favorite and chapter
 * marks, and hands the result to a DetailView. Network callbacks post their view updates through
 * `handler`, which is created on the thread that builds the presenter. `workHandler` runs database
 * and share-target lookups on its own HandlerThread, and release() stops both. The parsed
 * `mangaDetail` is shared state, set by each successful load and read by most other methods;
 * showChapters, selectSource and the share lookup read it directly, so they need a loaded detail.
 * Favorites go to one of four endpoints, chosen by whether a token is stored and by the toggle
 * direction. The reader and the source picker report back through onActivityResult with request
 * codes 0 and 1.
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
import com.norlerel.model.LauncherItem;
import com.norlerel.model.ModelChapter;
import com.norlerel.model.ModelCollect;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ShareUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailPresenterImpl implements DetailPresenter {
    private DetailView view;
    private Activity activity;
    private MangaDbManager mangaDao;
    /**
     * Replaced on every onSuccess of loadDetail, and set to null when the response does not parse.
     */
    private ModelMangaDetail mangaDetail;
    /**
     * Bound to the looper of the thread that constructs the presenter, and set to null by
     * release().
     */
    private Handler handler = new Handler();
    /**
     * Holds the chapter last passed to the reader; openReader overwrites it on each call.
     */
    private int chapterIndex = 1;
    /**
     * Compared with 12 in loadDetail to pick the request path, so setDetailType must be called
     * before loading for it to take effect.
     */
    private int detailType = 7;
    private HandlerThread workThread;
    private Handler workHandler;

    public DetailPresenterImpl(Activity activity, DetailView view) {
        this.activity = activity;
        this.view = view;
        mangaDao = MangaDbManager.getInstance(activity);
        // start() must come before getLooper(), which returns null for a thread that was never
        // started.
        workThread = new HandlerThread("detail", 1);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    @Override
    public void setDetailType(int type) {
        this.detailType = type;
    }

    @Override
    public void loadDetail(String mangaId) {
        // 类型 12 请求随机漫画详情
        String url = detailType == 12 ? "api/book/random/bookDetail" : "api/book/detail";
        // The callback's results reach the view only through posts to `handler`.
        BookApi.getInstance(activity).postByPath(url, buildDetailParams(mangaId), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String responseString) {
                // A response that parses to null skips the local lookups; the posted Runnable then
                // shows the load error.
                mangaDetail = CommUtils.fromJson(responseString, ModelMangaDetail.class);
                if (mangaDetail != null) {
                    // History and favorite are looked up locally by the returned id and folded
                    // into the detail before it is shown, so the view sees the stored read
                    // progress and favorite state.
                    final History history = mangaDao.findHistory(mangaDetail.getMangaId());
                    Favorite favorite = mangaDao.findFavorite(mangaDetail.getMangaId());
                    if (history != null) {
                        mangaDetail.setReadSpeed(history.getReadSpeed());
                    }
                    if (favorite != null) {
                        mangaDetail.setFavorites(true);
                    }
                    // The timestamp saved here is what buildDetailParams sends back on the next
                    // request made without a manga id.
                    if (!TextUtils.isEmpty(mangaDetail.getTimestamp())) {
                        ConstantPrefs.setFavRandomTimestamp(activity, mangaDetail.getTimestamp());
                    }
                }
                // Marks are loaded before the post, so the posted task only hands finished lists
                // to the view. They stay null when nothing parsed, and that branch never passes
                // them on.
                final List<Integer> readIndexes = mangaDetail == null ? null : mangaDao.loadReadIndexes(mangaDetail.getMangaId());
                final List<Integer> downloadedIndexes = mangaDetail == null ? null : mangaDao.loadDownloadedIndexes(mangaDetail.getMangaId());
                // Once the view reports destroyed, nothing is posted and the loaded data is
                // dropped.
                if (view.isDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A detail without a chapter list counts as a failed load, the same as an
                        // unparsed response.
                        if (mangaDetail == null || mangaDetail.getChapters() == null) {
                            view.showLoadError();
                            ToastUtils.showToastById(activity, R.string.error_load_data);
                        } else {
                            view.showDetail(mangaDetail);
                            view.showChapterMarks(readIndexes, downloadedIndexes);
                            // Share targets load only after a successful detail, because the share
                            // text needs the manga name.
                            loadShareItems();
                        }
                    }
                });
            }

            // Every failure path posts the same error display; onNoNetwork differs only in its
            // toast message.
            @Override
            public void onError(int errorType) {
                if (view.isDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showLoadError();
                        ToastUtils.showToastById(activity, R.string.error_load_data);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showLoadError();
                        ToastUtils.showToastById(activity, R.string.error_load_data_network);
                    }
                });
            }
        });
    }

    private void loadShareItems() {
        // The share-target lookup runs on the work thread; only the finished list is posted back
        // for the view.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The share text is the manga name formatted into the share string resource,
                // followed by the share URL resource.
                final List<LauncherItem> shareItems = ShareUtils.getShareTargets(activity, activity.getString(R.string.reader_share_content, mangaDetail
                        .getName()) + activity.getString(R.string.share_url), 4);
                // `handler` is null after release(). The field is read once into a local, so
                // release running on the main thread cannot null it between check and post.
                final Handler mainHandler = handler;
                if (view.isDestroyed() || mainHandler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showShareItems(shareItems);
                    }
                });
            }
        });
    }

    @Override
    public void showChapters(List<ModelChapter> chapters) {
        // Collections.reverse reorders the caller's list in place, so the same list passed twice
        // ends up in its original order. It also needs a loaded mangaDetail for the id.
        Collections.reverse(chapters);
        view.showChapters(chapters, mangaDetail.getMangaId());
    }

    @Override
    public void toggleFavorite(final boolean isFav) {
        // Without a loaded detail nothing happens, and no failure is reported to the view.
        if (mangaDetail != null) {
            final String token = ConstantPrefs.getToken(activity);
            // History is read once before the request, so the read progress sent to the server and
            // the one saved with the favorite come from the same snapshot.
            final History history = mangaDao.findHistory(mangaDetail.getMangaId());
            // A non-empty token selects the online add and remove calls. An empty or missing token
            // selects the offline ones, and the rest of the flow is the same.
            if (!TextUtils.isEmpty(token)) {
                if (isFav) {
                    // 在线收藏
                    BookApi.getInstance(activity).addLikeBook(buildFavoriteParams(history), new HttpClient.ResultCallback() {
                        @Override
                        public void onSuccess(String responseString) {
                            // The in-memory flag changes only after the request succeeds, so a
                            // failed request leaves the detail as it was.
                            mangaDetail.setFavorites(true);
                            ModelCollect collect = CommUtils.fromJson(responseString, ModelCollect.class);
                            // The local row records the current chapter count as both chapter
                            // counts, the read progress from history or 0, the time of saving and
                            // the timestamp from the response.
                            Favorite favorite = new Favorite();
                            favorite.setToken(token);
                            favorite.setMangaId(mangaDetail.getMangaId());
                            favorite.setName(mangaDetail.getName());
                            favorite.setCover(mangaDetail.getCover());
                            favorite.setAuthor(mangaDetail.getAuthor());
                            favorite.setIsLocal(true);
                            favorite.setChapterCount(mangaDetail.getChapters().size());
                            favorite.setLastChapterCount(mangaDetail.getChapters().size());
                            favorite.setReadSpeed(history == null ? 0 : history.getReadSpeed());
                            favorite.setReadSpeedPosition(history == null ? 0 : history.getReadSpeedPosition());
                            favorite.setReadTime(System.currentTimeMillis());
                            favorite.setTimestamp(collect.getTimestamp());
                            // Saved before the destroyed check, so the local favorite is stored
                            // even if the screen has gone.
                            mangaDao.saveFavorite(favorite);
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteAdded();
                                }
                            });
                        }

                        @Override
                        public void onError(int errorType) {
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteAddFailed();
                                }
                            });
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteAddFailed();
                                }
                            });
                        }
                    });
                } else {
                    // 在线收藏移除
                    BookApi.getInstance(activity).deleteLikeBook(buildRemoveParams(mangaDetail.getMangaId()), new HttpClient.ResultCallback() {
                        @Override
                        public void onSuccess(String responseString) {
                            // Removal clears the flag and deletes the local row by manga id, again
                            // before the destroyed check.
                            mangaDetail.setFavorites(false);
                            mangaDao.removeFavorite(mangaDetail.getMangaId());
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteRemoved();
                                }
                            });
                        }

                        @Override
                        public void onError(int errorType) {
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteRemoveFailed();
                                }
                            });
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteRemoveFailed();
                                }
                            });
                        }
                    });
                }
            } else {
                if (isFav) {
                    // 离线收藏
                    BookApi.getInstance(activity).addOfflineLikeBook(buildFavoriteParams(history), new HttpClient.ResultCallback() {
                        @Override
                        public void onSuccess(String responseString) {
                            mangaDetail.setFavorites(true);
                            ModelCollect collect = CommUtils.fromJson(responseString, ModelCollect.class);
                            Favorite favorite = new Favorite();
                            favorite.setMangaId(mangaDetail.getMangaId());
                            favorite.setName(mangaDetail.getName());
                            favorite.setCover(mangaDetail.getCover());
                            favorite.setAuthor(mangaDetail.getAuthor());
                            favorite.setIsLocal(true);
                            // The offline row stores the token as it was read, which on this path
                            // is empty or null.
                            favorite.setToken(token);
                            favorite.setChapterCount(mangaDetail.getChapters().size());
                            favorite.setLastChapterCount(mangaDetail.getChapters().size());
                            favorite.setReadSpeed(history == null ? 0 : history.getReadSpeed());
                            favorite.setReadSpeedPosition(history == null ? 0 : history.getReadSpeedPosition());
                            favorite.setReadTime(System.currentTimeMillis());
                            favorite.setTimestamp(collect.getTimestamp());
                            mangaDao.saveFavorite(favorite);
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteAdded();
                                }
                            });
                        }

                        @Override
                        public void onError(int errorType) {
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteAddFailed();
                                }
                            });
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteAddFailed();
                                }
                            });
                        }
                    });
                } else {
                    // 离线收藏移除
                    BookApi.getInstance(activity).deleteOfflineLikeBook(buildRemoveParams(mangaDetail.getMangaId()), new HttpClient.ResultCallback() {
                        @Override
                        public void onSuccess(String responseString) {
                            mangaDetail.setFavorites(false);
                            mangaDao.removeFavorite(mangaDetail.getMangaId());
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteRemoved();
                                }
                            });
                        }

                        @Override
                        public void onError(int errorType) {
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteRemoveFailed();
                                }
                            });
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            if (view.isDestroyed()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFavoriteRemoveFailed();
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Override
    public void saveProgress() {
        // Only a loaded detail with a non-empty id is saved, and only an existing favorite is
        // updated; none is created here.
        if (mangaDetail != null && !TextUtils.isEmpty(mangaDetail.getMangaId())) {
            Favorite favorite = mangaDao.findFavorite(mangaDetail.getMangaId());
            // Example: a detail with 30 chapters stores 30 as both counts, along with the current
            // read progress. An absent or empty chapter list writes nothing.
            int lastCount = mangaDetail.getChapters() == null ? 0 : mangaDetail.getChapters().size();
            if (favorite != null && lastCount > 0) {
                favorite.setReadSpeed(mangaDetail.getReadSpeed());
                favorite.setChapterCount(lastCount);
                favorite.setLastChapterCount(lastCount);
                mangaDao.updateFavorite(favorite);
            }
        }
    }

    @Override
    public void release() {
        // Pending work is removed before each handler is set to null; after this, loadShareItems
        // sees the null handler and posts nothing.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (workThread != null) {
            // quit() ends the work thread's looper; its queued tasks were already removed above.
            workThread.quit();
            workThread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void openReader(int chapter) {
        chapterIndex = chapter;
        // A negative chapter means resume, so it is replaced by the saved read progress when a
        // detail is loaded; then any value below 1 becomes 1. Example: -1 with progress 5 opens
        // chapter 5, while -1 with progress 0, or 0 itself, opens chapter 1.
        if (mangaDetail != null && chapterIndex < 0) {
            chapterIndex = mangaDetail.getReadSpeed();
        }
        if (chapterIndex < 1) {
            chapterIndex = 1;
        }
        Intent toReader = new Intent(activity, ReaderActivity.class);
        toReader.putExtra("manga_detail", mangaDetail);
        toReader.putExtra("manga_chapter", chapterIndex);
        // Request code 0 is the one onActivityResult handles as the return from the reader.
        activity.startActivityForResult(toReader, 0);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, as are request codes other than 0 and 1.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
                case 0:
                    if (mangaDetail != null && data != null) {
                        // The "speed" extra is used only when no history row exists, because
                        // stored history takes precedence. Example: extra 8 with history 6 sets
                        // the progress to 6.
                        int lastSpeed = data.getIntExtra("speed", 0);
                        History history = mangaDao.findHistory(mangaDetail.getMangaId());
                        mangaDetail.setReadSpeed(history == null ? lastSpeed : history.getReadSpeed());
                        Favorite favorite = mangaDao.findFavorite(mangaDetail.getMangaId());
                        // Favorite state is re-read from the database rather than kept from before
                        // the reader opened.
                        mangaDetail.setFavorites(favorite != null);
                        view.updateDetail(mangaDetail);
                        // Marks reload on the work thread and come back through `handler`, the
                        // same path the initial load uses.
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final List<Integer> readIndexes = mangaDao.loadReadIndexes(mangaDetail.getMangaId());
                                final List<Integer> downloadedIndexes = mangaDao.loadDownloadedIndexes(mangaDetail.getMangaId());
                                if (view.isDestroyed()) {
                                    return;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.showChapterMarks(readIndexes, downloadedIndexes);
                                    }
                                });
                            }
                        });
                    }
                    break;
                case 1:
                    if (data != null) {
                        // A missing manga_id becomes null, which buildDetailParams treats like an
                        // empty id, so it sends the source and stored timestamp instead.
                        String mangaId = data.getStringExtra("manga_id");
                        String mangaSourceName = data.getStringExtra("manga_source_name");
                        // The view is told of the new source and prepared for a reload before the
                        // new request starts.
                        view.setSourceName(mangaSourceName);
                        view.reloadAfterSourceSelect();
                        loadDetail(mangaId);
                    }
                    break;
            }
        }
    }

    @Override
    public void openDownloads() {
        Intent toDown = new Intent(activity, DownLoadActivity.class);
        toDown.putExtra("manga_detail", mangaDetail);
        activity.startActivity(toDown);
    }

    @Override
    public void selectSource() {
        // 跳转选择源界面
        Intent selectSourceIntent = new Intent(activity, DetailSelectSourceActivity.class);
        // Reads the loaded detail directly, so call this only after a successful load; request
        // code 1 pairs with the source case in onActivityResult.
        selectSourceIntent.putExtra("mangaName", mangaDetail.getName());
        selectSourceIntent.putExtra("mangaID", mangaDetail.getMangaId());
        selectSourceIntent.putExtra("sourceId", mangaDetail.getSourceId());
        activity.startActivityForResult(selectSourceIntent, 1);
    }

    /**
     * Request body for both add endpoints: id, cover, name, the current chapter count, and the
     * read progress from history, or 0 without one.
     */
    private Map<String, Object> buildFavoriteParams(History history) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaDetail.getMangaId());
        params.put("cover", mangaDetail.getCover());
        params.put("name", mangaDetail.getName());
        params.put("lastChapterCount", mangaDetail.getChapters().size());
        params.put("readSpeed", history == null ? 0 : history.getReadSpeed());
        return params;
    }

    private Map<String, Object> buildRemoveParams(String mangaId) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        return params;
    }

    private Map<String, Object> buildDetailParams(String mangaId) {
        Map<String, Object> params = new HashMap<>();
        // An empty or null id sends the stored source id and the timestamp saved by the last load
        // that returned one; otherwise only the id is sent.
        if (TextUtils.isEmpty(mangaId)) {
            params.put("sourceId", ConstantPrefs.getSourceId(activity));
            params.put("timestamp", ConstantPrefs.getFavRandomTimestamp(activity));
        } else {
            params.put("mangaId", mangaId);
        }
        return params;
    }
}
