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
    public final List<String> calls = new ArrayList<>();
    public DownloadCallback callback;

    /** Makes bindService(DownLoadService) hand this binder to the screen. */
    public static RecordingDownloadBinder install() {
        RecordingDownloadBinder binder = new RecordingDownloadBinder();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownLoadService.class), binder);
        return binder;
    }

    public void startAll() { calls.add("startAll"); }
    public void startDownload(String mangaId, int chapter) { calls.add("startDownload " + mangaId + " " + chapter); }
    public void cancelDownload(String mangaId) { calls.add("cancelDownload " + mangaId); }
    public void pauseDownload(String mangaId, int chapter) { calls.add("pauseDownload " + mangaId + " " + chapter); }
    public void resumeDownload(String mangaId) { calls.add("resumeDownload " + mangaId); }
    public void registerCallback(DownloadCallback callback) { this.callback = callback; }
    public void queueDownload(String mangaId, int chapter) { calls.add("queueDownload " + mangaId + " " + chapter); }
    public void removeDownload(String mangaId) { calls.add("removeDownload " + mangaId); }
    public void checkDownload(String mangaId) { calls.add("checkDownload " + mangaId); }
}
