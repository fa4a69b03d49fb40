/*
 * Progress events ChapterDownloader sends while downloading one chapter's pages.
 */
package com.norlerel.service;

public interface ProgressCallback {
    void onProgress(int current, int total);
    void onProgressUpdate(int current, int total, boolean finished);
}
