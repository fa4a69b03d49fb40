/*
 * Lets the user pick the content source. On start, saved sources are read from the database on a
 * background HandlerThread and shown, which then always triggers a request for the server list;
 * the server result is saved and the list is read again with isRefresh true, which does not
 * request again. Background results reach the views only through mainHandler. With no stored
 * source id (-1) the screen runs as first-time setup: closing asks for confirmation, and choosing
 * a source opens MainActivity.
 */
package com.norlerel.activities.source;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.main.MainActivity;
import com.norlerel.adapter.SourceSelectAdapter2;
import com.norlerel.db.Source;
import com.norlerel.model.ModelSource;
import com.norlerel.service.MangaService;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;
import com.norlerel.view.LoadingDialog;
import com.norlerel.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class SourceSelectActivity extends BaseActivity {

    @BindView(R.id.lvSource)
    StickyListHeadersListView lvSource;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.ivTitleLeft)
    ImageView ivTitleLeft;

    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;

    private SourceSelectAdapter2 sourceAdapter;
    private BookApi sourceLoader;
    private MangaDbManager sourceDao;
    private Dialog loadingDialog;

    private Handler mainHandler;
    private Handler loaderHandler;
    private HandlerThread loaderThread;

    /**
     * Set when no source id is stored yet; it changes the back behaviour, the close icon, the
     * service start, the toast and what happens after choosing.
     */
    private boolean isInitialSetup = false;

    /**
     * Read from the source review pref; when true, the first database load does not rebuild
     * selectedIds.
     */
    private boolean keepSelection = false;
    /**
     * Written on the loader thread and handed to the adapter as its last source ids.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    private Dialog exitDialog;

    {
        // Runs during construction on the main thread, so a Handler made without a looper posts
        // its work to the UI thread.
        mainHandler = new Handler();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_source_select;
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        // In setup mode back only shows the confirm dialog, which exists only once initData has
        // created it.
        if (isInitialSetup) {
            if (exitDialog != null) {
                exitDialog.show();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and reported as consumed, so the default finish never runs;
        // other keys go to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void initData() {
        // -1 means no source has been chosen yet.
        if (ConstantPrefs.getSourceId(this) == -1) {
            isInitialSetup = true;
        }
        keepSelection = ConstantPrefs.getSourceReview(this);
        if (isInitialSetup) {
            ivTitleLeft.setImageResource(R.mipmap.ic_close);
        }
        loadingDialog = LoadingDialog.createLoadingDialog(this);
        sourceDao = MangaDbManager.getInstance(this);
        sourceLoader = BookApi.getInstance(this);

        // One background thread runs all database loads in the order they are posted.
        loaderThread = new HandlerThread("load_source", 1);
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());

        tvTitle.setText(R.string.source_select_title);
        // The adapter must exist before loadSources, since the posted load calls into it from the
        // loader thread.
        initAdapter();
        loadSources();
        // Only the confirm action closes the screen; cancel leaves it open.
        exitDialog = LoadingDialog.createConfirmDialog(this, getString(R.string.dlg_cancel), getString(R.string.source_select_first_exit_confirm), getString(R.string.source_select_first_exit), new LoadingDialog.ConfirmCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                finish();
            }

        }, true);
    }

    @Override
    protected void cleanup() {
        if (mainHandler != null) {
            // Pending posts are removed so no queued result touches the views after destruction,
            // and the loader thread is stopped.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (loaderHandler != null) {
            loaderHandler.removeCallbacksAndMessages(null);
            loaderHandler = null;
        }
        if (loaderThread != null) {
            loaderThread.quit();
            loaderThread = null;
        }
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        sourceAdapter.setOnSourceClickListener(new SourceSelectAdapter2.OnSourceClickListener() {
            @Override
            public void onSourceClick(Source source) {
                // The source's book count is passed as the detail screen's remark value.
                startActivity(SourceDetailActivity.newIntent(SourceSelectActivity.this, source.getDescription(), source.getWebSite(), source.getBookCount()));
            }
        });
        lvSource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions include the added header view; taps on it are ignored and the
                // rest are shifted, so with one header, position 3 becomes adapter position 2.
                int headerCount = lvSource.getHeaderViewsCount();
                if (position < headerCount) {
                    return;
                }
                position -= headerCount;
                Source source = sourceAdapter.getSource(position);
                // Header rows of the adapter expand their group instead of selecting a source.
                if (sourceAdapter.isHeader(position)) {
                    sourceAdapter.expandSource(position);
                } else {
                    int sourceId = source.getId();

                    int oldSourceId = ConstantPrefs.getSourceId(SourceSelectActivity.this);
                    int featuredType = 1;
                    // Only a different source updates the stored id, name and country and resets
                    // the favourite random timestamp to "0"; outside setup it also starts
                    // MangaService with flag 1.
                    if (oldSourceId != sourceId) {
                        String sourceName = source.getName();
                        ConstantPrefs.setSourceId(SourceSelectActivity.this, sourceId);
                        ConstantPrefs.setSourceName(SourceSelectActivity.this, sourceName);
                        ConstantPrefs.setSourceCountry(SourceSelectActivity.this, source.getCountry());
                        ConstantPrefs.setFavRandomTimestamp(SourceSelectActivity.this, "0");
                        if (!isInitialSetup) {
                            startService(new Intent(SourceSelectActivity.this, MangaService.class).putExtra("flag", 1));
                        }
                    }
                    if (oldSourceId != sourceId) {
                        // The featured type falls back to 1 when the source has no home type.
                        if (source.getHomeType() != null) {
                            featuredType = source.getHomeType();
                        }
                        ConstantPrefs.setFeaturedType(SourceSelectActivity.this, featuredType);
                        sourceAdapter.setSelectedId(sourceId);
                        sourceAdapter.notifyDataSetChanged();
                        if (!isInitialSetup) {
                            ToastUtils.showToastById(SourceSelectActivity.this, R.string.source_switched_toast);
                        }
                    }

                    // Observers of the source URI are notified even when the same source was
                    // chosen again; in setup MainActivity is started before this screen finishes.
                    getContentResolver().notifyChange(MangaDbManager.sourceUri, null);
                    if (isInitialSetup) {
                        startActivity(new Intent(SourceSelectActivity.this, MainActivity.class));
                    }
                    finish();
                }
            }
        });
    }

    private void initAdapter() {
        sourceAdapter = new SourceSelectAdapter2(this);
        sourceAdapter.setSelectedId(ConstantPrefs.getSourceId(this));
        View header = LayoutInflater.from(this).inflate(R.layout.header_source_select, null, false);
        lvSource.addHeaderView(header);
        lvSource.setAdapter(sourceAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Both dialogs are dismissed so neither stays shown when the screen leaves the foreground.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        super.onPause();
    }

    private void refreshEmptyState() {
        // An empty adapter shows the empty view, whose tap triggers reload.
        if (sourceAdapter.getCount() == 0) {
            showEmptyView();
        } else {
            showList();
        }
    }

    private void showList() {
        rlEmpty.setVisibility(View.GONE);
        lvSource.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        rlEmpty.setVisibility(View.VISIBLE);
        lvSource.setVisibility(View.GONE);
    }

    private void loadSources() {
        // The first load is not a refresh, so once its list is shown it starts the server request.
        loadSourcesFromDb(false);
    }

    @OnClick(R.id.rlEmpty)
    void reload() {
        // The list is shown before fetching; both failure paths call refreshEmptyState again.
        showList();
        fetchSourcesFromServer();
    }

    private void fetchSourcesFromServer() {
        loadingDialog.show();
        sourceLoader.getSourceList(new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(final String result) {
                // Runs on the HTTP callback's thread. The sources are saved, then, while the screen
                // is alive, the list is reloaded with isRefresh true, which does not fetch again.
                final ModelSource modelSource = CommUtils.fromJson(result, ModelSource.class);
                sourceDao.saveSources(modelSource.getList());
                // The sources are saved even if the screen has been destroyed; only the reload and
                // the prefs update are skipped.
                if (isDestroyed()) return;
                loadSourcesFromDb(true);
                // The new version is stored and the update and review flags are cleared, so
                // keepSelection reads false on the next visit.
                mainHandler.post(new Runnable() { // save version
                    @Override
                    public void run() {
                        ConstantPrefs.setSourceVersion(SourceSelectActivity.this, modelSource.getVersion());
                        ConstantPrefs.setSourceUpdate(SourceSelectActivity.this, false);
                        ConstantPrefs.setSourceReview(SourceSelectActivity.this, false);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                // The base callback's handling runs before the screen reacts.
                super.onNoNetwork();
                if (isDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both failure paths close the loading dialog and fall back to the empty
                        // view when the adapter has nothing; only the toast differs.
                        loadingDialog.dismiss();
                        refreshEmptyState();
                        ToastUtils.showToastById(SourceSelectActivity.this, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int error) {
                if (isDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        refreshEmptyState();
                        ToastUtils.showToastById(SourceSelectActivity.this, R.string.error_load_data);
                    }
                });
            }
        });
    }

    private void loadSourcesFromDb(final boolean isRefresh) {
        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                // On a first load without keepSelection, selectedIds is rebuilt from every stored
                // source id and given to the adapter; a refresh leaves the previous ids in place.
                if (!isRefresh && !keepSelection) {
                    selectedIds.clear();
                }
                final List<Source> sources = sourceDao.loadSources();
                // Distinct countries in database order, so sources from A, B, A give [A, B].
                final List countries = new ArrayList();
                for (Source source : sources) {
                    if (!countries.contains(source.getCountry())) countries.add(source.getCountry());
                    if (!isRefresh && !keepSelection) {
                        selectedIds.add(source.getId());
                    }
                }
                if (!isRefresh && !keepSelection) {
                    sourceAdapter.setLastSourceIds(selectedIds);
                }
                // Stops before posting to the UI if the screen is gone, since cleanup has cleared
                // mainHandler.
                if (isDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is filled on the main thread; only a refresh closes the
                        // loading dialog and updates the empty state, and only a first load starts
                        // the server request.
                        sourceAdapter.setSources(sources, countries);
                        if (isRefresh) {
                            loadingDialog.dismiss();
                            refreshEmptyState();
                        }
                        if (!isRefresh) {
                            fetchSourcesFromServer();
                        }
                    }
                });
            }
        });
    }
}
