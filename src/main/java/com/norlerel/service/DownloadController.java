/*
 * Commands for queueing, pausing, resuming and removing manga and chapter downloads.
 * DownloadManager implements them by updating stored states, telling the running task, and, for
 * the start, reload and resume calls, calling scheduleNext.
 */
package com.norlerel.service;

public interface DownloadController {
    /**
     * 调度下一个任务
     */
    void scheduleNext();

    /**
     * 开始漫画的下载
     */
    void startManga(String mangaId);

    /**
     * 重新载入漫画章节并调度
     */
    void reloadManga(String mangaId);

    /**
     * 暂停章节
     */
    void pauseChapter(String mangaId, int chapter);

    /**
     * 移除漫画的下载
     */
    void removeManga(String mangaId);

    /**
     * 暂停漫画
     */
    void pauseManga(String mangaId);

    /**
     * 开始章节的下载
     */
    void startChapter(String mangaId, int chapter);

    /**
     * 移除章节的下载
     */
    void removeChapter(String mangaId, int chapter);

    /**
     * 断网时暂停所有任务
     */
    void pauseAllForNetwork();

    /**
     * 恢复所有暂停的任务
     */
    void resumeAllPaused();
}
