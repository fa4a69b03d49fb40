/*
 * Shows the account's system messages as a list grouped under day headers, showing the cached
 * first page before fetching fresh pages from the server. At startup, a background looper thread
 * reads the cached first page from the local database and posts it to the main thread.
 * refreshMessages fetches page one from timestamp "0" and replaces that cache. loadMoreMessages
 * continues from the timestamp the previous response returned. buildMessageList turns raw details
 * into header and item rows, while setFooterState and updateListState keep the footer, the
 * progress flag and the empty view in step with the adapter. Every adapter or view change is
 * posted through uiHandler, and release clears both handlers.
 */
package com.norlerel.activities.account;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.WebViewActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.activities.main.MainActivity;
import com.norlerel.db.Cache;
import com.norlerel.model.acoount.ModelMsg;
import com.norlerel.model.acoount.ModelMsgDetail;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ObjectSerializer;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rv_msg)
    PullToRefreshRecyclerView rvMsg;
    @BindView(R.id.fl_empty)
    View vEmpty;

    private MessageAdapter msgAdapter;

    /**
     * Copied from the "nextPage" flag of the latest successful response. Scroll paging only starts
     * while it is true, and it decides whether the footer stays after a load.
     */
    private boolean hasNextPage = false;
    /**
     * Paging cursor. It is null until the first refresh, which sets it to "0" for page one. Each
     * successful response then replaces it with the server's "timestamp", so the next
     * loadMoreMessages call continues from there.
     */
    private String timestamp;
    /**
     * Bumped by every refresh, so a next-page response started before it is dropped.
     */
    private volatile int refreshGeneration;
    /**
     * Worker looper used only for the cache read. workHandler posts to it; uiHandler is built with
     * the activity on the main thread and carries results back.
     */
    private HandlerThread handlerThread;
    private Handler uiHandler = new Handler();
    private Handler workHandler;
    private MangaDbManager cacheManager;

    /**
     * Day-level pattern, so two timestamps on the same calendar day format to equal strings.
     * Header grouping and the today/yesterday checks depend on that string equality.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.fl_empty)
    void reload() {
        rvMsg.setVisibility(View.VISIBLE);
        vEmpty.setVisibility(View.GONE);
        rvMsg.setRefreshing();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_msg;
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.account_message_title);
        cacheManager = MangaDbManager.getInstance(this);
        // The thread must be started and workHandler built here, before loadCachedMessages posts to
        // it below; otherwise workHandler would still be null.
        handlerThread = new HandlerThread("msg");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        msgAdapter = new MessageAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMsg.getRefreshableView().setLayoutManager(layoutManager);
        rvMsg.getRefreshableView().setAdapter(msgAdapter);
        // Runs after the adapter is attached, so the rows the cache read posts back have somewhere
        // to go.
        loadCachedMessages();
        Analytics.onPageStart("page_my_message");
    }

    @Override
    protected void initData() {
        super.initData();
        // Pull-to-refresh always restarts from the first page.
        rvMsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                SystemMsgActivity.this.refreshMessages();
            }
        });
        // Paging trigger. Once scrolling settles, it compares the two positions read from the
        // layout manager. If they meet at the end and the holder there is the adapter's
        // LoadMoreViewHolder, the next page is requested.
        rvMsg.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastItemVisible = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();

                    if(lastItemVisible == totalItemCount - 1) {
                        //加底部提示
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(lastItemVisible);

                        if(holder != null && holder instanceof MessageAdapter.LoadMoreViewHolder) {
                            if(rvMsg.isRefreshing()) {
                                return;
                            }
                            if(hasNextPage) {
                                //检查状态
                                if(msgAdapter.getShowProgress()) {
                                    return;
                                }
                                msgAdapter.setFooterShown(true);
                                msgAdapter.setShowProgress(true);

                                loadMoreMessages();
                            }
                        }
                    }
                }
            }
        });

        msgAdapter.setListener(new MessageAdapter.MessageItemListener() {
            @Override
            public void onItemClick(ModelMsgDetail detail) {
                // Messages without an action are ignored on click.
                if(detail == null || detail.getAction() == null) {
                    return;
                }
                int type = detail.getAction().getType();
                final String val = detail.getAction().getVal();

                // The action type picks the target. Type 2 opens val as a web page. Type 5 returns
                // to MainActivity with skip_type 21 and val as recommend_id. Type 6 opens the
                // details screen for manga id val. Any other type does nothing.
                switch(type) {
                    case 2:
                        //网页
                        Intent intent = new Intent(SystemMsgActivity.this, WebViewActivity.class);
                        intent.putExtra("url", val);
                        startActivity(intent);
                        break;
                    case 5:
                        //打开相关推荐
                        Intent intentRecommend = new Intent(SystemMsgActivity.this, MainActivity.class)
                                .addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // CLEAR_TOP closes the activities above an existing MainActivity in the
                        // task, this one included. The extras tell MainActivity which screen to
                        // open.
                        intentRecommend.putExtra("skip_type", 21);
                        intentRecommend.putExtra("recommend_id", val);
                        startActivity(intentRecommend);
                        break;
                    case 6:
                        startActivity(new Intent(SystemMsgActivity.this, DetailsActivity.class)
                                .putExtra("manga_id", val));
                        break;
                }
            }
        });
    }

    /**
     * Runs on the worker thread. With no "system_msg" cache entry it only posts reload. Otherwise
     * it deserializes the cached first page, builds rows with no previous date, shows them with
     * the footer hidden, then calls reload. Results are posted only while the activity is not
     * destroyed.
     */
    private void loadCachedMessages() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Cache record = cacheManager.findCache("system_msg");
                if(record == null) {
                    //加载数据
                    if(!isActivityDestroyed()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                reload();
                            }
                        });
                    }
                    return;
                }
                // The cache holds the list written by refreshMessages, so this unchecked cast
                // relies on that same shape.
                List<ModelMsgDetail> list = (List<ModelMsgDetail>) ObjectSerializer.deserialize(record.getObject());

                final List<ModelMsg> messages = buildMessageList(list, "");
                if(!isActivityDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setFooterState(false);
                            msgAdapter.setMessages(messages);
                            reload();
                        }
                    });
                }
            }
        });
    }

    private void refreshMessages() {
        // "0" requests the first page; the response's own timestamp replaces it below.
        refreshGeneration++;
        timestamp = "0";
        ApiClient.getInstance(this).getMessageList(timestamp, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    List<ModelMsgDetail> list = CommUtils.fromJson(result.getString("list"),
                            new TypeToken<ArrayList<ModelMsgDetail>>(){}.getType());
                    //缓存列表
                    cacheManager.saveCache(ObjectSerializer.serialize(list), "system_msg");
                    // Only this first page is ever cached. Appended pages are not written, so the
                    // next start shows page one alone.
                    hasNextPage = result.getBoolean("nextPage");
                    timestamp = result.getString("timestamp");
                    // An empty previous label guarantees the first item gets a date header.
                    final List<ModelMsg> messages = buildMessageList(list, "");
                    if(!isActivityDestroyed()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                msgAdapter.setMessages(messages);
                                setFooterState(hasNextPage);
                                // The new-message flag is cleared only after a successful refresh.
                                ConstantPrefs.setNewMsg(SystemMsgActivity.this, false);
                                updateListState();
                            }
                        });
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                    // A malformed body goes through onError, so it gets the same list update,
                    // footer reset and network toast. onError does not read the code passed.
                    onError(-1000);
                }
            }

            @Override
            public void onError(int errorCode) {
                if(!isActivityDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateListState();
                            setFooterState(false);
                            ToastUtils.showMessage(SystemMsgActivity.this, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if(!isActivityDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateListState();
                            setFooterState(false);
                            ToastUtils.showMessage(SystemMsgActivity.this, R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    private void loadMoreMessages() {
        final int generation = refreshGeneration;
        ApiClient.getInstance(this).getMessageList(timestamp, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    List<ModelMsgDetail> list = CommUtils.fromJson(result.getString("list"),
                            new TypeToken<ArrayList<ModelMsgDetail>>(){}.getType());
                    if(generation != refreshGeneration) {
                        return;
                    }
                    hasNextPage = result.getBoolean("nextPage");
                    timestamp = result.getString("timestamp");
                    // Rebuilds the label of the last row already shown, using the same
                    // today/yesterday substitution as buildMessageList, so grouping carries across
                    // pages. For example, if the last shown item and the new page's first item are
                    // both from yesterday, both map to the yesterday string and no second header
                    // is added.
                    String lastDateText = "";
                    ModelMsgDetail lastDetail = msgAdapter.getLastDetail();
                    if(lastDetail != null) {
                        lastDateText = dateFormat.format(new Date(lastDetail.getTimestamp()));
                        Calendar todayCal = Calendar.getInstance();
                        Calendar yesterdayCal = Calendar.getInstance();
                        yesterdayCal.setTime(todayCal.getTime());
                        // Setting DAY_OF_MONTH to day - 1 relies on Calendar's default lenient
                        // mode. On the 1st the value becomes day 0, which rolls back to the last
                        // day of the previous month.
                        yesterdayCal.set(Calendar.DAY_OF_MONTH, yesterdayCal.get(Calendar.DAY_OF_MONTH) - 1);
                        String todayDateStr = dateFormat.format(todayCal.getTime());
                        String yesterdayDateStr = dateFormat.format(yesterdayCal.getTime());
                        if(todayDateStr.equals(lastDateText)) {
                            lastDateText = getString(R.string.today);
                        }
                        else if(yesterdayDateStr.equals(lastDateText)) {
                            lastDateText = getString(R.string.yesterday);
                        }
                    }
                    final List<ModelMsg> messages = buildMessageList(list, lastDateText);

                    if(!isActivityDestroyed()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(generation != refreshGeneration) {
                                    return;
                                }
                                //追加列表并且设置下一页状态
                                msgAdapter.appendMessages(messages);
                                setFooterState(hasNextPage);
                                updateListState();
                            }
                        });
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                }
            }

            @Override
            public void onError(int errorCode) {
                if(!isActivityDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the footer returns to the previous hasNextPage and
                            // progress is cleared, so reaching the end again retries the same
                            // timestamp.
                            setFooterState(hasNextPage);
                            updateListState();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if(!isActivityDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setFooterState(hasNextPage);
                            updateListState();
                        }
                    });
                }
            }
        });
    }

    /**
     * Makes adapter rows: a type 1 date row whenever the day label changes, then a type 0 row for
     * each detail. lastDateText is the label of the row just before this batch. For example, with
     * "" and details from today, today and an older day D, the result is [header today, item,
     * item, header D, item]. Only consecutive same-day items share a header.
     */
    private List<ModelMsg> buildMessageList(List<ModelMsgDetail> list, String lastDateText) {
        List<ModelMsg> result = new ArrayList<>();
        Calendar todayCal = Calendar.getInstance();
        Calendar yesterdayCal = Calendar.getInstance();
        yesterdayCal.setTime(todayCal.getTime());
        yesterdayCal.set(Calendar.DAY_OF_MONTH, yesterdayCal.get(Calendar.DAY_OF_MONTH) - 1);
        String todayDateStr = dateFormat.format(todayCal.getTime());
        String yesterdayDateStr = dateFormat.format(yesterdayCal.getTime());

        for(ModelMsgDetail detail : list) {
            // The timestamp is read as epoch milliseconds, then reduced to a day string, or to the
            // today/yesterday text when it matches.
            String dateText = dateFormat.format(new Date(detail.getTimestamp()));
            if(todayDateStr.equals(dateText)) {
                dateText = getString(R.string.today);
            }
            else if(yesterdayDateStr.equals(dateText)) {
                dateText = getString(R.string.yesterday);
            }

            if(!lastDateText.equals(dateText)) {
                ModelMsg date = new ModelMsg();
                date.setType(1);
                date.setDate(dateText);
                result.add(date);

                lastDateText = dateText;
            }

            ModelMsg msgDetail = new ModelMsg();
            msgDetail.setType(0);
            msgDetail.setDetail(detail);
            result.add(msgDetail);
        }

        return result;
    }

    /**
     * Every load completion ends here. Clearing showProgress reopens the paging guard in the
     * scroll listener. The parameter shadows the field, so callers pass the footer state they want
     * shown.
     */
    private void setFooterState(boolean hasNextPage) {
        msgAdapter.setShowProgress(false);
        msgAdapter.setFooterShown(hasNextPage);
    }

    private void updateListState() {
        rvMsg.onRefreshComplete();
        // Shows the empty view instead of the list when the adapter reports no rows.
        if(msgAdapter.getItemCount() == 0) {
            vEmpty.setVisibility(View.VISIBLE);
            rvMsg.setVisibility(View.GONE);
        }
        else {
            vEmpty.setVisibility(View.GONE);
            rvMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void release() {
        Analytics.onPageEnd("page_my_message");
        rvMsg.getRefreshableView().clearOnScrollListeners();
        if(workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if(handlerThread != null) {
            handlerThread.quit();
        }
        if(uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }
}
