/*
 * Screen for writing a reply to a comment. It reads the target comment id and the replied-to
 * user's nickname from the launching Intent, caps the input at 900 characters and posts the
 * trimmed text through ApiClient.replyComment. Network callbacks are re-posted to a Handler, and
 * each of them dismisses the loading dialog. Only success clears the text, sets RESULT_OK and
 * finishes, while failures leave the screen open with a toast. release removes any pending posts
 * so that none runs after teardown.
 */
package com.norlerel.activities.comment;

import android.app.Dialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.TypefaceUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.view.LoadingDialogs;

public class CommentReplyInputActivity extends BaseActivity {
    @BindView(R.id.et_comments)
    EditText etComments;

    private Dialog loadingDialog;
    private String replyCommentId; // 回复的评论的id
    /**
     * This is created with the activity, so the posted callbacks run on the looper of the thread
     * that built it.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_reply_input;
    }

    @Override
    protected void initView() {
        //设置字体
        etComments.setTypeface(TypefaceUtils.getTypeface(this));
        loadingDialog = LoadingDialogs.create(this);
        // These extras are read with no default, so a missing id is sent as null and a missing
        // nickname is formatted into the hint as it stands.
        replyCommentId = getIntent().getStringExtra("reply_comment_id");
        String replyUserNickName = getIntent().getStringExtra("reply_user_nick_name");
        etComments.setHint(getString(R.string.reply_hint, replyUserNickName));
    }

    @OnClick(R.id.ll_out)
    void hideInput() {
        finish();
    }

    @OnClick(R.id.iv_submit)
    void comment() {
        // The text is trimmed, so input made only of whitespace counts as empty and is never sent.
        String content = etComments.getText().toString().trim();

        if (content.isEmpty()) {
            ToastUtils.show(this, R.string.comment_submit_empty);
        } else {
            loadingDialog.show();
            ApiClient.getInstance(this).replyComment(replyCommentId, content, 2, new HttpRequest2.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    // Each callback is skipped once the activity is destroyed, and otherwise hands
                    // its UI work to the handler.
                    if (!isActivityDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                etComments.getText().clear();
                                // This only dismisses the loading dialog when it is showing; it is
                                // called on every outcome.
                                dismissLoadingDialog();
                                ToastUtils.show(CommentReplyInputActivity.this, R.string.succeeded);
                                finishWithResult();
                            }
                        });
                    }
                }

                @Override
                public void onError(int status) {
                    if (!isActivityDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtils.show(CommentReplyInputActivity.this, R.string.error_load_data_network);
                            }
                        });
                    }
                }

                @Override
                public void onNoNetwork() {
                    // The base callback's handling runs first, and then the dialog is dismissed
                    // and the no-network toast shown.
                    super.onNoNetwork();
                    if (!isActivityDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtils.show(CommentReplyInputActivity.this, R.string.error_no_network);
                            }
                        });
                    }
                }
            });
        }
    }

    // 关闭加载对话框
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void finishWithResult() {
        // RESULT_OK is set only on a successful send; closing the screen through hideInput sets no
        // result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();

        etComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text longer than 900 characters is cut back to 900 with the cursor at the end.
                // The nested callback that setText triggers sees exactly 900, so it does not cut
                // again.
                if (s.length() > 900) {
                    etComments.setText(s.toString().substring(0, 900));
                    etComments.setSelection(900);
                    ToastUtils.show(CommentReplyInputActivity.this, R.string.comment_length_toast);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, on success or through hideInput, plays the alpha_out exit animation.
        overridePendingTransition(R.anim.alpha_out, 0);
    }

    @Override
    protected void release() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
