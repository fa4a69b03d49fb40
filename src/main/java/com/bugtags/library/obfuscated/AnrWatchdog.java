/*
 * A background thread that detects a stalled main thread. Each round posts a counter increment to
 * the main looper and sleeps for the timeout; if the counter has not changed, the main thread is
 * treated as blocked. On detection it calls the AnrHandler once and the thread ends. An
 * interruption during sleep goes to the InterruptHandler and also ends the thread.
 */
package com.bugtags.library.obfuscated;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.bugtags.platform.AnrError;

public class AnrWatchdog extends Thread {
    /**
     * The default handler rethrows the error on the watchdog thread.
     */
    private static final AnrHandler DEFAULT_ERROR_HANDLER = new AnrHandler() {
        @Override
        public void onAnr(AnrError error) {
            throw error;
        }
    };
    private static final InterruptHandler DEFAULT_INTERRUPT_HANDLER = new InterruptHandler() {
        @Override
        public void onInterrupted(InterruptedException exception) {
            Log.w("ANRWatchdog", "Interrupted: " + exception.getMessage());
        }
    };

    private final int timeoutMillis;
    private AnrHandler anrHandler = DEFAULT_ERROR_HANDLER;
    private InterruptHandler interruptHandler = DEFAULT_INTERRUPT_HANDLER;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String tag = "";
    private boolean flag = false;
    private boolean ignoreDebugger = false;
    /**
     * volatile, so the increment made on the main thread is visible to the watchdog thread.
     */
    private volatile int tick = 0;
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the counter back to 0 at Integer.MAX_VALUE instead of letting it
            // overflow to a negative value.
            tick = (tick + 1) % Integer.MAX_VALUE;
        }
    };

    public static interface InterruptHandler {
        public void onInterrupted(InterruptedException exception);
    }

    public static interface AnrHandler {
        public void onAnr(AnrError error);
    }

    public AnrWatchdog(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public AnrWatchdog() {
        // Uses a default timeout of 5000 ms.
        this(5000);
    }

    public AnrWatchdog setAnrHandler(AnrHandler anrHandler) {
        // Passing null restores the default handler, so anrHandler is never null.
        if (anrHandler == null) {
            this.anrHandler = DEFAULT_ERROR_HANDLER;
        } else {
            this.anrHandler = anrHandler;
        }
        return this;
    }

    @Override
    public void run() {
        setName("|Bugtags ANR Watching|");
        // Holds the tick value of the last stall skipped because of the debugger, so the warning
        // is logged once per stall rather than every round.
        int _tick = -1;
        while (!isInterrupted()) {
            // Taken before posting; if it still equals tick after the sleep, the runnable never
            // ran.
            final int myTick = tick;
            mainHandler.post(tickRunnable);
            try {
                Thread.sleep(timeoutMillis);
            } catch (InterruptedException e) {
                interruptHandler.onInterrupted(e);
                return;
            }

            // If the main thread has not run tickRunnable during the whole timeout period, we trigger
            if (tick == myTick) {
                // Removes every pending post on mainHandler, including the tickRunnables queued
                // behind the stall.
                mainHandler.removeCallbacksAndMessages(null);
                // While a debugger is attached, the stall is skipped unless ignoreDebugger is set,
                // and watching continues.
                if (!ignoreDebugger && Debug.isDebuggerConnected()) {
                    if (tick != _tick) {
                        Log.w("ANRWatchdog", "An ANR was detected but ignored because the debugger is connected (you can prevent this with setIgnoreDebugger(true))");
                    }
                    _tick = tick;
                    continue;
                }

                anrHandler.onAnr(AnrError.NewMainOnly());
                return;
            }
        }
    }
}
