/*
 * Callbacks through which DownloadPresenterImpl reports start, progress, completion, removal,
 * stop, resume and low storage to its view.
 */
package com.norlerel.service;

public interface DownloadView {

    void onAllStopped();

    void onMangaStarted(String mangaId);

    void onChapterRemoved(String mangaId, int chapter);

    void onChapterProgress(String mangaId, int chapterIndex, int progress, int totalProgress);

    void onChapterProgressDetailed(String mangaId, int chapterIndex, int progress, int totalProgress, boolean result);

    void onResumed();

    void onMangaDone(String mangaId);

    void onMangaRemoved(String mangaId);

    void onLowMemory();
}
