/*
 * Lets the user pick another source for the manga they are reading and returns that choice to the
 * calling screen. initData reads the manga name, id, source id and current chapter from the
 * launching intent, then requests the source list; the callback posts its work onto the activity's
 * handler, which turns the JSON reply into country groups plus one flat item list for a
 * sticky-header list. Tapping a different source sets RESULT_OK with its id and source name and
 * finishes. If the list ends up empty, a tappable empty view retries the same request.
 */
package com.norlerel.activities.details;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.search.SearchResultGroup;
import com.norlerel.adapter.SourceAdapter;
import com.norlerel.model.ModelDetailSource;
import com.norlerel.model.ModelDetailSourceItem;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;
import com.norlerel.view.CustomTextView;
import com.norlerel.view.LoadingDialog;
import com.norlerel.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DetailSelectSourceActivity extends BaseActivity {
    /**
     * Both come from the launching intent; mangaId identifies the entry now open and is compared
     * with each tapped item to detect a re-pick of the current source.
     */
    private String mangaName, mangaId;
    @BindView(R.id.lv_source)
    StickyListHeadersListView lvSource;
    @BindView(R.id.tvTitle)
    CustomTextView tvTitle;
    @BindView(R.id.fl_empty)
    FrameLayout flEmpty;
    @BindView(R.id.v_current_chapter)
    View vCurrentChapter;
    @BindView(R.id.tv_current_chapter)
    TextView tvCurrentChapter;
    SourceAdapter adapter;
    /**
     * Overwritten by the intent extra in initData, so it can be null there; TextUtils.isEmpty
     * treats null and "" alike.
     */
    private String currentChapter = "";

    private Dialog loadingDialog;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so network
     * callbacks posted through it run their UI work there.
     */
    private Handler handler = new Handler();
    /**
     * Falls back to 0 when the intent has no "sourceId" extra, and is reused unchanged by every
     * retry.
     */
    private int sourceId;

    /**
     * Retries with the values saved in initData, so a retry sends exactly the same request as the
     * first load.
     */
    @OnClick(R.id.fl_empty)
    void refresh() {
        loadSources(mangaName, sourceId, mangaId);
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.iv_current_chapter_close)
    void closeCurrentChapterView() {
        // Only the banner and the field are cleared; the chapter is not sent back with the result
        // either way.
        currentChapter = "";
        vCurrentChapter.setVisibility(View.GONE);
    }

    private void showLoading() {
        // The dialog is only created in initData, so calls before that do nothing instead of
        // throwing.
        if (loadingDialog != null) loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    protected void initData() {
        mangaName = getIntent().getStringExtra("mangaName");
        mangaId = getIntent().getStringExtra("mangaID");
        currentChapter = getIntent().getStringExtra("currentChapter");
        tvTitle.setText(mangaName);

        loadingDialog = LoadingDialog.create(this);

        // The adapter gets the current manga id before any data arrives; the list stays empty
        // until loadSources fills it.
        adapter = new SourceAdapter(this);
        adapter.setMangaId(mangaId);
        if (TextUtils.isEmpty(currentChapter)) {
            vCurrentChapter.setVisibility(View.GONE);
        } else {
            vCurrentChapter.setVisibility(View.VISIBLE);
            tvCurrentChapter.setText(currentChapter);
        }
        lvSource.setAdapter(adapter);
        sourceId = getIntent().getIntExtra("sourceId", 0);
        loadSources(mangaName, sourceId, mangaId);
    }

    @Override
    protected void cleanup() {
        // Dropping queued runnables stops a late network reply from touching views after teardown;
        // the callbacks check isActivityDestroyed before reaching the handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();

        lvSource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes the flat item list built in loadSources, not the group headers.
                ModelDetailSourceItem item = adapter.getSourceAt(position);
                // Re-picking the open source only shows a toast and keeps the screen open, so the
                // caller sees no result.
                if (item.getMangaId().equals(mangaId)) {
                    ToastUtils.showToastById(DetailSelectSourceActivity.this, R.string.detail_select_source_currently);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("manga_id", item.getMangaId());
                    intent.putExtra("manga_source_name", item.getSourceName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * The only caller passes type 1; sourceId and mangaId come from the intent, so a missing
     * sourceId is sent as 0.
     */
    private Map<String, Object> buildParams(String name, int type, int sourceId, String mangaId) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("mangaId", mangaId);
        params.put("sourceId", sourceId);
        params.put("type", type);
        return params;
    }

    private void updateEmptyState() {
        // A count below 1 swaps in the empty view, which is also the retry button.
        if (adapter.getCount() < 1) {
            showEmptyState();
        } else {
            showListState();
        }
    }

    void showEmptyState() {
        flEmpty.setVisibility(View.VISIBLE);
        lvSource.setVisibility(View.GONE);
    }

    void showListState() {
        flEmpty.setVisibility(View.GONE);
        lvSource.setVisibility(View.VISIBLE);
    }

    private void loadSources(String mangaName, int sourceId, String mangaId) {
        // The list view is shown before loading so a retry tap on the empty view hides it at once.
        showListState();
        showLoading();
        BookApi.getInstance(this).findBookSource(buildParams(mangaName, 1, sourceId, mangaId), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(final String response) {
                // Returns before using the handler, which cleanup may already have set to null.
                if (isActivityDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {
                            // The reply must be an object whose "list" entry holds a JSON array of
                            // source groups; a missing key throws and lands in the catch below.
                            JSONObject result = new JSONObject(response);
                            String bookList = result.getString("list");
                            List<ModelDetailSource> sources = CommUtils.fromJson(bookList, new TypeToken<ArrayList<ModelDetailSource>>() {
                            }.getType());
                            // Groups and items are built in the same order, so each group's items
                            // follow the previous group's in the flat list; two sources with 3 and
                            // 2 items give 2 groups and 5 items, and the second group's items are
                            // at positions 3 and 4.
                            List<SearchResultGroup> groups = new ArrayList<>();
                            List<ModelDetailSourceItem> searchResultItems = new ArrayList<>();
                            for (ModelDetailSource source : sources) {
                                SearchResultGroup searchResultGroup = new SearchResultGroup();
                                searchResultGroup.setSourceName(source.getCountry());
                                searchResultGroup.setCount(source.getBookCount());
                                // Each item is tagged with its group's country so it carries its
                                // header text on its own.
                                for (int i = 0; i < source.getList().size(); i++) {
                                    ((ModelDetailSourceItem) source.getList().get(i)).setCountry(source.getCountry());
                                }
                                groups.add(searchResultGroup);
                                searchResultItems.addAll(source.getList());
                            }
                            adapter.setData(groups, searchResultItems);
                            updateEmptyState();
                        } catch (Exception e) {
                            e.printStackTrace();
                            updateEmptyState();
                            ToastUtils.showToastById(DetailSelectSourceActivity.this, R.string.error_load_data);
                        }
                    }
                });
            }

            @Override
            public void onError(int code) {
                if (isActivityDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        updateEmptyState();
                        ToastUtils.showToastById(DetailSelectSourceActivity.this, R.string.error_load_data);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                // The base handling runs first, even when the activity is already destroyed.
                super.onNoNetwork();
                if (isActivityDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        updateEmptyState();
                        ToastUtils.showToastById(DetailSelectSourceActivity.this, R.string.error_load_data_network);
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_select_source;
    }
}
