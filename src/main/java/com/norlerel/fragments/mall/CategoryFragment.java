/*
 * Shows the current source's category tags in a grid, first from the local database and then from
 * the server, and opens a rank or category screen when a tag is tapped. initViews fills the
 * adapter from cached tags, registers an observer on sourceUri and starts a silent network load.
 * Each load stores the reply as the tags for the current source id and posts the grid update on
 * the handler. Failures show the empty view only when nothing is cached, and tapping that view
 * retries with a loading dialog.
 */
package com.norlerel.fragments.mall;

import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.RankActivity;
import com.norlerel.activities.category.CategoryActivity;
import com.norlerel.adapter.TagAdapter;
import com.norlerel.db.Tags;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.model.ModelCategory;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.HttpClient;
import com.norlerel.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends BaseFragment {
    @BindView(R.id.gvCategory)
    GridView gvCategory;

    @BindView(R.id.ll_empty_view)
    View mEmptyView;

    private TagAdapter adapter;
    private Dialog loadingDialog;

    /**
     * When the source changes, the old tags are dropped and reloaded for the new source; the
     * loading dialog is shown only when the mall fragment reports tab 2.
     */
    private ContentObserver categoryObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (isViewDestroyed()) return;
            adapter.clearTags();

            MallFragment mallFragment = (MallFragment)getParentFragment();
            if (mallFragment != null) {
                loadCategories(mallFragment.getCurrentTab() == 2);
            } else {
                loadCategories(false);
            }
        }
    };
    /**
     * Created on the fragment's thread so posted UI updates run there; releasePresenter clears it
     * and sets it to null.
     */
    private Handler handler = new Handler();

    @Override
    protected void initViews() {
        adapter = new TagAdapter(getActivity());
        gvCategory.setAdapter(adapter);

        gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                String category = adapter.getTagAt(position).getName();
                int type = adapter.getTagAt(position).getType();

                // Type 2 tags open the rank screen; every other type opens CategoryActivity with
                // the tag name and type as extras.
                if (type == 2) {
                    startActivity(new Intent(getActivity(), RankActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), CategoryActivity.class);
                    intent.putExtra("category", category);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            }
        });

        MangaDbManager database = MangaDbManager.getInstance(getActivity());
        List<Tags> tags = database.loadTags(ConstantPrefs.getSourceId(getActivity()));

        // Covers are shown only when at least 10 top favorites are stored; for example, 9 gives no
        // covers and 10 gives covers.
        if  (database.loadTopFavorites().size() >= 10) {
            adapter.setShowCover(true);
        } else {
            adapter.setShowCover(false);
        }

        // Cached tags for the current source appear at once, so the grid is filled before the
        // network reply arrives.
        adapter.setTags(tags);

        loadingDialog = LoadingDialog.create(getActivity());

        getActivity().getContentResolver().registerContentObserver(MangaDbManager.sourceUri, true, categoryObserver);
        // The first load runs without the dialog, since cached tags may already be on screen.
        loadCategories(false);
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void scrollToTop() {
        gvCategory.smoothScrollToPosition(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    public void releasePresenter() {
        getActivity().getContentResolver().unregisterContentObserver(categoryObserver);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @OnClick({R.id.ll_empty_view})
    void clickEmptyView() {
        // A retry from the empty view shows the loading dialog.
        loadCategories(true);
    }

    private void loadCategories(boolean showLoading) {
        if (showLoading) {
            loadingDialog.show();
        }

        final Map<String, Object> params = buildRequestParams();
        getBookApi().getCategoryList(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (isViewDestroyed()) return;
                Object requested = params.get("sourceId");
                Object sourceId = ConstantPrefs.getSourceId(getActivity());
                if (requested == null ? sourceId != null : !requested.equals(sourceId)) return;
                final ModelCategory modelCategory = CommUtils.fromJson(result, ModelCategory.class);
                // The tags are saved under the current source id before the view update is posted,
                // so the cache is refreshed even if that update runs later.
                MangaDbManager.getInstance(getActivity()).saveTags(ConstantPrefs.getSourceId(getActivity()), modelCategory.getList());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // The server list replaces the cached tags, and the grid is shown again
                        // even if an earlier failure hid it.
                        adapter.setTags(modelCategory.getList());
                        loadingDialog.dismiss();
                        mEmptyView.setVisibility(View.GONE);
                        gvCategory.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(int error) {
                if (isViewDestroyed()) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        // Cached tags stay visible after a failed load; the empty view appears
                        // only when the grid has no items.
                        if (adapter.getCount() == 0) {
                            gvCategory.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (isViewDestroyed()) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        if (adapter.getCount() == 0) {
                            gvCategory.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private Map<String, Object> buildRequestParams() {
        // The request is keyed by the stored source id and featured type, and that same source id
        // is used when saving the tags.
        Map<String, Object> params = new HashMap<>();
        params.put("sourceId", ConstantPrefs.getSourceId(getActivity()));
        params.put("homeType", ConstantPrefs.getFeaturedType(getActivity()));

        return params;
    }

}
