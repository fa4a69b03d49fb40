/*
 * Shows the user's order records from getOrderList, called with type 1, in a pull-to-refresh list
 * that pages as the user scrolls, with a placeholder that reloads when tapped. Each refresh calls
 * refreshData, which starts again from the first page and replaces the adapter contents. Reaching
 * the load-more footer calls loadNextPage, which appends rows. Both requests share the timestamp
 * cursor and the hasNextPage flag, and the adapter's pageLoading flag blocks a second page request
 * while one is running. Network callbacks make every UI change through the shared Handler, and
 * releasePresenter drops any work still pending there.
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

public class PurchaseRecordFragment extends BaseFragment
{
    /**
     * Filled in by PurchaseRecordFragment_ViewBinding. The inner RecyclerView is reached through
     * getRefreshableView.
     */
    @BindView(R.id.rv_transaction)
    PullToRefreshRecyclerView rvTransation;
    /**
     * Shown instead of the list when a finished refresh leaves the adapter empty. A tap on it goes
     * to reload.
     */
    @BindView(R.id.fl_empty)
    View vEmpty;
    /**
     * The only adapter for the list. replaceItems, appendItems and both load-more flags all act on
     * it.
     */
    private PurchaseRecordAdapter adapter;

    /**
     * Copied from the "nextPage" field of each successful response. While it is false, the scroll
     * listener never starts loadNextPage.
     */
    private boolean hasNextPage = false;

    /**
     * Paging cursor sent with every request. "0" asks for the first page, and each successful
     * response overwrites it with its own "timestamp" value, so the next loadNextPage continues
     * from where the last page ended.
     */
    private String timestamp = "0";
    /**
     * Callbacks posted here run on the thread that created the fragment. releasePresenter removes
     * everything still queued.
     */
    private Handler handler = new Handler();

    /**
     * Raised by every refreshData. A page response whose request started under an older value is
     * ignored.
     */
    private int requestGeneration = 0;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_transaction;
    }

    /**
     * The placeholder is swapped back for the list before refreshing, so the refresh indicator can
     * be seen. refreshData is only reached through the refresh listener, so this depends on
     * setRefreshing delivering onRefresh.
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
        adapter = new PurchaseRecordAdapter(getContext());
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvTransation.getRefreshableView().setLayoutManager(manager);
        rvTransation.getRefreshableView().setAdapter(adapter);
        // Starts the first load by itself half a second after setup. Because it is posted through
        // the shared handler, releasePresenter cancels it if the fragment is torn down first.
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
        // Pull gestures, reload and the delayed first load all arrive here, and every one of them
        // restarts from the first page.
        rvTransation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView)
            {
                refreshData();
            }
        });
        // Load-more trigger. It acts only once scrolling has come to rest.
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
                    // The value from findLastVisibleItemPosition() must equal getItemCount() minus one, and the holder that findViewHolderForAdapterPosition returns
                    // for that position must be the adapter's LoadMoreHolder. Paging therefore
                    // depends on the footer row being bound, not on how far the user scrolled.
                    if (lastPosition == llManager.getItemCount() - 1)
                    {
                        RecyclerView.ViewHolder holder = rvTransation.getRefreshableView().findViewHolderForAdapterPosition(lastPosition);
                        if (holder != null && holder instanceof PurchaseRecordAdapter.LoadMoreHolder)
                        {
                            // Paging is skipped while a refresh is running, after the server
                            // reported no next page, or while an earlier page is still in flight.
                            // Setting pageLoading to true marks a request as in flight, and
                            // updateLoadMoreState clears the mark when the page arrives or fails.
                            // Example: hasNextPage true, pageLoading false and no refresh running
                            // gives a visible spinner, a blocked footer, and a request using the
                            // current timestamp.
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
     * Loads the first page ("0") again. The cursor is replaced only when this response arrives,
     * so after a failed refresh paging goes on from where the list ends.
     */
    private void refreshData()
    {
        requestGeneration++;
        // A page still in flight is dropped when it answers, so its in-flight mark is cleared here.
        adapter.setPageLoading(false);
        // RechargeRecordFragment makes the same call with 0 as the first argument.
        ApiClient.getInstance(getContext()).getOrderList(1,// 1：操作
                                                         // 0：充值
            "0", new HttpRequest2.ResultCallback()
            {
                @Override
                public void onSuccess(String response)
                {
                    try
                    {
                        // The body must contain "list", "nextPage" and "timestamp". A missing key
                        // or malformed JSON throws JSONException and ends in onError(-1000).
                        JSONObject jsonObject = new JSONObject(response);
                        final List<ModelTransaction> items = CommUtils
                            .fromJson(jsonObject.getString("list"),
                                      new com.google.gson.reflect.TypeToken<ArrayList<ModelTransaction>>()
                                      {
                                      }.getType());
                        // These fields are written before the fragment check, so they change even
                        // when no UI update follows. The posted runnable reads hasNextPage when it
                        // runs, not the value it had at this point.
                        hasNextPage = jsonObject.getBoolean("nextPage");
                        timestamp = jsonObject.getString("timestamp");
                        if (!isDestroyedOrDetached())
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // replaceItems drops any pages appended earlier.
                                    // updateLoadMoreState then clears the in-flight mark and shows
                                    // the footer only if more pages exist. Last, updateEmptyView
                                    // ends the refresh indicator and chooses between the list and
                                    // the placeholder.
                                    adapter.replaceItems(items);
                                    updateLoadMoreState(hasNextPage);
                                    updateEmptyView();
                                }
                            });
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        // This calls the callback's own onError, so a parse failure gives the same
                        // toast and empty-view handling as a network error. The status value is
                        // never read.
                        onError(-1000);
                    }
                }

                @Override
                public void onError(int status)
                {
                    // A failed refresh leaves the previous items in the adapter, so the
                    // placeholder appears only if the list was already empty.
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
                    // No network gets its own toast text but the same empty-view handling as
                    // onError.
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
                    // An unauthorized response takes the user out of the list completely: the host
                    // activity finishes and AccountSelectActivity starts.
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
     * Fetches the page after the current cursor and appends it. Unlike refreshData, it leaves the
     * refresh indicator and the empty view untouched.
     */
    private void loadNextPage()
    {
        final int generation = requestGeneration;
        ApiClient.getInstance(getContext()).getOrderList(1,//1：操作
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
                            // The cursor advances only on success. After a failure, the next
                            // attempt sends the same timestamp again. A page requested before the
                            // latest refresh is dropped.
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
                                        // appendItems keeps the earlier rows. updateLoadMoreState
                                        // then allows the next page request.
                                        adapter.appendItems(items);
                                        updateLoadMoreState(hasNextPage);
                                    }
                                });
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            // Goes to the onError of this callback, not of refreshData's, so a bad
                            // page only resets the footer.
                            onError(-1000);
                        }
                    }

                    @Override
                    public void onError(int status)
                    {
                        // A failed page keeps hasNextPage as it was and clears the in-flight mark,
                        // so scrolling back to the footer retries with the same cursor. No toast
                        // is shown.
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
                        // Sends a missing network to onError with -100, which only resets the
                        // footer.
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
     * Called at the end of every refreshData outcome except the unauthorized one. It always stops
     * the refresh indicator, then makes exactly one of the list and the placeholder visible based
     * on adapter.getItemCount(). Example: a successful refresh whose list is empty shows the
     * placeholder and hides the list.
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
     * Always clears the pageLoading mark that the scroll listener sets, which allows another page
     * request. The loading footer shows only when loadMoreState is true. With false the footer
     * hides, and the hasNextPage check blocks any further request.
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
     * Calls clearOnScrollListeners() on the inner RecyclerView, then removes every runnable still queued on the
     * handler. That includes the delayed first load and any UI updates posted by responses that
     * already arrived.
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
