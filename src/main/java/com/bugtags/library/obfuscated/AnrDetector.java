/*
 * Confirms a suspected ANR. When the monitor reports one, it polls ActivityManager for a process
 * in the not-responding state. Only if that process is this app's own does it pass the process
 * info and a main-thread AnrError to the reporter. An AtomicInteger guard lets only one call go on
 * to the polling step.
 */
package com.bugtags.library.obfuscated;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import io.bugtags.platform.AnrError;

import java.util.concurrent.atomic.AtomicInteger;

public class AnrDetector implements AnrMonitor.AnrCallback {
    private Application application;
    private AnrReporter reporter;
    private AtomicInteger processing = new AtomicInteger();

    public AnrDetector(Application application, AnrReporter reporter) {
        this.application = application;
        this.reporter = reporter;
    }

    // A possible ANR was detected; it is confirmed by polling the processes in error state.
    @Override
    public void onAnrDetected() {
        Logger.d("ok anr", processing);
        // The check and the set happen under one lock, so two concurrent callbacks cannot both get
        // through.
        synchronized(this) {
            if (processing.get() != 0) {
                Logger.d("lock");
                return;
            } else {
                processing.set(1);
            }
        }

        // Blocks the calling thread for up to 10 seconds while polling.
        ActivityManager.ProcessErrorStateInfo info = findAnrProcess(application, 10 * 1000L);

        if (info == null) {
            Logger.d("no process in anr state");
            return;
        }

        // An ANR in another app's process is ignored.
        if (info.pid != android.os.Process.myPid()) {
            Logger.d("not my process", info.processName);
            return;
        }

        AnrError err = AnrError.NewMainOnly();

        Logger.d("found anr, start processing");

        if (reporter != null) {
            reporter.report(info, err);
        }
    }


    /**
     * Checks every 500 ms until the timeout and returns the first NOT_RESPONDING entry, or null.
     * It counts sleep time instead of reading the clock, so 10,000 ms allows at most 20 checks. A
     * non-positive timeout is replaced with 10 seconds.
     */
    private ActivityManager.ProcessErrorStateInfo findAnrProcess(Context context, long timeoutMillis) {

        if (context == null) return null;

        if (timeoutMillis <= 0) {
            timeoutMillis = 10 * 1000L;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return null;

        long startTime = 0;
        do {
            Logger.d("waiting next");

            if (am.getProcessesInErrorState() != null) {
                for (ActivityManager.ProcessErrorStateInfo info : am.getProcessesInErrorState()) {
                    if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        Logger.d("found process");
                        return info;
                    }
                }
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            startTime += 500;
        } while (startTime < timeoutMillis);

        return null;
    }
}
