/*
 * Shows the user's recharge records from getOrderList, called with type 0, in a pull-to-refresh
 * list that pages as the user scrolls, with a placeholder that reloads when tapped. Each record
 * row can also open a feedback mail for its order. A refresh goes to refreshData, which resets the
 * shared timestamp cursor and replaces the rows. Reaching the load-more footer goes to
 * loadNextPage, which sends the saved cursor and appends. hasNextPage and the adapter's pageLoading
 * flag decide whether a page request may start. Callbacks make all UI changes through one Handler,
 * whose pending work releasePresenter clears.
 */
package com.norlerel.fragments.account;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.account.AccountSelectActivity;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.model.recharge.ModelTransaction;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRecordFragment extends BaseFragment
{
    /**
     * Filled in by RechargeRecordFragment_ViewBinding. The inner RecyclerView comes from
     * getRefreshableView.
     */
    @BindView(R.id.rv_transaction)
    PullToRefreshRecyclerView rvTransation;
    /**
     * Placeholder that replaces the list when a completed refresh leaves no items. Taps on it go
     * to reload.
     */
    @BindView(R.id.fl_empty)
    View vEmpty;
    /**
     * Used for rows, the load-more flags and the feedback listener. It must exist before
     * onViewReady registers that listener.
     */
    private RechargeRecordAdapter adapter;

    /**
     * Updated from "nextPage" after every successful response, and required to be true before the
     * scroll listener requests another page.
     */
    private boolean hasNextPage = false;

    /**
     * Cursor for the next request. "0" means the first page, and every successful response
     * replaces it with the server's "timestamp", so loadNextPage resumes after the last page
     * received.
     */
    private String timestamp = "0";

    /**
     * Raised by every refreshData. A page response whose request started under an older value is
     * ignored.
     */
    private int requestGeneration = 0;
    /**
     * Posted callbacks run on the thread that built the fragment. releasePresenter removes
     * whatever is still queued.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_transaction;
    }

    /**
     * Makes the list visible again before starting the refresh, so the indicator shows. Data only
     * loads if setRefreshing reaches the onRefresh listener, because that listener is the only
     * caller of refreshData.
     */
    @OnClick(R.id.fl_empty)
    void reload()
    {
        vEmpty.setVisibility(View.GONE);
        rvTransation.setVisibility(View.VISIBLE);
        rvTransation.setRefreshing();
    }

    @Override
    protected void initViews()
    {
        adapter = new RechargeRecordAdapter(getContext());
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvTransation.getRefreshableView().setLayoutManager(manager);
        rvTransation.getRefreshableView().setAdapter(adapter);

        // Triggers the first load half a second after setup. Because it is queued on the handler,
        // it is cancelled if releasePresenter runs first.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                rvTransation.setRefreshing();
            }
        }, 500L);
    }

    @Override
    protected void onViewReady()
    {
        super.onViewReady();
        // Every refresh, whether from a pull, reload or the delayed first load, starts over from
        // the first page.
        rvTransation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView)
            {
                refreshData();
            }
        });
        // Each feedback tap logs an analytics event and then opens a feedback mail carrying the
        // tapped transaction's order id.
        adapter.setFeedbackListener(new RechargeRecordAdapter.FeedbackListener()
        {
            @Override
            public void onFeedbackClick(ModelTransaction transaction)
            {
                Analytics.logEvent("click_mail_button", "recharge_pay_details");
                CommUtils.sendFeedbackEmailWithOrderId(getContext(), transaction.getOrderId());
            }
        });
        // Load-more trigger, checked only when scrolling stops.
        rvTransation.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager llManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    int lastPosition = llManager.findLastVisibleItemPosition();
                    // Continues only when findLastVisibleItemPosition() equals getItemCount() minus one and the holder findViewHolderForAdapterPosition returns for
                    // that position is the adapter's LoadMoreHolder. A page is therefore requested
                    // only when the footer row itself is bound.
                    if (lastPosition == llManager.getItemCount() - 1)
                    {
                        RecyclerView.ViewHolder holder = rvTransation.getRefreshableView().findViewHolderForAdapterPosition(lastPosition);
                        if (holder != null && holder instanceof RechargeRecordAdapter.LoadMoreHolder)
                        {
                            // No paging during a refresh, after the server said there is no next
                            // page, or while a page is already loading. Setting pageLoading to true
                            // is the in-flight mark, and updateLoadMoreState clears it on both
                            // success and failure. Example: no refresh running, hasNextPage true
                            // and pageLoading false show the spinner, set the mark, and request with
                            // the current timestamp.
                            if (!rvTransation.isRefreshing() && hasNextPage && !adapter.isPageLoading())
                            {
                                adapter.setLoadingVisible(true);
                                adapter.setPageLoading(true);
                                loadNextPage();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Restarts from the first page ("0"). The cursor is replaced only when this response arrives,
     * so after a failed refresh paging goes on from where the list ends.
     */
    private void refreshData()
    {
        requestGeneration++;
        // A page still in flight is dropped when it answers, so its in-flight mark is cleared here.
        adapter.setPageLoading(false);
        // PurchaseRecordFragment sends 1 here instead of 0.
        ApiClient.getInstance(getContext()).getOrderList(0,// 1：操作
                                                         // 0：充值
            "0", new HttpRequest2.ResultCallback()
            {
                @Override
                public void onSuccess(String response)
                {
                    try
                    {
                        // Expects "list", "nextPage" and "timestamp". Any missing key or bad JSON
                        // throws JSONException, which becomes onError(-1000).
                        JSONObject jsonObject = new JSONObject(response);
                        final List<ModelTransaction> items = CommUtils
                            .fromJson(jsonObject.getString("list"),
                                      new com.google.gson.reflect.TypeToken<ArrayList<ModelTransaction>>()
                                      {
                                      }.getType());
                        // Both fields change even if the fragment has gone. The posted runnable
                        // reads hasNextPage at run time.
                        hasNextPage = jsonObject.getBoolean("nextPage");
                        timestamp = jsonObject.getString("timestamp");
                        if (!isDestroyedOrDetached())
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // replaceItems discards pages appended earlier. The load-more
                                    // state is reset from hasNextPage, and updateEmptyView stops
                                    // the indicator and picks the list or the placeholder.
                                    adapter.replaceItems(items);
                                    updateLoadMoreState(hasNextPage);
                                    updateEmptyView();
                                }
                            });
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        // This is the callback's own onError, so a parse failure shows the same
                        // toast and empty-view handling as a request error. The status value is
                        // ignored.
                        onError(-1000);
                    }
                }

                @Override
                public void onError(int status)
                {
                    // Rows from an earlier successful load remain after a failed refresh, so the
                    // placeholder appears only when the adapter is already empty.
                    if (!isDestroyedOrDetached())
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ToastUtils
                                    .show(getContext(), R.string.error_load_data_network);
                                updateEmptyView();
                            }
                        });
                    }
                }

                @Override
                public void onNoNetwork()
                {
                    super.onNoNetwork();
                    // Same as onError apart from the toast text.
                    if (!isDestroyedOrDetached())
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ToastUtils.show(getContext(), R.string.error_no_network);
                                updateEmptyView();
                            }
                        });
                    }
                }

                @Override
                public void onUnauthorized()
                {
                    super.onUnauthorized();
                    // The user is sent out of the screen entirely: the host activity finishes and
                    // AccountSelectActivity opens.
                    if (!isDestroyedOrDetached())
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                getActivity().finish();
                                startActivity(new Intent(getContext(),
                                    AccountSelectActivity.class));
                            }
                        });
                    }
                }
            });
    }

    /**
     * Requests the page after the saved cursor and appends it. The refresh indicator and the empty
     * view are not touched on any path.
     */
    private void loadNextPage()
    {
        final int generation = requestGeneration;
        ApiClient.getInstance(getContext()).getOrderList(0,//1：操作
                //0：充值
                timestamp, new HttpRequest2.ResultCallback()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            final List<ModelTransaction> items = CommUtils.fromJson(jsonObject
                                .getString("list"),
                                new com.google.gson.reflect.TypeToken<ArrayList<ModelTransaction>>()
                                {
                                }.getType());
                            // The cursor only moves on success, so a failed page is requested
                            // again with the same timestamp. A page requested before the latest
                            // refresh is dropped.
                            final boolean nextPage = jsonObject.getBoolean("nextPage");
                            final String nextTimestamp = jsonObject.getString("timestamp");
                            if (!isDestroyedOrDetached())
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (generation != requestGeneration)
                                        {
                                            return;
                                        }
                                        hasNextPage = nextPage;
                                        timestamp = nextTimestamp;
                                        // The earlier rows are kept, and updateLoadMoreState lifts
                                        // the in-flight mark.
                                        adapter.appendItems(items);
                                        updateLoadMoreState(hasNextPage);
                                    }
                                });
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            // Routes to this callback's onError, which resets only the footer.
                            onError(-1000);
                        }
                    }

                    @Override
                    public void onError(int status)
                    {
                        // hasNextPage keeps its previous value and the in-flight mark is cleared,
                        // so scrolling back to the footer retries. No toast is shown for a failed
                        // page.
                        if (!isDestroyedOrDetached())
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (generation != requestGeneration)
                                    {
                                        return;
                                    }
                                    updateLoadMoreState(hasNextPage);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoNetwork()
                    {
                        super.onNoNetwork();
                        // A missing network is handled like any other failed page, through onError
                        // with -100.
                        onError(-100);
                    }

                    @Override
                    public void onUnauthorized()
                    {
                        super.onUnauthorized();
                        // Same exit to AccountSelectActivity as in refreshData.
                        if (!isDestroyedOrDetached())
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    getActivity().finish();
                                    startActivity(new Intent(getContext(),
                                        AccountSelectActivity.class));
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Runs after every refreshData outcome except the unauthorized one. It ends the refresh
     * indicator, then shows the placeholder when adapter.getItemCount() is 0 and the list
     * otherwise. Example: an empty first page hides the list and shows the placeholder, and
     * tapping it refreshes again.
     */
    private void updateEmptyView()
    {
        rvTransation.onRefreshComplete();
        if (adapter.getItemCount() == 0)
        {
            vEmpty.setVisibility(View.VISIBLE);
            rvTransation.setVisibility(View.GONE);
        } else
        {
            vEmpty.setVisibility(View.GONE);
            rvTransation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears pageLoading unconditionally so the scroll listener may request again. The loading
     * footer shows only when loadMoreState is true, and with false the hasNextPage check stops
     * further requests.
     */
    private void updateLoadMoreState(boolean loadMoreState)
    {
        adapter.setPageLoading(false);
        adapter.setLoadingVisible(loadMoreState);
    }

    @Override
    public void scrollToTop()
    {

    }

    /**
     * Calls clearOnScrollListeners() on the inner RecyclerView and removes all queued handler work, including the
     * delayed first load and UI updates posted by responses that already arrived.
     */
    @Override
    protected void releasePresenter()
    {
        rvTransation.getRefreshableView().clearOnScrollListeners();
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
