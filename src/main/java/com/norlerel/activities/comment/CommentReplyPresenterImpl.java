/*
 * Loads a comment with its replies page by page, posts replies and toggles likes, reporting each
 * outcome to a CommentReplyView. Every network callback first checks view.isDestroyed(), then
 * posts its view change through handler, so cancelPending can drop those still queued. loadReplies
 * resets the paging cursor and must run before loadMoreReplies, which continues from the timestamp
 * the last response stored. Likes show in the view at once and are rolled back on failure, while
 * pendingLikes blocks repeat toggles of a comment whose request is running.
 */
package com.norlerel.activities.comment;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.model.comment.ModelComment;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyPresenterImpl implements CommentReplyPresenter {

    private CommentReplyView view;
    // 这个列表中的评论id是已经在网络传输过程中的评论，点赞完成后，会移除，在网络错误时，也会被移除
    private List<String> pendingLikes;
    /**
     * Paging cursor: null until loadReplies sets it to "0"; each successful load replaces it with
     * the response's "timestamp".
     */
    private String lastTimestamp;
    /**
     * Last "nextPage" value, exposed through hasMoreReplies and left unchanged by failed loads.
     */
    private boolean hasNextPage = false;
    /**
     * new Handler() binds to the Looper of the thread running the constructor, so the presenter
     * must be built on the thread that owns the view.
     */
    private Handler handler;
    private Context context;

    public CommentReplyPresenterImpl(Context context, CommentReplyView view) {
        this.context = context;
        this.view = view;

        handler = new Handler();
        pendingLikes = new ArrayList<>();
    }

    /**
     * The first page loads as a whole: any error, including a malformed body, gives the view
     * showLoadError() and a toast instead of partial data.
     */
    @Override
    public void loadReplies(final String commentId) {
        lastTimestamp = "0";
        ApiClient.getInstance(context).getCommentReplies(commentId, lastTimestamp, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String jsonQuestion = json.getString("question");
                    String jsonReplies = json.getString("list");
                    // The parent comment comes under "question" and the first page of replies
                    // under "list"; if either fails to parse, the whole load goes to onError.
                    final ModelComment question = CommUtils.fromJson(jsonQuestion, ModelComment.class);
                    final List<ModelCommentReplyDetail> replies = CommUtils.fromJson(jsonReplies, new TypeToken<ArrayList<ModelCommentReplyDetail>>() {
                    }.getType());
                    // Stored before the destroyed check, so the cursor advances even when the
                    // screen is already gone.
                    hasNextPage = json.getBoolean("nextPage");
                    lastTimestamp = json.getString("timestamp");

                    if (!view.isDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showCommentDetail(question, replies, hasNextPage);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000); // 表示json转换异常
                }
            }

            @Override
            public void onError(int statusCode) {
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showLoadError();
                            ToastUtils.showToast(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showLoadError();
                            ToastUtils.showToast(context, R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadMoreReplies(String commentId) {
        ApiClient.getInstance(context).getCommentReplies(commentId, lastTimestamp, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String jsonReplies = json.getString("list");
                    final List<ModelCommentReplyDetail> replies = CommUtils.fromJson(jsonReplies, new TypeToken<ArrayList<ModelCommentReplyDetail>>() {
                    }.getType());
                    hasNextPage = json.getBoolean("nextPage");
                    lastTimestamp = json.getString("timestamp");

                    if (!view.isDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.appendReplies(replies, hasNextPage);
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
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike a first-page failure, a failed extra page does not call
                            // showLoadError; it only calls onLoadMoreFailed and shows a toast.
                            view.onLoadMoreFailed();
                            ToastUtils.showToast(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onLoadMoreFailed();
                            ToastUtils.showToast(context, R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void postReply(String commentId, String content, int userId) {
        ApiClient.getInstance(context).replyComment(commentId, content, userId, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onPostFinished();
                            view.onReplyPosted();
                        }
                    });
                }
            }

            @Override
            public void onError(int statusCode) {
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onPostFinished();
                            ToastUtils.showToast(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onPostFinished();
                            ToastUtils.showToast(context, R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void likeComment(final int position, final String commentId, final boolean isPraise) {
        if (!pendingLikes.contains(commentId)) { // 只有在该评论没有正在请求点赞数据的情况下才允许
            pendingLikes.add(commentId);
            // Called directly rather than through handler, so it runs on the caller's thread
            // before the request starts.
            view.updateLikeState(position, isPraise);

            if (isPraise) {
                ApiClient.getInstance(this.context).likeComment(commentId, new HttpRequest2.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        pendingLikes.remove(commentId);
                    }

                    @Override
                    public void onError(int statusCode) {
                        // Once the view is destroyed, the id stays in pendingLikes and no rollback
                        // is posted.
                        if (!view.isDestroyed()) {
                            pendingLikes.remove(commentId);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(context, R.string.error_load_data_network);
                                    view.updateLikeState(position, false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        if (!view.isDestroyed()) {
                            pendingLikes.remove(commentId);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(context, R.string.error_no_network);
                                    view.updateLikeState(position, false);
                                }
                            });
                        }
                    }
                });
            } else {
                ApiClient.getInstance(this.context).unlikeComment(commentId, new HttpRequest2.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        pendingLikes.remove(commentId);
                    }

                    @Override
                    public void onError(int statusCode) {
                        if (!view.isDestroyed()) {
                            pendingLikes.remove(commentId);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(context, R.string.error_load_data_network);
                                    view.updateLikeState(position, true);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();

                        if (!view.isDestroyed()) {
                            pendingLikes.remove(commentId);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(context, R.string.error_no_network);
                                    view.updateLikeState(position, true);
                                }
                            });
                        }
                    }
                });
            }
        }

    }

    @Override
    public void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean hasMoreReplies() {
        return hasNextPage;
    }
}
