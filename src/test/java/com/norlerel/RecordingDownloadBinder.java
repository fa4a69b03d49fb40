/*
 * A test double for the download service's binder interface. install registers a fresh instance
 * with Robolectric's shadow application, so binding DownLoadService yields it. Each command
 * appends its name and arguments to calls, and registerCallback keeps the callback so tests can
 * drive it.
 */
package com.norlerel;

import android.content.ComponentName;

import com.norlerel.service.DownLoadService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for DownLoadService's binder in screen tests: records each call as "method args".
 */
public class RecordingDownloadBinder extends DownloadInterface.Stub {
    /**
     * Entries are kept in call order. For example, startDownload("m1", 3) adds "startDownload m1
     * 3". Tests compare these exact strings, so the format matters.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Only the latest registration is kept, and registering adds nothing to calls.
     */
    public DownloadCallback callback;

    /** Makes bindService(DownLoadService) hand this binder to the screen. */
    public static RecordingDownloadBinder install() {
        RecordingDownloadBinder binder = new RecordingDownloadBinder();
        // This maps binds to this component in the current application to the binder. A new
        // install replaces the previous one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownLoadService.class), binder);
        return binder;
    }

    public void startAll() { calls.add("startAll"); }
    public void startDownload(String mangaId, int chapter) { calls.add("startDownload " + mangaId + " " + chapter); }
    public void startMangaDownloads(String mangaId) { calls.add("startMangaDownloads " + mangaId); }
    public void pauseDownload(String mangaId, int chapter) { calls.add("pauseDownload " + mangaId + " " + chapter); }
    public void pauseMangaDownloads(String mangaId) { calls.add("pauseMangaDownloads " + mangaId); }
    public void registerCallback(DownloadCallback callback) { this.callback = callback; }
    public void removeChapterDownload(String mangaId, int chapter) { calls.add("removeChapterDownload " + mangaId + " " + chapter); }
    public void removeDownload(String mangaId) { calls.add("removeDownload " + mangaId); }
    public void refreshMangaDownloads(String mangaId) { calls.add("refreshMangaDownloads " + mangaId); }
}
