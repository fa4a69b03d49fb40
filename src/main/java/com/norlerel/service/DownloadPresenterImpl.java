/*
 * Drives manga downloads one manga at a time on a dedicated HandlerThread. Each command updates
 * chapter and manga states through DBHelper. When the affected manga is the one the current
 * MangaDownloader is fetching, the command is also forwarded to that downloader, and then
 * startDownload posts message 1. The handler asks the database for the current task, checks free
 * space and builds a MangaDownloader whose listener relays progress to the DownloadView. On every
 * manga state change, that listener posts message 1 again so the next task is picked. The
 * downloading flag stops a second loop from starting while one is active.
 */
package com.norlerel.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.norlerel.db.Chapter;
import com.norlerel.db.Manga;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.FileUtils;
import com.norlerel.utils.Logger;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.NotificationHelper;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.database.DBHelper;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadPresenterImpl implements DownloadPresenter {

    private Context context;

    private DownloadView listener;

    private DBHelper dbHelper;

    private MangaDownloader downloader;

    /**
     * Set by startDownload; cleared only when startDownloadTask finds no current task or too
     * little free space.
     */
    private boolean downloading = false;

    private HandlerThread downloadThread;

    /**
     * Handles only message 1, which runs startDownloadTask on downloadThread.
     */
    private Handler downloadHandler;

    public DownloadPresenterImpl(Context context, DownloadView listener){
        this.context = context;
        dbHelper = DBHelper.getInstance(context);
        this.listener = listener;
        downloadThread = new HandlerThread("download_service", 1);
        downloadThread.start();
        downloadHandler = new Handler(downloadThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        startDownloadTask();
                        break;
                }

            }
        };
    }


    /**
     * Starts the task loop only while it is idle. If the loop is already running, newly queued
     * work is left for it, because each pass asks the database for the current task again.
     */
    @Override
    public synchronized void startDownload() {
        Logger.debug("DownLoadServicePresenterImpl","isDownLoadStarted = "+downloading);
        if(!downloading){
            Logger.debug("DownLoadServicePresenterImpl", "start download");
            downloading = true;
            // Clearing pending messages first means exactly one message 1 is queued when the loop
            // starts.
            downloadHandler.removeCallbacksAndMessages(null);
            downloadHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Sets the chapter's state to 3 in the database. If the live downloader is on this manga, the
     * chapter is added to it and the manga's state is set to 2; otherwise the manga's state is set
     * to 3 and it waits for the loop to reach it.
     */
    @Override
    public void startChapter(String mangaID, int chapterIndex) {
        Logger.debug("DownLoadServicePresenterImpl", "start mangaID: "+mangaID+", chapterIndex: "+chapterIndex);
        dbHelper.updateChapterState(mangaID, chapterIndex, 3);
        if(downloader != null && downloader.isDownloading(mangaID)){
            dbHelper.updateMangaDownloadState(mangaID, 2);
            downloader.addChapter(chapterIndex);
        }else{
            dbHelper.updateMangaDownloadState(mangaID, 3);
        }
        startDownload();
    }

    /**
     * Same pattern for a whole manga: its chapters are queued in the database, and the live
     * downloader is resumed if it is working on this manga.
     */
    @Override
    public void startManga(String mangaID) {
        Logger.debug("DownLoadServicePresenterImpl", "startAll mangaID: "+mangaID);
        dbHelper.queueChapters(mangaID);
        if(downloader != null && downloader.isDownloading(mangaID)){
            dbHelper.updateMangaDownloadState(mangaID, 2);
            downloader.resume();
        }else{
            dbHelper.updateMangaDownloadState(mangaID, 3);
        }
        startDownload();
    }

    /**
     * Drops the chapter from the live downloader first, then resets its state to 0 and lets
     * resetMangaIfIdle settle the manga's state before the view is told.
     */
    @Override
    public void removeChapter(String mangaID, int chapterIndex) {
        if(downloader != null && downloader.isDownloading(mangaID)){
            downloader.removeChapter(chapterIndex);
        }
        dbHelper.updateChapterState(mangaID, chapterIndex, 0);
        dbHelper.resetMangaIfIdle(mangaID);
        listener.onChapterRemoved(mangaID, chapterIndex);
    }

    @Override
    public void removeManga(String mangaId) {
        if(downloader != null && downloader.isDownloading(mangaId)){
            downloader.removeManga();
        }
        dbHelper.updateMangaDownloadState(mangaId, 0);
        dbHelper.resetChaptersToIdle(mangaId);
        listener.onMangaDone(mangaId);
    }

    /**
     * Stops whichever manga is downloading, marks every download paused in the database and then
     * notifies the view.
     */
    @Override
    public void stopAll() {
        if(downloader != null){
            downloader.stop();
        }
        dbHelper.pauseAllDownloads();
        listener.onAllStopped();
    }

    /**
     * Un-pauses both the database and the live downloader; the view gets onResumed only when the
     * loop was idle and had to be started.
     */
    @Override
    public void resumeDownload() {
        dbHelper.resumeAllDownloads();
        if(downloader != null){
            downloader.resume();
        }
        if(!downloading){
            Logger.debug("DownLoadServicePresenterImpl", "resume download");
            startDownload();
            listener.onResumed();
        }
    }

    @Override
    public void updateChapter(String mangaId, int chapter) {
        if(downloader != null && downloader.isDownloading(mangaId)){
            downloader.updateChapter(chapter);
        }
        dbHelper.deleteChapter(mangaId, chapter);
    }

    /**
     * The live downloader is paused only if it is on this manga; the manga's download task is
     * deleted from the database in either case.
     */
    @Override
    public void pauseManga(String mangaID) {
        if(downloader != null && downloader.isDownloading(mangaID)){
            downloader.pause();
        }
        dbHelper.deleteDownloadTask(mangaID);
    }

    @Override
    public void retryManga(String mangaID) {
        if(downloader != null && downloader.isDownloading(mangaID)){
            downloader.resume();
        }
        startDownload();
    }

    /**
     * Runs on downloadThread. An empty current-task ID from the database ends the loop. Free space
     * at or below 200 * 1024 * 1024 bytes also ends it, after all tasks are reset and the view is
     * warned; for example, 150 MB free stops the loop.
     */
    private void startDownloadTask() {
        Logger.info("DownLoadServicePresenterImpl", "start download");
        String mangaID;
        synchronized (this) {
            mangaID = dbHelper.getCurrentTaskMangaId();
            if(TextUtils.isEmpty(mangaID)){
                downloading = false;
                return;
            }
        }

        long availableSpace = FileUtils.getAvailableStorageBytes();
        if(availableSpace == 0 || availableSpace <= 200 * 1024 * 1024){
            dbHelper.resetAllTasks();
            listener.onLowMemory();
            downloading = false;
            return;
        }

        // Each pass replaces downloader with a new one for this manga, which is why commands
        // forward to it only when isDownloading matches their manga.
        downloader = new MangaDownloader(context.getApplicationContext(), mangaID, new DownloadListener() {
            @Override
            public void onChapterProgressDetailed(String mangaId, int chapter, int page, int totalPage, boolean result) {
                listener.onChapterProgressDetailed(mangaId, chapter, page, totalPage, result);
            }

            @Override
            public void onChapterProgress(String mangaId, int chapterIndex, int progress, int totalProgress) {
                listener.onChapterProgress(mangaId, chapterIndex, progress, totalProgress);
            }

            // In the -2 branch, a failure is counted, the failed chapters are reported and an
            // error notification is shown. In the 1 branch, a success is counted and a completion
            // notification is shown. The state is then written to the database, and state 4 also
            // pauses the manga's chapters and tells the view the manga is done.
            @Override
            public void onMangaStateChanged(String mangaId, int state) {
                listener.onMangaRemoved(mangaId);
                if (state == -2){
                    Analytics.countEvent("count_download_failed");
                    Analytics.countEvent("count_download_manga_result", "fail");
                    reportFailedManga(mangaId);
                    NotificationHelper.getInstance(context).notifyDownloadFailed(mangaId);
                }else if(state == 1){
                    Analytics.countEvent("count_download_manga_result", "success");
                    NotificationHelper.getInstance(context).notifyDownloadSuccess(mangaId);
                }
                Logger.debug("DownLoadServicePresenterImpl", "update manga state to " + state);
                dbHelper.updateMangaDownloadState(mangaId, state);
                if (state == 4){
                    dbHelper.pauseChapters(mangaId);
                    listener.onMangaDone(mangaId);
                }
                // Posting message 1, instead of calling startDownloadTask directly, runs the next
                // task on downloadThread after this callback returns.
                downloadHandler.sendEmptyMessage(1);
            }

            // Only resets tasks and warns the view; it posts no message, so the loop does not
            // continue from here.
            @Override
            public void onLowMemory() {
                dbHelper.resetAllTasks();
                listener.onLowMemory();
            }
        });
        listener.onMangaStarted(mangaID);
        downloader.start();

    }

    /**
     * Builds one record holding the manga's name, its source ID and the index and name of each
     * failed chapter, with a random ID suffixed by the current time, and sends it through
     * uploadDownloadLog without a callback. Nothing is sent when the manga is unknown or has no
     * failed chapters, and JSON errors are printed and dropped.
     */
    public void reportFailedManga(String mangaId){
        Manga manga = dbHelper.getMangaDetail(mangaId);
        if(manga != null){
            List<Chapter> chapters = dbHelper.getFailedChapters(mangaId);
            if(chapters != null && !chapters.isEmpty()){
                try{
                    long time = System.currentTimeMillis();
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("name", "download_failed_manga_name&chapter_name");
                    object.put("code", "1001");
                    object.put("clickId", UUID.randomUUID().toString() + "-" + time);
                    object.put("time", time);
                    object.put("isNetwork", NetworkUtils.isNetworkAvailable(context));
                    object.put("clickVal", 1);
                    JSONObject info = new JSONObject();
                    info.put("mangaId", mangaId);
                    info.put("sourceId", ConstantPrefs.getSourceId(context));
                    info.put("name", manga.getName());
                    JSONArray chapterArray = new JSONArray();
                    for(Chapter chapter : chapters){
                        JSONObject chapterObject = new JSONObject();
                        chapterObject.put("index", chapter.getIndex());
                        chapterObject.put("name", chapter.getName());
                        chapterArray.put(chapterObject);
                    }
                    info.put("chapters", chapterArray);
                    object.put("info", info);
                    array.put(object);
                    ApiClient.getInstance(context).uploadDownloadLog(array, null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
