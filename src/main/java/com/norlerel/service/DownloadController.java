package com.norlerel.service;

/**
 * Operations that change the download queue and the stored state of a manga or its chapters.
 */
public interface DownloadController {
    /**
     * 调度下一个任务
     */
    void scheduleNext();

    /**
     * 取消任务
     */
    void cancelTask(String mangaId);

    /**
     * 移除任务
     */
    void removeTask(String mangaId);

    /**
     * 启动任务
     */
    void startTask(String mangaId, int chapter);

    /**
     * 暂停任务
     */
    void pauseTask(String mangaId);

    /**
     * 完成任务
     */
    void finishTask(String mangaId);

    /**
     * 任务失败
     */
    void failTask(String mangaId, int chapter);

    /**
     * 更新任务进度
     */
    void updateProgress(String mangaId, int chapter);

    /**
     * 清除所有任务
     */
    void clearAll();

    /**
     * 停止所有任务
     */
    void stopAll();
}
