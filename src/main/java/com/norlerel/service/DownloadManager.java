/*
 * Runs manga downloads one after another on a dedicated HandlerThread. Each public command updates
 * download states in MangaDbManager and, when the manga it names is the one held in currentTask,
 * also tells that task directly; the start, reload and resume commands then call scheduleNext,
 * which posts message 1. On message 1 the worker picks the next manga from the database, checks
 * free storage, and starts a ChapterDownloader2. That task's listener relays progress to the
 * DownloadCallback and, on each status change, stores the status and posts message 1 again. This
 * chains manga downloads until no manga remains, when busy is cleared and scheduling can start a
 * new chain.
 */
package com.norlerel.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.norlerel.utils.FileUtils;
import com.norlerel.utils.NotificationHelper;
import com.norlerel.utils.db.MangaDbManager;

/**
 * 下载管理器
 */
public class DownloadManager implements DownloadController {
    private HandlerThread workerThread;
    private Handler handler;

    private MangaDbManager database;
    /**
     * True from the first scheduleNext until the worker finds no manga or storage is low. While it
     * is set, scheduleNext does nothing, because the running chain posts its own next message.
     */
    private volatile boolean busy;
    /**
     * Guards resumeAllPaused against a nested call on the same thread, which its synchronized lock
     * alone would let in, since Java locks are reentrant.
     */
    private boolean stopping;

    private DownloadCallback callback;
    /**
     * Written on the worker thread and read by callers on other threads, hence volatile.
     */
    private volatile ChapterDownloader2 currentTask;
    private Context context;

    public DownloadManager(Context context, DownloadCallback callback) {
        this.busy = false;
        this.stopping = false;
        this.context = context;
        this.database = MangaDbManager.getInstance(context);
        this.callback = callback;

        workerThread = new HandlerThread("download_service", 1);
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1) {
                    startNextDownload();
                }
            }
        };
    }

    @Override
    public synchronized void scheduleNext() {
        if (busy) return;
        busy = true;

        // Drops any queued message so that only one start is pending at a time.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void startChapter(String mangaId, int chapter) {
        database.setChapterDownloadState(mangaId, chapter, 3);

        // If a task is already running this manga, the chapter goes to it at once and the manga is
        // stored with state 2. Otherwise the manga is stored with state 3 and left for the worker
        // to pick up.
        if (currentTask != null && currentTask.isManga(mangaId)) {
            database.setMangaDownloadState(mangaId, 2);
            currentTask.activateChapter(chapter);
        } else {
            database.setMangaDownloadState(mangaId, 3);
        }

        scheduleNext();
    }

    @Override
    public void startManga(String mangaId) {
        // Chapters are queued in the database first, so that a running task's loadChapters sees
        // them.
        database.queueChapters(mangaId);

        if (currentTask != null && currentTask.isManga(mangaId)) {
            database.setMangaDownloadState(mangaId, 2);
            currentTask.loadChapters();
        } else {
            database.setMangaDownloadState(mangaId, 3);
        }

        scheduleNext();
    }

    @Override
    public void pauseChapter(String mangaId, int chapter) {
        if (currentTask != null && currentTask.isManga(mangaId)) {
            currentTask.pauseChapter(chapter);
        }

        // The database is updated after the running task has been told, whether or not this manga
        // is the one running.
        database.setChapterDownloadState(mangaId, chapter, 0);
        database.resetMangaIfIdle(mangaId);
        callback.onTaskPaused(mangaId, chapter);
    }

    @Override
    public void pauseManga(String mangaId) {
        if (currentTask != null && currentTask.isManga(mangaId)) {
            currentTask.pauseAll();
        }

        database.setMangaDownloadState(mangaId, 0);
        database.resetChaptersToPending(mangaId);
        callback.onMangaPaused(mangaId);
    }

    @Override
    public void pauseAllForNetwork() {
        if (currentTask != null) {
            currentTask.movePendingToPaused();
        }

        database.pauseAllDownloads();
        callback.onAllPaused();
    }

    @Override
    public synchronized void resumeAllPaused() {
        // Another thread waits on the lock; this flag turns away only a nested call from the same
        // thread, such as one made from a callback.
        if (stopping) return;
        stopping = true;

        database.resumeAllPaused();

        if (currentTask != null) {
            currentTask.loadChapters();
        }

        // When a chain is already running, it is not restarted and onAllResumed is not sent.
        if (busy) {
            stopping = false;
            return;
        }

        scheduleNext();
        callback.onAllResumed();

        stopping = false;
    }

    @Override
    public void removeChapter(String mangaId, int chapter) {
        if (currentTask != null && currentTask.isManga(mangaId)) {
            currentTask.removeChapter(chapter);
        }

        database.resetChapterDownload(mangaId, chapter);
    }

    @Override
    public void removeManga(String mangaId) {
        if (currentTask != null && currentTask.isManga(mangaId)) {
            currentTask.clearQueues();
        }
        database.resetMangaDownloads(mangaId);
    }

    @Override
    public void reloadManga(String mangaId) {
        if (currentTask != null && currentTask.isManga(mangaId)) {
            currentTask.loadChapters();
        }
        scheduleNext();
    }

    private void startNextDownload() {
        String mangaId;
        // The lookup and the busy reset hold the same lock as scheduleNext. So a scheduleNext
        // cannot slip in between an empty lookup and busy = false and then be lost.
        synchronized (this) {
            mangaId = database.findNextMangaId();
            if (TextUtils.isEmpty(mangaId)) {
                busy = false;
                return;
            }
        }

        long freeSpace = FileUtils.getAvailableStorageBytes();
        // Below 200 * 1024 * 1024 = 209,715,200 bytes free, or with 0 reported, unfinished
        // downloads are reset, the callback is told, and the chain stops with busy cleared.
        if (freeSpace == 0 || freeSpace <= 200 * 1024 * 1024) {
            database.resetAllUnfinished();
            callback.onLowStorage();
            busy = false;
            return;
        }

        // A new task replaces currentTask for each manga; its listener passes progress to the
        // callback unchanged.
        currentTask = new ChapterDownloader2(context.getApplicationContext(), mangaId, new DownloadTaskListener() {
            @Override
            public void onProgressChangedDetail(String mangaId, int chapter, int completed, int total, boolean success) {
                callback.onTaskProgressDetail(mangaId, chapter, completed, total, success);
            }

            @Override
            public void onProgressChanged(String mangaId, int finished, int total, int state) {
                callback.onTaskProgress(mangaId, finished, total, state);
            }

            @Override
            public void onStatusChanged(String mangaId, int status) {
                callback.onTaskFinished(mangaId);

                // Status -2 raises the failure notification and 1 the success notification. The
                // status is then stored, and 4 also pauses the manga's downloading chapters.
                if (status == -2) {
                    NotificationHelper.getInstance(context).notifyDownloadFailed(mangaId);
                } else if (status == 1) {
                    NotificationHelper.getInstance(context).notifyDownloadSuccess(mangaId);
                }

                database.setMangaDownloadState(mangaId, status);

                if (status == 4) {
                    database.pauseDownloadingChapters(mangaId);
                    callback.onMangaPaused(mangaId);
                }

                // Posts message 1 directly rather than through scheduleNext, which would return at
                // once because busy is still true; this carries the chain on to the next manga.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onLowStorage() {
                // Unlike the storage check before a start, this path neither clears busy nor posts
                // message 1.
                database.resetAllUnfinished();
                callback.onLowStorage();
            }
        });

        callback.onTaskStarted(mangaId);
        // Runs on the worker thread, after the callback has been told which manga started.
        currentTask.startNextDownload();
    }
}
