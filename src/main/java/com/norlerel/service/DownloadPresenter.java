/*
 * Commands a download service accepts, keyed by manga ID and chapter index: start, queue, pause,
 * stop, resume, retry, remove or update.
 */
package com.norlerel.service;

public interface DownloadPresenter {

    void startManga(String mangaID);

    void startChapter(String mangaID, int chapterIndex);

    void startDownload();

    void stopAll();

    void removeManga(String mangaId);

    void removeChapter(String mangaID, int chapterIndex);

    void resumeDownload();

    void pauseManga(String mangaID);

    void updateChapter(String mangaId, int chapter);

    void retryManga(String mangaID);
}
