/*
 * Shows one top-level comment with its replies and lets the user reply, like items and page
 * through more replies. The activity is the view for CommentReplyPresenter: it asks the presenter
 * to load, load more, post or like. The presenter answers through the CommentReplyView methods,
 * which switch between the data and error views, feed the adapter and dismiss the loading dialog.
 * replyMode and replyToId hold where the next reply goes. Tapping an item in the list retargets
 * them, and closing the soft keyboard resets them to the top-level comment.
 */
package com.norlerel.activities.comment;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.model.comment.ModelComment;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.TypefaceUtils;
import com.norlerel.view.LoadingDialogs;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import java.util.List;

public class CommentReplyActivity extends BaseActivity implements CommentReplyView {

    private CommentReplyAdapter adapter;
    private String commentId;// 一级评论id
    @BindView(R.id.et_comment)
    EditText etComment;
    @BindView(R.id.ll_comment)
    LinearLayout llComment;
    private Dialog loadingDialog;
    private CommentReplyPresenter presenter;
    /**
     * Mode 1 goes with replyToId equal to commentId; mode 2 goes with the id of another tapped
     * item. postReply gets both together.
     */
    private int replyMode = 1;// 1: 回复一级评论, 2: 回复二级评论
    private String replyToId;// 回复提交的id
    @BindView(R.id.rv_reply)
    PullToRefreshRecyclerView rvReply;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ll_empty_view)
    View vEmpty;// 页面加载错误视图
    @BindView(R.id.ll_data)
    View vData;// 内容视图

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.iv_submit)
    void comment() {
        // Empty after trimming is refused; otherwise the dialog stays until onPostFinished
        // dismisses it.
        String input = etComment.getText().toString().trim();
        if (input.isEmpty()) {
            ToastUtils.show(this, R.string.comment_submit_empty);
        } else {
            loadingDialog.show();
            presenter.postReply(replyToId, input, replyMode);
        }
    }

    @OnClick(R.id.ll_empty_view)
    void reload() {
        // The error view hides while the dialog shows and the load runs.
        vEmpty.setVisibility(View.GONE);
        loadingDialog.show();
        presenter.loadReplies(commentId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_reply;
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.comment_detail_title);
        etComment.setTypeface(TypefaceUtils.getTypeface(this));
        loadingDialog = LoadingDialogs.create(this);
        commentId = getIntent().getStringExtra("comment_id");
        // Without a top-level comment id there is nothing to load, so the screen closes before the
        // presenter and list are set up.
        if (TextUtils.isEmpty(commentId)) {
            finish();
            return;
        }
        presenter = new CommentReplyPresenterImpl(this, this);
        // Replies start out aimed at the top-level comment.
        replyToId = commentId;
        adapter = new CommentReplyAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(1);
        rvReply.getRefreshableView().setLayoutManager(layoutManager);
        rvReply.getRefreshableView().setAdapter(adapter);
        // 软键盘收起后恢复为回复一级评论
        llComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard counts as closed when less than 200 px of the root view lie below
                // the visible frame. E.g. a root height of 1920 with r.bottom 1920 gives 0 and
                // resets the target; with the keyboard up, r.bottom 1100 gives 820 and keeps it.
                Rect r = new Rect();
                llComment.getWindowVisibleDisplayFrame(r);
                if (llComment.getRootView().getHeight() - r.bottom < 200) {
                    replyMode = 1;
                    replyToId = commentId;
                    // The hint names the top-level author again and focus is dropped, matching the
                    // reset to mode 1.
                    etComment.setHint(getString(R.string.reply_hint, adapter.getCommentAuthorName()));
                    etComment.clearFocus();
                }
            }
        });
        // The first load goes through reload, so it hides the error view and shows the dialog just
        // as a retry does.
        reload();
        Analytics.onPageStart("page_reply");
    }

    @Override
    protected void initData() {
        super.initData();
        rvReply.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull to refresh reloads the whole thread, not just the next page.
                presenter.loadReplies(commentId);
            }
        });
        adapter.setActionListener(new CommentReplyAdapter.CommentActionListener() {
            @Override
            public void onReplyClick(String commentId, String userNickName) {
                // Here commentId is the tapped item's id and shadows the field. The draft is
                // cleared only when the target changes, so tapping the same item twice keeps the
                // text.
                if (!replyToId.equals(commentId)) {
                    etComment.getText().clear();
                }
                // Tapping the top-level comment itself gives mode 1; any other item gives mode 2.
                if (CommentReplyActivity.this.commentId.equals(commentId)) {
                    replyMode = 1;
                } else {
                    replyMode = 2;
                }
                etComment.setHint(getString(R.string.reply_hint, userNickName));
                replyToId = commentId;
                CommUtils.showKeyboard(etComment);
            }

            @Override
            public void onPraiseClick(int pos, String praiseId, boolean add) {
                presenter.likeComment(pos, praiseId, add);
            }
        });
        rvReply.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The next page is requested only when newState is 0 and findLastVisibleItemPosition() equals getItemCount() - 1, no
                // refresh is running, the presenter reports more pages and no load-more is already
                // running. The loading flag set below blocks a second request until
                // setLoadMoreState clears it.
                if (newState == 0 && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && !rvReply.isRefreshing() &&
                    presenter.hasMoreReplies() && !adapter.isLoadingMore()) {
                    adapter.setShowFooter(true);
                    adapter.setLoadingMore(true);
                    presenter.loadMoreReplies(commentId);
                }
            }
        });
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same 900-char cap as CommentPostActivity; the nested callback from setText sees
                // exactly 900 and stops.
                if (s.length() > 900) {
                    etComment.setText(s.toString().substring(0, 900));
                    etComment.setSelection(900);
                    ToastUtils.show(CommentReplyActivity.this, R.string.comment_length_toast);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void release() {
        Analytics.onPageEnd("page_reply");
        rvReply.getRefreshableView().clearOnScrollListeners();
        // Asks the presenter to cancel its pending work as the screen is released.
        presenter.cancelPending();
    }

    /**
     * Every page result or failure ends the loading state; the footer stays only while hasMore is
     * true.
     */
    private void setLoadMoreState(boolean hasMore) {
        adapter.setLoadingMore(false);
        adapter.setShowFooter(hasMore);
    }

    @Override
    public void showCommentDetail(ModelComment comment, List<ModelCommentReplyDetail> list, boolean hasMore) {
        // A full load replaces the adapter contents, resets paging from hasMore and points the hint
        // at the top-level author.
        vEmpty.setVisibility(View.GONE);
        vData.setVisibility(View.VISIBLE);
        rvReply.onRefreshComplete();
        onPostFinished();
        setLoadMoreState(hasMore);
        adapter.setCommentAndReplies(comment, list);
        etComment.setHint(getString(R.string.reply_hint, comment.getUserNickName()));
    }

    @Override
    public void appendReplies(List<ModelCommentReplyDetail> list, boolean hasMore) {
        setLoadMoreState(hasMore);
        adapter.appendReplies(list);
    }

    @Override
    public void showLoadError() {
        // On a load error, shows the empty view, whose click calls reload, and stops both the pull
        // indicator and the dialog.
        vEmpty.setVisibility(View.VISIBLE);
        vData.setVisibility(View.GONE);
        rvReply.onRefreshComplete();
        onPostFinished();
    }

    @Override
    public void onLoadMoreFailed() {
        // Passing true keeps the footer, so scrolling to the end again retries the page.
        setLoadMoreState(true);
    }

    @Override
    public void onReplyPosted() {
        // Clears the sent draft and hides the keyboard, then refreshes the list.
        etComment.getText().clear();
        CommUtils.hideKeyboard(this, etComment);
        ToastUtils.show(this, R.string.succeeded);
        rvReply.setRefreshing();
    }

    @Override
    public void updateLikeState(int pos, boolean add) {
        adapter.updatePraise(pos, add);
    }

    @Override
    public void onPostFinished() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        CommUtils.hideKeyboard(this, etComment);
        super.onPause();
    }
}
