/*
 * Assigns DownloadManagerFragment's five view fields from views found by id under the given root,
 * and clears them again in unbind. A missing required view makes the lookup throw at bind time. No
 * click listeners are attached here, because the fragment sets its own in setupListeners.
 */
package com.norlerel.fragments.bookrack;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshGridView;

public class DownloadManagerFragment_ViewBinding implements Unbinder {
  private DownloadManagerFragment target;

  public DownloadManagerFragment_ViewBinding(DownloadManagerFragment target, View source) {
    this.target = target;

    target.tvDownloadEdit = Utils.findRequiredViewAsType(source, R.id.tv_download_edit, "field 'tvDownloadEdit'", TextView.class);
    target.rlDownloadTip = Utils.findRequiredViewAsType(source, R.id.rlDownloadTip, "field 'rlDownloadTip'", RelativeLayout.class);
    target.tvDownloadPhoneStorage = Utils.findRequiredViewAsType(source, R.id.tv_download_phone_storage, "field 'tvDownloadPhoneStorage'", TextView.class);
    target.vEmptyView = Utils.findRequiredView(source, R.id.v_empty, "field 'vEmptyView'");
    target.gvDownload = Utils.findRequiredViewAsType(source, R.id.gv_download, "field 'gvDownload'", PullToRefreshGridView.class);
  }

  @Override
  public void unbind() {
    DownloadManagerFragment target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDownloadEdit = null;
    target.rlDownloadTip = null;
    target.tvDownloadPhoneStorage = null;
    target.vEmptyView = null;
    target.gvDownload = null;
  }
}
