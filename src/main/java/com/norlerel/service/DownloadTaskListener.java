/*
 * Events from a ChapterDownloader2 task, which DownloadManager relays to its callback and acts on.
 */
package com.norlerel.service;

public interface DownloadTaskListener {
    void onProgressChangedDetail(String mangaId, int chapter, int completed, int total, boolean success);

    void onProgressChanged(String mangaId, int finished, int total, int state);

    void onStatusChanged(String mangaId, int status);

    void onLowStorage();
}
