/*
 * Runs the manga reading screen. Pages of the loaded chapters appear in one of three views: a
 * vertical RecyclerView list, a left-to-right RecyclerViewPager, or a right-to-left pager whose
 * item order is mirrored. The visible view is mapped to one global item index by getCurrentItemIndex,
 * and loading, progress and menu work go to a ReaderControl built as a ReaderPresenter, which
 * calls back through the ReaderView methods here to position views, update status labels and build
 * the share popup. Tap zones, volume keys and the seek bar all move through that index, and each
 * settled position goes to prefetchAround so neighbouring chapters load near either end. Rotation
 * re-inflates the layout, rebinds views and listeners and restores the saved index, while
 * interstitial and banner ads try a com.mobi.sdk unit first and a com.facebook.ads unit when it
 * reports an error.
 */
package com.norlerel.activities.reader;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.ads.AdSize;
import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.adapter.ShareAdapter;
import com.norlerel.model.LauncherItem;
import com.norlerel.model.ModelChapterDetail;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.model.ReaderSettings;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.ScreenUtils;
import com.norlerel.utils.ShareUtils;
import com.norlerel.utils.TaskRunner;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.TypefaceUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.ClickLayerView;
import com.norlerel.view.LoadingDialog;
import com.norlerel.view.ReaderGuideView;
import com.norlerel.view.RecyclerViewPager;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.BannerAdListener;
import com.mobi.sdk.BannerView;
import com.mobi.sdk.InterstitialAd;
import com.mobi.sdk.InterstitialAdListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * All three content views exist at once; getCurrentItemIndex and the tap handlers choose the active
 * one only by visibility, checking the list first, then the right-to-left pager, then the plain
 * pager.
 */
public class ReaderActivity extends BaseActivity implements ReaderView
{
    /**
     * Delivers edge taps, centre taps and gesture scrolls through OnLayerClickListener; its
     * measured height also sets the step size for list moves from taps and volume keys.
     */
    @BindView(R.id.rl_reader)
    ClickLayerView mControllerView;

    @BindView(R.id.ll_header)
    View mHeaderView;
    @BindView(R.id.llEmptyReader)
    View mEmptyView;
    @BindView(R.id.fl_bottom)
    View mBottomView;

    /**
     * Loaded by initAnimations; their listeners change header and footer visibility, and that
     * visibility is the shown or hidden state read by toggleControls, showControls and
     * hideControls.
     */
    private Animation headerSlideOut;
    private Animation headerSlideIn;
    private Animation bottomSlideOut;
    private Animation bottomSlideIn;

    @BindView(R.id.lv_content)
    RecyclerView lvContent;
    @BindView(R.id.vp_content)
    RecyclerViewPager vpContent;
    /**
     * Item i of this pager matches global index count - i - 1, so positions are mirrored whenever
     * they pass between it and the other two views, e.g. with 30 items, item 5 here is global 24.
     */
    @BindView(R.id.vp_rtl_content)
    RecyclerViewPager vpRtlContent;

    @BindView(R.id.rlReadMain)
    RelativeLayout rlReadMain;

    /**
     * Page overlay shown by updateProgress during seek-bar drags and hidden again by
     * hideProgressOverlay.
     */
    @BindView(R.id.ll_progress)
    View toastProgress;
    @BindView(R.id.tv_progress_total)
    TextView tvProgressTotal;
    @BindView(R.id.tv_progress_current)
    TextView tvProgressCurrent;

    @BindView(R.id.v_guide)
    ReaderGuideView vReaderGuide;

    @BindView(R.id.tv_chapter)
    TextView tvChapter;
    @BindView(R.id.tv_chapter_progress)
    TextView tvChapterProgress;
    @BindView(R.id.sb_reader)
    SeekBar sbReader;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.iv_status_battery)
    ImageView ivStatusBattery;
    @BindView(R.id.tv_state_battery)
    TextView tvStatusBattery;
    @BindView(R.id.tv_state_time)
    TextView tvStatusTime;
    @BindView(R.id.tv_state_net)
    TextView tvStatusNet;

    @BindView(R.id.ll_fan_ad)
    LinearLayout llFanAd;
    @BindView(R.id.bv_altamob)
    BannerView bvAltamob;

    /**
     * Reading-mode row of the settings popup; it is hidden while landscape is chosen, so modes can
     * only be changed in portrait.
     */
    private View readModeView;
    private ModelMangaDetail mangaDetail;
    /**
     * Owns the loaded items: getItemCount() is used throughout as the number of loaded items,
     * and getPage(i) as the item at global index i, so every getPage call here is guarded by 0 <=
     * i < getItemCount().
     */
    private ReaderControl chapterManager;
    /**
     * Runs the single delayed ad-hiding task; scheduleHideAds adds nothing while it reports
     * running.
     */
    private TaskRunner delayedTask;
    private PopupWindow settingPopup;
    private PopupWindow brightnessPopup;
    private PopupWindow sharePopup;

    private Dialog loadingDialog;
    private SeekBar brightnessBar;
    private CheckBox autoBrightnessBox;

    com.facebook.ads.AdView fanBanner;
    InterstitialAd altamobInterstitial;
    com.facebook.ads.InterstitialAd fanInterstitial;
    /**
     * Set only inside the ad load callbacks; back() shows an interstitial only when the matching
     * flag is true.
     */
    boolean altamobAdLoaded = false, fanAdLoaded = false;

    /**
     * Formats the clock label as 24-hour hours and minutes, e.g. "21:07".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_reader;
    }

    @Override
    protected void initData()
    {
        mangaDetail = getIntent().getParcelableExtra("manga_detail");
        // Chapter numbers start at 1: a missing extra gives 1, and 0 or negative values are raised
        // to 1.
        int chapter = getIntent().getIntExtra("manga_chapter", 1);
        if (chapter < 1)
        {
            chapter = 1;
        }

        ModelChapterDetail chapterDetail = getIntent().getParcelableExtra("manga_chapter_detail");
        // The presenter must exist before bindTitle, setupSettingPopups and the load calls below,
        // all of which call into it.
        chapterManager = new ReaderPresenter(this, this, mangaDetail);
        delayedTask = new TaskRunner(true);

        bindTitle();

        setupSettingPopups();
        initAnimations();

        // Created before any load starts, because onChapterShown, onChapterLoadFailed and the favourite
        // callbacks all dismiss it.
        loadingDialog = LoadingDialog.create(this);
        // Without a passed detail the dialog stays up until the presenter finishes loading; with
        // one, the chapter is shown at once and marked read in the database here.
        if (chapterDetail == null)
        {
            loadingDialog.show();
            chapterManager.loadChapter(chapter, false, true);
        }
        else
        {
            chapterManager.showChapter(chapterDetail, chapter, false, true);
            MangaDbManager.getInstance(this).markChapterRead(mangaDetail, chapter, chapterDetail.getName());
        }

        // The landscape preference is applied on every start, before the first configuration
        // change reaches onConfigurationChanged.
        if (ConstantPrefs.getReadLandscape(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Skipped when ConstantPrefs reports the stored interstitial date as today; the date is
        // written only in the load callbacks, so a day with no loaded ad tries again on the next
        // open.
        if (!ConstantPrefs.isReaderInterstitialDateToday(this))
        {
            altamobInterstitial = new InterstitialAd(this, getString(R.string.altamob_reader_interstitial));
            altamobInterstitial.setInterstitialAdListener(new InterstitialAdListener()
            {
                @Override
                public void onClick()
                {

                }

                @Override
                public void onDismissed()
                {
                    // back() returns right after show(), so leaving the screen waits for this
                    // dismissal.
                    finishReading();
                }

                @Override
                public void onLoaded(AD ad, String s)
                {
                    // Recording the date on load, not on show, counts a loaded but unshown ad as
                    // the day's interstitial.
                    altamobAdLoaded = true;
                    ConstantPrefs.saveReaderInterstitialDate(ReaderActivity.this);
                }

                @Override
                public void onShowed()
                {

                }

                @Override
                public void onError(ADError e, String s)
                {
                    // On a com.mobi.sdk load error the com.facebook.ads interstitial is tried
                    // instead; its a callback sets fanAdLoaded and stores the same date, and its e
                    // callback also ends in finishReading.
                    fanInterstitial = new com.facebook.ads.InterstitialAd(ReaderActivity.this,
                            getString(R.string.fan_reader_interstitial));
                    fanInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener()
                    {
                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError)
                        {

                        }

                        @Override
                        public void onInterstitialDismissed(com.facebook.ads.Ad ad)
                        {
                            finishReading();
                        }

                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad)
                        {
                            fanAdLoaded = true;
                            ConstantPrefs.saveReaderInterstitialDate(ReaderActivity.this);
                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad)
                        {

                        }

                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad)
                        {

                        }

                        @Override
                        public void onInterstitialDisplayed(com.facebook.ads.Ad ad)
                        {

                        }
                    });
                    fanInterstitial.loadAd();
                }
            });
            altamobInterstitial.loadAd();
        }
    }

    /**
     * Runs after every view binding, including the one after rotation, so the freshly bound title
     * view gets the manga name; a null mangaDetail leaves the title empty.
     */
    private void bindTitle()
    {
        chapterManager.setupAdapters();
        tvTitle.setText(mangaDetail != null ? mangaDetail.getName() : "");
    }

    private void setupSettingPopups()
    {
        // Builds the settings and brightness popups once. Radio groups are checked from
        // preferences before their listeners are attached, so the initial check saves nothing and
        // switches nothing.
        View settingView = View.inflate(this, R.layout.layout_reader_setting, null);

        RadioGroup rotationGroup = (RadioGroup) settingView.findViewById(R.id.rg_reading_rotation);
        TypefaceUtils.TYPEFACE.applyTo((RadioButton) settingView.findViewById(R.id.rb_read_portrait));
        TypefaceUtils.TYPEFACE.applyTo((RadioButton) settingView.findViewById(R.id.rb_read_landscape));

        RadioGroup modeGroup = (RadioGroup) settingView.findViewById(R.id.rg_reading_mode);
        TypefaceUtils.TYPEFACE.applyTo((RadioButton) settingView.findViewById(R.id.rb_read_horizontal));
        TypefaceUtils.TYPEFACE.applyTo((RadioButton) settingView.findViewById(R.id.rb_read_rtl_horizontal));
        TypefaceUtils.TYPEFACE.applyTo((RadioButton) settingView.findViewById(R.id.rb_read_vertical));
        readModeView = settingView.findViewById(R.id.ll_read_mode);

        // Both popups share this 320 dp width, converted to pixels for the current display.
        int width = CommUtils.dpToPx(this, 320.0f);
        settingPopup = new PopupWindow(settingView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        settingPopup.setTouchable(true);
        settingPopup.setOutsideTouchable(true);
        // A background, even one holding no bitmap, lets the popup honour outside touches on older
        // platform versions.
        settingPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // The openers dim the window to 0.4 alpha; every dismissal path, including outside taps,
        // restores full opacity here.
        settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                ScreenUtils.setWindowAlpha(ReaderActivity.this, 1.0f);
            }
        });

        // In landscape the saved mode is still shown in the radio group, but setReadMode(1) is used
        // whatever that mode is.
        if (ConstantPrefs.getReadLandscape(this))
        {
            readModeView.setVisibility(View.GONE);
            rotationGroup.check(R.id.rb_read_landscape);

            chapterManager.setReadMode(1);

            // Mode values are 0 horizontal, 1 vertical and 2 right-to-left, the same numbers the
            // mode listener stores.
            switch (ConstantPrefs.getReadMode(this))
            {
                case 0:
                    modeGroup.check(R.id.rb_read_horizontal);
                    break;
                case 1:
                    modeGroup.check(R.id.rb_read_vertical);
                    break;
                case 2:
                    modeGroup.check(R.id.rb_read_rtl_horizontal);
                    break;
            }
        }
        else
        {
            readModeView.setVisibility(View.VISIBLE);
            rotationGroup.check(R.id.rb_read_portrait);

            // In portrait the saved mode number is passed straight to setReadMode, e.g. mode 2
            // selects the right-to-left pager value.
            switch (ConstantPrefs.getReadMode(this))
            {
                case 0:
                    modeGroup.check(R.id.rb_read_horizontal);
                    chapterManager.setReadMode(0);
                    break;
                case 1:
                    modeGroup.check(R.id.rb_read_vertical);
                    chapterManager.setReadMode(1);
                    break;
                case 2:
                    modeGroup.check(R.id.rb_read_rtl_horizontal);
                    chapterManager.setReadMode(2);
                    break;
            }
        }

        rotationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // The index is captured before the orientation request because
                // onConfigurationChanged restores from savedPosition; a right-to-left item is
                // mirrored first, e.g. 30 items and item 5 gives 24.
                savedPosition = getCurrentItemIndex();
                if (getSecondaryPager().getVisibility() == View.VISIBLE)
                {
                    savedPosition = chapterManager.getItemCount() - savedPosition - 1;
                }

                settingPopup.dismiss();

                switch (checkedId)
                {
                    case R.id.rb_read_landscape:
                        // Acts only when the requested orientation really changes, so ticking the
                        // already active option does nothing beyond closing the popup.
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        {
                            chapterManager.saveReadingHistory();

                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            ConstantPrefs.setReadLandscape(ReaderActivity.this, true);

                            // Landscape hides the mode row, and switching back to portrait shows
                            // it again.
                            readModeView.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.rb_read_portrait:
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        {
                            chapterManager.saveReadingHistory();

                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            ConstantPrefs.setReadLandscape(ReaderActivity.this, false);

                            readModeView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                settingPopup.dismiss();

                switch (checkedId)
                {
                    case R.id.rb_read_rtl_horizontal:
                        ConstantPrefs.setReadMode(ReaderActivity.this, 2);
                        chapterManager.setReadMode(2);
                        break;
                    case R.id.rb_read_vertical:
                        ConstantPrefs.setReadMode(ReaderActivity.this, 1);
                        chapterManager.setReadMode(1);
                        break;
                    case R.id.rb_read_horizontal:
                        ConstantPrefs.setReadMode(ReaderActivity.this, 0);
                        chapterManager.setReadMode(0);
                        break;
                    default:
                        break;
                }
            }
        });

        settingView.findViewById(R.id.iv_setting_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                settingPopup.dismiss();
            }
        });

        View brightnessView = View.inflate(this, R.layout.layout_brightness_setting, null);
        brightnessBar = (SeekBar) brightnessView.findViewById(R.id.sb_brightness);
        autoBrightnessBox = (CheckBox) brightnessView.findViewById(R.id.cb_auto_brightness);
        TypefaceUtils.TYPEFACE.applyTo(autoBrightnessBox);

        brightnessPopup = new PopupWindow(brightnessView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        brightnessPopup.setTouchable(true);
        brightnessPopup.setOutsideTouchable(true);
        brightnessPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        brightnessPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                ScreenUtils.setWindowAlpha(ReaderActivity.this, 1.0f);
            }
        });

        // The bar starts at chapterManager.getScreenBrightness(), and is set back to that value whenever
        // auto brightness is ticked or the popup opens with it ticked.
        brightnessBar.setProgress(chapterManager.getScreenBrightness());
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Maps progress onto the window's 0 to 1 screenBrightness scale: 255 gives 1.0 and
                // 128 about 0.50.
                layoutParams.screenBrightness = Float.valueOf(progress) * (1f / 255f);
                window.setAttributes(layoutParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Touching the bar unticks auto brightness, so a manual level is not reset by the
                // auto checkbox.
                autoBrightnessBox.setChecked(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        autoBrightnessBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Unticking does nothing; only ticking resets the bar, which in turn rewrites
                // screenBrightness through the change listener.
                if (isChecked)
                {
                    brightnessBar.setProgress(chapterManager.getScreenBrightness());
                }
            }
        });

        brightnessView.findViewById(R.id.iv_setting_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                brightnessPopup.dismiss();
            }
        });
    }

    /**
     * A com.mobi.sdk interstitial takes priority and defers finishing to its onDismissed callback.
     * Otherwise a loaded com.facebook.ads interstitial gets show() called and the screen finishes
     * right away.
     */
    @OnClick(R.id.iv_back)
    public void back()
    {
        if (altamobInterstitial != null && altamobAdLoaded)
        {
            altamobInterstitial.show();
            return;
        }

        if (fanInterstitial != null && fanAdLoaded)
        {
            fanInterstitial.show();
        }

        finishReading();
    }

    /**
     * Returns the chapter number of the current item as the "speed" extra with RESULT_OK. If the
     * index lies outside the loaded items the activity finishes with no result set; with nothing
     * loaded getCurrentItemIndex gives 0, and 0 >= 0 fails the check.
     */
    private void finishReading()
    {
        Intent intent = new Intent();
        if (chapterManager != null)
        {
            int index = getCurrentItemIndex();
            if (index < 0 || index >= chapterManager.getItemCount())
            {
                finish();
                return;
            }

            intent.putExtra("speed", chapterManager.getPage(index).getChapterIndex());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Back is handled on key up and consumed, so the default back handling cannot finish the
     * activity before an interstitial shows.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            back();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Volume keys move the list only while it is visible. The step is four fifths of the
     * controller height, with division first, e.g. 1503 / 5 * 4 = 1200. If the list is hidden,
     * VOLUME_UP falls into the VOLUME_DOWN case, whose identical check also fails, so the key
     * reaches super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (lvContent != null && mControllerView != null && lvContent.getVisibility() == View.VISIBLE)
                {
                    lvContent.smoothScrollBy(0, -mControllerView.getMeasuredHeight() / 5 * 4);
                    return true;
                }

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (lvContent != null && mControllerView != null && lvContent.getVisibility() == View.VISIBLE)
                {
                    lvContent.smoothScrollBy(0, mControllerView.getMeasuredHeight() / 5 * 4);
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.iv_refresh)
    void refresh()
    {
        chapterManager.scheduleAutoHide();
        chapterManager.retryCurrentItem();
    }

    /**
     * With auto brightness ticked the bar is reset before the popup opens. The window is dimmed
     * before the showing check, and the popup's dismiss listener restores full opacity.
     */
    @OnClick(R.id.iv_brightness)
    void setBrightness()
    {
        if (autoBrightnessBox.isChecked())
        {
            brightnessBar.setProgress(chapterManager.getScreenBrightness());
        }

        chapterManager.scheduleAutoHide();
        ScreenUtils.setWindowAlpha(this, 0.4f);
        if (brightnessPopup != null && !brightnessPopup.isShowing())
        {
            brightnessPopup.showAtLocation(rlReadMain, Gravity.CENTER, 0, 0);
        }
    }

    @OnClick(R.id.iv_setting)
    void setting()
    {
        chapterManager.scheduleAutoHide();
        // Dims only when the popup is actually about to show, so a second tap on an open popup
        // changes nothing.
        if (settingPopup != null && !settingPopup.isShowing())
        {
            ScreenUtils.setWindowAlpha(this, 0.4f);
            settingPopup.showAtLocation(rlReadMain, Gravity.CENTER, 0, 0);
        }
    }

    @OnClick(R.id.llEmptyReader)
    void reload()
    {
        chapterManager.retryCurrentItem();
    }

    @OnClick(R.id.v_guide)
    void hideGuideView()
    {
        vReaderGuide.setVisibility(View.GONE);
    }

    /**
     * Opens the share popup through showSharePopup, which shows it only once setShareTargets has
     * built it.
     */
    @OnClick(R.id.iv_share)
    void share()
    {
        showSharePopup();
    }

    /**
     * Header visibility is the toggle state. INVISIBLE is set only when the slide-out ends, so a
     * header still sliding out counts as shown and a tap restarts the slide-out.
     */
    private void toggleControls()
    {
        if (mHeaderView.getVisibility() == View.INVISIBLE)
        {
            // show header and footer.
            showControls();
        }
        else
        {
            // hide header and footer.
            hideControls();
        }
    }

    /**
     * Attaches every listener to the currently bound views. onConfigurationChanged calls it again
     * after rebinding, which is why pager listeners are cleared before being added.
     */
    @Override
    protected void onPostInit()
    {
        mControllerView.setOnLayerClickListener(new ClickLayerView.OnLayerClickListener()
        {
            @Override
            public void onPreviousClick()
            {
                // An edge tap first hides visible controls, then moves whichever content view is
                // visible.
                if (mHeaderView.getVisibility() == View.VISIBLE)
                {
                    hideControls();
                }

                if (lvContent.getVisibility() == View.VISIBLE)
                {
                    // The list is passed minus four fifths of the controller height, the same step
                    // the volume-up key uses.
                    lvContent.smoothScrollBy(0, -mControllerView.getMeasuredHeight() / 5 * 4);
                }

                if (vpContent.getVisibility() == View.VISIBLE)
                {
                    // The left-to-right pager stops at item 0 when going back.
                    if (vpContent.getCurrentItem() == 0)
                    {
                        return;
                    }

                    vpContent.setCurrentItem(vpContent.getCurrentItem() - 1);
                }

                if (vpRtlContent.getVisibility() == View.VISIBLE)
                {
                    // In the right-to-left pager, going back means a higher item number, so it
                    // stops at the last item, e.g. item 29 of 30.
                    if (vpRtlContent.getCurrentItem() >= chapterManager.getItemCount() - 1)
                    {
                        return;
                    }

                    vpRtlContent.setCurrentItem(vpRtlContent.getCurrentItem() + 1);
                }
            }

            @Override
            public void onNextClick()
            {
                if (mHeaderView.getVisibility() == View.VISIBLE)
                {
                    hideControls();
                }

                if (lvContent.getVisibility() == View.VISIBLE)
                {
                    lvContent.smoothScrollBy(0, mControllerView.getMeasuredHeight() / 5 * 4);
                }

                if (vpContent.getVisibility() == View.VISIBLE)
                {
                    // Forward in the left-to-right pager stops at the last item, count - 1.
                    if (vpContent.getCurrentItem() >= chapterManager.getItemCount() - 1)
                    {
                        return;
                    }

                    vpContent.setCurrentItem(vpContent.getCurrentItem() + 1);
                }

                if (vpRtlContent.getVisibility() == View.VISIBLE)
                {
                    // Forward in the right-to-left pager means a lower item number, so it stops at
                    // item 0.
                    if (vpRtlContent.getCurrentItem() == 0)
                    {
                        return;
                    }

                    vpRtlContent.setCurrentItem(vpRtlContent.getCurrentItem() - 1);
                }
            }

            @Override
            public void onCenterClick()
            {
                toggleControls();
            }

            @Override
            public void onGestureScroll()
            {
                // Any gesture scroll on the layer hides the controls if they are shown.
                if (mHeaderView.getVisibility() == View.VISIBLE)
                {
                    hideControls();
                }
            }
        });

        // Cleared first because onPostInit runs again after each rotation, and a second listener
        // would repeat every page change.
        vpContent.clearOnPageChangedListeners();
        vpContent.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener()
        {
            @Override
            public void onPageChanged(int oldPage, int newPage)
            {
                mControllerView.notifyPageChanged();
                // The same clamp as getCurrentItemIndex: the first and last items are never reported,
                // e.g. with 30 items page 0 becomes 1 and page 29 becomes 28.
                if (newPage <= 0)
                {
                    newPage++;
                }
                if (newPage >= chapterManager.getItemCount() - 1)
                {
                    newPage--;
                }
                // Preloads and prefetches around the pager's own position, without mirroring.
                chapterManager.preloadNeighbours(newPage);
                prefetchAround(newPage);
                if (newPage >= 0 && newPage < chapterManager.getItemCount())
                {
                    ReaderSettings page = chapterManager.getPage(newPage);
                    // Shows a 1-based page within the chapter, e.g. pageIndex 4 and pageCount 20
                    // display "5/20".
                    tvChapterProgress.setText((page.getPageIndex() + 1) + "/" + page.getPageCount());

                    // Items whose itemType is 1 are reported to the controller layer through
                    // markSpecialPage.
                    if (page.getItemType() == ReaderAdapter.AD_VIEW)
                    {
                        mControllerView.markSpecialPage();
                    }
                }
                else
                {
                    tvChapterProgress.setText("");
                }
            }
        });
        vpRtlContent.clearOnPageChangedListeners();
        vpRtlContent.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener()
        {
            @Override
            public void onPageChanged(int oldPage, int newPage)
            {
                // Mirrors the left-to-right listener step for step, including clamping the pager's
                // raw position.
                mControllerView.notifyPageChanged();
                if (newPage <= 0)
                {
                    newPage++;
                }
                if (newPage >= chapterManager.getItemCount() - 1)
                {
                    newPage--;
                }
                chapterManager.preloadNeighbours(newPage);
                prefetchAround(newPage);
                if (newPage >= 0 && newPage < chapterManager.getItemCount())
                {
                    ReaderSettings page = chapterManager.getPage(newPage);
                    tvChapterProgress.setText((page.getPageIndex() + 1) + "/" + page.getPageCount());

                    if (page.getItemType() == ReaderAdapter.AD_VIEW)
                    {
                        mControllerView.markSpecialPage();
                    }
                }
                else
                {
                    tvChapterProgress.setText("");
                }
            }
        });

        lvContent.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // Skips presenter work once the activity reports itself destroyed.
                if (isActivityDestroyed())
                {
                    return;
                }

                // Neighbours are preloaded and prefetching runs only when scrolling settles;
                // onScrolled only refreshes the label on each move.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    int currentChapter = getCurrentItemIndex();
                    chapterManager.preloadNeighbours(currentChapter);

                    prefetchAround(currentChapter);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                int currentChapter = getCurrentItemIndex();
                if (currentChapter >= 0 && currentChapter < chapterManager.getItemCount())
                {
                    ReaderSettings page = chapterManager.getPage(currentChapter);
                    tvChapterProgress.setText((page.getPageIndex() + 1) + "/" + page.getPageCount());
                }
                else
                {
                    tvChapterProgress.setText("");
                }
            }
        });

        sbReader.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Skips changes the code makes itself, such as showChapterInfo setting the
                // progress.
                if (!fromUser)
                {
                    return;
                }

                int chapter = getCurrentItemIndex();
                if (chapter < 0 || chapter >= chapterManager.getItemCount())
                {
                    return;
                }

                ReaderSettings readerSettings = chapterManager.getPage(chapter);
                // showChapterInfo sets the bar's max to pageCount - 1, so progress runs from 0 to
                // pageCount - 1; the first branch caps the label if progress ever reaches
                // pageCount.
                int max = readerSettings.getPageCount();
                if (progress >= max)
                {
                    tvChapter.setText(readerSettings.getChapterName() + " (" + max + "/" + max + ")");
                }
                else
                {
                    tvChapter.setText(readerSettings.getChapterName() + " (" + (progress + 1) + "/" + max + ")");
                }

                if (vpContent.getVisibility() == View.VISIBLE)
                {
                    // Maps the in-chapter page back to a global item: item 37 with pageIndex 7 and
                    // progress 2 gives 37 - 7 + 2 = 32.
                    int newItem = chapter - currentPageInChapter() + progress;
                    if (vpContent.getCurrentItem() == newItem)
                    {
                        return;
                    }

                    vpContent.scrollToPage(newItem, false);
                }
                else if (vpRtlContent.getVisibility() == View.VISIBLE)
                {
                    // In the right-to-left pager chapter pages run backwards: item 37 with
                    // pageIndex 7 and progress 2 gives 37 + 7 - 2 = 42.
                    int newItem = chapter + currentPageInChapter() - progress;
                    if (vpRtlContent.getCurrentItem() == newItem)
                    {
                        return;
                    }

                    vpRtlContent.scrollToPage(newItem, false);
                }
                else
                {
                    // The list uses the same mapping as the left-to-right pager, and returns early
                    // when progress equals the current in-chapter page.
                    int position = chapter - currentPageInChapter() + progress;
                    if (progress == currentPageInChapter())
                    {
                        return;
                    }

                    ((LinearLayoutManager) lvContent.getLayoutManager()).scrollToPositionWithOffset(position, 0);

                    // The list does not pass through a page-change listener, so prefetching for
                    // the jump is started here.
                    prefetchAround(position);
                }

                if (fromUser)
                {
                    // Shows the "page/total" overlay for the dragged position.
                    updateProgress(progress + 1, max);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                chapterManager.cancelAutoHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                chapterManager.scheduleAutoHide();
            }
        });
    }

    /**
     * Starts loading a neighbouring chapter when the item is within four items of either end and
     * the presenter has not reported that side's end. It does nothing for out-of-range
     * items or while the presenter reports a failed chapter load. With 50 items, items 46 to 49 count
     * as the high end and items 0 to 3 as the low end.
     */
    private void prefetchAround(int newPage)
    {
        if (newPage < 0 || newPage >= chapterManager.getItemCount()
                || chapterManager.isChapterLoadFailed())
        {
            return;
        }

        // The chapter number of the current item is the base for the next or previous chapter
        // number.
        int chapterNum = chapterManager.getPage(newPage).getChapterIndex();
        // With the right-to-left pager visible the directions swap: the high end loads chapterNum
        // - 1 and the low end chapterNum + 1, the reverse of the other two views.
        if (getSecondaryPager().getVisibility() == View.VISIBLE)
        {
            if (newPage >= chapterManager.getItemCount() - 4 && !chapterManager.isPrevEndReached())
            {
                chapterManager.loadChapter(chapterNum - 1, false, false);
            }
            else if (newPage <= 3 && !chapterManager.isNextEndReached())
            {
                chapterManager.loadChapter(chapterNum + 1, true, false);
            }
        }
        else
        {
            if (newPage >= chapterManager.getItemCount() - 4 && !chapterManager.isNextEndReached())
            {
                chapterManager.loadChapter(chapterNum + 1, true, false);
            }
            else if (newPage <= 3 && !chapterManager.isPrevEndReached())
            {
                chapterManager.loadChapter(chapterNum - 1, false, false);
            }
        }
    }

    /**
     * Detaches pager listeners, releases the presenter, and releases both ad SDKs' banner
     * and interstitial objects when they were created.
     */
    @Override
    protected void cleanup()
    {
        lvContent.clearOnScrollListeners();
        vpContent.clearOnPageChangedListeners();

        vpContent.clearOnScrollListeners();
        vpRtlContent.clearOnPageChangedListeners();

        vpRtlContent.clearOnScrollListeners();
        chapterManager.release();

        if (bvAltamob != null)
        {
            bvAltamob.destroy();
        }

        if (fanBanner != null)
        {
            fanBanner.destroy();
        }

        if (altamobInterstitial != null)
        {
            altamobInterstitial.destroy();
        }

        if (fanInterstitial != null)
        {
            fanInterstitial.destroy();
        }
    }

    /**
     * These accessors form the ReaderView hooks; getCurrentItemIndex also goes through them, so it
     * always reads the views bound last.
     */
    @Override
    public RecyclerViewPager getPager()
    {
        return vpContent;
    }

    @Override
    public RecyclerViewPager getSecondaryPager()
    {
        return vpRtlContent;
    }

    @Override
    public RecyclerView getRecyclerView()
    {
        return lvContent;
    }

    /**
     * Fills the menu's chapter label, seek bar and progress label. Out-of-range positions clear
     * the labels and set the bar to 1 of 1. For pageCount 20 and pageIndex 4, the bar gets max
     * 19 and progress 4, and the label reads "(5/20)".
     */
    public void showChapterInfo(int position)
    {
        if (position < 0 || position >= chapterManager.getItemCount())
        {
            tvChapter.setText("");
            tvChapterProgress.setText("");
            sbReader.setMax(1);
            sbReader.setProgress(1);
            return;
        }

        ReaderSettings settings = chapterManager.getPage(position);
        tvChapter.setText(settings.getChapterName() +
                " (" + (settings.getPageIndex() + 1) + "/" + settings.getPageCount() + ")");
        sbReader.setMax(settings.getPageCount() - 1);
        sbReader.setProgress(settings.getPageIndex());

        tvChapterProgress.setText(settings.getPageIndex() + 1 + "/" + settings.getPageCount());
    }

    /**
     * Returns until initAnimations has loaded the animations. Slides in the header and footer only
     * when the header is not already visible, then refreshes the chapter info for the current
     * index.
     */
    public void showControls()
    {
        if (headerSlideIn == null)
        {
            return;
        }

        if (mHeaderView.getVisibility() != View.VISIBLE)
        {
            mHeaderView.clearAnimation();
            mBottomView.clearAnimation();

            mHeaderView.startAnimation(headerSlideIn);
            mBottomView.startAnimation(bottomSlideIn);

            chapterManager.scheduleAutoHide();
            showChapterInfo(getCurrentItemIndex());
        }
    }

    /**
     * Slides out the header and footer. The INVISIBLE check stops a second slide-out once they are
     * already hidden, and the null check covers calls made before initAnimations.
     */
    @Override
    public void hideControls()
    {
        if (headerSlideOut == null)
        {
            return;
        }

        if (mHeaderView.getVisibility() != View.INVISIBLE)
        {
            mHeaderView.clearAnimation();
            mBottomView.clearAnimation();

            mHeaderView.startAnimation(headerSlideOut);
            mBottomView.startAnimation(bottomSlideOut);
        }
    }

    @Override
    public void updateNetworkStatus()
    {
        // Network types 0, 1 and 2 select the no-connection, Wi-Fi and cellular labels; any other
        // value leaves the previous text in place.
        int connectType = NetworkUtils.getNetworkType(this);
        switch (connectType)
        {
            case 0:
                tvStatusNet.setText(R.string.label_status_no_internet);
                break;
            case 1:
                tvStatusNet.setText(R.string.label_status_wifi);
                break;
            case 2:
                tvStatusNet.setText(R.string.label_status_cellular);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateClock()
    {
        // Sets the clock label from the current time; rotation calls this again for the newly
        // inflated view.
        tvStatusTime.setText(timeFormat.format(new Date()));
    }

    /**
     * Last level passed to setBatteryLevel, kept so onConfigurationChanged can apply it to the new
     * layout's battery views.
     */
    private int batteryLevel = 0;
    @Override
    public void setBatteryLevel(int level)
    {
        batteryLevel = level;
        tvStatusBattery.setText(getString(R.string.label_status_battery, level));
        ivStatusBattery.setImageLevel(level);
    }

    /**
     * Clamps the page number to the total, e.g. 21 of 20 shows "20/20", shows the overlay, and
     * then calls scheduleHideProgressOverlay on the presenter.
     */
    public void updateProgress(int pageCurrent, int pageTotal)
    {
        int actual = pageCurrent > pageTotal ? pageTotal : pageCurrent;
        tvProgressCurrent.setText(actual + "/");
        tvProgressTotal.setText("" + pageTotal);
        toastProgress.setVisibility(View.VISIBLE);

        chapterManager.scheduleHideProgressOverlay();
    }

    @Override
    public void hideProgressOverlay()
    {
        toastProgress.setVisibility(View.GONE);
    }

    /**
     * Sets the tap layer and guide to a mode code: landscape uses 4, and portrait read modes 0, 1
     * and 2 use 2, 1 and 3. Each guide shows once per mode, and only after at least one item has
     * loaded.
     */
    @Override
    public void applyReadModeGuide()
    {
        if (ConstantPrefs.getReadLandscape(this))
        {
            mControllerView.setMode(4);
            vReaderGuide.setMode(4);

            if (chapterManager.getItemCount() > 0 && !ConstantPrefs.getGuideReaderLandscape(this))
            {
                vReaderGuide.setVisibility(View.VISIBLE);
                ConstantPrefs.markGuideReaderLandscape(this);
            }
        }
        else
        {
            switch (ConstantPrefs.getReadMode(this))
            {
                case 0:
                    mControllerView.setMode(2);
                    vReaderGuide.setMode(2);

                    if (chapterManager.getItemCount() > 0 && !ConstantPrefs.getGuideReaderHorizontal(this))
                    {
                        vReaderGuide.setVisibility(View.VISIBLE);
                        ConstantPrefs.markGuideReaderHorizontal(this);
                    }
                    break;
                case 1:
                    mControllerView.setMode(1);
                    vReaderGuide.setMode(1);

                    if (chapterManager.getItemCount() > 0 && !ConstantPrefs.getGuideReaderVertical(this))
                    {
                        vReaderGuide.setVisibility(View.VISIBLE);
                        ConstantPrefs.markGuideReaderVertical(this);
                    }
                    break;
                case 2:
                    mControllerView.setMode(3);
                    vReaderGuide.setMode(3);

                    if (chapterManager.getItemCount() > 0 && !ConstantPrefs.getGuideReaderRtlHorizontal(this))
                    {
                        vReaderGuide.setVisibility(View.VISIBLE);
                        ConstantPrefs.markGuideReaderRtlHorizontal(this);
                    }
                    break;
            }
        }
    }

    /**
     * With jumpToPosition true, all three views are placed on the item, the right-to-left pager at
     * count - position - 1, e.g. 30 items and position 5 gives 24. Chapter info is read with the
     * index that matches the visible view. Prefetching runs in every case.
     */
    @Override
    public void onChapterShown(boolean jumpToPosition, int position)
    {
        loadingDialog.dismiss();
        mEmptyView.setVisibility(View.GONE);

        if (jumpToPosition)
        {
            vpContent.scrollToPage(position, false);
            vpRtlContent.scrollToPage(chapterManager.getItemCount() - position - 1, false);

            ((LinearLayoutManager) lvContent.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            if (vpRtlContent.getVisibility() == View.VISIBLE)
            {
                showChapterInfo(chapterManager.getItemCount() - position - 1);
            }
            else
            {
                showChapterInfo(position);
            }

            applyReadModeGuide();
        }

        prefetchAround(getCurrentItemIndex());

        // The bottom banner shows until a load marks the preference. A com.mobi.sdk error hides
        // that banner and puts a com.facebook.ads banner into llFanAd; a load from either one
        // marks the preference and hides banners after 3 seconds.
        if (!ConstantPrefs.isReaderBottomAdShowed(this))
        {
            bvAltamob.setAdUnidId(getString(R.string.altamob_reader_bottom_banner));
            bvAltamob.setVisibility(View.VISIBLE);
            bvAltamob.setBannerAdListener(new BannerAdListener()
            {
                @Override
                public void onLoaded()
                {
                    ConstantPrefs.markReaderBottomAdShowed(ReaderActivity.this);
                    scheduleHideAds(3000);
                }

                @Override
                public void onError(ADError error, String message)
                {
                    bvAltamob.setVisibility(View.GONE);

                    if (fanBanner != null)
                    {
                        llFanAd.removeView(fanBanner);
                        fanBanner.destroy();
                    }
                    fanBanner = new com.facebook.ads.AdView(ReaderActivity.this,
                            getString(R.string.fan_reader_bottom_banner), AdSize.BANNER_HEIGHT_50);
                    fanBanner.setAdListener(new com.facebook.ads.AdListener()
                    {
                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad)
                        {

                        }

                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad)
                        {

                        }

                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError)
                        {

                        }

                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad)
                        {
                            ConstantPrefs.markReaderBottomAdShowed(ReaderActivity.this);
                            scheduleHideAds(3000);
                        }
                    });
                    llFanAd.addView(fanBanner);
                    fanBanner.loadAd();
                }
            });
            bvAltamob.loadAd();
        }
    }

    /**
     * Dismisses loading; with true, the empty view with its reload and share buttons appears,
     * along with a network error toast.
     */
    @Override
    public void onChapterLoadFailed(boolean showEmpty)
    {
        loadingDialog.dismiss();

        if (showEmpty)
        {
            mEmptyView.setVisibility(View.VISIBLE);
            ToastUtils.showToastById(this, R.string.error_load_data_network);
        }
    }

    /**
     * Adds nothing while a task is pending, so repeated loads keep the first hide time. The task
     * hides whichever banners exist.
     */
    private void scheduleHideAds(long delay)
    {
        if (!delayedTask.isRunning())
        {
            delayedTask.schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    if (bvAltamob != null)
                    {
                        bvAltamob.setVisibility(View.GONE);
                    }

                    if (fanBanner != null)
                    {
                        fanBanner.setVisibility(View.GONE);
                    }
                }
            }, delay);
        }
    }

    /**
     * Reads the raw item from the visible view, with the list first, then the right-to-left pager,
     * then the plain pager, and keeps it off the first and last items. With 30 items, 0 becomes 1
     * and 29 becomes 28. With one item or none the result is 0: 0 is raised to 1, and 1 >= 0 or 1
     * >= -1 lowers it back.
     */
    @Override
    public int getCurrentItemIndex()
    {
        int firstItem = 0;
        if (getRecyclerView() != null && getRecyclerView().getVisibility() == View.VISIBLE)
        {
            // The list's item comes from its LinearLayoutManager; with no visible content view the
            // pager's item is used.
            firstItem = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
        }
        else if (getSecondaryPager() != null && getSecondaryPager().getVisibility() == View.VISIBLE)
        {
            firstItem = getSecondaryPager().getCurrentItem();
        }
        else if (getPager() != null)
        {
            firstItem = getPager().getCurrentItem();
        }

        if (firstItem <= 0)
        {
            firstItem++;
        }

        if (firstItem >= chapterManager.getItemCount() - 1)
        {
            firstItem--;
        }
        return firstItem;
    }

    /**
     * Returns the 0-based page within the chapter for the current item, as the + 1 in every label
     * shows; this needs at least one loaded item.
     */
    public int currentPageInChapter()
    {
        ReaderSettings binding = chapterManager.getPage(getCurrentItemIndex());
        return binding.getPageIndex();
    }

    /**
     * Reached after an add-favourite request succeeds: shows the success toast, sets the favourite
     * flag on mangaDetail and dismisses the loading dialog.
     */
    @Override
    public void onFavoriteAdded()
    {
        ToastUtils.showToastById(this, R.string.label_add_favorite);
        mangaDetail.setFavorites(true);
        loadingDialog.dismiss();
    }

    /**
     * The failure path of the same request: shows the failure toast and clears the favourite flag.
     */
    @Override
    public void onFavoriteAddFailed()
    {
        ToastUtils.showToastById(this, R.string.label_add_favorite_failed);
        loadingDialog.dismiss();
        mangaDetail.setFavorites(false);
    }

    /**
     * Shows the loading dialog, which a later success or failure callback dismisses.
     */
    @Override
    public void showLoadingDialog()
    {
        loadingDialog.show();
    }

    /**
     * Slide-in sets VISIBLE at its start so the view is seen while it moves in. Slide-out sets
     * INVISIBLE only at its end, keeping layout space, and toggleControls tests for exactly
     * INVISIBLE.
     */
    private void initAnimations()
    {
        headerSlideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top_short);
        headerSlideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top_short);

        bottomSlideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom_short);
        bottomSlideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_short);

        headerSlideOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mHeaderView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        headerSlideIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                mHeaderView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        bottomSlideOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mBottomView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        bottomSlideIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                mBottomView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // saveReadingHistory on the presenter runs before super.onPause.
        chapterManager.saveReadingHistory();
        super.onPause();

        // Cancels any pending task before asking for an immediate hide, because scheduleHideAds
        // adds nothing while delayedTask reports running.
        delayedTask.cancel();
        scheduleHideAds(0);
    }

    /**
     * Written by the rotation listener in global-index terms and read, after clamping, by
     * onConfigurationChanged.
     */
    private int savedPosition = 0;
    /**
     * Last orientation this activity rebuilt for, starting as portrait; a change is handled only
     * when the new orientation differs from it.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // A configuration change that keeps the same orientation returns here, without any
        // rebuilding.
        if (newConfig.orientation == orientation)
        {
            return;
        }

        // Listeners on the old views are detached before the layout is swapped.
        if (lvContent != null)
        {
            lvContent.clearOnScrollListeners();
        }

        if (vpContent != null)
        {
            vpContent.clearOnPageChangedListeners();
            vpContent.clearOnScrollListeners();
        }

        if (vpRtlContent != null)
        {
            vpRtlContent.clearOnPageChangedListeners();
            vpRtlContent.clearOnScrollListeners();
        }

        orientation = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // The old bindings are released before the new layout is inflated, and every @BindView
            // field is then rebound, so all later code sees the new views.
            getUnbinder().unbind();
            setContentView(R.layout.activity_reader_landscape);
            setUnbinder(ButterKnife.bind(this));

            bindTitle();
            // onPostInit must run again because the listeners belonged to the replaced views;
            // landscape then passes 1 to setReadMode, as at startup.
            onPostInit();

            chapterManager.setReadMode(1);
        }
        else
        {
            getUnbinder().unbind();
            setContentView(R.layout.activity_reader);
            setUnbinder(ButterKnife.bind(this));

            bindTitle();
            onPostInit();

            chapterManager.setReadMode(ConstantPrefs.getReadMode(this));
        }

        // Keeps the restore target inside the loaded items, e.g. 20 items and a saved 25 give 19.
        if (savedPosition >= chapterManager.getItemCount())
        {
            savedPosition = chapterManager.getItemCount() - 1;
        }

        // Restores the index in all three views, with the right-to-left pager mirrored, e.g. 20
        // items and index 4 put it at 15.
        vpContent.scrollToPage(savedPosition, false);
        vpRtlContent.scrollToPage(chapterManager.getItemCount() - savedPosition - 1, false);
        ((LinearLayoutManager) lvContent.getLayoutManager()).scrollToPositionWithOffset(savedPosition, 0);

        // The new status views start empty, so network, clock and the stored battery level are
        // applied again.
        updateNetworkStatus();
        updateClock();
        setBatteryLevel(batteryLevel);

        showChapterInfo(savedPosition);
    }

    /**
     * Built when the presenter delivers launcher items through setShareTargets; a later call
     * replaces sharePopup with a new one.
     */
    private void setupSharePopup(List<LauncherItem> items)
    {
        View shareView = View.inflate(this, R.layout.layout_share_view, null);
        GridView gvShare = (GridView) shareView.findViewById(R.id.gv_share);
        shareView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (sharePopup != null)
                {
                    sharePopup.dismiss();
                }
            }
        });

        sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setTouchable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        sharePopup.setAnimationStyle(R.style.popup_window_bottom_anim);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                ScreenUtils.setWindowAlpha(ReaderActivity.this, 1.0f);
            }
        });

        final ShareAdapter adapter = new ShareAdapter(this, items);
        gvShare.setAdapter(adapter);
        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id)
            {
                LauncherItem item = adapter.getShareItem(i);
                // Items with an intent are started directly; a failure such as no matching
                // activity is only printed, and the popup still closes.
                if (item.getIntent() != null)
                {
                    try
                    {
                        startActivity(item.getIntent());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Among items without an intent, the last one in the adapter copies the share
                    // link; the others share text made of the manga name and the link.
                    if (i == adapter.getCount() - 1)
                    {
                        CommUtils.copyToClipboard(ReaderActivity.this, getString(R.string.share_url));
                        ToastUtils.showToastById(ReaderActivity.this, R.string.account_share_copy_success);
                    }
                    else
                    {
                        ShareUtils.shareText(ReaderActivity.this, getString(R.string.reader_share_content, mangaDetail.getName()) +
                                getString(R.string.share_url));
                    }
                }

                if (sharePopup != null)
                {
                    sharePopup.dismiss();
                }
            }
        });
    }

    @Override
    public void setShareTargets(List<LauncherItem> items)
    {
        setupSharePopup(items);
    }

    /**
     * Shows the share popup at the bottom, lifted by the part of the decor view below the visible
     * frame, e.g. decor height 1920 and visible bottom 1776 give a 144 px offset; nothing happens
     * before setShareTargets has built the popup.
     */
    @Override
    public void showSharePopup()
    {
        if (sharePopup != null)
        {
            Rect r = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(r);

            int realHeight = window.getDecorView().getHeight();
            sharePopup.showAtLocation(window.getDecorView(), Gravity.BOTTOM, 0, realHeight - r.bottom);
            ScreenUtils.setWindowAlpha(this, 0.4f);
        }
    }
}
