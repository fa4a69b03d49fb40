/*
 * Entry screen that does launch-time work and then hands off to the next screen. It logs the
 * launch. On the first launch it posts a shortcut task to a background HandlerThread and records
 * the install time. It writes the reading history to a file as JSON lines. It then starts source
 * selection or the main screen and finishes itself. Every step except the shortcut task runs
 * synchronously inside onCreate.
 */
package com.norlerel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.norlerel.R;
import com.norlerel.activities.main.MainActivity;
import com.norlerel.activities.source.SourceSelectActivity;
import com.norlerel.db.History;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.db.MangaDbManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class StartActivity extends AppCompatActivity {

    private HandlerThread initThread;
    private Handler initHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Analytics.logLaunch(this);
        startInitThread();
        runInitTasks();
        exportHistory();
        navigateToNext();
        // Finishing right after starting the next screen keeps this one off the back stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPaths.foreground = true;
    }

    @Override
    protected void onPause() {
        AppPaths.foreground = false;
        super.onPause();
    }

    private void startInitThread() {
        initThread = new HandlerThread("init", 5);
        initThread.start();
        // The handler posts to the new thread's looper, so the shortcut work runs off the main
        // thread.
        initHandler = new Handler(initThread.getLooper());
    }

    private void runInitTasks() {
        if (ConstantPrefs.getIsFirst(this)) {
            // The posted task runs later on the init thread, while the preference writes below
            // happen now on the main thread, so first-launch state is recorded whether or not the
            // shortcut work has run yet.
            initHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommUtils.addShortcut(StartActivity.this);
                    // The task stops its own thread once the shortcut work is done. On later
                    // launches the thread is stopped at once instead.
                    stopInitThread();
                }
            });

            //Stuff which should be run just after install
            ConstantPrefs.setIsFirst(this, false);
            ConstantPrefs.recordInstallTime(this);
        } else {
            stopInitThread();
        }
    }

    private void stopInitThread() {
        // The null checks let this run from either branch, including from inside the posted task,
        // and they make repeat calls do nothing.
        if (initHandler != null) {
            initHandler.removeCallbacksAndMessages(null);
            initHandler = null;
        }

        if (initThread != null) {
            initThread.quit();
            initThread = null;
        }
    }

    private void navigateToNext() {
        // A stored source id of -1 sends the user to source selection; any other id opens the main
        // screen.
        if (ConstantPrefs.getSourceId(this) == -1) {
            startActivity(new Intent(this, SourceSelectActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    private void exportHistory() {
        List<History> histories = MangaDbManager.getInstance(this).loadHistories();
        // When there is no history, nothing is written and any earlier export file is left as it
        // is.
        if (histories != null && histories.size() > 0) {
            File file = new File(AppPaths.rootDir + File.separator + "manga_history");
            // An existing export is deleted first, so the file holds only this run's records.
            if (file.exists()) {
                file.delete();
            }
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(new FileWriter(AppPaths.rootDir + File.separator + "manga_history"));

                for (int i = 0; i < histories.size(); i++) {
                    // Entries that are null or have a null or empty manga id are skipped. Each
                    // remaining entry becomes one JSON line.
                    if (histories.get(i) != null && histories.get(i).getMangaId() != null
                            && !"".equals(histories.get(i).getMangaId())) {
                        String value = JSON.toJSONString(histories.get(i));
                        out.write(value);
                        out.newLine();
                    }
                }

                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
                if (file.exists()) {
                    file.delete();
                }
            }

        }
    }
}
