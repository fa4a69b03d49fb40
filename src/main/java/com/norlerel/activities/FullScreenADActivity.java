/*
 * Shows a full-screen native ad and then reveals extra tappable images. initData starts the ad
 * load behind a non-cancelable loading dialog and arms a 10-second timeout on messageHandler. A
 * loaded ad is filled into the bound views and scaled in. Six seconds later the random images
 * appear, and the egg image wobbles every four seconds. Tapping the manga image returns RESULT_OK
 * to the caller. Closing scales the ad panel out and then finishes. A load error or the timeout
 * shows an error toast and finishes.
 */
package com.norlerel.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.norlerel.R;
import com.norlerel.utils.ToastUtils;
import com.norlerel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class FullScreenADActivity extends BaseActivity {

    @BindView(R.id.rl_ad_full_screen)
    RelativeLayout rlAdFullScreen;
    @BindView(R.id.iv_ad_icon)
    ImageView ivAdIcon;
    @BindView(R.id.mv_full_screen)
    MediaView mvFullScreen;
    @BindView(R.id.tv_ad_title)
    TextView tvAdTitle;
    @BindView(R.id.tv_ad_desc)
    TextView tvAdDesc;
    @BindView(R.id.tv_ad_play)
    TextView tvAdPlay;
    @BindView(R.id.ll_ad_choice)
    LinearLayout llAdChoice;

    @BindView(R.id.iv_random_manga)
    ImageView ivRandomManga;
    @BindView(R.id.iv_random_manga_egg)
    ImageView ivRandomMangaEgg;
    @BindView(R.id.iv_random_coloured)
    ImageView ivRandomColoured;

    private NativeAd nativeAd;
    private Dialog loadingDialog;

    /**
     * Message codes handled by messageHandler. Each is sent only from within this class.
     */
    private static final int MESSAGE_DISMISS_DIALOG = 1;
    private static final int MESSAGE_SHOW__RANDOM = 2;
    private static final int MESSAGE_PLAY_EGG = 11;

    /**
     * The handler is created on the main thread with the no-argument constructor, so it runs on
     * the main looper and its cases can touch views directly.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_DISMISS_DIALOG:
                    // The timeout acts only while the loading dialog is still up. Once onAdLoaded
                    // or onError has dismissed it, this message does nothing.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        dismissLoadingDialog();
                        finish();
                        ToastUtils.showToastById(FullScreenADActivity.this, R.string.error_load_data);
                    }
                    break;
                case MESSAGE_SHOW__RANDOM:
                    showRandomViews();
                    break;

                case MESSAGE_PLAY_EGG:
                    playEggAnimation();
                    // Re-posting itself makes the wobble repeat every 4000 ms until cleanup clears
                    // the queue.
                    sendEmptyMessageDelayed(MESSAGE_PLAY_EGG, 4000);
                    break;
            }
        }

    };
    /**
     * Both animations scale only along X (Y stays at 1) about the parent's centre, so the ad panel
     * collapses to, or grows from, a vertical line.
     */
    ScaleAnimation hideAnimation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
    ScaleAnimation showAnimation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_screen_ad;
    }

    @Override
    protected void initData() {
        // Showing eases out over 500 ms. Hiding accelerates with factor 4 over 500 ms, so the
        // collapse speeds up sharply at the end.
        showAnimation.setDuration(500);
        showAnimation.setInterpolator(new DecelerateInterpolator(2.0f));

        hideAnimation.setDuration(500);
        hideAnimation.setInterpolator(new AccelerateInterpolator(4.0f));

        loadingDialog = LoadingDialog.create(this);
        // The dialog is not cancelable, and onKeyUp consumes keys while it shows, so the user
        // waits for the ad or for the 10-second timeout.
        loadingDialog.setCancelable(false);
        loadAd();
        // 10000 ms timeout, handled under MESSAGE_DISMISS_DIALOG.
        messageHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_DIALOG, 10000);
    }

    @Override
    protected void cleanup() {
        // Clearing every pending message stops the timeout, the delayed reveal and the egg loop
        // from firing after destroy.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @OnClick(R.id.iv_close_full_screen_ad)
    void closeAd() {
        hideAd();
    }

    public void hideAd() {
        // The activity finishes only when the shrink animation ends, so the user sees the panel
        // close before the screen goes.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlAdFullScreen.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlAdFullScreen.startAnimation(hideAnimation);
    }

    public void showNativeAd(NativeAd nativeAd) {
        // Drops any earlier view registration before the current views are registered below.
        nativeAd.unregisterView();
        tvAdTitle.setText(nativeAd.getAdTitle());
        tvAdDesc.setText(nativeAd.getAdBody());
        tvAdPlay.setText(nativeAd.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), ivAdIcon);
        mvFullScreen.setNativeAd(nativeAd);
        // The ad-choices view replaces whatever the container held, so repeated calls leave a
        // single copy.
        View adChoice = new com.facebook.ads.AdChoicesView(this, nativeAd, true);
        if (adChoice != null) {
            llAdChoice.setVisibility(View.VISIBLE);
            llAdChoice.removeAllViews();
            llAdChoice.addView(adChoice);
        } else {
            llAdChoice.setVisibility(View.GONE);
        }

        // Only these five views count as ad clicks once registered with the panel. The close
        // button is not among them.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(tvAdPlay);
        clickableViews.add(mvFullScreen);
        clickableViews.add(ivAdIcon);
        clickableViews.add(tvAdTitle);
        clickableViews.add(tvAdDesc);

        nativeAd.registerViewForInteraction(rlAdFullScreen, clickableViews);

        // The panel is made visible before the scale-in starts, so the animation can be drawn.
        rlAdFullScreen.setVisibility(View.VISIBLE);
        rlAdFullScreen.startAnimation(showAnimation);
    }

    private void loadAd() {
        showLoadingDialog();
        // The ad is kept in a field so that cleanup can destroy it.
        nativeAd = new NativeAd(this, getString(R.string.fan_placement_id_favourite_random));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Callbacks can arrive after destroy, when the bound views are already null.
                // Returning early avoids touching them.
                if (isActivityDestroyed()) return;
                dismissLoadingDialog();
                showNativeAd(nativeAd);
                // The extra images appear 6000 ms after the ad is shown.
                messageHandler.sendEmptyMessageDelayed(MESSAGE_SHOW__RANDOM, 6000);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (isActivityDestroyed()) return;
                dismissLoadingDialog();
                ToastUtils.showToastById(FullScreenADActivity.this, R.string.error_load_data);
                finish();
            }

            @Override
            public void onAdClicked(Ad ad) {
                finish();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Requests icon and image media caching together with the load.
        nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON, NativeAd.MediaCacheFlag.IMAGE));
    }

    private void playEggAnimation() {
        // Rotation runs 0, -10, 0, 10 degrees four times, then makes one last tilt to -10 and ends
        // level at 0, all within 1000 ms.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(ivRandomMangaEgg, "rotation", 0, -10, 0, 10,
                0, -10, 0, 10, 0, -10, 0, 10, 0, -10, 0, 10, 0, -10, 0);
        translateAnimator.setDuration(1000);
        translateAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
        translateAnimator.start();
    }

    private void showRandomViews() {
        ivRandomManga.setVisibility(View.VISIBLE);
        ivRandomMangaEgg.setVisibility(View.VISIBLE);
        ivRandomColoured.setVisibility(View.VISIBLE);
        // The first wobble starts 300 ms after the images appear. MESSAGE_PLAY_EGG then re-posts
        // itself.
        messageHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_EGG, 300);
    }

    @OnClick(R.id.iv_random_manga)
    void clickRandom() {
        // RESULT_OK tells the caller that the manga image was chosen. Every other exit finishes
        // without setting a result.
        setResult(RESULT_OK);
        finish();
    }

    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the key-up while the dialog shows, so the activity's default key
        // handling, back included, is skipped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
