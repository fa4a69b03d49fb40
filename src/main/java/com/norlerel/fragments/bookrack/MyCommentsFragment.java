/*
 * Shows a paged list of either the user's own comments or replies to the user, with
 * pull-to-refresh, load-more on scroll, a popup to switch between the two kinds and a popup menu
 * of actions for each comment. commentType and the timestamp cursor are shared by every request.
 * loadFirstPage resets the cursor to "0" and replaces the adapter rows. loadNextPage sends the
 * cursor from the previous response and appends rows. Each network callback stores hasNextPage and
 * timestamp, then posts its view updates through handler, and releasePresenter drops any posts
 * still pending. Deletes, returns from the reply screen and type switches end either in a fresh
 * first-page load or in removing one row.
 */
package com.norlerel.fragments.bookrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.activities.comment.CommentReplyActivity;
import com.norlerel.activities.comment.CommentReplyInputActivity;
import com.norlerel.activities.comment.CommentsActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.model.comment.ModelUserComment;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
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

public class MyCommentsFragment extends BaseFragment {
    /**
     * The binding class assigns these four fields directly, so they must stay non-private.
     */
    @BindView(R.id.tv_comment_type)
    TextView tvCommentType;
    @BindView(R.id.ll_comment_type)
    View llCommentType;
    @BindView(R.id.rv_comment)
    PullToRefreshRecyclerView rvComment;
    @BindView(R.id.ll_empty)
    View vEmpty;
    /**
     * Both popups are built once in initViews and reused for every show.
     */
    private PopupWindow menuPopup, typePopup;
    private MyCommentsAdapter adapter;
    /**
     * 1 selects the user's own comments and 2 selects replies to the user. The value is sent to
     * getUserComments and picks the label. It is forced to 2 whenever the stored reply count is
     * above zero.
     */
    private int commentType = 1;
    private Dialog loadingDialog;
    /**
     * Copied from "nextPage" in the last response. It gates load-more and decides whether the
     * footer text is shown.
     */
    private boolean hasNextPage;
    /**
     * Paging cursor: "0" for the first page, then whatever "timestamp" the server last returned.
     */
    private String timestamp;
    /**
     * Entries of the action menu. Their click listeners are replaced each time the menu opens, so
     * they always act on the comment tapped last.
     */
    private TextView tvMenuReply, tvMenuReplyContent, tvMenuContent;
    /**
     * Bound to the looper of the thread that creates the fragment. Every view update from a
     * network callback is posted here.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_comments;
    }

    @Override
    protected void initViews() {
        // Shown only while a delete request is in flight.
        loadingDialog = LoadingDialogs.createLoadingDialog(getContext());
        adapter = new MyCommentsAdapter(getContext());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvComment.getRefreshableView().setLayoutManager(manager);
        rvComment.getRefreshableView().setAdapter(adapter);
        // Both popups must exist before any click handler or adapter callback can reach them.
        setupTypePopup();
        setupMenuPopup();
        // 如果有回复提醒则展示回复我的评论
        if (ConstantPrefs.getReplyCount(getContext()) > 0) {
            commentType = 2;
        }
        // The label must match the commentType chosen above before the list starts refreshing.
        updateTypeLabel();
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        rvComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A pull always restarts from the first page of the current type.
                loadFirstPage();
            }
        });
        rvComment.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The scroll listener can fire after the fragment is detached, so it stops here
                // before touching the adapter.
                if (isDestroyedOrDetached()) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // 滑到底加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
                    // isBusy keeps a second request from starting while a refresh or another
                    // load-more is running. The footer is switched to loading before the request
                    // goes out, and every callback of loadNextPage that reaches the UI clears it
                    // again through applyPageState.
                    if (!isBusy() && hasNextPage) {
                        adapter.setShowFooterText(true);
                        adapter.setLoadingMore(true);
                        loadNextPage();
                    }
                }
            }
        });

        adapter.setListener(new MyCommentsAdapter.OnCommentActionListener() {
            @Override
            public void onContentClick(ModelUserComment comment) {
                startActivity(new Intent(getContext(), DetailsActivity.class)
                        .putExtra("event_source", 6)
                        .putExtra("manga_id", comment.getMangaId()));
            }

            @Override
            public void onItemClick(final int position, final ModelUserComment comment) {
                LoadingDialogs.createConfirmDialog(getContext(), getString(R.string.dlg_cancel), getString(R.string.dlg_confirm), getString(R.string.dialog_delete_comment), new LoadingDialogs.ConfirmCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // 是漫画评论还是章节评论
                        int type = TextUtils.isEmpty(comment.getChapterId()) ? 1 : 2;
                        // 如果是回复评论
                        if (comment.getReplyType() > 0) {
                            type = 3;
                        }
                        // Example: a comment with chapterId "c1" and replyType 0 gives type 2. The
                        // same comment with replyType 1 gives 3, whatever its chapter. A comment
                        // with an empty chapterId and replyType 0 gives 1.
                        deleteComment(position, type, comment.getId(), comment.getMangaId(), comment.getChapterId());
                    }
                }, true).show();
            }

            @Override
            public void onReplyClick(ModelUserComment comment) {
                Intent intent = new Intent(getContext(), CommentReplyInputActivity.class);
                intent.putExtra("reply_comment_id", comment.getId());
                intent.putExtra("reply_user_nick_name", comment.getUserNickName());
                startActivityForResult(intent, 1);
                // Enters with the alpha_in animation and no exit animation for the current screen.
                getActivity().overridePendingTransition(R.anim.alpha_in, 0);
            }

            @Override
            public void onDeleteClick(final ModelUserComment comment) {
                tvMenuReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissMenuPopup();
                        onReplyClick(comment);
                    }
                });
                tvMenuReplyContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissMenuPopup();
                        onSourceCommentClick(comment.getSourceCommentId());
                    }
                });
                tvMenuContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissMenuPopup();
                        onContentClick(comment);
                    }
                });
                if (menuPopup != null) {
                    // Centred over the fragment's root view. The menu is full-screen, so the
                    // offsets are zero.
                    menuPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
                }
            }

            @Override
            public void onPraiseClick(ModelUserComment comment) {
                Intent intent = new Intent(getContext(), CommentsActivity.class);
                intent.putExtra("manga_id", comment.getMangaId());
                intent.putExtra("manga_chapter_id", comment.getChapterId());
                intent.putExtra("manga_name", comment.getMangaName());
                intent.putExtra("manga_cover", comment.getMangaCover());
                intent.putExtra("manga_chapter_index", comment.getChapterIndex());
                intent.putExtra("manga_chapter_name", comment.getChapterName());
                intent.putExtra("manga_author", comment.getAuthor());
                intent.putExtra("flurry_type", "page_home_comment");
                startActivity(intent);
            }

            @Override
            public void onSourceCommentClick(String commentID) {
                Intent intent = new Intent(getContext(), CommentReplyActivity.class);
                intent.putExtra("comment_id", commentID);
                startActivity(intent);
            }
        });
        // Started once the refresh listener is set, since setRefreshing calls it at once. While
        // the list is refreshing, isBusy reports true, which blocks the type popup and load-more
        // until onRefreshComplete.
        rvComment.setRefreshing();
    }

    /**
     * 展示类型弹窗
     */
    @OnClick(R.id.ll_comment_type)
    void showTypeView() {
        // Ignored while a load is running, so the type cannot change mid-request. The popup drops
        // 4 dp below the type label.
        if (!isBusy()) {
            typePopup.showAsDropDown(llCommentType, 0, CommUtils.dpToPx(getContext(), 4));
        }
    }

    /**
     * 重新加载数据
     */
    @OnClick(R.id.ll_empty)
    void refresh() {
        // Also called after a type switch and after a successful reply. It undoes the layout set
        // up by updateEmptyState before refreshing again.
        vEmpty.setVisibility(View.GONE);
        rvComment.setVisibility(View.VISIBLE);
        rvComment.setRefreshing();
    }

    private void updateTypeLabel() {
        // Any value other than 1 shows the reply-to-me label.
        if (commentType == 1) {
            tvCommentType.setText(R.string.comment_my_comments);
        } else {
            tvCommentType.setText(R.string.comment_reply_to_me);
        }
    }

    /**
     * 设置类型弹窗
     */
    private void setupTypePopup() {
        View popupView = View.inflate(getContext(), R.layout.layout_comment_type_view, null);
        popupView.findViewById(R.id.tv_type_my_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the type already shown only closes the popup. Otherwise the old rows are
                // cleared first, so entries of the previous type never sit on screen during the
                // reload.
                if (commentType == 1) {
                    dismissTypePopup();
                } else {
                    commentType = 1;
                    dismissTypePopup();
                    updateTypeLabel();
                    adapter.clearComments();
                    refresh();
                }
            }
        });
        popupView.findViewById(R.id.tv_type_reply_to_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentType == 2) {
                    dismissTypePopup();
                } else {
                    commentType = 2;
                    dismissTypePopup();
                    updateTypeLabel();
                    adapter.clearComments();
                    refresh();
                }
            }
        });
        // The popup is 160 × 113 dp and focusable, so it takes touch focus while it is shown.
        typePopup = new PopupWindow(popupView, CommUtils.dpToPx(getContext(), 160), CommUtils.dpToPx(getContext(), 113), true);
        typePopup.setTouchable(true);
        typePopup.setOutsideTouchable(true);
        // 弹窗外可以触发关闭弹窗操作
        typePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    /**
     * 关闭类型弹窗
     */
    private void dismissTypePopup() {
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }
    }

    /**
     * 设置操作弹窗
     */
    private void setupMenuPopup() {
        View menuView = View.inflate(getContext(), R.layout.layout_comment_menu_view, null);
        tvMenuReply = (TextView) menuView.findViewById(R.id.tv_menu_reply);
        tvMenuReplyContent = (TextView) menuView.findViewById(R.id.tv_menu_reply_content);
        tvMenuContent = (TextView) menuView.findViewById(R.id.tv_menu_content);
        menuView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenuPopup();
            }
        });
        menuView.findViewById(R.id.v_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenuPopup();
            }
        });
        // Full-screen so that v_root covers everything around the menu. Tapping v_root or cancel
        // closes the menu.
        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        // 弹窗外可以触发关闭弹窗操作
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    /**
     * 关闭操作弹窗
     */
    private void dismissMenuPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    private boolean isBusy() {
        // True while a pull-to-refresh or a load-more request is in flight. Both load paths and
        // the type popup check it.
        return rvComment.isRefreshing() || adapter.isLoadingMore();
    }

    private void loadFirstPage() {
        // Any cursor from earlier pages is discarded here, so paging always restarts at the first
        // page.
        timestamp = "0";
        ApiClient.getInstance(getContext()).getUserComments(commentType, timestamp, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The response must contain "list", "nextPage" and "timestamp". If any is
                    // missing, a JSONException is thrown and handled below as error -1000.
                    final List<ModelUserComment> comments = CommUtils.fromJson(json.getString("list"), new TypeToken<ArrayList<ModelUserComment>>() {
                    }.getType());
                    // Paging state is stored before the detached check, so the cursor advances
                    // even if the result is never shown.
                    hasNextPage = json.getBoolean("nextPage");
                    timestamp = json.getString("timestamp");
                    if (isDestroyedOrDetached()) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The second argument is true only for the replies-to-me view.
                            adapter.replaceComments(comments, commentType == 2);
                            applyPageState(hasNextPage);
                            rvComment.onRefreshComplete();
                            updateEmptyState();
                            if (commentType == 2) {
                                // Seeing the replies clears the stored count, so initViews and
                                // onFragmentShow stop forcing type 2.
                                ConstantPrefs.setReplyCount(getContext(), 0);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure goes through the same path as a network error: the refresh
                    // ends, the empty state is checked and the load-error toast is shown.
                    onError(-1000);
                }
            }

            @Override
            public void onError(int errCode) {
                if (isDestroyedOrDetached()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rvComment.onRefreshComplete();
                        updateEmptyState();
                        ToastUtils.show(getContext(), R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (isDestroyedOrDetached()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rvComment.onRefreshComplete();
                        updateEmptyState();
                        ToastUtils.show(getContext(), R.string.error_no_network);
                    }
                });
            }
        });
    }

    private void loadNextPage() {
        // Continues from the cursor returned with the previous page.
        ApiClient.getInstance(getContext()).getUserComments(commentType, timestamp, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    final List<ModelUserComment> comments = CommUtils.fromJson(json.getString("list"), new TypeToken<ArrayList<ModelUserComment>>() {
                    }.getType());
                    hasNextPage = json.getBoolean("nextPage");
                    timestamp = json.getString("timestamp");
                    if (isDestroyedOrDetached()) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // No onRefreshComplete here, because load-more never enters the
                            // refreshing state.
                            adapter.appendComments(comments);
                            applyPageState(hasNextPage);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                }
            }

            @Override
            public void onError(int errCode) {
                if (isDestroyedOrDetached()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the loading flag and restores the footer from the previous
                        // hasNextPage, so another scroll to the bottom can retry.
                        applyPageState(hasNextPage);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (isDestroyedOrDetached()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyPageState(hasNextPage);
                    }
                });
            }
        });
    }

    private void deleteComment(final int position, final int type, String commentID, String mangaId, String chapterId) {
        // Every callback that reaches the UI dismisses this dialog through dismissLoading.
        loadingDialog.show();
        ApiClient.getInstance(getContext()).deleteUserComment(type, commentID, mangaId, chapterId, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (isDestroyedOrDetached()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        adapter.removeComment(position);
                        ToastUtils.show(getContext(), R.string.delete_success);
                        // Removing the last row switches to the empty view.
                        updateEmptyState();
                    }
                });
            }

            @Override
            public void onError(int errCode) {
                if (isDestroyedOrDetached()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtils.show(getContext(), R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (isDestroyedOrDetached()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtils.show(getContext(), R.string.error_no_network);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the reply input screen, is handled. It reloads the first page of
        // the current type.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    refresh();
                    break;
            }
        }
    }

    private void updateEmptyState() {
        // The empty view takes the list's place, and tapping it calls refresh. With one or more
        // rows, the list is made visible and the empty view is hidden.
        if (adapter.getItemCount() == 0) {
            vEmpty.setVisibility(View.VISIBLE);
            rvComment.setVisibility(View.GONE);
        } else {
            vEmpty.setVisibility(View.GONE);
            rvComment.setVisibility(View.VISIBLE);
        }
    }

    private void applyPageState(boolean hasNextPage) {
        // Example: when nextPage is false, the loading flag is cleared and the footer text is
        // hidden, so no further load-more starts.
        adapter.setLoadingMore(false);
        adapter.setShowFooterText(hasNextPage);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void scrollToTop() {
        // rvComment is null before the views are bound and after unbind.
        if (rvComment != null) {
            rvComment.getRefreshableView().scrollToPosition(0);
        }
    }

    @Override
    protected void releasePresenter() {
        rvComment.getRefreshableView().clearOnScrollListeners();
        if (handler != null) {
            // Drops posted runnables so none of them touches views after release.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onFragmentShow() {
        // Each time the fragment is shown with replies pending, it switches to replies and
        // reloads. The null check skips this before the views exist. The page timing started here
        // is ended in onFragmentHide.
        super.onFragmentShow();
        Analytics.onPageStart("page_home_comment");
        if (rvComment != null && ConstantPrefs.getReplyCount(getContext()) > 0) {
            commentType = 2;
            updateTypeLabel();
            rvComment.setRefreshing();
        }
    }

    @Override
    public void onFragmentHide() {
        Analytics.onPageEnd("page_home_comment");
        super.onFragmentHide();
    }
}
