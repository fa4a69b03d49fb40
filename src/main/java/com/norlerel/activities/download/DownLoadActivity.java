/*
 * Lets the user pick chapters of the manga passed in the launching intent and queue them for
 * download. initData fills the header views and starts a single background HandlerThread. It loads
 * which chapters are pending or already read from the database on that thread, then attaches the
 * list adapter on the UI thread. Adapter selection callbacks update the select-all label and the
 * download button. A download click checks free storage, saves the chapters on the worker, asks
 * the bound service to refresh that manga's downloads and closes the screen. The service is bound
 * in onResume and unbound in onPause, and cleanup stops the worker.
 */
package com.norlerel.activities.download;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.DownloadCallback;
import com.norlerel.DownloadInterface;
import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.service.DownLoadService;
import com.norlerel.utils.FileUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.LoadingDialog;

import java.util.ArrayList;

public class DownLoadActivity extends BaseActivity implements ServiceConnection {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_chapters)
    TextView tvChapters;
    @BindView(R.id.iv_sort)
    ImageView ivSort;
    @BindView(R.id.lv_chapters)
    ListView lvChapters;
    @BindView(R.id.tv_select_all)
    TextView tvSelectAll;
    @BindView(R.id.tv_download)
    TextView tvDownLoad;

    private MangaDbManager database;
    private ModelMangaDetail mangaDetail;
    private ChapterSelectAdapter chapterAdapter;

    /**
     * Built in initData; it turns the sort icon 180 degrees about its centre, and fillAfter keeps
     * the icon turned once the 300 ms run ends.
     */
    private RotateAnimation sortAnimation;

    /**
     * Single worker thread for all database work here; started in initData and quit in cleanup.
     */
    private HandlerThread downloadThread;
    /**
     * Bound to downloadThread's looper, so posted runnables run off the UI thread one at a time in
     * posting order.
     */
    private Handler workHandler;
    /**
     * Set in onServiceConnected and cleared on disconnect; binding is asynchronous, so it can
     * still be null when a download starts.
     */
    private DownloadInterface downloadService;

    private Dialog loadingDialog;

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @OnClick(R.id.iv_sort)
    void sort() {
        ivSort.startAnimation(sortAnimation);
        // Reverses the list order; the animation restarts from 0 on every click.
        chapterAdapter.reverseChapters();
    }

    @OnClick(R.id.tv_select_all)
    void selectOrCancelAll() {
        chapterAdapter.selectAll();
    }

    @OnClick(R.id.tv_download)
    void downLoad() {
        // 200 * 1024 * 1024 is 209,715,200, which fits in an int, so the product does not overflow
        // before it is compared with the long.
        long rest = FileUtils.getAvailableStorageBytes();
        // require more than 200 MB of free storage
        if (rest != 0 && rest > 200 * 1024 * 1024) {
            startDownload();
        } else {
            ToastUtils.showToastById(this, R.string.low_sd_free_storage);
        }
    }

    private void startDownload() {
        loadingDialog.show();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker: it stores the manga's whole chapter list first, then only
                // the chapters picked in the adapter, copied into a fresh list.
                database.saveNewChapters(mangaDetail, mangaDetail.getChapters());
                database.saveChapters(mangaDetail, new ArrayList<>(chapterAdapter.getSelectedChapters().values()));
                if (downloadService != null) {
                    try {
                        // Reached only after both saves finish on this thread; if the service is
                        // not bound, the chapters stay saved and no refresh is sent.
                        downloadService.refreshMangaDownloads(mangaDetail.getMangaId());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Stops here if the activity was torn down while the worker ran, so the dialog and
                // toast are never touched on a dead window.
                if (isActivityDestroyed()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastUtils.showToastById(DownLoadActivity.this, R.string.download_start_download);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initData() {
        // Every field set below is set only when this extra is present.
        mangaDetail = getIntent().getParcelableExtra("manga_detail");
        if (mangaDetail != null) {
            if (mangaDetail.getName() != null) {
                tvTitle.setText(mangaDetail.getName());
            }
            // A null chapter list is shown as 0 chapters.
            int chapterCount = (mangaDetail.getChapters() != null) ? mangaDetail.getChapters().size() : 0;

            loadingDialog = LoadingDialog.create(this);
            tvChapters.setText(getString(R.string.label_chapter_count, chapterCount));
            // The button starts out showing 0 selected until the adapter reports a change.
            tvDownLoad.setText(getString(R.string.download_add_download, 0));

            sortAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            sortAnimation.setFillAfter(true);
            sortAnimation.setDuration(300);

            database = MangaDbManager.getInstance(this);

            // Runs below default priority so database work yields to the UI thread.
            downloadThread = new HandlerThread("download", Process.THREAD_PRIORITY_LESS_FAVORABLE);
            downloadThread.start();

            // getLooper waits until the thread has started, so start must come first.
            workHandler = new Handler(downloadThread.getLooper());

            // Each callback moves to the UI thread and checks for teardown before touching views,
            // so the adapter can fire them from the worker thread.
            chapterAdapter = new ChapterSelectAdapter(this, mangaDetail.getChapters(), new ChapterSelectAdapter.ChapterSelectListener() {
                @Override
                public void onSelectionChanged() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityDestroyed()) return;
                            // The button is enabled only with at least one selection; with 3
                            // selected it is enabled and its label carries the count 3.
                            tvDownLoad.setEnabled(chapterAdapter.getSelectedChapters().size() > 0);
                            tvDownLoad.setText(getString(R.string.download_add_download, chapterAdapter.getSelectedChapters().size()));
                        }
                    });
                }

                @Override
                public void onAllSelected() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityDestroyed()) return;
                            tvSelectAll.setText(R.string.download_cancel_select_all);
                        }
                    });
                }

                @Override
                public void onNotAllSelected() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityDestroyed()) return;
                            tvSelectAll.setText(R.string.download_select_all);
                        }
                    });
                }
            });

            // Stays up until the worker has loaded the chapter states and the adapter is attached.
            loadingDialog.show();

            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Both loads finish before setAdapter is posted, so the list is never shown
                    // without its pending and read markings.
                    chapterAdapter.addDownloadedChapters(database.loadPendingChapters(mangaDetail.getMangaId()));
                    chapterAdapter.setQueuedIndexes(database.loadReadIndexes(mangaDetail.getMangaId()));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityDestroyed()) return;
                            loadingDialog.dismiss();
                            lvChapters.setAdapter(chapterAdapter);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onPostInit() {
        lvChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the clicked row to its chapter and flips its selection, which in turn
                // drives the callbacks above.
                chapterAdapter.toggleChapter(chapterAdapter.getChapter(position));
            }
        });
    }

    @Override
    protected void cleanup() {
        // Drops queued runnables before quitting the looper; the null checks cover the case where
        // initData set nothing.
        if (workHandler != null) workHandler.removeCallbacksAndMessages(null);
        if (downloadThread != null) downloadThread.quit();
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds on every resume and unbinds in onPause, so the connection exists only while the
        // screen is in front; BIND_AUTO_CREATE creates the service if needed.
        bindService(new Intent(this, DownLoadService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // Undoes the binding made in onResume before the superclass pause runs.
        unbindService(this);
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the raw binder in the AIDL interface used by startDownload.
        downloadService = DownloadInterface.Stub.asInterface(service);
        if (downloadService != null) {
            try {
                downloadService.registerCallback((DownloadCallback) null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This is cleared so startDownload skips refreshMangaDownloads instead of calling a dead
        // binder.
        downloadService = null;
    }
}
