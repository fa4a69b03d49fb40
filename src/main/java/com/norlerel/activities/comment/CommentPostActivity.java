/*
 * Lets the user write a comment on a whole manga or, when a chapter id is passed in, on one
 * chapter, and sends it to the server. initView reads the manga and chapter details from the
 * launching intent, and submit later uses them. submit checks the text and a cooldown for that
 * kind of comment before calling ApiClient. The result callbacks go back through a Handler to
 * update the stored times, close the loading dialog and show a toast. release ends the analytics
 * page and clears that Handler's queue, so results arriving after teardown do nothing.
 */
package com.norlerel.activities.comment;

import android.app.Dialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.TypefaceUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2.ResultCallback;
import com.norlerel.view.LoadingDialogs;

public class CommentPostActivity extends BaseActivity {

    private String author;// 漫画作者
    private String chapterId;
    private String chapterIndex;
    private String chapterName;
    /**
     * Created along with the activity, so posted runnables run on the thread that built it;
     * release empties its queue.
     */
    private Handler handler = new Handler();
    @BindView(R.id.et_input)
    EditText etInput;
    private Dialog loadingDialog;
    private String mangaCover;
    private String mangaId;
    private String mangaName;
    /**
     * Analytics label; initView overwrites it with the intent's flurry_type extra.
     */
    private String flurryType = "manga_details";

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_post;
    }

    @Override
    protected void initView() {
        etInput.setTypeface(TypefaceUtils.getTypeface(this));
        loadingDialog = LoadingDialogs.create(this);
        // All extras are read once here and only used by submit; a missing extra leaves its field
        // null.
        mangaId = getIntent().getStringExtra("manga_id");
        chapterId = getIntent().getStringExtra("manga_chapter_id");
        mangaName = getIntent().getStringExtra("manga_name");
        mangaCover = getIntent().getStringExtra("manga_cover");
        chapterIndex = getIntent().getStringExtra("manga_chapter_index");
        chapterName = getIntent().getStringExtra("manga_chapter_name");
        author = getIntent().getStringExtra("manga_author");
        flurryType = getIntent().getStringExtra("flurry_type");
        Analytics.onPageStart("page_book_comment", flurryType);
    }

    /**
     * Only dismisses the loading dialog if it is showing; every callback path calls it before its
     * toast.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @OnClick(R.id.tv_submit)
    void submit() {
        // Trimmed, so a comment made only of spaces counts as empty.
        String input = etInput.getText().toString().trim();
        if (input.isEmpty()) {
            ToastUtils.show(this, R.string.comment_submit_empty);
        } else {
            // An empty chapter id means a whole-manga comment, with a 300000 ms (5 minute)
            // cooldown; chapter comments wait 60000 ms. E.g. 120000 ms after the last manga
            // comment, 120000 < 300000 refuses a manga comment, while a chapter comment passes.
            // The times are written only on success, so a failed post starts no cooldown.
            if (TextUtils.isEmpty(chapterId)) {
                if (System.currentTimeMillis() - ConstantPrefs.getLastMangaCommentTime(this) < 5 * 60 * 1000) {
                    ToastUtils.show(this, R.string.rest_for_5);
                    return;
                }
            } else {
                if (System.currentTimeMillis() - ConstantPrefs.getLastChapterCommentTime(this) < 60 * 1000) {
                    ToastUtils.show(this, R.string.rest_for_1);
                    return;
                }
            }

            // Stays up until one of the callbacks dismisses it through dismissLoadingDialog.
            loadingDialog.show();
            ApiClient.getInstance(this).postBookChapterComment(mangaId, mangaName, mangaCover, chapterIndex, chapterName,
                chapterId, author, input, new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Does nothing once the activity is destroyed; otherwise posts to the
                        // handler so prefs, toast and finish run on the handler's thread.
                        if (!isActivityDestroyed()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Records the time for the same kind that submit checked,
                                    // chosen by the same empty chapter id test.
                                    if (TextUtils.isEmpty(chapterId)) {
                                        ConstantPrefs.recordLastMangaCommentTime(CommentPostActivity.this);
                                    } else {
                                        ConstantPrefs.recordLastChapterCommentTime(CommentPostActivity.this);
                                    }
                                    dismissLoadingDialog();
                                    ToastUtils.show(CommentPostActivity.this, R.string.succeeded);
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int statusCode) {
                        if (!isActivityDestroyed()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the screen and the typed text stay, so the user
                                    // can send again.
                                    dismissLoadingDialog();
                                    ToastUtils.show(CommentPostActivity.this, R.string.error_load_data_network);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        if (!isActivityDestroyed()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    ToastUtils.show(CommentPostActivity.this, R.string.error_no_network);
                                }
                            });
                        }
                    }
                });
        }
    }

    @Override
    protected void initData() {
        super.initData();
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps input at 900 chars: pasting 1000 keeps the first 900 and puts the cursor at
                // the end. setText fires this callback again, but the length is then exactly 900,
                // so it does not loop.
                if (s.length() > 900) {
                    etInput.setText(s.toString().substring(0, 900));
                    etInput.setSelection(900);
                    ToastUtils.show(CommentPostActivity.this, R.string.comment_length_toast);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void release() {
        // Same page name as in initView, so the analytics start and end pair up.
        String str = "page_book_comment";
        Analytics.onPageEnd(str, flurryType);
        // Dropping every queued runnable stops a late result from toasting or finishing a
        // torn-down screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
