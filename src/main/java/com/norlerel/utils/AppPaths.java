/*
 * Absolute paths under a "NorleRel" folder in external storage, for downloads and for several log
 * categories under a shared log folder. All paths are built once, when the class is first used,
 * and then stay fixed.
 */
package com.norlerel.utils;

import android.os.Environment;

import java.io.File;

public class AppPaths {
    /**
     * Public mutable statics that any caller can set.
     */
    public static boolean debugEnabled = false;
    public static long lastUpdateTime = 0L;
    public static long lastLaunchTime = 0L;
    public static boolean foreground = false;
    public static boolean skipCheck = false;
    public static final String rootDir;
    public static final String logDir;
    public static final String contentLogDir;
    public static final String errContentLogDir;
    public static final String clickLogDir;
    public static final String mediaLogDir;
    public static final String eventLogDir;
    public static final String downloadDir;
    public static final String readerFeedbackDir;
    public static final String feedbackDir;
    public static final String tipOffDir;

    public AppPaths() {
    }

    static {
        // The external storage root is read once at class load. Only path strings are built; no
        // directories are created here.
        rootDir = Environment.getExternalStorageDirectory() + File.separator + "NorleRel";
        downloadDir = rootDir + File.separator + "download";
        // Every log category below is a subfolder of logDir.
        logDir = rootDir + File.separator + "log";
        clickLogDir = logDir + File.separator + "click";
        mediaLogDir = logDir + File.separator + "media";
        contentLogDir = logDir + File.separator + "content";
        errContentLogDir = logDir + File.separator + "errContent";
        eventLogDir = logDir + File.separator + "aEvent";
        readerFeedbackDir = logDir + File.separator + "readerFeedback";
        feedbackDir = logDir + File.separator + "feedback";
        tipOffDir = logDir + File.separator + "tipOff";
    }
}
