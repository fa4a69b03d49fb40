/*
 * Shows the daily-updates list. One request fetches a flat list of comics, which is grouped into
 * marker entries and comic entries and shown in a vertical pull-to-refresh list below a sticky
 * week-day header. The network callbacks return early once the activity is released. Otherwise
 * they post their work to a Handler: it sets the adapter items, then updateViews dismisses the
 * dialog, stops the refresh, and chooses between the data view and the empty view. A scroll
 * listener keeps the header's text and offset in step with the rows beneath it, and does nothing
 * while the list is being pulled.
 */
package com.norlerel.activities.webcomics;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.model.webcomics.ModelWebComicsUpdated;
import com.norlerel.model.webcomics.ModelWebComicsUpdatedDetail;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.view.LoadingDialogs;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebComicsUpdatedActivity extends BaseActivity {

  @BindView(R.id.tvTitle)
  TextView tvTitle;
  @BindView(R.id.fl_data)
  View vData;
  @BindView(R.id.rv_updated)
  PullToRefreshRecyclerView rvUpdated;
  @BindView(R.id.ll_header)
  View vHeader;
  @BindView(R.id.tv_week_day)
  TextView tvHeaderWeekDay;
  @BindView(R.id.fl_empty)
  View vEmpty;

  /**
   * Created along with the activity, so posted runnables run on the activity's thread. release
   * removes any that are still pending.
   */
  private Handler handler = new Handler();

  private Dialog loadingDialog;
  private WebComicsUpdatedAdapter adapter;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_web_comics_updated;
  }

  @OnClick(R.id.ivTitleLeft)
  void back() {
    finish();
  }

  @OnClick(R.id.fl_empty)
  void reload() {
    // The data view is shown optimistically before the request. updateViews decides again from the
    // item count once a result arrives.
    vData.setVisibility(View.VISIBLE);
    vEmpty.setVisibility(View.GONE);
    loadingDialog.show();
    loadUpdates();
  }

  @Override
  protected void initView() {
    // title
    tvTitle.setText(R.string.web_comics_updated_title);

    // content
    vHeader.setTranslationY(-CommUtils.dpToPx(this, 48.0F));
    adapter = new WebComicsUpdatedAdapter(this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    rvUpdated.getRefreshableView().setLayoutManager(layoutManager);
    rvUpdated.getRefreshableView().setAdapter(adapter);

    loadingDialog = LoadingDialogs.create(this);
    // Performs the first request and shows the dialog. The item click listener is also set inside
    // loadUpdates.
    reload(); // initial request
    Analytics.onPageStart("page_daily_updates");
  }

  @Override
  protected void initData() {
    super.initData();
    rvUpdated.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override
      public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        loadUpdates();
      }
    });

    rvUpdated.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
      @Override
      public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Any pull state other than RESET moves the header up by its full measured height. The
        // scroll listener only repositions it again once the state is back to RESET.
        if (state != PullToRefreshBase.State.RESET) {
          vHeader.setTranslationY(-vHeader.getMeasuredHeight());
        }
      }
    });

    rvUpdated.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // only update the sticky header while the list is not being pulled
        if (rvUpdated.getState() == PullToRefreshBase.State.RESET) {
          // header is sticky header, find the list item in the first position of list
          View firstVisibleListItem = recyclerView.findChildViewUnder(vHeader.getMeasuredWidth() / 2, 5);
          // The row's content description becomes the header's week-day text. Rows without one
          // leave the text unchanged.
          if (firstVisibleListItem != null && firstVisibleListItem.getContentDescription() != null) {
            tvHeaderWeekDay.setText(String.valueOf(firstVisibleListItem.getContentDescription()));
          }

          // find the list item just below the sticky header
          View belowHeaderListItem = recyclerView.findChildViewUnder((float) (vHeader.getMeasuredWidth() / 2), vHeader.getMeasuredHeight() + 1);

          if (belowHeaderListItem != null && belowHeaderListItem.getTag() != null) {
            // The tag must be an Integer, or this cast throws.
            int type = (Integer) belowHeaderListItem.getTag();
            int y = belowHeaderListItem.getTop() - vHeader.getMeasuredHeight();

            if (type == 2) {
              // move sticky header up along with the list item below it
              if (belowHeaderListItem.getTop() > 0) {
                vHeader.setTranslationY(y);
              } else {
                vHeader.setTranslationY(0);
              }
            } else if (type == 3) {
              vHeader.setTranslationY(0);
            }
          }
        }
      }
    });
  }

  private void loadUpdates() {
    ApiClient.getInstance(this).getByUrl("api/v5/book/popular/day",
            new HttpRequest2.ResultCallback() {
              @Override
              public void onSuccess(String response) {
                // Once released, the activity drops the response without touching any views.
                if (isActivityDestroyed()) return;
                try {
                  // A response without a "list" key makes getString throw JSONException, which is
                  // then routed to onError.
                  final List<ModelWebComicsUpdatedDetail> details =
                          CommUtils.fromJson(new JSONObject(response).getString("list"),
                                  new TypeToken<ArrayList<ModelWebComicsUpdatedDetail>>() {
                                  }.getType());
                  // Grouping happens before posting, so the runnable only updates the adapter and
                  // the views.
                  final List<ModelWebComicsUpdated> list = groupByWeekDay(details);
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      // Items are set before updateViews, because updateViews picks the empty or
                      // data view from the adapter's item count.
                      adapter.setItems(list);
                      updateViews();
                    }
                  });
                } catch (JSONException e) {
                  e.printStackTrace();
                  // A parse failure takes the same path as a network error: the views are updated
                  // and the network-error toast is shown.
                  onError(-1000);
                }
              }

              @Override
              public void onError(int errorCode) {
                if (isActivityDestroyed()) return;
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    updateViews();
                    ToastUtils.show(WebComicsUpdatedActivity.this, R.string.error_load_data_network);
                  }
                });
              }

              @Override
              public void onNoNetwork() {
                // super runs even after release; only the view updates are skipped.
                super.onNoNetwork();
                if (isActivityDestroyed()) return;
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    updateViews();
                    ToastUtils.show(WebComicsUpdatedActivity.this, R.string.error_no_network);
                  }
                });
              }
            });

    adapter.setOnItemClickListener(new WebComicsUpdatedAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(ModelWebComicsUpdatedDetail mangaInfo) {
        Analytics.logEvent("click_manhua_page_daily_updates");
        startActivity(new Intent(WebComicsUpdatedActivity.this, DetailsActivity.class)
                .putExtra("manga_id", mangaInfo.getMangaId())
                .putExtra("event_source", 15));
      }
    });
  }

  /**
   * Starts a new group whenever a detail's timestamp differs from the previous one. Each group
   * begins with an entry built with 1 and its index, followed by one entry built with 0 per
   * detail. For timestamps [A, A, B] the result is (1,0), (0,0,d0), (0,0,d1), (1,1), (0,1,d2).
   * Only consecutive equal timestamps share a group, and a null input gives an empty list.
   */
  private List<ModelWebComicsUpdated> groupByWeekDay(List<ModelWebComicsUpdatedDetail> details) {
    List<ModelWebComicsUpdated> list = new ArrayList<>();
    // The -1 start makes the first detail open group 0, unless its timestamp is itself -1.
    long lastWeekDay = -1;
    if (details != null) {
      int weekDay = -1;
      for (int i = 0; i < details.size(); i++) {
        ModelWebComicsUpdatedDetail detail = details.get(i);
        if (lastWeekDay != detail.getTimestamp()) {
          weekDay++;
          list.add(new ModelWebComicsUpdated(1, weekDay));
          lastWeekDay = detail.getTimestamp();
        }
        ModelWebComicsUpdated updated = new ModelWebComicsUpdated(0, weekDay);
        updated.setData(detail);
        list.add(updated);
      }
    }
    return list;
  }

  /**
   * Shared by the success path and both failure paths. A failure after an earlier success keeps
   * the old items, so the list stays visible instead of the empty view.
   */
  private void updateViews() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    rvUpdated.onRefreshComplete();
    // show error view
    if (adapter.getItemCount() == 0) {
      vEmpty.setVisibility(View.VISIBLE);
      vData.setVisibility(View.GONE);
    } else {
      vEmpty.setVisibility(View.GONE);
      vData.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void release() {
    Analytics.onPageEnd("page_daily_updates");
    rvUpdated.getRefreshableView().clearOnScrollListeners();
    // Dropping pending runnables stops posted results from updating views after release.
    if (handler != null) handler.removeCallbacksAndMessages(null);
  }
}
