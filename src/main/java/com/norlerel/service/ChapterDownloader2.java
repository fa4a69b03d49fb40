/*
 * Keeps one manga's chapter downloads in five queues keyed by chapter index (active tasks,
 * waiting, paused, failed and finished), filled from the database by loadChapters and moved
 * between by the activate, pause, remove and clear methods. startNextDownload runs the first
 * active task. Each task's progress callback files its chapter as finished or failed, reports to
 * the DownloadTaskListener and posts message 0, so the handler calls startNextDownload again.
 * currentStatus folds the queues into one manga-level code. Most queue changes lock on the
 * activeTasks map, while startNextDownload and activateChapter also lock this object.
 */
package com.norlerel.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norlerel.db.Chapter;
import com.norlerel.utils.FileUtils;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.db.MangaDbManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class ChapterDownloader2 {

    private Context context;
    private MangaDbManager database;
    private DownloadTaskListener statusListener;
    private ChapterDownloader currentTask;
    /**
     * LinkedHashMap keeps insertion order, so startNextDownload always picks the earliest-added
     * chapter still present; the map is also the monitor the queue-changing methods synchronize
     * on.
     */
    private LinkedHashMap<Integer, ChapterDownloader> activeTasks = new LinkedHashMap<>();
    private LinkedHashMap<Integer, Chapter> waitingChapters = new LinkedHashMap<>();
    private LinkedHashMap<Integer, Chapter> pausedChapters = new LinkedHashMap<>();
    private LinkedHashMap<Integer, Chapter> failedChapters = new LinkedHashMap<>();
    private LinkedHashMap<Integer, Chapter> finishedChapters = new LinkedHashMap<>();
    private String mangaId;
    /**
     * Built on the looper of the constructing thread; message 0, posted after every progress
     * update, runs startNextDownload there, and any other what value is ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                startNextDownload();
            }
            return false;
        }
    });

    public ChapterDownloader2(
            Context context,
            String mangaId,
            DownloadTaskListener statusListener
    ) {
        this.context = context;
        this.mangaId = mangaId;
        this.statusListener = statusListener;
        this.database = MangaDbManager.getInstance(context);
        loadChapters();
    }

    /**
     * A null token matches every pending message and callback, so a queued message 0 cannot
     * restart work after the queue was found empty.
     */
    private void cancelHandlerMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isManga(String mangaId) {
        return this.mangaId.equals(mangaId);
    }

    /**
     * Cancels the current task, then starts the first task in activeTasks; with nothing active it
     * reports the status and drops queued handler messages instead. It never pulls from the
     * waiting or paused queues, so chapters must be activated first.
     */
    public synchronized void startNextDownload() {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
        if (activeTasks.isEmpty()) {
            statusListener.onStatusChanged(mangaId, currentStatus());
            cancelHandlerMessages();
        } else {
            try {
                // Pause everything when no more than 200 MB of storage is left
                if (FileUtils.getAvailableStorageBytes() <= 209715200L) {
                    // pauseAll empties activeTasks, so next() below throws NoSuchElementException
                    // and the catch reports the status; no download starts while storage is this
                    // low.
                    pauseAll();
                    statusListener.onLowStorage();
                }
                synchronized (activeTasks) {
                    currentTask = activeTasks.values().iterator().next();
                    activeTasks.notify();
                }
                currentTask.download();
            } catch (NoSuchElementException e) {
                statusListener.onStatusChanged(mangaId, currentStatus());
                cancelHandlerMessages();
            }
        }
    }

    /**
     * Rebuilds the queues for this manga from the database and writes the derived status back.
     * Waiting, paused, failed and finished are cleared first; activeTasks is only added to, and
     * put replaces any task with the same chapter index.
     */
    public void loadChapters() {
        synchronized (activeTasks) {
            List<Chapter> activatedChapters = database.loadActiveChapters(mangaId);
            for (Chapter activatedChapter : activatedChapters) {
                activeTasks.put(activatedChapter.getChapterIndex(),
                        new ChapterDownloader(context,
                                activatedChapter,
                                createProgressListener(activatedChapter))
                );
            }
            waitingChapters.clear();
            List<Chapter> waittingChapters = database.loadWaitingChapters(mangaId);
            for (Chapter chapter : waittingChapters) {
                waitingChapters.put(chapter.getChapterIndex(), chapter);
            }
            pausedChapters.clear();
            List<Chapter> pauseChapters = database.loadPausedChapters(mangaId);
            for (Chapter chapter : pauseChapters) {
                pausedChapters.put(chapter.getChapterIndex(), chapter);
            }
            failedChapters.clear();
            List<Chapter> failChapters = database.loadFailedChapters(mangaId);
            for (Chapter chapter : failChapters) {
                failedChapters.put(chapter.getChapterIndex(), chapter);
            }
            finishedChapters.clear();
            // Chapters returned by loadDownloadedChapters are placed in the finished queue.
            List<Chapter> downloadedChapters = database.loadDownloadedChapters(mangaId);
            for (Chapter chapter : downloadedChapters) {
                finishedChapters.put(chapter.getChapterIndex(), chapter);
            }
            database.setMangaDownloadState(mangaId, currentStatus());
        }
    }

    private ProgressCallback createProgressListener(final Chapter chapter) {
        return new ProgressCallback() {

            @Override
            public void onProgress(int doneCount, int totalCount) {
                statusListener.onProgressChangedDetail(chapter.getMangaId(), chapter.getChapterIndex(), doneCount, totalCount, false);
            }

            @Override
            public void onProgressUpdate(int doneCount, int totalCount, boolean isCompleted) {
                // A chapter counts as finished only when doneCount equals totalCount and is
                // non-zero: 12/12 gives database state 1 and the finished queue, while 10/12 or
                // 0/0 gives state -2 and the failed queue; either way it leaves activeTasks.
                if (isCompleted) {
                    synchronized (activeTasks) {
                        if (doneCount != 0 && doneCount == totalCount) {
                            database.setChapterDownloadState(chapter.getMangaId(), chapter.getChapterIndex(), 1);
                            finishedChapters.put(chapter.getChapterIndex(), chapter);
                        } else {
                            database.setChapterDownloadState(chapter.getMangaId(), chapter.getChapterIndex(), -2);
                            failedChapters.put(chapter.getChapterIndex(), chapter);
                        }
                        activeTasks.remove(chapter.getChapterIndex());
                        activeTasks.notify();
                    }
                    statusListener.onProgressChangedDetail(chapter.getMangaId(), chapter.getChapterIndex(), doneCount, totalCount, true);
                    synchronized (activeTasks) {
                        // The total counts active, waiting and finished chapters but not paused or
                        // failed ones: with 3 finished, 1 active and 2 waiting the listener gets 3
                        // of 6.
                        statusListener.onProgressChanged(chapter.getMangaId(),
                                finishedChapters.size(),
                                activeTasks.size() + waitingChapters.size() + finishedChapters.size(),
                                currentStatus());
                        activeTasks.notify();
                    }
                } else if (!NetworkUtils.isNetworkAvailable(context)) {
                    currentTask = null;
                    movePendingToPaused();
                }
                // Posted for every update, including incomplete ones while online, so
                // startNextDownload runs on the handler thread and either starts the first active
                // task or reports the status when none remain.
                handler.sendEmptyMessage(0);
            }
        };
    }

    // 2 running, 4 paused, 0 waiting, -2 failed, 1 completed, -1 nothing queued
    private int currentStatus() {
        // The first non-empty queue in this order decides: one paused and three finished chapters
        // give 4, not 1.
        if (!activeTasks.isEmpty()) {
            return 2;
        } else if (!pausedChapters.isEmpty()) {
            return 4;
        } else if (!waitingChapters.isEmpty()) {
            return 0;
        } else if (!failedChapters.isEmpty()) {
            return -2;
        } else if (!finishedChapters.isEmpty()) {
            return 1;
        }
        return -1;
    }

    /**
     * Marks the manga running in the database even when the chapter is already active or not
     * found. The chapter is taken from waiting, paused or failed; if it sits in several it is
     * removed from all and the failed entry wins, being checked last. Finished or unknown indexes
     * add nothing. No download starts here; startNextDownload picks the task up.
     */
    public synchronized void activateChapter(int chapterIndex) {
        database.setMangaDownloadState(mangaId, 2);
        synchronized (activeTasks) {
            if (activeTasks.containsKey(chapterIndex)) {
                return;
            }
            Chapter downloadingChapter = null;
            if (waitingChapters.containsKey(chapterIndex)) {
                downloadingChapter = waitingChapters.get(chapterIndex);
                waitingChapters.remove(chapterIndex);
            }
            if (pausedChapters.containsKey(chapterIndex)) {
                downloadingChapter = pausedChapters.get(chapterIndex);
                pausedChapters.remove(chapterIndex);
            }
            if (failedChapters.containsKey(chapterIndex)) {
                downloadingChapter = failedChapters.get(chapterIndex);
                failedChapters.remove(chapterIndex);
            }
            if (downloadingChapter != null) {
                activeTasks.put(chapterIndex,
                        new ChapterDownloader(context,
                                downloadingChapter,
                                createProgressListener(downloadingChapter)));
            }
        }
    }

    /**
     * Moves one active chapter to the waiting queue and cancels its task; an index that is not
     * active changes nothing, and currentTask is left as it is.
     */
    public void pauseChapter(int chapterIndex) {
        synchronized (activeTasks) {
            ChapterDownloader task = activeTasks.get(chapterIndex);
            activeTasks.notify();
            if (task != null) {
                activeTasks.remove(chapterIndex);
                waitingChapters.put(chapterIndex, task.getChapter());
                task.cancel();
            }
        }
    }

    /**
     * Files every active chapter in the waiting queue, then cancels and clears currentTask outside
     * the activeTasks lock.
     */
    public void pauseAll() {
        synchronized (activeTasks) {
            for (Map.Entry<Integer, ChapterDownloader> entry : activeTasks.entrySet()) {
                waitingChapters.put(entry.getKey(), entry.getValue().getChapter());
            }
            activeTasks.clear();
            activeTasks.notify();
        }
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    /**
     * Same steps as pauseAll, but the chapters go to the paused queue, which currentStatus ranks
     * above waiting.
     */
    public void movePendingToPaused() {
        synchronized (activeTasks) {
            for (Map.Entry<Integer, ChapterDownloader> entry : activeTasks.entrySet()) {
                pausedChapters.put(entry.getKey(), entry.getValue().getChapter());
            }
            activeTasks.clear();
            activeTasks.notify();
        }
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    /**
     * Drops the index from all five queues and cancels its task if it was active; the database and
     * currentTask are not touched.
     */
    public void removeChapter(int chapterIndex) {
        synchronized (activeTasks) {
            ChapterDownloader task = activeTasks.get(chapterIndex);
            activeTasks.remove(chapterIndex);
            activeTasks.notify();
            waitingChapters.remove(chapterIndex);
            pausedChapters.remove(chapterIndex);
            failedChapters.remove(chapterIndex);
            finishedChapters.remove(chapterIndex);
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * Empties the four chapter queues, then resetAndNotify empties activeTasks, so the status
     * reported is -1.
     */
    public void clearQueues() {
        synchronized (activeTasks) {
            waitingChapters.clear();
            pausedChapters.clear();
            failedChapters.clear();
            finishedChapters.clear();
        }
        resetAndNotify();
    }

    /**
     * Clears the active tasks, cancels the current one and reports the status
     */
    public void resetAndNotify() {
        synchronized (activeTasks) {
            activeTasks.clear();
            activeTasks.notify();
        }
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
        statusListener.onStatusChanged(mangaId, currentStatus());
    }

}
