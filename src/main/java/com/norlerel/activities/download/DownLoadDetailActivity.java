/*
 * Shows the chapters of one manga that are queued or stored for download, and lets the user start,
 * pause, read or delete them. Each time the screen starts, chapter rows are read from the database
 * on a single worker thread, packed into a map keyed by chapter index and handed to the adapter on
 * the UI thread. User actions change the adapter rows at once and forward the same request to the
 * bound download service when it is connected; service callbacks then update rows by chapter
 * index. After most changes, the start-all and pause-all buttons are re-enabled from database
 * counts of idle and active chapters.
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
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.DownloadCallback;
import com.norlerel.DownloadInterface;
import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.activities.reader.ReaderActivity;
import com.norlerel.db.Chapter;
import com.norlerel.db.ChapterDetail;
import com.norlerel.db.MangaDetailBase;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.service.DownLoadService;
import com.norlerel.utils.FileUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.LoadingDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Page of manga detail for downloading
 */
public class DownLoadDetailActivity extends BaseActivity implements ServiceConnection {
    /**
     * Title
     */
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Chapter count and size.
     */
    @BindView(R.id.tv_chapters)
    TextView tvChapters;

    /**
     * Download all.
     */
    @BindView(R.id.tv_start_all)
    TextView tvStartAll;

    /**
     * Pause all.
     */
    @BindView(R.id.tv_pause_all)
    TextView tvPauseAll;

    /**
     * Edit menu
     */
    @BindView(R.id.tv_manage)
    TextView tvManage;

    /**
     * Selection controller layout
     */
    @BindView(R.id.ll_manage)
    LinearLayout llManage;

    /**
     * Select all controller
     */
    @BindView(R.id.tv_select_all)
    TextView tvSelectAll;

    /**
     * Delete chapters selected.
     */
    @BindView(R.id.tv_delete)
    TextView tvDelete;

    /**
     * Download menu controller
     */
    @BindView(R.id.ll_controller)
    LinearLayout llController;

    /**
     * Download chapters
     */
    @BindView(R.id.lv_chapters)
    ListView lvChapters;

    /**
     * Download Database manager
     */
    private MangaDbManager dbManager;

    /**
     * Manga id.
     */
    private String mangaId;

    /**
     * Manga name
     */
    private String mangaName;

    /**
     * Worker thread.
     */
    private HandlerThread workerThread;

    /**
     * Worker thread handler.
     */
    private Handler workerHandler;

    /**
     * Loading dialog.
     */
    private Dialog loadingDialog;

    /**
     * Download chapter adapter
     */
    private DownloadDetailAdapter chapterAdapter;

    /**
     * Chapter map of manga.
     */
    private LinkedHashMap<Integer, DownloadDetailAdapter.DownloadItem> chapterMap
            = new LinkedHashMap<>();

    /**
     * Context
     */
    private Context appContext;

    /**
     * Download service.
     */
    private DownloadInterface downloadService;

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    /**
     * Opens the detail page for the same manga id, passing the event_source extra as 2.
     */
    @OnClick(R.id.iv_detail)
    void turnToDetail() {
        startActivity(
                new Intent(this, DetailsActivity.class)
                        .putExtra("manga_id", mangaId)
                        .putExtra("event_source", 2)
        );
    }

    /**
     * On click edit menu and switch selection controller.
     */
    @OnClick(R.id.tv_manage)
    void manage() {
        // The visibility of the selection bar is the only record of manage mode here. When the bar
        // is shown, a tap leaves manage mode and brings back the download bar; otherwise it enters
        // manage mode and hides the download bar. The adapter's own mode is switched in step, so
        // row taps and checkboxes match the visible bar.
        if (llManage.getVisibility() == View.VISIBLE) {
            tvManage.setText(R.string.download_manage);
            chapterAdapter.setManageMode(false);
            llController.setVisibility(View.VISIBLE);
            llManage.setVisibility(View.GONE);
        } else {
            tvManage.setText(R.string.download_edit_cancel);
            chapterAdapter.setManageMode(true);
            llManage.setVisibility(View.VISIBLE);
            llController.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.tv_select_all)
    void selectOrCancelAll() {
        // The adapter decides whether this selects or clears every row. The label change comes
        // back through onAllSelected or onNotAllSelected, which are set in initData.
        chapterAdapter.toggleSelectAll();
    }

    /**
     * Delete chapters.
     */
    @OnClick(R.id.tv_delete)
    void delete() {
        // Deletion asks for confirmation first. Cancelling does nothing; confirming runs the
        // removal on the worker thread, so service calls, file deletion and database writes stay
        // off the UI thread.
        LoadingDialog.createConfirmDialog(this, getString(R.string.dlg_cancel),
                getString(R.string.dlg_confirm),
                getString(R.string.dlg_download_content_delete_chapter),
                new LoadingDialog.ConfirmCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // The dialog is shown on the UI thread before the job is queued. It is
                        // dismissed by the UI runnable that the job posts when it ends, unless the
                        // screen was destroyed by then.
                        loadingDialog.show();
                        workerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Map<Integer, DownloadDetailAdapter.DownloadItem> deleteMap
                                        = new HashMap<>();
                                // The selection is copied into a new map first, because the rows
                                // are removed from the adapter later, on the UI thread.
                                deleteMap.putAll(chapterAdapter.getSelectedItems());
                                // The map key itself is not used. Each entry's own chapter index
                                // is what the service and the file cache are told to drop.
                                for (int index : deleteMap.keySet()) {
                                    int chapterIndex = deleteMap.get(index).getChapterIndex();
                                    // Cancel the task if it's downloading.
                                    if (downloadService != null) {
                                        try {
                                            downloadService.removeChapterDownload(mangaId, chapterIndex);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Delete chapter data.
                                    FileUtils.clearCacheEntry(mangaId, chapterIndex);
                                }
                                // Update task state in db.
                                updateDownloadStatus();
                                // If the screen was destroyed while files were being removed, the
                                // UI update and the size query are skipped. The database task
                                // state has already been rewritten by this point.
                                if (isActivityDestroyed()) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        // Rows are removed by chapter index from the copied map.
                                        // The live selection is then emptied, so no deleted row
                                        // stays selected.
                                        for (DownloadDetailAdapter.DownloadItem item : deleteMap.values()) {
                                            chapterAdapter.removeItem(item.getChapterIndex());
                                        }
                                        chapterAdapter.getSelectedItems().clear();
                                        chapterAdapter.notifyDataSetChanged();
                                        // manage() flips the current mode. Called after a delete
                                        // made from manage mode, it returns the screen to the
                                        // download bar and switches the adapter out of manage
                                        // mode.
                                        manage();
                                        // When no rows remain, the manga's download records are
                                        // reset and its whole cache directory is removed before
                                        // the screen closes. For example, deleting 3 of 3 chapters
                                        // leaves a count of 0 and finishes the activity.
                                        if (chapterAdapter.getCount() == 0) {
                                            dbManager.resetMangaDownloads(mangaId);
                                            FileUtils.clearCacheDirectory(mangaId);
                                            finish();
                                        } else {
                                            tvStartAll.setEnabled(
                                                    dbManager.countIdleChapters(mangaId) > 0);
                                            tvPauseAll.setEnabled(
                                                    dbManager.countActiveChapters(mangaId) > 0);
                                            // The size is not known yet, so the label shows the
                                            // new row count with 0KB. The directory size query
                                            // below replaces this text once it has a result.
                                            tvChapters.setText(
                                                    getString(R.string.download_detail_label_chapter,
                                                            chapterAdapter.getCount(),
                                                            "0KB"));
                                        }
                                        ToastUtils.showToastById(
                                                DownLoadDetailActivity.this,
                                                R.string.download_delete_success
                                        );
                                    }
                                });
                                // Query store size.
                                FileUtils.getCacheDirectorySize(mangaId,
                                        new FileUtils.DirectorySizeListener() {
                                            @Override
                                            public void onSizeComputed(long size) {
                                                // formatSize yields a two-part result that is joined
                                                // here as number plus unit. If either part is null,
                                                // or a view or the adapter is gone, the label keeps
                                                // its 0KB text.
                                                final String[] sizes = FileUtils.formatSize(size);

                                                if (isActivityDestroyed()) {
                                                    return;
                                                } else {
                                                    if (tvChapters == null || chapterAdapter == null
                                                            || sizes[0] == null || sizes[1] == null) {

                                                    } else {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                tvChapters.setText(
                                                                        getString(R.string.download_detail_label_chapter,
                                                                                chapterAdapter.getCount(),
                                                                                sizes[0] + sizes[1])
                                                                );
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                );
                            }
                        });
                    }
                }, true).show();
    }

    /**
     * Rewrites the manga's task row from three database reads after chapters were removed. A
     * stored status other than 1 is written back unchanged. A status of 1 stays 1 only when the
     * downloaded and undownloaded counts are equal, and otherwise becomes -2. For example, status
     * 1 with 4 and 4 stays 1, while 4 and 6 gives -2. Both counts are stored alongside the status.
     */
    private void updateDownloadStatus() {
        int taskStatus = dbManager.getDownloadStatus(mangaId);
        int downloadedChapters = dbManager.countDownloadedChapters(mangaId);
        int undownloadedChapters = dbManager.countUndownloadedChapters(mangaId);
        if (taskStatus == 1) {
            if (downloadedChapters == undownloadedChapters) {
                taskStatus = 1;
            } else {
                taskStatus = -2;
            }
        }
        dbManager.setMangaTaskState(
                mangaId,
                taskStatus,
                downloadedChapters,
                undownloadedChapters
        );
    }

    @OnClick(R.id.tv_start_all)
    void startAll() {
        // Without a network, start-all is refused with a toast, and neither the rows nor the
        // service are touched.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.showToastById(this, R.string.download_no_network);
            return;
        }
        // Rows are switched in the adapter first. The list therefore changes even when the service
        // is not bound and the service call is skipped.
        chapterAdapter.startAll();
        if (downloadService != null) {
            try {
                downloadService.startMangaDownloads(mangaId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        ToastUtils.showToastById(this, R.string.download_toast_start);
        // Both buttons follow database counts. Start-all stays enabled while any chapter counts as
        // idle, and pause-all while any chapter counts as active.
        tvStartAll.setEnabled(dbManager.countIdleChapters(mangaId) > 0);
        tvPauseAll.setEnabled(dbManager.countActiveChapters(mangaId) > 0);
    }

    @OnClick(R.id.tv_pause_all)
    void pauseAll() {
        // Pausing needs no network check. The service is told first, and the adapter rows are
        // switched afterwards whether or not a service was bound.
        if (downloadService != null) {
            try {
                downloadService.pauseMangaDownloads(mangaId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        chapterAdapter.pauseAll();
        ToastUtils.showToastById(this, R.string.download_toast_pause);
        tvStartAll.setEnabled(dbManager.countIdleChapters(mangaId) > 0);
        tvPauseAll.setEnabled(dbManager.countActiveChapters(mangaId) > 0);
    }

    /**
     * @see BaseActivity#initData()
     */
    @Override
    protected void initData() {
        // The activity itself is kept as the context used inside the listeners and callbacks
        // below.
        appContext = this;
        // The manga id from the intent keys the database, file and service calls on this screen.
        // It is also compared against the ids carried by service callbacks.
        mangaId = getIntent().getStringExtra("manga_id");
        mangaName = getIntent().getStringExtra("manga_name");
        tvTitle.setText(mangaName);
        dbManager = MangaDbManager.getInstance(this);
        // A single HandlerThread runs both chapter loading and deletion. These jobs therefore run
        // one after another in the order they were posted, instead of overlapping on the shared
        // map and the database.
        workerThread = new HandlerThread("download_detail", 1);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // The delete label starts with a count of 0. onSelectionChanged updates it as rows are
        // toggled.
        tvDelete.setText(getString(R.string.download_select_delete, 0));
        loadingDialog = LoadingDialog.createLoadingDialog(this);
        chapterAdapter = new DownloadDetailAdapter(
                appContext,
                new DownloadDetailAdapter.DownloadSelectListener() {

                    @Override
                    public void onSelectionChanged() {
                        // Delete stays disabled while nothing is selected. The label carries the
                        // current selection size; for example, 2 selected rows put 2 into the
                        // delete string.
                        tvDelete.setEnabled(chapterAdapter.getSelectedItems().size() > 0);
                        tvDelete.setText(getString(R.string.download_select_delete, chapterAdapter.getSelectedItems().size()));
                    }

                    @Override
                    public void onAllSelected() {
                        tvSelectAll.setText(R.string.download_cancel_select_all);
                    }

                    @Override
                    public void onNotAllSelected() {
                        tvSelectAll.setText(R.string.download_select_all);
                    }
                }
        );
        lvChapters.setAdapter(chapterAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_detal;
    }

    /**
     * @see BaseActivity#onPostInit()
     */
    @Override
    protected void onPostInit() {
        // Row buttons report start, pause and read through this listener. The adapter must already
        // exist at this point, because it is created in initData.
        chapterAdapter.setActionListener(
                new DownloadDetailAdapter.DownloadActionListener() {
                    @Override
                    public void onStart(int chapterIndex) {
                        // The value passed in is used both to look up the row and to redraw it
                        // through refreshItem.
                        DownloadDetailAdapter.DownloadItem item = chapterAdapter.getDownloadItem(chapterIndex);
                        // Without a network, the row keeps its state and only a toast is shown.
                        if (!NetworkUtils.isNetworkAvailable(appContext)) {
                            ToastUtils.showToastById(appContext, R.string.download_no_network);
                            return;
                        }
                        // The row is set to state 3 and redrawn before the service is asked. The
                        // tap shows at once, even if the service call is skipped or throws.
                        item.setState(Integer.valueOf(3));
                        chapterAdapter.refreshItem(lvChapters, chapterIndex, item);

                        if (downloadService != null) {
                            try {
                                downloadService.startDownload(mangaId, item.getChapterIndex());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        ToastUtils.showToastById(
                                DownLoadDetailActivity.this,
                                R.string.download_toast_start
                        );
                        tvStartAll.setEnabled(dbManager.countIdleChapters(mangaId) > 0);
                        tvPauseAll.setEnabled(dbManager.countActiveChapters(mangaId) > 0);
                    }

                    @Override
                    public void onPause(int chapterIndex) {
                        DownloadDetailAdapter.DownloadItem item = chapterAdapter.getDownloadItem(chapterIndex);

                        // Here the service is told before the row changes. The row is still set to
                        // state 0 when no service is bound.
                        if (downloadService != null) {
                            try {
                                downloadService.pauseDownload(mangaId, item.getChapterIndex());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        item.setState(Integer.valueOf(0));
                        chapterAdapter.refreshItem(lvChapters, chapterIndex, item);

                        ToastUtils.showToastById(
                                DownLoadDetailActivity.this,
                                R.string.download_toast_pause
                        );
                        tvStartAll.setEnabled(dbManager.countIdleChapters(mangaId) > 0);
                        tvPauseAll.setEnabled(dbManager.countActiveChapters(mangaId) > 0);
                    }

                    @Override
                    public void onRead(int chapterIndex) {
                        final DownloadDetailAdapter.DownloadItem item
                                = chapterAdapter.getDownloadItem(chapterIndex);
                        // Reading needs the stored manga detail. If the database has none, the tap
                        // does nothing.
                        MangaDetailBase mangaDetailBase = dbManager.findMangaDetail(mangaId);
                        if (mangaDetailBase == null) {
                            return;
                        }
                        Intent intent = new Intent(appContext, ReaderActivity.class);
                        // A ModelMangaDetail is rebuilt from the stored fields, the full chapter
                        // list and the favourite flag. It is passed to the reader together with
                        // the chapter index to open.
                        ModelMangaDetail mangaDetail = new ModelMangaDetail();
                        mangaDetail.setMangaId(mangaId);
                        mangaDetail.setAuthor(mangaDetailBase.getAuthor());
                        mangaDetail.setCategory(mangaDetailBase.getCategory());
                        mangaDetail.setCover(mangaDetailBase.getCover());
                        mangaDetail.setDescription(mangaDetailBase.getDescription());
                        mangaDetail.setName(mangaDetailBase.getName());
                        mangaDetail.setState(mangaDetailBase.getState());
                        mangaDetail.setReadSpeed(mangaDetailBase.getReadSpeed());
                        mangaDetail.setChapters(dbManager.loadModelChapters(mangaId));
                        mangaDetail.setFavorites(dbManager.findFavorite(mangaId) != null);
                        intent.putExtra("manga_detail", mangaDetail);
                        intent.putExtra("manga_chapter", item.getChapterIndex());
                        startActivity(intent);
                    }
                }
        );

        // A plain row tap toggles selection in manage mode and opens the reader otherwise. In the
        // reader case it builds the same extras as onRead, using the tapped position to find the
        // row.
        lvChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (chapterAdapter == null) {
                    return;
                }
                final DownloadDetailAdapter.DownloadItem item = chapterAdapter.getDownloadItem(position);

                if (chapterAdapter.isManageMode()) {
                    // Select/Deselect chapter.
                    chapterAdapter.toggleItem(item);
                    // Only the tapped row is redrawn after its selection flips.
                    chapterAdapter.refreshItem(lvChapters, position, item);
                } else {
                    // Open chapter
                    MangaDetailBase mangaDetailBase = dbManager.findMangaDetail(mangaId);
                    if (mangaDetailBase == null) {
                        return;
                    }
                    Intent intent = new Intent(appContext, ReaderActivity.class);
                    ModelMangaDetail mangaDetail = new ModelMangaDetail();
                    mangaDetail.setMangaId(mangaId);
                    mangaDetail.setAuthor(mangaDetailBase.getAuthor());
                    mangaDetail.setCategory(mangaDetailBase.getCategory());
                    mangaDetail.setCover(mangaDetailBase.getCover());
                    mangaDetail.setDescription(mangaDetailBase.getDescription());
                    mangaDetail.setName(mangaDetailBase.getName());
                    mangaDetail.setState(mangaDetailBase.getState());
                    mangaDetail.setReadSpeed(mangaDetailBase.getReadSpeed());
                    mangaDetail.setChapters(dbManager.loadModelChapters(mangaId));
                    mangaDetail.setFavorites(dbManager.findFavorite(mangaId) != null);
                    intent.putExtra("manga_detail", mangaDetail);
                    intent.putExtra("manga_chapter", item.getChapterIndex());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Chapters are reloaded each time the screen becomes visible, so state changes made while
        // it was stopped are picked up. The service is bound afterwards, and its callback is
        // registered once the connection arrives in onServiceConnected.
        loadChapters();
        bindDownloadService();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unbinding here pairs with the bind made in onStart.
        unbindDownloadService();
        super.onStop();
    }

    /**
     * synchronized keeps two callers from posting a load at the same moment. The posted work
     * itself runs later, on the worker thread.
     */
    private synchronized void loadChapters() {
        // Returns without loading when the screen is destroyed, or when initData has not yet
        // created the dialog or the worker handler.
        if (isActivityDestroyed() || loadingDialog == null || workerHandler == null) {
            return;
        }
        loadingDialog.show();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread. The shared chapterMap is cleared and refilled
                // here, then handed to the adapter in the UI runnable below.
                List<Chapter> chapters = dbManager.loadPendingChapters(mangaId);
                chapterMap.clear();
                // A null or empty result leaves the map empty. The adapter then gets no rows and
                // the label shows a count of 0.
                if (chapters != null && chapters.size() != 0) {
                    for (Chapter chapter : chapters) {
                        DownloadDetailAdapter.DownloadItem item
                                = new DownloadDetailAdapter.DownloadItem();
                        item.setState(chapter.getDownloadState());
                        item.setChapterIndex(chapter.getChapterIndex());
                        item.setChapterName(chapter.getChapterName());
                        item.setMangaId(chapter.getMangaId());
                        item.setRead(chapter.getIsRead());
                        // Page progress is queried only for chapters whose state is neither 1 nor
                        // 3. Rows in those two states keep the page counts that a new DownloadItem
                        // starts with. For example, a chapter in state 0 with 30 detail records,
                        // 12 of them returned as downloading, gets 12 downloaded pages of 30
                        // total.
                        if (chapter.getDownloadState().intValue() != 1
                                && chapter.getDownloadState().intValue() != 3) {

                            // Query progress of chapter.
                            List<ChapterDetail> chapterDetails = dbManager.loadChapterDetails(mangaId, item.getChapterIndex());
                            List<ChapterDetail> downloadedDetails = dbManager.loadDownloadingDetails(mangaId, item.getChapterIndex());
                            item.setDownloadedPages(downloadedDetails == null ? 0 : downloadedDetails.size());
                            item.setTotalPages(chapterDetails == null ? 0 : chapterDetails.size());
                        }
                        // Keys are chapter indexes. A duplicate index keeps its first position in
                        // the LinkedHashMap but holds the later row, and the map keeps the order
                        // returned by loadPendingChapters.
                        chapterMap.put(chapter.getChapterIndex(), item);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The map was filled off the UI thread. A screen destroyed in the meantime
                        // skips the update, and its dialog is left to cleanup.
                        if (isActivityDestroyed()) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The adapter takes the freshly filled map. The label first shows 0KB, and
                        // the size query below overwrites it when the directory size is known.
                        chapterAdapter.replaceItems(chapterMap);

                        tvChapters.setText(
                                getString(R.string.download_detail_label_chapter,
                                        chapterAdapter.getCount(),
                                        "0KB")
                        );
                        tvStartAll.setEnabled(dbManager.countIdleChapters(mangaId) > 0);
                        tvPauseAll.setEnabled(dbManager.countActiveChapters(mangaId) > 0);
                    }
                });
                // The size query starts from the worker thread after the UI runnable has been
                // posted. Its result is dropped when the screen is destroyed or paused at the time
                // it arrives.
                FileUtils.getCacheDirectorySize(mangaId,
                        new FileUtils.DirectorySizeListener() {
                            @Override
                            public void onSizeComputed(long size) {
                                final String[] sizes = FileUtils.formatSize(size);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isActivityDestroyed() || isPaused()) {

                                        } else {
                                            tvChapters.setText(
                                                    getString(R.string.download_detail_label_chapter,
                                                            chapterAdapter.getCount(),
                                                            sizes[0] + sizes[1])
                                            );
                                        }
                                    }
                                });
                            }
                        }
                );
            }
        });
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. This activity is its own
     * ServiceConnection, so onServiceConnected and onServiceDisconnected below receive the binder
     * events.
     */
    private void bindDownloadService() {
        Intent intent = new Intent(this, DownLoadService.class);
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    private void unbindDownloadService() {
        unbindService(this);
    }

    @Override
    protected void cleanup() {
        // Queued load and delete jobs are dropped, and the worker looper is stopped. A job already
        // running still finishes, which is why those jobs check isActivityDestroyed before
        // touching the UI.
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface wraps the binder in the AIDL interface, and yields null for a null binder.
        // The callback is registered right away so that service events start reaching this screen.
        downloadService = DownloadInterface.Stub.asInterface(service);
        if (downloadService != null) {
            try {
                downloadService.registerCallback(downloadCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives events from the download service. Events that carry a manga id ignore other mangas;
     * the others apply to the rows on this screen. Most handlers finish by re-reading the idle and
     * active counts to set the start-all and pause-all buttons.
     */
    private DownloadCallback downloadCallback = new DownloadCallback.Stub() {
        @Override
        public void onProgress(String eventMangaId, int finished, int total, int state)
                throws RemoteException {
            // Progress events only refresh the two buttons. The row itself changes when onFinish
            // or onChapterPaused arrives.
            if (isActivityDestroyed() || !mangaId.equals(eventMangaId)) {
                return;
            }
            tvStartAll.setEnabled(dbManager.countIdleChapters(mangaId) > 0);
            tvPauseAll.setEnabled(dbManager.countActiveChapters(mangaId) > 0);
        }

        @Override
        public void onAllPaused() throws RemoteException {
            if (chapterAdapter == null || isActivityDestroyed()) {
                return;
            }
            // pauseDownloading here and resumePaused below change adapter rows only. No database
            // write or service call is made in these handlers.
            chapterAdapter.pauseDownloading();
            tvStartAll.setEnabled(dbManager.countIdleChapters(mangaId) > 0);
            tvPauseAll.setEnabled(dbManager.countActiveChapters(mangaId) > 0);
        }

        @Override
        public void onAllResumed() throws RemoteException {
            if (chapterAdapter == null || isActivityDestroyed()) {
                return;
            }
            chapterAdapter.resumePaused();
            tvStartAll.setEnabled(dbManager.countIdleChapters(mangaId) > 0);
            tvPauseAll.setEnabled(dbManager.countActiveChapters(mangaId) > 0);
        }

        @Override
        public void onFinish(String eventMangaId, int chapterIndex, int downloaded, int total,
                             boolean succeed) throws RemoteException {
            if (!eventMangaId.equals(mangaId) || chapterAdapter == null || isActivityDestroyed()) {
                return;
            }
            // Query chapter item by chapter index;
            int position = chapterAdapter.indexOf(chapterIndex);
            // indexOf turns the service's chapter index into a list position. A chapter that is
            // not on this screen gives a position outside 0 to count-1, and the event is then
            // ignored.
            if (position < 0 || position >= chapterAdapter.getCount()) {
                return;
            }
            DownloadDetailAdapter.DownloadItem item = chapterAdapter.getDownloadItem(position);
            item.setDownloadedPages(downloaded);
            item.setTotalPages(total);
            // Update state of item by result;
            if (succeed) {
                // A successful run counts as complete only when every page arrived and there was
                // at least one page. For example, 20 of 20 gives state 1, while 18 of 20, or 0 of
                // 0, gives -2.
                if (downloaded == total && total != 0) {
                    item.setState(Integer.valueOf(1));
                } else {
                    item.setState(Integer.valueOf(-2));
                }
                // Update manga task state.
                tvStartAll.setEnabled(dbManager.countIdleChapters(mangaId) > 0);
                tvPauseAll.setEnabled(dbManager.countActiveChapters(mangaId) > 0);
            } else {
                // On failure, pause-all is forced on without a database read. The start-all button
                // is not refreshed in this branch.
                if (!tvPauseAll.isEnabled()) {
                    tvPauseAll.setEnabled(true);
                }
                // A failed chapter gets state 2, while a chapter-paused event below sets state 0.
                item.setState(Integer.valueOf(2));
            }
            chapterAdapter.refreshItem(lvChapters, position, item);
        }

        @Override
        public void onChapterPaused(String eventMangaId, int chapterIndex) throws RemoteException {
            if (!eventMangaId.equals(mangaId) || chapterAdapter == null || isActivityDestroyed()) {
                return;
            }
            // Query chapter item by chapter index;
            int position = chapterAdapter.indexOf(chapterIndex);
            if (position < 0 || position >= chapterAdapter.getCount()) {
                return;
            }
            DownloadDetailAdapter.DownloadItem item = chapterAdapter.getDownloadItem(position);
            item.setState(Integer.valueOf(0));
            chapterAdapter.refreshItem(lvChapters, position, item);

            // These counts use the event's id, which equals mangaId after the check above.
            tvStartAll.setEnabled(dbManager.countIdleChapters(eventMangaId) > 0);
            tvPauseAll.setEnabled(dbManager.countActiveChapters(eventMangaId) > 0);
        }

        @Override
        public void onMangaPaused(String eventMangaId) throws RemoteException {
            // A manga-paused event switches the rows through the same adapter call that the
            // pause-all button uses.
            if (eventMangaId.equals(mangaId) && chapterAdapter != null && !isActivityDestroyed()) {
                chapterAdapter.pauseAll();
                tvStartAll.setEnabled(dbManager.countIdleChapters(eventMangaId) > 0);
                tvPauseAll.setEnabled(dbManager.countActiveChapters(eventMangaId) > 0);
            }
        }

        @Override
        public void onCancel() throws RemoteException {
            // Cancel events carry no manga id, so any cancel from the service runs pauseAll on
            // this screen's rows.
            if (isActivityDestroyed()) {
                return;
            }
            chapterAdapter.pauseAll();
            tvStartAll.setEnabled(dbManager.countIdleChapters(mangaId) > 0);
            tvPauseAll.setEnabled(dbManager.countActiveChapters(mangaId) > 0);
        }
    };

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the reference makes the start, pause and delete actions skip their service
        // calls and change only the adapter rows until the next connection.
        downloadService = null;
    }
}
