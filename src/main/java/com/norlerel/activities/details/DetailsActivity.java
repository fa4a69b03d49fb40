/*
 * Shows one manga's details screen and serves as the view side of a presenter pair. initData binds
 * views, builds the chapter adapter and loading dialog, creates the presenter and starts a load;
 * the presenter then calls back into showDetail, updateDetail, showLoadError, the favourite
 * callbacks and showChapterMarks. Every load first passes through reloadAfterSourceSelect, which
 * hides the content and shows the loading dialog, and the success or error callback dismisses it
 * again. When the "event_source" extra is 12, a random-pick mode shows extra buttons, shakes an
 * egg image on a repeating Handler message and returns a press counter to the caller.
 */
package com.norlerel.activities.details;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.WebViewActivity;
import com.norlerel.adapter.ShareAdapter;
import com.norlerel.model.LauncherItem;
import com.norlerel.model.ModelChapter;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.model.ModelMangaDetailMsg;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ScreenUtils;
import com.norlerel.utils.ShareUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.view.CustomTextView;
import com.norlerel.view.ExpandableTextView;
import com.norlerel.view.FitHeightGridView;
import com.norlerel.view.LoadingDialog;
import com.mobi.sdk.ADError;
import com.mobi.sdk.BannerAdListener;
import com.mobi.sdk.BannerView;

import java.util.Collections;
import java.util.List;

public class DetailsActivity extends BaseActivity implements DetailView {

    // region Views and Bindings
       SimpleDraweeView ivCover;
       TextView tvMangaName;
       TextView tvAuthor;
       TextView tvTag;
       TextView tvChaptersHeader;
       TextView tvRead;
       LinearLayout llRead;
       @BindView(R.id.iv_share)
    View ivShare;
    @BindView(R.id.iv_random_manga)
    ImageView ivRandomManga;
    @BindView(R.id.iv_random_manga_egg)
    ImageView ivRandomMangaEgg;
    @BindView(R.id.iv_random_coloured)
    ImageView ivRandomColoured;
       private View ivDownload;
       @BindView(R.id.tv_title)
    TextView tvTitle;
       @BindView(R.id.lv_details)
    FitHeightGridView lvDetails;
       TextView tvFavourite;
       @BindView(R.id.ll_empty_view)
    View mEmptyView;
       LinearLayout llFavourite;
       @BindView(R.id.tv_current_chapter)
    TextView tvCurrentChapter;
       ImageView ivFavourite;
       @BindView(R.id.v_current_chapter)
    View vCurrentChapter;
       private ExpandableTextView description;
       private View adDivider;
       private TextView tvExpand;
       LinearLayout llSourceSelect;
       CustomTextView tvSourceSelect;
       CustomTextView tvWarnTitle;
       CustomTextView tvWarnContent;
       private ImageView ivSort;
       private PopupWindow sharePopup;
       RelativeLayout rlWarn;
       private ViewGroup adContainer;
       private TextView tvChapters;
    // endregion

    private DetailPresenter presenter;
    private ChapterAdapter chapterAdapter;
    private Dialog loadingDialog;
    private RotateAnimation sortAnimation;
    Dialog backDialog;
    /**
     * Count of random-button presses, seeded from the "random_number" extra and sent back to the
     * caller as "click_number".
     */
    private int clickNumber = 0;
    /**
     * Each message 11 shakes the egg and re-posts itself 4000 ms later, so once started the shake
     * repeats every 4 s until removeCallbacksAndMessages(null) empties the queue in
     * refreshRandomView, reloadAfterSourceSelect or cleanup.
     */
    private Handler eggHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 11) {
                shakeEgg();
                this.sendEmptyMessageDelayed(11, 4000);
            }
        }
    };
    private BannerView bannerAd;
    private AdView fanBannerAd;
    private int chapterCount = 0;
    /**
     * Defaults to 7 when the extra is absent; only the value 12 turns on the random views and the
     * result sent back on back().
     */
    private int eventSource = 7;
    /**
     * May be null when the "currentChapter" extra is missing; showDetail tests it with
     * TextUtils.isEmpty, which accepts null.
     */
    private String currentChapter = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_details;
    }

    void onSourceSelectClick() {
        presenter.selectSource();
    }

    @OnClick(R.id.iv_current_chapter_close)
    void closeCurrentChapterView() {
        // Clearing the text keeps the current-chapter bar hidden on later showDetail calls, not
        // just now.
        currentChapter = "";
        vCurrentChapter.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        clickNumber = getIntent().getIntExtra("random_number", 0);
        eventSource = getIntent().getIntExtra("event_source", 7);
        currentChapter = getIntent().getStringExtra("currentChapter");
        bindViews();
        chapterAdapter = new ChapterAdapter(this);
        lvDetails.setAdapter(chapterAdapter);
        // The loading dialog and presenter must exist before refresh, because
        // reloadAfterSourceSelect shows the dialog and refresh calls presenter.loadDetail.
        loadingDialog = LoadingDialog.create(this);
        presenter = new DetailPresenterImpl(this, this);
        presenter.setDetailType(eventSource);
        refresh();
        // Rotates 0 to 180 degrees about the icon's centre and keeps the end state; since it
        // always starts from 0, every tap replays the same half turn.
        sortAnimation = new RotateAnimation(0F, 180F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        sortAnimation.setFillAfter(true);
        sortAnimation.setDuration(300);
    }

    private void shakeEgg() {
        // Swings between -10 and 10 degrees and ends at 0 so the egg comes to rest upright; the 1
        // s run ends well before the next 4 s message.
        ObjectAnimator shake = ObjectAnimator.ofFloat(ivRandomMangaEgg,
                "rotation", 0f, -10f, 0f, 10f, 0f, -10f, 0f, 10f, 0f, -10f, 0f, 10f, 0f, -10f, 0f, 10f, 0f, -10f, 0f);
        shake.setDuration(1000);
        shake.setInterpolator(new AccelerateInterpolator(1.5f));
        shake.start();
    }

    @OnClick(R.id.iv_random_manga)
    void random() {
        // Presses are ignored while a load is in progress.
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        clickNumber++;
        // The counter includes the seeded value, so with "random_number" 1 the next press makes 2
        // and reloads, and the one after makes 3 and finishes with "isAD" set; any multiple of 3
        // ends the screen.
        if (clickNumber%3 == 0) {
            setResult(RESULT_OK, new Intent().putExtra("click_number", clickNumber).putExtra("isAD", true));
            finish();
        } else {
            reloadAfterSourceSelect();
            presenter.loadDetail("");
        }
    }

    private void refreshRandomView() {
        if (eventSource == 12) {
            setRandomViewsVisibility(View.VISIBLE);
            // The first shake waits 300 ms, then the handler keeps it going.
            eggHandler.sendEmptyMessageDelayed(11, 300);
        } else {
            setRandomViewsVisibility(View.GONE);
            eggHandler.removeCallbacksAndMessages(null);
            ivRandomMangaEgg.clearAnimation();
        }
    }

    private void setRandomViewsVisibility(int visibility) {
        ivRandomManga.setVisibility(visibility);
        ivRandomMangaEgg.setVisibility(visibility);
        ivRandomColoured.setVisibility(visibility);
    }

    @OnClick(R.id.ll_empty_view)
    void refresh() {
        reloadAfterSourceSelect();
        // A missing or empty "manga_id" is passed on as "".
        String mangaId = getIntent().getStringExtra("manga_id");
        presenter.loadDetail(TextUtils.isEmpty(mangaId) ? "" : mangaId);
    }

    @Override
    public void setSourceName(String name) {
        tvSourceSelect.setText(name);
    }

    private void bindViews() {
        ivCover = findViewById(R.id.dv_cover);
        tvMangaName = findViewById(R.id.tv_manga_name);
        tvAuthor = findViewById(R.id.tv_author);
        tvTag = findViewById(R.id.tv_tag);
        tvChaptersHeader = findViewById(R.id.tv_chapters_header);
        llRead = findViewById(R.id.ll_read);
        tvRead = findViewById(R.id.tv_read);
        llFavourite = findViewById(R.id.ll_favourite);
        tvFavourite = findViewById(R.id.tv_favourite);
        ivFavourite = findViewById(R.id.iv_favourite);
        ivDownload = findViewById(R.id.iv_download);
        tvSourceSelect = findViewById(R.id.tv_source_select);
        tvWarnTitle = findViewById(R.id.tv_warn_title);
        tvWarnContent = findViewById(R.id.tv_warn_content);
        llSourceSelect = findViewById(R.id.ll_source_select);
        rlWarn = findViewById(R.id.rl_warn);
        description = findViewById(R.id.tv_description);
        tvExpand = findViewById(R.id.tv_expand);
        ivSort = findViewById(R.id.iv_sort);
        adContainer = findViewById(R.id.ll_ad);
        adDivider = findViewById(R.id.v_divider_ad);
        bannerAd = findViewById(R.id.bv_ad);
        tvChapters = findViewById(R.id.tv_chapters);
    }

    @OnClick(R.id.iv_back)
    void back() {
        // The prompt needs three things: not yet shown, allowed by prefs, and at least three
        // chapters read.
        if (!ConstantPrefs.isSaqDialogShown(this) && ConstantPrefs.getCanShowSaq(this) &&
                ConstantPrefs.getChapterReadCount(DetailsActivity.this) >= 3) {
            // Marked as shown before it is displayed, so it appears at most once.
            ConstantPrefs.setSaqDialogShown(DetailsActivity.this);
            backDialog = new Dialog(this);
            View content = View.inflate(this, R.layout.dialog_show_saq, null);
            content.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The web page starts before dismiss, whose listener then finishes this screen
                    // underneath it.
                    startActivity(new Intent(DetailsActivity.this, WebViewActivity.class)
                            .putExtra("title", getString(R.string.sqo_web_title))
                            .putExtra("url", ConstantPrefs.getSaqUrl(DetailsActivity.this)));
                    backDialog.dismiss();
                }
            });
            content.findViewById(R.id.tv_not_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backDialog.dismiss();
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    CommUtils.dpToPx(this, 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            backDialog.setContentView(content, layoutParams);
            // Only the two buttons close the dialog, and any dismissal ends the screen through the
            // listener below.
            backDialog.setCanceledOnTouchOutside(false);
            backDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            backDialog.show();
        } else {
            // Only random mode hands the counter back; other modes just finish.
            if (eventSource == 12) {
                setResult(RESULT_OK, new Intent().putExtra("click_number", clickNumber));
            }
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key so the default back handling does not also finish
            // the activity.
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @OnClick(R.id.iv_share)
    void share() {
        // The popup exists only after the presenter has called showShareItems, so taps before that
        // do nothing.
        if (sharePopup != null) {
            Rect mRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(mRect);
            int screenHeight = getWindow().getDecorView().getHeight();
            // The y offset is the part of the decor view below the visible frame; with a decor
            // height of 1920 and a visible bottom of 1776 the popup is raised 144 px.
            sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, screenHeight - mRect.bottom);
            // The window is dimmed to 0.4 here, and the popup's dismiss listener restores it to
            // 1.0.
            ScreenUtils.setWindowAlpha(this, 0.4f);
        }
    }

    void onTagClick() {

    }

    void onReadClick() {
        // Passes -1 rather than a chapter index, leaving the choice of chapter to the presenter.
        presenter.openReader(-1);
    }

    @Override
    protected void onPostInit() {
        tvExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                description.toggle();
            }
        });
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the text can only expand it; collapsing goes through tvExpand.
                if (!description.isExpanded()) description.toggle();
            }
        });
        description.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                tvExpand.setText(R.string.to_collapse_hint);
            }

            @Override
            public void onCollapse(ExpandableTextView view) {
                tvExpand.setText(R.string.to_expand_hint);
            }
        });
        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivSort.startAnimation(sortAnimation);
                // Hands the adapter's current list to the presenter, which answers through
                // showChapters.
                presenter.showChapters(chapterAdapter.getChapters());
            }
        });
        lvDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the chapter's own index, not the row position, since the list order can be
                // reversed.
                presenter.openReader(chapterAdapter.getChapter(position).getIndex());
            }
        });
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads need mounted external storage; without it only a toast is shown.
                if (!CommUtils.isSdCardMounted()) {
                    ToastUtils.showToastById(DetailsActivity.this, R.string.error_no_sd_card);
                    return;
                }
                presenter.openDownloads();
            }
        });
        llSourceSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSourceSelectClick();
            }
        });
        tvTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClick();
            }
        });
        llRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadClick();
            }
        });
    }

    @Override
    protected void onPause() {
        // Progress is saved before super.onPause, while the presenter still holds the current
        // state.
        presenter.saveProgress();
        super.onPause();
    }

    private void bindFavoriteClick() {
        // Setting a new listener replaces the old one, so calling this after every state change
        // never stacks handlers.
        llFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // The requested state is the opposite of the selected flag kept by
                // setFavoriteState; each of the four favourite callbacks dismisses the loading
                // dialog.
                presenter.toggleFavorite(!llFavourite.isSelected());
            }
        });
    }

    private void setFavoriteState(boolean favorite) {
        // The selected flag is the only record of favourite state that the click handler reads.
        llFavourite.setSelected(favorite);
        tvFavourite.setText(getString(favorite ? R.string.detail_favourited : R.string.detail_favourite));
        tvFavourite.setTextColor(ContextCompat.getColor(this, favorite ? R.color.black_2828_a18 : R.color.black_2828));
        ivFavourite.setImageResource(favorite ? R.mipmap.ic_collected_detail : R.mipmap.ic_favorite_detail);
    }

    @Override
    public void showShareItems(List<LauncherItem> shareItems) {
        View contentView = View.inflate(this, R.layout.layout_share_view, null);
        GridView shareGrid = contentView.findViewById(R.id.gv_share);
        TextView cancel = contentView.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePopup != null) sharePopup.dismiss();
            }
        });
        // The popup is focusable and spans the full width; its height wraps the share grid.
        sharePopup = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setTouchable(true);
        sharePopup.setOutsideTouchable(true);
        // A background drawable, even an empty one, is set so that outside touches can dismiss the
        // popup.
        sharePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        sharePopup.setAnimationStyle(R.style.popup_window_bottom_anim);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.setWindowAlpha(DetailsActivity.this, 1.0f);
            }
        });
        final ShareAdapter shareAdapter = new ShareAdapter(this, shareItems);
        shareGrid.setAdapter(shareAdapter);
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LauncherItem shareItem = shareAdapter.getShareItem(position);
                // Items with an intent are launched, and failures such as no matching activity are
                // caught and printed; the last item without an intent copies the share link; any
                // other shares the title plus link as text.
                if (shareItem.getIntent() != null) {
                    try {
                        startActivity(shareItem.getIntent());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (position == shareAdapter.getCount() - 1) {
                    CommUtils.copyToClipboard(DetailsActivity.this, getString(R.string.share_url));
                    ToastUtils.showToastById(DetailsActivity.this, R.string.account_share_copy_success);
                } else {
                    ShareUtils.shareText(DetailsActivity.this, getString(R.string.reader_share_content, tvTitle.getText())
                            + getString(R.string.share_url));
                }
                // The popup closes after every choice, which also restores the window alpha.
                if (sharePopup != null) sharePopup.dismiss();
            }
        });
    }

    @Override
    public void showDetail(ModelMangaDetail mangaDetail) {
        if (TextUtils.isEmpty(currentChapter)) {
            vCurrentChapter.setVisibility(View.GONE);
        } else {
            vCurrentChapter.setVisibility(View.VISIBLE);
            tvCurrentChapter.setText(currentChapter);
        }
        ivShare.setVisibility(View.VISIBLE);
        tvTitle.setText(mangaDetail.getName());
        ivCover.setImageURI(mangaDetail.getCover());
        tvMangaName.setText(mangaDetail.getName());
        tvAuthor.setText(mangaDetail.getAuthor());
        tvTag.setText(mangaDetail.getCategory());
        // The count is taken before any reversal, which does not change the size.
        chapterCount = mangaDetail.getChapters().size();
        tvChaptersHeader.setText(getString(R.string.detail_label_chapter_status,
                chapterCount, mangaDetail.getState()));
        tvChapters.setText(getString(R.string.label_chapter_count, chapterCount));
        description.setText(mangaDetail.getDescription());
        description.setExpandView(tvExpand);
        // For manga with reading progress or in favourites, the chapter list is reversed in place
        // before updateDetail passes it to the adapter.
        if (mangaDetail.getReadSpeed() > 0 || mangaDetail.isFavorites()) {
            Collections.reverse(mangaDetail.getChapters());
        }
        loadingDialog.dismiss();
        mEmptyView.setVisibility(View.GONE);
        lvDetails.setVisibility(View.VISIBLE);
        setSourceName(mangaDetail.getSourceName());
        updateDetail(mangaDetail);
        showWarning(mangaDetail.getMsg());
        refreshRandomView();
        // The divider becomes visible only once a banner has loaded, so later showDetail calls,
        // for example after random reloads, do not request another ad.
        if (adDivider.getVisibility() == View.VISIBLE) return;
        // Altamob have priority.
        bannerAd.setAdUnidId(getString(R.string.altamob_details_banner));
        bannerAd.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onLoaded() {
                // The banner and its divider stay hidden until an ad has actually loaded.
                bannerAd.setVisibility(View.VISIBLE);
                adDivider.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ADError errorCode, String error) {
                // If that banner fails, a second network's banner is added to adContainer. Each
                // failure replaces the previous one.
                if (fanBannerAd != null) {
                    adContainer.removeView(fanBannerAd);
                    fanBannerAd.destroy();
                }
                fanBannerAd = new AdView(DetailsActivity.this, getString(R.string.fan_details_banner), AdSize.BANNER_HEIGHT_50);
                adContainer.addView(fanBannerAd);
                fanBannerAd.loadAd();
            }
        });
        bannerAd.loadAd();
    }

    private void showWarning(ModelMangaDetailMsg msg) {
        if (msg != null && !TextUtils.isEmpty(msg.getTitle())) {
            // Bobs the warning up 3 dp and back, 400 ms each way, forever until clearAnimation in
            // the other branch stops it.
            Animation animation = new TranslateAnimation(0, 0, 0, -CommUtils.dpToPx(this, 3.0F));
            animation.setDuration(400);// 设置动画持续时间
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);// 重复模式
            rlWarn.setVisibility(View.VISIBLE);
            tvWarnTitle.setText(msg.getTitle());
            tvWarnContent.setText(msg.getContent());
            rlWarn.startAnimation(animation);
        } else {
            rlWarn.clearAnimation();
            rlWarn.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateDetail(ModelMangaDetail mangaDetail) {
        setFavoriteState(mangaDetail.isFavorites());
        bindFavoriteClick();
        // A read progress above 0 switches the button to the resume label on a gray background;
        // otherwise it shows the read-now label on red.
        tvRead.setText(mangaDetail.getReadSpeed() > 0 ? R.string.read_resume : R.string.read_now);
        llRead.setBackgroundResource(mangaDetail.getReadSpeed() > 0 ? R.drawable.corner_gray : R.drawable.corner_red);
        showChapters(mangaDetail.getChapters(), mangaDetail.getMangaId());
    }

    @Override
    public void showLoadError() {
        loadingDialog.dismiss();
        lvDetails.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
        // The empty view is bound to refresh, so tapping it retries the load.
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showChapters(List<ModelChapter> chapters, String mangaDetail) {
        chapterAdapter.setChapters(chapters);
    }

    @Override
    public void onFavoriteAdded() {
        loadingDialog.dismiss();
        setFavoriteState(true);
        bindFavoriteClick();
        ToastUtils.showToastById(this, R.string.label_add_favorite);
        if (eventSource == 7) {

        } else if (eventSource == 12) {

        }
    }

    @Override
    public void onFavoriteAddFailed() {
        loadingDialog.dismiss();
        // On failure the previous state is restored, undoing nothing since the flag was never
        // changed.
        setFavoriteState(false);
        bindFavoriteClick();
        ToastUtils.showToastById(this, R.string.label_add_favorite_failed);
    }

    @Override
    public void onFavoriteRemoved() {
        loadingDialog.dismiss();
        setFavoriteState(false);
        bindFavoriteClick();
        ToastUtils.showToastById(this, R.string.label_remove_favorite);
    }

    @Override
    public void onFavoriteRemoveFailed() {
        loadingDialog.dismiss();
        setFavoriteState(true);
        bindFavoriteClick();
        ToastUtils.showToastById(this, R.string.label_remove_favorite_failed);
    }

    @Override
    public void reloadAfterSourceSelect() {
        // Hides content, share button, empty view and random views, stops the egg loop, and shows
        // the loading dialog; showDetail or showLoadError ends this state.
        lvDetails.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        setRandomViewsVisibility(View.GONE);
        eggHandler.removeCallbacksAndMessages(null);
        ivRandomMangaEgg.clearAnimation();
        loadingDialog.show();
    }

    @Override
    public void showChapterMarks(List<Integer> readChapters, List<Integer> downloadedChapters) {
        chapterAdapter.setChapterMarks(readChapters, downloadedChapters);
    }

    @Override
    protected void cleanup() {
        // Releases the presenter, stops the egg loop, destroys both banners and dismisses a
        // showing dialog so it does not outlive the window.
        presenter.release();
        if (eggHandler != null) eggHandler.removeCallbacksAndMessages(null);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (fanBannerAd != null) fanBannerAd.destroy();
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the presenter after the base class has handled them.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded because the presenter is assigned only in initData.
        if (presenter != null) presenter.onResume();
    }


}
