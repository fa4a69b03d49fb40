/*
 * Background service that owns a download controller and exposes it to clients through an AIDL
 * binder. It turns the controller's callbacks into notifications, toasts and calls on one
 * registered remote callback. onCreate registers a network receiver and builds a DownloadManager
 * with this service as both context and callback, so binder calls and Wi-Fi changes rely on
 * onCreate having run. Every controller callback is re-posted to the main-thread handler before it
 * touches notifications or the remote callback, and RemoteExceptions from the callback are only
 * logged. onStartCommand schedules the next download and returns START_STICKY.
 */
package com.norlerel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import com.norlerel.DownloadInterface;
import com.norlerel.R;
import com.norlerel.utils.NotificationHelper;
import com.norlerel.utils.ToastUtils;

public class DownLoadService extends Service implements DownloadCallback {
    private static final String TAG = "DownLoadService";
    private DownloadController downloadManager;
    /**
     * Built while the service is constructed on the main thread, so every callback below runs its
     * work there, whichever thread the controller calls from.
     */
    private Handler handler = new Handler();
    private boolean destroyed = false;
    /**
     * Only one client callback is kept: a later registerCallback replaces the earlier one, and
     * null leaves the client uninformed since every use checks for null.
     */
    private com.norlerel.DownloadCallback callback;

    /**
     * Each binder method forwards to the controller call of the same meaning.
     */
    private final DownloadInterface.Stub binder = new DownloadInterface.Stub() {
        @Override
        public void startAll() throws RemoteException {
            // Binder methods run on binder threads and call the controller directly, without going
            // through the handler.
            downloadManager.scheduleNext();
        }

        @Override
        public void startDownload(String mangaId, int chapterIndex) throws RemoteException {
            downloadManager.startChapter(mangaId, chapterIndex);
        }

        @Override
        public void startMangaDownloads(String mangaId) throws RemoteException {
            downloadManager.startManga(mangaId);
        }

        @Override
        public void pauseDownload(String mangaId, int chapterIndex) throws RemoteException {
            downloadManager.pauseChapter(mangaId, chapterIndex);
        }

        @Override
        public void pauseMangaDownloads(String mangaId) throws RemoteException {
            downloadManager.pauseManga(mangaId);
        }

        @Override
        public void registerCallback(com.norlerel.DownloadCallback cb) throws RemoteException {
            DownLoadService.this.callback = cb;
        }

        @Override
        public void removeChapterDownload(String mangaId, int chapterIndex) throws RemoteException {
            downloadManager.removeChapter(mangaId, chapterIndex);
        }

        @Override
        public void removeDownload(String mangaId) throws RemoteException {
            downloadManager.removeManga(mangaId);
        }

        @Override
        public void refreshMangaDownloads(String mangaId) throws RemoteException {
            downloadManager.reloadManga(mangaId);
        }
    };

    /**
     * Only Wi-Fi state changes act. CONNECTED calls resumeAllPaused, DISCONNECTED calls
     * pauseAllForNetwork, and other states are ignored.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction().toString())) {
                // nothing to do for general connectivity changes
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction().toString())) {
                Parcelable networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    // The extra is cast to NetworkInfo, the type that the Wi-Fi state broadcast
                    // carries.
                    NetworkInfo info = (NetworkInfo) networkInfo;
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        downloadManager.resumeAllPaused();
                    } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                        downloadManager.pauseAllForNetwork();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Receivers registered here are called on the main thread, which is busy in onCreate until
        // it returns, so the controller built next is in place before the receiver can run.
        registerReceiver(networkReceiver, filter);
        // This service is passed as both the context and the callback sink, so controller events
        // come back through the methods below.
        downloadManager = new com.norlerel.service.DownloadManager(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downloadManager.scheduleNext();
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops queued callback runnables so that none run after the receiver is unregistered
            // and the service is gone.
            handler.removeCallbacksAndMessages(null);
        }
        unregisterReceiver(networkReceiver);
        if (!destroyed) {
            // Requests a fresh start of this same service while the flag is false, so the service
            // comes back after being destroyed.
            startService(new Intent(this, DownLoadService.class));
        }
        super.onDestroy();
    }

    @Override
    public void onTaskProgress(final String mangaId, final int finished, final int total, final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress goes to the notification first and then to the client callback.
                NotificationHelper.getInstance(DownLoadService.this).notifyDownloadProgress(mangaId, finished, total, state);
                if (callback != null) {
                    try {
                        callback.onProgress(mangaId, finished, total, state);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onAllPaused() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onAllPaused();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onAllResumed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onAllResumed();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onTaskStarted(final String mangaId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shows an initial progress notification with zero counts and 2 passed as the state
                // argument.
                NotificationHelper.getInstance(DownLoadService.this).notifyDownloadProgress(mangaId, 0, 0, 2);
            }
        });
    }

    @Override
    public void onTaskFinished(final String mangaId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancels notification 16 for any manga; the mangaId argument is not passed on.
                NotificationHelper.getInstance(DownLoadService.this).cancel(16);
            }
        });
    }

    @Override
    public void onTaskProgressDetail(final String mangaId, final int chapterIndex, final int completed, final int total, final boolean finished) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        // Chapter detail is sent to the client's onFinish on every update,
                        // including while the chapter is still running and finished is false.
                        callback.onFinish(mangaId, chapterIndex, completed, total, finished);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onTaskPaused(final String mangaId, final int chapterIndex) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onChapterPaused(mangaId, chapterIndex);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onMangaPaused(final String mangaId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onMangaPaused(mangaId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onLowStorage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Low storage shows a toast and tells the client through onCancel; this method
                // does not itself stop any download.
                ToastUtils.showToastById(DownLoadService.this, R.string.low_sd_free_storage);
                if (callback != null) {
                    try {
                        callback.onCancel();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
