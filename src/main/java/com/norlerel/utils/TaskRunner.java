/*
 * Runs one task at a time, on either the main looper or a dedicated HandlerThread. running is set
 * by schedule and cleared only by cancel, not when the task finishes, so scheduling again needs a
 * cancel first.
 */
package com.norlerel.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

public class TaskRunner {

    public static final String TAG = "j";

    private Handler handler;
    private HandlerThread handlerThread;
    private boolean running = false;
    private boolean quit = false;

    public TaskRunner(boolean runOnMainThread) {
        if (runOnMainThread) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            // The thread is started before its looper is read, and getLooper waits until the
            // thread has a looper.
            handlerThread = new HandlerThread(TAG + "$" + HandlerThread.class.getSimpleName());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        Log.d(TAG, TAG + " run on: " + handler.getLooper().getThread().getName());
    }

    public synchronized void schedule(Runnable runnable, long delay) {
        if (runnable == null) {
            throw new IllegalArgumentException(TAG + ": task can not be null.");
        }
        if (quit) {
            throw new IllegalStateException(TAG + ": the task has been quit.");
        }
        if (running) {
            throw new IllegalStateException(TAG + ": the task is already running.");
        }
        running = true;
        if (delay > 0) {
            handler.postDelayed(runnable, delay);
        } else {
            handler.post(runnable);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void cancel() {
        // A null token removes every pending callback and message posted to this Handler, but not
        // those of other handlers on the same looper.
        handler.removeCallbacksAndMessages(null);
        running = false;
    }

}
