/*
 * Background service that uploads queued log files from three folders. A Timer fires once at start
 * and then hourly, and each firing posts message 1 to a dedicated HandlerThread, so all file and
 * network work is serialized on that one worker. Each stage reads one matching file, deletes it,
 * parses its records, and sends them through BookApi. The stage then reposts its own message to
 * take the next file, and once its folder holds no matching file it posts the next stage's
 * message, in the order 1, 2, 3. The media stage posts nothing when it runs out, which ends the
 * pass.
 */
package com.norlerel.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.norlerel.utils.FileUtils;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadService extends Service {
    private static final String TAG = "UploadService";

    private Handler handler;
    private HandlerThread workerThread;
    private ActivityManager activityManager;
    private Context context;

    /**
     * 3,600,000 ms, one hour between passes; the first pass runs at once because scheduleTasks
     * uses delay 0.
     */
    private final int UPLOAD_INTERVAL = 60 * 60 * 1000;
    private Timer timer;
    private UploadTimerTask timerTask;

    /**
     * Runs on the Timer's thread and only posts to the worker. Clearing the queue first means a
     * chain still in progress restarts from the first stage.
     */
    private class UploadTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;

        this.activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        workerThread = new HandlerThread("log_upload", 5);
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Messages 1, 2 and 3 select the reader-log, feedback and media stages.
                switch (msg.what) {
                    case 1:
                        uploadLogs();
                        break;
                    case 2:
                        uploadFeedback();
                        break;
                    case 3:
                        uploadMedia();
                        break;
                }
            }
        };

        // A cancelled Timer or TimerTask cannot be scheduled again, so cancelTasks nulls both and
        // scheduleTasks builds new ones.
        cancelTasks();
        scheduleTasks();
    }

    private void cancelTasks() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void scheduleTasks() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new UploadTimerTask();
        }
        // Fixed-delay repetition: each run is timed from the actual start of the previous run.
        timer.schedule(timerTask, 0, UPLOAD_INTERVAL);
    }

    //上传阅读器日志
    private void uploadLogs() {
        // Takes only the first file with the expected suffix per pass. Once the upload callback returns,
        // message 1 repeats this step until the directory is empty, then falls through to message
        // 2.
        File targetDir = new File(AppPaths.readerFeedbackDir);
        if (targetDir == null || !targetDir.exists()) {
            handler.sendEmptyMessage(2);
            return;
        }

        File[] children = targetDir.listFiles();
        if (children == null || children.length == 0) {
            handler.sendEmptyMessage(2);
            return;
        }

        File target = null;
        // Files lacking the expected suffix are skipped; if none has it, the chain moves on to
        // the next stage.
        for (File child : children) {
            if (child.getName().endsWith("readerFeedback")) {
                target = child;
                break;
            }
        }
        if (target == null) {
            handler.sendEmptyMessage(2);
            return;
        }

        // The file is read and deleted before sending, so whatever the request's outcome, the next
        // repeat of this stage takes a different file.
        String content = FileUtils.readFileToString(target);
        target.delete();

        // If the delete failed, the chain moves to the next stage, since repeating this one would
        // pick the same file forever.
        if (target.exists()) {
            handler.sendEmptyMessage(2);
            return;
        }

        JSONArray records = parseRecords(content);

        // A file with no parsable records is skipped by going straight to this stage's next file.
        if (records.length() == 0) {
            handler.sendEmptyMessage(1);
            return;
        }

        BookApi.getInstance(context).sendChapterImgFeedback(records, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(int errorCode) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    //上传反馈日志
    private void uploadFeedback() {
        // Same steps as uploadLogs, for files ending in "feedback". It repeats with message 2 and
        // falls through to message 3.
        File targetDir = new File(AppPaths.feedbackDir);
        if (targetDir == null || !targetDir.exists()) {
            handler.sendEmptyMessage(3);
            return;
        }

        File[] children = targetDir.listFiles();
        if (children == null || children.length == 0) {
            handler.sendEmptyMessage(3);
            return;
        }

        File target = null;
        for (File child : children) {
            if (child.getName().endsWith("feedback")) {
                target = child;
                break;
            }
        }
        if (target == null) {
            handler.sendEmptyMessage(3);
            return;
        }

        String content = FileUtils.readFileToString(target);
        target.delete();

        if (target.exists()) {
            handler.sendEmptyMessage(3);
            return;
        }

        JSONArray records = parseRecords(content);

        if (records.length() == 0) {
            handler.sendEmptyMessage(2);
            return;
        }

        BookApi.getInstance(context).sendFeedbackIndexes(records, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onError(int errorCode) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    //上传媒体日志
    private void uploadMedia() {
        // Last stage: a missing folder, no matching file, or a failed delete posts nothing, so the
        // pass ends until the next timer run.
        File targetDir = new File(AppPaths.mediaLogDir);
        if (targetDir == null || !targetDir.exists()) {
            return;
        }

        File[] children = targetDir.listFiles();
        if (children == null || children.length == 0) {
            return;
        }

        File target = null;
        for (File child : children) {
            if (child.getName().endsWith("media")) {
                target = child;
                break;
            }
        }
        if (target == null) {
            return;
        }

        String content = FileUtils.readFileToString(target);
        target.delete();

        if (target.exists()) {
            return;
        }

        JSONArray records = parseRecords(content);
        if (records.length() == 0) {
            handler.sendEmptyMessage(3);
            return;
        }

        BookApi.getInstance(context).uploadMediaLog(records, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onError(int errorCode) {
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Splits the text on the marker "headTag@" and parses each non-empty piece as a JSON object;
     * pieces that fail to parse are logged and dropped. Example: "headTag@{"a":1}headTag@{"b":2}"
     * splits into an empty piece and two objects, giving an array of length 2.
     */
    private JSONArray parseRecords(String content) {
        String[] lines = content.split("headTag@");
        JSONArray array = new JSONArray();
        if (lines.length <= 0) return array;

        for (String line : lines) {
            try {
                if (!TextUtils.isEmpty(line))
                    array.put(new JSONObject(line));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null makes the service unbindable, so it runs only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops the timer before quitting the worker, so no timer run posts to the looper after it
        // quits.
        cancelTasks();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
        }
        //保证UploadService不会被终结
        startService(new Intent(this, UploadService.class));
        super.onDestroy();
    }
}
