/*
 * Binds ReaderActivity's views from the source hierarchy into its fields and attaches debounced
 * click listeners that call the activity's handlers. The constructor looks up each view by
 * resource id, failing when a required one is missing, and keeps the clickable views in its own
 * fields so unbind can detach their listeners. unbind nulls the bound fields and listeners, and a
 * second call throws IllegalStateException.
 */
package com.norlerel.activities.reader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.ClickLayerView;
import com.norlerel.view.ReaderGuideView;
import com.norlerel.view.RecyclerViewPager;
import com.mobi.sdk.BannerView;

public class ReaderActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private ReaderActivity target;

  /**
   * Click targets are held here only so unbind can remove their listeners; the empty view and the
   * guide are also activity fields.
   */
  private View viewEmpty;

  private View viewGuide;

  private View viewBack;

  private View viewRefresh;

  private View viewBrightness;

  private View viewSetting;

  private View viewShare;

  public ReaderActivity_ViewBinding(final ReaderActivity target, View source) {
    this.target = target;

    View view;
    // The description names the field and method, so a missing view reports which binding failed.
    view = Utils.findRequiredView(source, R.id.llEmptyReader, "field 'mEmptyView' and method 'reload'");
    target.mEmptyView = view;
    viewEmpty = view;
    // Debounced so quick repeated taps don't call reload twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reload();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.mControllerView = Utils.findRequiredViewAsType(source, R.id.rl_reader, "field 'mControllerView'", ClickLayerView.class);
    view = Utils.findRequiredView(source, R.id.v_guide, "field 'vReaderGuide' and method 'hideGuideView'");
    // castView reuses the view already found for the guide, so one lookup serves both the typed
    // field and the click listener.
    target.vReaderGuide = Utils.castView(view, R.id.v_guide, "field 'vReaderGuide'", ReaderGuideView.class);
    viewGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideGuideView();
      }
    });
    target.rlReadMain = Utils.findRequiredViewAsType(source, R.id.rlReadMain, "field 'rlReadMain'", RelativeLayout.class);
    target.mHeaderView = Utils.findRequiredView(source, R.id.ll_header, "field 'mHeaderView'");
    target.tvChapter = Utils.findRequiredViewAsType(source, R.id.tv_chapter, "field 'tvChapter'", TextView.class);
    target.toastProgress = Utils.findRequiredView(source, R.id.ll_progress, "field 'toastProgress'");
    target.tvProgressCurrent = Utils.findRequiredViewAsType(source, R.id.tv_progress_current, "field 'tvProgressCurrent'", TextView.class);
    target.tvProgressTotal = Utils.findRequiredViewAsType(source, R.id.tv_progress_total, "field 'tvProgressTotal'", TextView.class);
    target.mBottomView = Utils.findRequiredView(source, R.id.fl_bottom, "field 'mBottomView'");
    target.sbReader = Utils.findRequiredViewAsType(source, R.id.sb_reader, "field 'sbReader'", SeekBar.class);
    target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", RecyclerViewPager.class);
    target.vpRtlContent = Utils.findRequiredViewAsType(source, R.id.vp_rtl_content, "field 'vpRtlContent'", RecyclerViewPager.class);
    target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", RecyclerView.class);
    target.tvChapterProgress = Utils.findRequiredViewAsType(source, R.id.tv_chapter_progress, "field 'tvChapterProgress'", TextView.class);
    target.tvStatusNet = Utils.findRequiredViewAsType(source, R.id.tv_state_net, "field 'tvStatusNet'", TextView.class);
    target.tvStatusTime = Utils.findRequiredViewAsType(source, R.id.tv_state_time, "field 'tvStatusTime'", TextView.class);
    target.tvStatusBattery = Utils.findRequiredViewAsType(source, R.id.tv_state_battery, "field 'tvStatusBattery'", TextView.class);
    target.ivStatusBattery = Utils.findRequiredViewAsType(source, R.id.iv_status_battery, "field 'ivStatusBattery'", ImageView.class);
    // The banner and the ad container are bound as fields only, with no click handling.
    target.bvAltamob = Utils.findRequiredViewAsType(source, R.id.bv_altamob, "field 'bvAltamob'", BannerView.class);
    target.llFanAd = Utils.findRequiredViewAsType(source, R.id.ll_fan_ad, "field 'llFanAd'", LinearLayout.class);
    // From here the views get no activity field; each is looked up only to wire its click to one
    // activity method.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_refresh, "method 'refresh'");
    viewRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_brightness, "method 'setBrightness'");
    viewBrightness = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBrightness();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'setting'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setting();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "method 'share'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
  }

  @Override
  public void unbind() {
    ReaderActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the views once they are unbound.
    target.mEmptyView = null;
    target.tvTitle = null;
    target.mControllerView = null;
    target.vReaderGuide = null;
    target.rlReadMain = null;
    target.mHeaderView = null;
    target.tvChapter = null;
    target.toastProgress = null;
    target.tvProgressCurrent = null;
    target.tvProgressTotal = null;
    target.mBottomView = null;
    target.sbReader = null;
    target.vpContent = null;
    target.vpRtlContent = null;
    target.lvContent = null;
    target.tvChapterProgress = null;
    target.tvStatusNet = null;
    target.tvStatusTime = null;
    target.tvStatusBattery = null;
    target.ivStatusBattery = null;
    target.bvAltamob = null;
    target.llFanAd = null;

    // Listeners are removed before the references are dropped, so these views no longer call back
    // into the activity.
    viewEmpty.setOnClickListener(null);
    viewEmpty = null;
    viewGuide.setOnClickListener(null);
    viewGuide = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
    viewBrightness.setOnClickListener(null);
    viewBrightness = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
