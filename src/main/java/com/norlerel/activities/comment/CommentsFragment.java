/*
 * Shows a paged, pull-to-refresh list of comments for a manga or chapter and lets the user like,
 * unlike and reply to them. A refresh runs loadComments with the cursor reset to "0". An idle
 * scroll at the end runs loadMoreComments with the cursor from the last response. Both post their
 * view changes through handler, and only while the fragment is still attached. Like toggles change
 * the row at once and are rolled back on failure, while pendingCommentIds blocks a second toggle
 * of the same comment. releasePresenter drops any posts still queued.
 */
package com.norlerel.activities.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.model.comment.ModelComment;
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

public class CommentsFragment extends BaseFragment {

    /**
     * Filled in by CommentsFragment_ViewBinding; the wrapper holds the real RecyclerView, reached
     * through getRefreshableView().
     */
    @BindView(R.id.rv_comments)
    PullToRefreshRecyclerView rvComments;
    /**
     * Shown instead of the list when the adapter is empty; the binding turns a tap on it into a
     * call to refresh(), so it doubles as a retry.
     */
    @BindView(R.id.ll_empty)
    View vEmpty;

    private CommentsAdapter commentsAdapter;

    /**
     * Sent unchanged to getBookChapterComments; 2 is used unless the "type" argument overrides it.
     */
    private int commentType = 2;
    /**
     * Copied from the last successful response's "nextPage"; it gates loading more and drives the
     * end footer through onPageLoaded, and failed loads leave it as it was.
     */
    private boolean hasNextPage = false;

    /**
     * Paging cursor: "0" asks for the first page, and each successful response replaces it with
     * its "timestamp" for the next loadMoreComments call.
     */
    private String timestamp = "0";
    /**
     * Bumped by every refresh, so a next-page response started before it is dropped.
     */
    private volatile int refreshGeneration;
    /**
     * Created with the fragment, so it posts to the Looper of the thread that constructed it;
     * routing every view change through it lets releasePresenter cancel them all at once.
     */
    private Handler handler = new Handler();
    /**
     * Both ids default to empty and are replaced only when the matching argument key is present.
     */
    private String mangaId = "";
    private String chapterId = "";

    // Ids of comments whose like/unlike request is still in flight
    private List<String> pendingCommentIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comments;
    }

    // 点击空白部分刷新
    @OnClick(R.id.ll_empty)
    void refresh() {
        rvComments.setVisibility(View.VISIBLE);
        vEmpty.setVisibility(View.GONE);
        rvComments.setRefreshing();
    }

    @Override
    protected void initViews() {

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("type")) {
                commentType = arguments.getInt("type");
            }

            if (arguments.containsKey("manga_id")) {
                mangaId = arguments.getString("manga_id");
            }

            if (arguments.containsKey("manga_chapter_id")) {
                chapterId = arguments.getString("manga_chapter_id");
            }
        }

        commentsAdapter = new CommentsAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The list lives inside the pull-to-refresh wrapper, so the layout manager and adapter go
        // on the inner view.
        rvComments.getRefreshableView().setLayoutManager(layoutManager);
        rvComments.getRefreshableView().setAdapter(commentsAdapter);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        rvComments.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadComments();
            }
        });

        commentsAdapter.setListener(new CommentsAdapter.CommentActionListener() {
            @Override
            public void onPraiseClick(int position, final ModelComment comment, final boolean isPraise) {

                setCommentLiked(position, comment, isPraise);
            }

            @Override
            public void onReplyClick(String id, String userId) {
                // A reply target only reaches the host when it is a CommentsActivity; in any other
                // host the tap does nothing.
                if (getActivity() != null && getActivity() instanceof CommentsActivity) {
                    ((CommentsActivity) getActivity()).setReplyTarget(id, userId);
                }
            }

            @Override
            public void onReplyMoreClick(ModelComment replyDetail) {
                Intent intent = new Intent(getContext(), CommentReplyActivity.class);
                // The reply thread is identified only by the "comment_id" extra.
                intent.putExtra("comment_id", replyDetail.getId());
                startActivity(intent);
            }
        });

        rvComments.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int pos = layoutManager.findLastVisibleItemPosition();
                int lastPos = layoutManager.getItemCount() - 1;

                // Load the next page once the list rests on its last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pos == lastPos && !rvComments.isRefreshing() && hasNextPage && !commentsAdapter.isLoadingVisible()) {
                    // Showing the loading footer before the request makes isLoadingVisible() true,
                    // so later idle events skip this branch until onPageLoaded hides it again;
                    // without it, one rest at the end could start several requests for the same
                    // cursor.
                    commentsAdapter.setEndVisible(true);
                    commentsAdapter.setLoadingVisible(true);
                    loadMoreComments();
                }
            }
        });
        // The first load starts once the refresh listener is set, since setRefreshing calls it.
        refresh();
    }

    @Override
    public void scrollToTop() {
    }

    /**
     * Optimistic toggle. Example: liking comment "42" adds "42" to pendingCommentIds and shows the
     * row liked at once, and a second tap is ignored while the request runs. If the server errors,
     * "42" is removed, a toast appears and the row returns to unliked. On success the pending id
     * is simply cleared and the row stays as shown.
     */
    private void setCommentLiked(final int position, final ModelComment comment, final boolean isPraise) {
        // A toggle for a comment still in flight is dropped silently.
        if (!pendingCommentIds.contains(comment.getId())) {
            pendingCommentIds.add(comment.getId());

            commentsAdapter.updateLike(position, isPraise);

            if (isPraise) {
                ApiClient.getInstance(getContext()).likeComment(comment.getId(), new HttpRequest2.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        pendingCommentIds.remove(comment.getId());
                    }

                    @Override
                    public void onError(int statusCode) {
                        // Once detached, the id stays in pendingCommentIds and no rollback is
                        // posted.
                        if ( !isDestroyedOrDetached()) {
                            pendingCommentIds.remove(comment.getId());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(getContext(), R.string.error_load_data_network);
                                    // Restores the state before the tap, at the position captured
                                    // when the tap happened.
                                    commentsAdapter.updateLike(position, false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        if (!isDestroyedOrDetached()) {
                            pendingCommentIds.remove(comment.getId());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(getContext(), R.string.error_no_network);
                                    commentsAdapter.updateLike(position, false);
                                }
                            });
                        }
                    }
                });
            } else {
                // Mirror of the like branch: a failure restores the liked state.
                ApiClient.getInstance(getContext()).unlikeComment(comment.getId(), new HttpRequest2.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        pendingCommentIds.remove(comment.getId());
                    }

                    @Override
                    public void onError(int statusCode) {
                        if (!isDestroyedOrDetached()) {
                            pendingCommentIds.remove(comment.getId());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(getContext(), R.string.error_load_data_network);
                                    commentsAdapter.updateLike(position, true);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        if (!isDestroyedOrDetached()) {
                            pendingCommentIds.remove(comment.getId());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(getContext(), R.string.error_no_network);
                                    commentsAdapter.updateLike(position, true);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private void loadComments() {
        // Resetting the cursor makes a refresh always fetch the first page, whatever was loaded
        // before.
        refreshGeneration++;
        timestamp = "0";
        ApiClient.getInstance(getContext()).getBookChapterComments(timestamp, mangaId, chapterId, commentType, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String jsonList = json.getString("list");
                    // Parsing and the field updates happen before the attach check, so timestamp
                    // and hasNextPage advance even when the result is then discarded.
                    final List<ModelComment> comments = CommUtils.fromJson(jsonList, new TypeToken<ArrayList<ModelComment>>() {
                    }.getType());
                    timestamp = json.getString("timestamp");
                    hasNextPage = json.getBoolean("nextPage");

                    if (!isDestroyedOrDetached()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rvComments.onRefreshComplete();
                                // Replaces the whole list, unlike appendComments in
                                // loadMoreComments.
                                commentsAdapter.setComments(comments);
                                // Runs after the refresh completes and hides the list when the
                                // adapter is empty, leaving the tappable empty view.
                                updateEmptyState();
                                onPageLoaded(hasNextPage);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body takes the same path as a server error; -1000 marks the
                    // parse failure, and onError here does not read the code.
                    onError(-1000);
                }
            }

            @Override
            public void onError(int statusCode) {
                if (!isDestroyedOrDetached()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            rvComments.onRefreshComplete();
                            updateEmptyState();
                            // Reuses the previous hasNextPage, so paging state is unchanged after
                            // a failed refresh.
                            onPageLoaded(hasNextPage);
                            ToastUtils.showToast(getContext(), R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!isDestroyedOrDetached()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            rvComments.onRefreshComplete();
                            updateEmptyState();
                            onPageLoaded(hasNextPage);
                            ToastUtils.showToast(getContext(), R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    /**
     * Precondition: timestamp holds the cursor from the last successful load; the scroll listener
     * calls this only when hasNextPage is true and no refresh is running.
     */
    private void loadMoreComments() {
        final int generation = refreshGeneration;
        ApiClient.getInstance(getContext()).getBookChapterComments(timestamp, mangaId, chapterId, commentType, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String jsonList = json.getString("list");

                    final List<ModelComment> comments = CommUtils.fromJson(jsonList, new TypeToken<ArrayList<ModelComment>>() {
                    }.getType());
                    if (generation != refreshGeneration) {
                        return;
                    }
                    timestamp = json.getString("timestamp");
                    hasNextPage = json.getBoolean("nextPage");

                    if (!isDestroyedOrDetached()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (generation != refreshGeneration) {
                                    return;
                                }
                                commentsAdapter.appendComments(comments);
                                onPageLoaded(hasNextPage);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                }
            }

            @Override
            public void onError(int statusCode) {
                if (!isDestroyedOrDetached()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed page only hides the loading footer and leaves the cursor
                            // alone, so the next idle scroll at the end asks for the same page
                            // again.
                            onPageLoaded(hasNextPage);
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!isDestroyedOrDetached()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageLoaded(hasNextPage);
                        }
                    });
                }
            }
        });
    }

    private void updateEmptyState() {
        if (commentsAdapter.getItemCount() == 0) {
            vEmpty.setVisibility(View.VISIBLE);
            rvComments.setVisibility(View.GONE);
        } else {
            vEmpty.setVisibility(View.GONE);
            rvComments.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setEndVisible follows the flag: true while more pages remain, false on the last one; the
     * loading footer is always hidden.
     */
    private void onPageLoaded(boolean hasNextPage1) {
        commentsAdapter.setLoadingVisible(false);
        commentsAdapter.setEndVisible(hasNextPage1);
    }

    @Override
    protected void releasePresenter() {
        rvComments.getRefreshableView().clearOnScrollListeners();
        // Clearing every queued Runnable stops posted callbacks from touching views after
        // teardown; requests still running are not cancelled, which is why each callback also
        // checks isDestroyedOrDetached.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
