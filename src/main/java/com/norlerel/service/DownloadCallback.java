/*
 * Receives download lifecycle events from DownloadManager: progress and status relayed from the
 * running task, plus pause, resume and low-storage notices.
 */
package com.norlerel.service;

public interface DownloadCallback {
    void onAllPaused();

    void onTaskStarted(String mangaId);

    void onTaskPaused(String mangaId, int chapter);

    void onTaskProgress(String mangaId, int finished, int total, int state);

    void onTaskProgressDetail(String mangaId, int chapter, int completed, int total, boolean success);

    void onAllResumed();

    void onTaskFinished(String mangaId);

    void onMangaPaused(String mangaId);

    void onLowStorage();
}
