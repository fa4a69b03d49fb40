/*
 * Downloads the page images of one chapter to local storage and reports progress through a
 * ProgressCallback. download() loads the chapter's page records from MangaDbManager. When none are
 * stored, it fetches the page list through BookApi, saves it, and calls itself again so the second
 * pass reads the saved records. Each record then goes through downloadDetail, which skips files
 * already on disk and otherwise calls downloadFile, retrying once on failure. cancel() sets a
 * volatile flag that is checked between pages and during each file copy; completedCount and
 * retryCount are shared across these calls.
 */
package com.norlerel.service;

import android.content.Context;

import com.norlerel.db.Chapter;
import com.norlerel.db.ChapterDetail;
import com.norlerel.model.ModelChapterDetail;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.Md5Hasher;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterDownloader {
    private Context context;
    private MangaDbManager database;
    private BookApi requestClient;

    private Chapter chapter;
    private ProgressCallback listener;
    /**
     * Counts pages found on disk or just downloaded. download() never resets it, so a second
     * download() on the same object keeps counting from the earlier total.
     */
    private int completedCount = 0;

    /**
     * Page records of this chapter, reloaded from the database on each download(); its size is the
     * total reported in every progress call.
     */
    private List<ChapterDetail> details = new ArrayList<>();
    /**
     * Volatile so that a cancel() from another thread is seen by the page loop and by the read
     * loop in downloadFile without locking. Once it is set, any later download() reports and
     * returns at once.
     */
    private volatile boolean cancelled = false;
    /**
     * Attempt counter for the page currently in downloadDetail; one field serves all pages because
     * they are handled one after another.
     */
    private int retryCount = 0;

    public ChapterDownloader(Context context, Chapter chapter, ProgressCallback listener) {
        this.context = context;
        this.chapter = chapter;
        this.database = MangaDbManager.getInstance(context);
        this.requestClient = BookApi.getInstance(context);
        this.listener = listener;
    }

    public Chapter getChapter() {
        return this.chapter;
    }

    public void cancel() {
        cancelled = true;
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * Synchronized so the repeat call made from the network callback waits for any pass already
     * running on another thread instead of overlapping it.
     */
    public synchronized void download() {
        if (isCancelled()) {
            // 已经取消的任务
            listener.onProgressUpdate(completedCount, details.size(), false);
            return;
        }

        cancelled = false;
        database.setChapterDownloadState(chapter.getMangaId(), chapter.getChapterIndex(), 2);
        details.clear();

        // After a successful page-list fetch, the repeat call to download() finds the newly saved
        // records here.
        details.addAll(database.loadChapterDetails(chapter.getMangaId(), chapter.getChapterIndex()));
        // Reports the starting count before any page is handled, with total 0 when nothing is
        // stored yet.
        listener.onProgress(completedCount, details.size());
        if (details == null || details.isEmpty()) {
            // No stored pages: the page list is requested from the server, and the callback
            // decides between a second pass via download() and ending the chapter.
            requestClient.getChapterDetail(buildParams(chapter.getMangaId(), chapter.getChapterIndex()), new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(String data) {
                    if (isCancelled()) {// 任务已经被取消
                        listener.onProgressUpdate(completedCount, details.size(), false);
                        return;
                    }

                    ModelChapterDetail model = CommUtils.fromJson(data, ModelChapterDetail.class);
                    // A reply that cannot be parsed, or that has no pages, is reported as finished
                    // with progress 0 of 1 rather than as an interruption.
                    if (model == null || model.getPages() == null || model.getPages().isEmpty()) {
                        listener.onProgressUpdate(0, 1, true);
                        return;
                    }

                    // 将获取的图片信息进行保存并且回调
                    database.saveChapterUrls(chapter.getMangaId(), chapter.getChapterIndex(), model.getPages());
                    // Second pass: the records saved just above are now loaded from the database
                    // and downloaded.
                    download();
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    // Reports 0 of 0 with finished false, the same shape as an interrupted run.
                    listener.onProgressUpdate(0, 0, false);
                }

                // With the network down the result is 0 of 0, not finished; with the network up it
                // is 0 of 1, finished, like an empty page list.
                @Override
                public void onError(int errorCode) {
                    // 判断是否因为网络原因导致的错误
                    if (!NetworkUtils.isNetworkAvailable(context))
                        listener.onProgressUpdate(0, 0, false);
                    else
                        listener.onProgressUpdate(0, 1, true);
                }
            });

            return;
        }


        // Pages are handled one at a time on the calling thread, with the cancel flag checked
        // before each.
        for (ChapterDetail detail : details) {
            if (isCancelled()) {// 已经取消的任务
                listener.onProgressUpdate(completedCount, details.size(), false);
                return;
            }

            downloadDetail(detail, true);
        }

        if (isCancelled()) {// 已经取消的任务
            listener.onProgressUpdate(completedCount, details.size(), false);
            return;
        }

        // Reported as finished even when some pages failed both attempts, because failed pages are
        // simply not counted; completedCount below details.size() shows them.
        listener.onProgressUpdate(completedCount, details.size(), true);
    }

    /**
     * Request keys for the page-list query: the manga id under "mangaId" and the chapter number
     * under "index".
     */
    private Map<String, Object> buildParams(String mangaId, int chapter) {
        Map<String, Object> params = new HashMap<>();

        params.put("mangaId", mangaId);
        params.put("index", chapter);

        return params;
    }

    /**
     * canRetry true marks a page's first attempt and resets the counter; the retry passes false so
     * the count carries over. Trace: the first call sets retryCount to 0 then 1; on failure 1 < 2,
     * so it retries with retryCount 2; a second failure fails 2 < 2 and the page is left undone.
     */
    private void downloadDetail(ChapterDetail detail, boolean canRetry) {
        if (canRetry) retryCount = 0;

        retryCount++;

        // Local path is rootDir/mangaId/chapterIndex/md5(contentUrl), so one URL always maps to
        // the same file and a page saved earlier is not fetched again.
        String local = AppPaths.rootDir + File.separator +
                detail.getMangaId() + File.separator +
                detail.getChapterIndex() + File.separator +
                Md5Hasher.md5(detail.getContentUrl());

        File fileObj = new File(local);
        // An existing file counts as done without any network access.
        if (fileObj.exists()) {
            if (isCancelled()) {// 已经被取消了
                return;
            }
            completedCount++;
            database.setContentDownloadState(detail.getMangaId(), detail.getChapterIndex(), detail.getContentIndex(), 1);
            listener.onProgress(completedCount, details.size());
        } else {
            boolean ok = downloadFile(detail.getContentUrl(), fileObj);
            // Losing the network after an attempt cancels the whole downloader, so the loop in
            // download() stops and reports an unfinished result instead of retrying offline.
            if (NetworkUtils.isNetworkAvailable(context) == false) {
                //网络不可用
                cancel();
            }

            if (isCancelled()) {//已经取消了
                return;
            }

            if (ok) {
                completedCount++;
                database.setContentDownloadState(detail.getMangaId(), detail.getChapterIndex(), detail.getContentIndex(), 1);
                listener.onProgress(completedCount, details.size());
            } else {
                // 下载出错就重试一次
                if (retryCount < 2){
                    // 下载失败尝试重新下载
                    downloadDetail(detail, false);
                }
            }
        }
    }

    /**
     * Returns true only when the server answers HTTP 200 and the whole body has been written. Any
     * other status returns false without creating the file.
     */
    private boolean downloadFile(String url, File localFile) {
        InputStream is = null;
        FileOutputStream os = null;
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();

            // A 15-second limit on connecting and on each read turns a stalled server into a
            // failed attempt.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");

            is = conn.getInputStream();
            int code = conn.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                // Creates the manga and chapter folders on first use and replaces any earlier file
                // at this path.
                if (!localFile.getParentFile().exists())
                    localFile.getParentFile().mkdirs();

                if (localFile.exists())
                    localFile.delete();

                localFile.createNewFile();
                os = new FileOutputStream(localFile);

                // Copies in 1024-byte chunks and checks for cancel before each write. A cancel
                // deletes the partial file so that the exists() check in downloadDetail cannot
                // later count it as done.
                byte[] b = new byte[1024];
                int len;

                while ((len = is.read(b)) != -1) {
                    if (isCancelled()) {
                        localFile.delete();
                        return false;
                    }
                    os.write(b, 0, len);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception also removes a partially written file, for the same reason.
            if (localFile.exists())
                localFile.delete();
        } finally {
            // The finally block runs on every path, including the early returns above: it closes
            // the input, drops the connection, then flushes and closes the output.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (os != null) {
                try {
                    os.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }
}
