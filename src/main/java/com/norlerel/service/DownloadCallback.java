package com.norlerel.service;

/**
 * Events the download manager reports to its owner, such as the UI or service.
 */
public interface DownloadCallback {
    void onQueueEmpty();

    void onTaskStarted(String mangaId);

    void onTaskPaused(String mangaId, int chater);

    void onTaskProgress(String mangaId, int chapter, int completed, int total);

    void onTaskProgressDetail(String mangaId, int chapter, int completed, int total, boolean success);

    void onAllCleared();

    void onTaskFinished(String mangaId);

    void onTaskRemoved(String mangaId);

    void onLowStorage();
}
