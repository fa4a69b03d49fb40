/*
 * Drives the download list screen: it loads unfinished manga from the database on a private worker
 * thread, hands them to an adapter shown through the DownloadView, and keeps each row's state and
 * storage size in step with callbacks from a bound download service. Database, file and
 * remote-service work is posted to workerHandler, and UI changes are posted back through
 * mainHandler. start must run before resume, pause or any other call, because it creates the
 * worker thread, the dialog and the adapter. release tears down both handlers, and the posting
 * paths that read a handler into a local return early once it is null.
 */
package com.norlerel.fragments.bookrack;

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

import com.norlerel.DownloadCallback;
import com.norlerel.DownloadInterface;
import com.norlerel.R;
import com.norlerel.activities.download.DownLoadDetailActivity;
import com.norlerel.adapter.DownloadManagerAdapter;
import com.norlerel.db.MangaDetailBase;
import com.norlerel.service.DownLoadService;
import com.norlerel.utils.FileUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.LoadingDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Presenter implementation of download fragment
 */
public class DownloadPresenterImpl implements DownloadPresenter,
    ServiceConnection {

  /**
   * Used to build intents, bind and unbind the service, create the dialog and show toasts.
   */
  private Context context;
  private DownloadView view;
  private MangaDbManager databaseHelper;
  private DownloadManagerAdapter adapter;
  /**
   * Holds the current selection, keyed by manga id. It is replaced by the map the adapter's
   * selection listener reports and is emptied after a deletion.
   */
  private Map<String, MangaDetailBase> mangaDetails = new HashMap<String, MangaDetailBase>();

  /**
   * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null while unbound.
   */
  private DownloadInterface service;
  /**
   * Created in initDownloads; showProgress and hideProgress do nothing before that.
   */
  Dialog progressDialog;
  private HandlerThread downloadThread;
  private Handler workerHandler;
  /**
   * Created at construction, so it posts to the looper of the thread that built the presenter.
   * releaseHandlers sets it to null.
   */
  private Handler mainHandler = new Handler();

  /**
   * Only stores its arguments; the adapter, handlers and dialog do not exist until start.
   */
  public DownloadPresenterImpl(Context context, DownloadView view) {
    this.context = context;
    this.view = view;
  }

  /**
   * Builds the worker thread, dialog, database helper and adapter, and always reports success.
   */
  @Override
  public boolean start() {
    initDownloads();
    return true;
  }

  /**
   * In selection mode a tap only toggles that row. Otherwise it opens the detail screen with the
   * row's manga id and name as extras.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // handle item click
    MangaDetailBase mangaInfo = adapter.getManga(position);

    if (adapter.isSelectionMode()) {
      adapter.toggleSelection(view);
    } else {
      Intent intent = new Intent(context, DownLoadDetailActivity.class);
      intent.putExtra("manga_id", mangaInfo.getMangaId());
      intent.putExtra("manga_name", mangaInfo.getName());
      context.startActivity(intent);
    }
  }

  /**
   * The list is reloaded on every resume, and each resume binds the service, matching the unbind
   * in pause.
   */
  @Override
  public void resume() {
    loadDownloadList();
    bindDownloadService();
  }

  @Override
  public void pause() {
    unbindDownloadService();
  }

  @Override
  public void toggleSelection() {
    if (adapter.isSelectionMode()) {
      exitSelectMode();
    } else {
      enterSelectMode();
    }
  }

  /**
   * Every state other than ALL, including a partial selection, moves to ALL; only ALL moves to
   * NONE.
   */
  @Override
  public void toggleSelectAll() {
    if (adapter.getSelectAllState() == DownloadManagerAdapter.SELECT_ALL_STATE.ALL) {
      adapter.setSelectAllState(DownloadManagerAdapter.SELECT_ALL_STATE.NONE);
    } else {
      adapter.setSelectAllState(DownloadManagerAdapter.SELECT_ALL_STATE.ALL);
    }
  }

  /**
   * Runs on the worker over mangaDetails, the map last reported by the selection listener. A
   * RemoteException is only logged, and the row and cache directory are still removed. The rows
   * leave the adapter on the main thread once the loop has finished.
   */
  @Override
  public void deleteSelected() {
    // The dialog is shown before the work is queued and is hidden only on the main thread after
    // all ids are processed.
    showProgress();
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        Set<Map.Entry<String, MangaDetailBase>> entries = mangaDetails.entrySet();
        for (Iterator<Map.Entry<String, MangaDetailBase>> iterator = entries.iterator(); iterator.hasNext();) {
          Map.Entry<String, MangaDetailBase> entry = iterator.next();
          String mangaId = entry.getKey();
          try {
            // When the service is not bound, only the cache directory is cleared for that id.
            if (service != null) service.removeDownload(mangaId);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
          FileUtils.clearCacheDirectory(mangaId);
        }
        // Copied into a local because releaseHandlers may set the field to null meanwhile; if it
        // is already null, the UI is left untouched.
        final Handler handler = mainHandler;
        if (handler == null)
          return;
        handler.post(new Runnable() {
          @Override
          public void run() {
            for (String mangaId : mangaDetails.keySet()) {
              adapter.removeManga(mangaId);
            }
            adapter.notifyDataSetChanged();
            refreshStorageInfo();
            mangaDetails.clear();
            // Hands the now empty map back to the adapter so its selection starts empty too.
            adapter.setSelectedMangas(mangaDetails);
            exitSelectMode();
            if (adapter.getCount() == 0) {
              view.showEmptyView();
            }
            hideProgress();
            ToastUtils.showToastById(context, R.string.download_delete_success);
          }
        });
      }
    });
  }

  @Override
  public void release() {
    hideProgress();
    releaseHandlers();
  }

  /**
   * removeCallbacksAndMessages(null) drops every pending runnable, and quit stops the worker
   * looper without running queued tasks. The fields are then nulled so later code sees that the
   * handlers are gone.
   */
  private void releaseHandlers() {
    if (workerHandler != null) {
      workerHandler.removeCallbacksAndMessages(null);
      workerHandler = null;
    }
    if (downloadThread != null) {
      downloadThread.quit();
      downloadThread = null;
    }
    if (mainHandler != null) {
      mainHandler.removeCallbacksAndMessages(null);
      mainHandler = null;
    }
  }

  void enterSelectMode() {
    view.enterSelectMode();
    adapter.setSelectionMode(true);
  }

  void exitSelectMode() {
    view.exitSelectMode();
    adapter.setSelectionMode(false);
  }

  private void showProgress() {
    if (progressDialog != null) {
      progressDialog.show();
    }
  }

  private void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  /**
   * The worker thread is started first because loadDownloadList posts to it. The selection
   * listener is attached before the adapter reaches the view.
   */
  private void initDownloads() {
    startWorkerThread();
    // progress dialog
    progressDialog = LoadingDialog.createLoadingDialog(context);

    // database
    databaseHelper = MangaDbManager.getInstance(context);

    // adapters
    adapter = new DownloadManagerAdapter(context);
    adapter.setListener(new DownloadManagerAdapter.OnSelectionChangedListener() {
      @Override
      public void onSelectionChanged(Map<String, MangaDetailBase> selectedMangas) {
        int selectedCount = selectedMangas.size();
        // Keeps the adapter's map by reference, so deleteSelected works on whatever the map holds
        // when it runs.
        mangaDetails = selectedMangas;
        updateSelectedCount(selectedCount);
      }
    });
    view.setAdapter(adapter);
  }

  /**
   * getLooper waits until the started thread has its looper, so start must come before the Handler
   * is built.
   */
  private void startWorkerThread() {
    downloadThread = new HandlerThread("download",
        1);
    downloadThread.start();
    workerHandler = new Handler(downloadThread.getLooper());
  }

  private void updateSelectedCount(int selectedCount) {
    // Count updates outside selection mode are ignored; inside it the view gets selected and
    // total, for example 2 of 5.
    if (!adapter.isSelectionMode())
      return;

    view.updateSelectedCount(selectedCount, adapter.getCount());
  }

  /**
   * Load download list and set to the view
   */
  private void loadDownloadList() {
    // The dialog is shown only when the screen is visible, but hideProgress still runs after
    // loading.
    if (view.isShownToUser()) {
      showProgress();
    }
    refreshStorageInfo();
    // The adapter is emptied at once on the calling thread and refilled on the main thread through
    // replaceMangas.
    adapter.clearMangas();
    // A LinkedHashMap keeps database order. A repeated id keeps its first position but takes the
    // later row's value.
    final LinkedHashMap<String, MangaDetailBase> mangaMap = new LinkedHashMap<String, MangaDetailBase>();
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        final List<MangaDetailBase> mangas = databaseHelper.loadUnfinishedMangas();
        final int size = mangas.size();
        for (int i = 0; i < size; i++) {
          MangaDetailBase mangaInfo = mangas.get(i);
          String mangaId = mangaInfo.getMangaId();
          mangaMap.put(mangaId, mangaInfo);
        }

        final Handler handler = mainHandler;
        // If the view is detached or the handlers have been released, the loaded rows are
        // discarded.
        if (view.isDetached() || handler == null)
          return;

        handler.post(new Runnable() {
          @Override
          public void run() {
            hideProgress();
            adapter.replaceMangas(mangaMap);
            if (mangaMap.size() == 0) {
              view.showEmptyView();
            } else {
              view.hideEmptyView();
            }

            // Storage sizes are computed in a second worker pass after the list is shown, so rows
            // appear before their sizes.
            workerHandler.post(new Runnable() {

              @Override
              public void run() {
                // The loop stops when the view reports cancellation, and it is bounded by the map
                // size. If 5 rows hold one repeated id, the map has 4 entries, so only list
                // entries 0 to 3 are visited.
                for (int i = 0; i < size && !view.isCancelled()
                    && i <= mangaMap.size() - 1; i++) {
                  MangaDetailBase mangaInfo = mangas.get(i);
                  String mangaId = mangaInfo.getMangaId();
                  updateStorageInfo(mangaId);
                }
              }
            });
          }
        });
      }
    });
  }

  /**
   * BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later through the
   * ServiceConnection.
   */
  private void bindDownloadService() {
    Intent intent = new Intent(context, DownLoadService.class);
    context.bindService(intent, this, Context.BIND_AUTO_CREATE);
  }

  private void unbindDownloadService() {
    context.unbindService(this);
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // we have connected with service, bind download callback to it
    this.service = DownloadInterface.Stub.asInterface(service);
    if (this.service != null) {
      try {
        this.service.registerCallback(callback);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    this.service = null;
  }

  /**
   * onCancel resets states 2, 3 and 4 to 0. onAllPaused moves 2 and 3 to 4, and onAllResumed
   * moves 4 to 3. Each one redraws the adapter.
   */
  private DownloadCallback callback = new DownloadCallback.Stub() {

    // Unlike onProgress, this and the pause and resume callbacks change the adapter rows directly
    // without posting to a handler, and they return early once the view is detached.
    @Override
    public void onCancel() throws RemoteException {
      if (view.isDetached())
        return;

      int size = adapter.getCount();
      for (int i = 0; i < size; i++) {
        MangaDetailBase mangaInfo = adapter.getManga(i);
        if (mangaInfo.getDownloadState() == 2
                ||
            mangaInfo.getDownloadState() == 3
                ||
            mangaInfo.getDownloadState() == 4
            ) {
          mangaInfo.setDownloadState(0);
        }
      }
      adapter.notifyDataSetChanged();
    }

    // These three events are ignored here; row progress arrives only through onProgress.
    @Override
    public void onChapterPaused(String mangaId, int chapterIndex) throws RemoteException {
      // do nothing
    }

    @Override
    public void onMangaPaused(String mangaId) throws RemoteException {
      // do nothing
    }

    @Override
    public void onFinish(String mangaId, int chapterIndex, int downloaded,
                         int total, boolean finished) throws RemoteException {
      // do nothing
    }

    @Override
    public void onAllPaused() throws RemoteException {
      if (view.isDetached())
        return;

      int size = adapter.getCount();
      for (int i = 0; i < size; i++) {
        MangaDetailBase mangaInfo = adapter.getManga(i);
        if (mangaInfo.getDownloadState() == 2
            || mangaInfo.getDownloadState() == 3) {
          mangaInfo.setDownloadState(4);
        }
      }
      adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(final String mangaId, final int finished,
                           final int total, final int state)  throws RemoteException {
      // Read into a local so a concurrent release cannot null it between the check and the post.
      final Handler worker = workerHandler;
      if (view.isDetached() || worker == null)
        return;

      worker.post(new Runnable() {
        @Override
        public void run() {

          // update storage size of the manga
          updateStorageInfo(mangaId);
          final Handler handler = mainHandler;
          if (handler == null)
            return;
          handler.post(new Runnable() {
            @Override
            public void run() {
              refreshStorageInfo();
              updateTaskProgress(mangaId, finished, total, state);
            }
          });
        }
      });
    }

    @Override
    public void onAllResumed() throws RemoteException {
      if (view.isDetached())
        return;

      int size = adapter.getCount();
      for (int i = 0; i < size; i++) {
        MangaDetailBase mangaInfo = adapter.getManga(i);
        if (mangaInfo.getDownloadState() == 4) {
          mangaInfo.setDownloadState(3);
        }
      }
      adapter.notifyDataSetChanged();
    }

  };

  /**
   * Ids not in the adapter are ignored. The finished count is stored as the success number.
   */
  private void updateTaskProgress(String mangaId, int finished,
      int taskDetailNumber, int downloadState) {
    // For example, onProgress with finished 3 and total 10 sets the success number to 3 and the
    // task detail number to 10, then stores the reported state.
    MangaDetailBase mangaInfo = adapter.getMangaById(mangaId);
    if (mangaInfo == null) {
      return;
    }

    mangaInfo.setSuccessNumber(finished);
    mangaInfo.setTaskDetailNumber(taskDetailNumber);
    mangaInfo.setDownloadState(downloadState);
    adapter.notifyDataSetChanged();
  }

  /**
   * Reads the formatted free-storage strings and passes the array to the view. It runs on the main
   * thread in every shown caller.
   */
  void refreshStorageInfo() {
    String[] storage = FileUtils.getFormattedAvailableStorage();
    view.showStorageInfo(storage);
  }

  /**
   * Only ids still in the adapter are measured. The size is stored on the row without a redraw, so
   * it shows after the next notifyDataSetChanged.
   */
  private void updateStorageInfo(String mangaId) {
    MangaDetailBase mangaInfo = adapter.getMangaById(mangaId);
    if (mangaInfo != null) {
      long storage = FileUtils.getCacheDirectorySize(mangaId, null);
      mangaInfo.setStorage(storage);
    }
  }

}
