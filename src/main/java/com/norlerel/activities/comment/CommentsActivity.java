/*
 * Shows a manga's comments in two or three swipeable tabs and lets the user post a new comment, or
 * reply to one, from a single input field. initView reads the intent extras and fixes the tab
 * layout. The pager adapter then builds each CommentsFragment once and keeps it in a field, so
 * refreshFragments can reload every tab after a successful post. Reply mode is turned on by
 * setReplyTarget and turned off by the layout listener when the soft keyboard closes. comment()
 * reads that flag to choose between a reply request and a new post. Network callbacks post their
 * UI work to handler, whose queue release empties.
 */
package com.norlerel.activities.comment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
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
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.TypefaceUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.view.LoadingDialogs;
import com.norlerel.view.util.PagerSlidingTabStrip;

public class CommentsActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tb_comments)
    PagerSlidingTabStrip tbComments;
    @BindView(R.id.vp_comments)
    ViewPager vpComments;
    @BindView(R.id.et_comments)
    EditText etComments;
    @BindView(R.id.ll_comments)
    LinearLayout llComments;

    /**
     * String resource ids of the tab titles. The adapter uses its length as the page count, so it
     * must be filled in initView before the adapter is attached.
     */
    private int[] tabTitleIds;
    /**
     * Page positions that getItem compares against. With no chapter they become -1, 0 and 1, so no
     * page ever matches the chapter index and the chapter fragment is never built.
     */
    private int chapterTabIndex = 0;
    private int hottestTabIndex = 1;
    private int latestTabIndex = 2;
    /**
     * Each fragment is kept after its first creation so refreshFragments can reach it. A null
     * field means that tab has not been built yet.
     */
    private CommentsFragment chapterCommentsFragment;
    private CommentsFragment hottestFragment;
    private CommentsFragment latestFragment;

    private String mangaId;
    private String chapterId;
    private String mangaName;
    private String mangaCover;
    private String chapterIndex;
    private String chapterName;
    private String mangaAuthor;
    /**
     * Created when the activity is constructed, so posted runnables run on the main thread.
     * release drops any that are still pending.
     */
    private Handler handler = new Handler();
    private Dialog loadingDialog;
    /**
     * This default is replaced in initView by the intent extra, which is null when the extra is
     * absent.
     */
    private String flurryType = "manga_details";
    /**
     * Reply state. replyCommentId is only compared or sent while replyMode is true, and it is
     * reset to an empty string when the keyboard closes.
     */
    private boolean replyMode = false;
    private String replyCommentId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comments;
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.comments);
        // Every extra is read with getStringExtra, so a missing one leaves its field null.
        mangaId = getIntent().getStringExtra("manga_id");
        chapterId = getIntent().getStringExtra("manga_chapter_id");
        mangaName = getIntent().getStringExtra("manga_name");
        mangaCover = getIntent().getStringExtra("manga_cover");
        chapterIndex = getIntent().getStringExtra("manga_chapter_index");
        chapterName = getIntent().getStringExtra("manga_chapter_name");
        mangaAuthor = getIntent().getStringExtra("manga_author");
        flurryType = getIntent().getStringExtra("flurry_type");
        Analytics.pageStart("page_chapter_comment", flurryType);

        // Without a chapter there is no chapter tab, so the other tabs move up
        if (TextUtils.isEmpty(chapterId)) {
            // Starting from 0, 1 and 2, this yields -1, 0 and 1, which lines the hottest and
            // latest tabs up with the two-entry title array below.
            chapterTabIndex--;
            hottestTabIndex--;
            latestTabIndex--;
            tabTitleIds = new int[]{R.string.category_hottest, R.string.category_latest};
        } else {
            tabTitleIds = new int[]{R.string.category_chapters, R.string.category_hottest, R.string.category_latest};
        }

        etComments.setTypeface(TypefaceUtils.getTypeface(this));
        CommentsPagerAdapter pagerAdapter = new CommentsPagerAdapter(getSupportFragmentManager());
        vpComments.setAdapter(pagerAdapter);
        // A limit of 2 keeps every page of a three-tab pager attached, so switching tabs does not
        // destroy and rebuild the lists.
        vpComments.setOffscreenPageLimit(2);
        // The strip reads its titles and page count from the pager's adapter, so the adapter has
        // to be set first.
        tbComments.setViewPager(vpComments);

        // The dialog is created once and reused by every post and reply. dismissLoading hides it
        // again.
        loadingDialog = LoadingDialogs.create(this);

    }

    @Override
    protected void initData() {
        super.initData();
        // The listener runs after every layout pass, including the passes caused by the soft
        // keyboard opening or closing.
        llComments.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // The bottom of the visible frame rises when the keyboard covers the window. Root
                // height minus that bottom gives the covered height: for example, 1920 minus 1100
                // gives 820, which keeps reply mode. With the keyboard closed the difference is
                // small.
                llComments.getWindowVisibleDisplayFrame(r);
                int screenHeight = llComments.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                // Keyboard closed: leave reply mode
                if (heightDifference < 200) {
                    // A reply target therefore lasts only while the keyboard is open. Any typed
                    // text stays in the field and is sent as a normal comment on the next submit.
                    replyMode = false;
                    replyCommentId = "";
                    etComments.setHint(R.string.comment_hint);
                    etComments.clearFocus();
                }
            }
        });
        tbComments.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        etComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Caps input at 900 characters. Longer text is cut to its first 900 and the cursor
                // is moved to the end. The setText call fires this method again with a length of
                // exactly 900, which fails the check, so it does not loop.
                if (charSequence.length() > 900) {
                    etComments.setText(charSequence.toString().substring(0, 900));
                    etComments.setSelection(900);
                    ToastUtils.show(CommentsActivity.this, R.string.comment_length_toast);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.iv_submit)
    void comment() {
        // The text is trimmed, so whitespace-only input counts as empty and shows a toast without
        // any request.
        final String content = etComments.getText().toString().trim();
        if (content.isEmpty()) {
            ToastUtils.show(this, R.string.comment_submit_empty);
            return;
        }
        // Replies skip the posting cooldowns in the branch below.
        if (replyMode) {
            loadingDialog.show();
            // Takes a snapshot of the target, because the keyboard listener may reset
            // replyCommentId to "" before the callback runs.
            final String commentId = replyCommentId;
            ApiClient.getInstance(this).replyComment(replyCommentId, content, 1, new HttpRequest2.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    // The activity may be gone by the time a result arrives. UI work is posted to
                    // handler so it runs on the main thread, whichever thread delivers the
                    // callback.
                    if (!isActivityDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                etComments.getText().clear();
                                dismissLoading();
                                // 隐藏输入框
                                CommUtils.hideKeyboard(CommentsActivity.this, etComments);
                                ToastUtils.show(CommentsActivity.this, R.string.succeeded);
                                // After a reply every built tab reloads, and CommentReplyActivity
                                // opens for the comment that was replied to.
                                refreshFragments();
                                Intent intent = new Intent(CommentsActivity.this, CommentReplyActivity.class);
                                intent.putExtra("comment_id", commentId);
                                startActivity(intent);
                            }
                        });
                    }
                }

                @Override
                public void onError(int error) {
                    if (!isActivityDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtils.show(CommentsActivity.this, R.string.error_load_data_network);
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
                                dismissLoading();
                                ToastUtils.show(CommentsActivity.this, R.string.error_no_network);
                            }
                        });
                    }
                }
            });
        } else {
            // Cooldowns are 5 minutes (300000 ms) for book comments and 60000 ms for chapter
            // comments, counted from the last recorded post. For example, a chapter comment made
            // 40 s ago gives 40000 < 60000, so the post is blocked.
            if (TextUtils.isEmpty(chapterId)) {
                long lastCommentTime = ConstantPrefs.getLastMangaCommentTime(this);
                if (System.currentTimeMillis() - lastCommentTime < 5 * 60 * 1000) {
                    ToastUtils.show(this, R.string.rest_for_5);
                    return;
                }
            } else {
                long lastCommentTime = ConstantPrefs.getLastChapterCommentTime(this);
                if (System.currentTimeMillis() - lastCommentTime < 60 * 1000) {
                    ToastUtils.show(this, R.string.rest_for_1);
                    return;
                }
            }
            loadingDialog.show();
            // One request serves both cases. For a book-level comment chapterId is empty or null.
            ApiClient.getInstance(this).postBookChapterComment(mangaId, mangaName, mangaCover, chapterIndex, chapterName, chapterId, mangaAuthor, content, new HttpRequest2.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    final ModelComment comment = CommUtils.fromJson(result, ModelComment.class);
                    if (!isActivityDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cooldown time is recorded only on success, so a failed post
                                // does not start a cooldown.
                                if (TextUtils.isEmpty(chapterId)) {
                                    ConstantPrefs.recordLastMangaCommentTime(CommentsActivity.this);
                                } else {
                                    ConstantPrefs.recordLastChapterCommentTime(CommentsActivity.this);
                                }

                                etComments.getText().clear();
                                dismissLoading();
                                // 隐藏输入框
                                CommUtils.hideKeyboard(CommentsActivity.this, etComments);
                                ToastUtils.show(CommentsActivity.this, R.string.succeeded);
                                refreshFragments();
                            }
                        });
                    }
                }

                @Override
                public void onError(int error) {
                    if (!isActivityDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtils.show(CommentsActivity.this, R.string.error_load_data_network);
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
                                dismissLoading();
                                ToastUtils.show(CommentsActivity.this, R.string.error_no_network);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Checking isShowing lets every callback path call this without tracking whether the dialog is
     * still up.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Keeps the draft when the same comment is chosen again while replying. Entering reply mode,
     * or switching to another comment, clears the field first. The hint then names the target.
     */
    public void setReplyTarget(String commentId, String targetName) {
        if (!replyMode || !replyCommentId.equals(commentId)) {
            etComments.getText().clear();
        }
        etComments.setHint(getString(R.string.reply_hint, targetName));
        replyCommentId = commentId;
        replyMode = true;
        CommUtils.showKeyboard(etComments);
    }

    @Override
    protected void release() {
        Analytics.pageEnd("page_chapter_comment", flurryType);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Null fields are tabs that were never built, so there is nothing to reload for them.
     */
    private void refreshFragments() {
        if (chapterCommentsFragment != null) {
            chapterCommentsFragment.refresh();
        }
        if (hottestFragment != null) {
            hottestFragment.refresh();
        }
        if (latestFragment != null) {
            latestFragment.refresh();
        }
    }

    public class CommentsPagerAdapter extends FragmentPagerAdapter {

        public CommentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes the title array directly, so the title order must match the
            // index fields.
            return getString(tabTitleIds[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CommentsFragment fragment = (CommentsFragment) super.instantiateItem(container, position);
            if (position == chapterTabIndex) {
                chapterCommentsFragment = fragment;
            } else if (position == hottestTabIndex) {
                hottestFragment = fragment;
            } else {
                latestFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitleIds.length;
        }

        /**
         * Positions are matched against the index fields, and any position that is neither the
         * chapter nor the hottest index falls through to latest. Hottest passes type 2, the other
         * two pass type 1. Hottest and latest pass an empty chapter id.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == chapterTabIndex) {
                if (chapterCommentsFragment == null) {
                    chapterCommentsFragment = new CommentsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putString("manga_id", mangaId);
                    bundle.putString("manga_chapter_id", chapterId);
                    chapterCommentsFragment.setArguments(bundle);
                }
                return chapterCommentsFragment;
            } else if (position == hottestTabIndex) {
                if (hottestFragment == null) {
                    hottestFragment = new CommentsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    bundle.putString("manga_id", mangaId);
                    bundle.putString("manga_chapter_id", "");
                    hottestFragment.setArguments(bundle);
                }
                return hottestFragment;
            } else {
                if (latestFragment == null) {
                    latestFragment = new CommentsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putString("manga_id", mangaId);
                    bundle.putString("manga_chapter_id", "");
                    latestFragment.setArguments(bundle);
                }
                return latestFragment;
            }
        }
    }
}
