/*
 * Connects DownLoadActivity to its layout for ButterKnife. The constructor finds each view by id
 * in the source view and assigns it to the activity's fields. It attaches debouncing click
 * listeners that call back, sort, selectOrCancelAll and downLoad. unbind reverses this by nulling
 * the fields and detaching the listeners, and may run only once.
 */
package com.norlerel.activities.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class DownLoadActivity_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; its being null is how a second unbind call is detected.
     */
    private DownLoadActivity target;

    /**
     * Clickable views are kept here so unbind can detach their listeners; the back button has no
     * field on the activity, so this is its only reference.
     */
    private View viewSelectAll;
    private View viewSort;
    private View viewDownload;
    private View viewBack;

    public DownLoadActivity_ViewBinding(DownLoadActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and
        // the quoted description goes into that error message.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvChapters = Utils.findRequiredViewAsType(source, R.id.tv_chapters, "field 'tvChapters'", TextView.class);
        // The sort icon is both a field and a click target, so it is looked up once, cast for the
        // field, and reused for the listener.
        View view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'sort'");
        target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", ImageView.class);
        viewSort = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks before calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sort();
            }
        });
        target.lvChapters = Utils.findRequiredViewAsType(source, R.id.lv_chapters, "field 'lvChapters'", ListView.class);
        view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'selectOrCancelAll'");
        target.tvSelectAll = Utils.castView(view, R.id.tv_select_all, "field 'tvSelectAll'", TextView.class);
        viewSelectAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectOrCancelAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_download, "field 'tvDownLoad' and method 'downLoad'");
        target.tvDownLoad = Utils.castView(view, R.id.tv_download, "field 'tvDownLoad'", TextView.class);
        viewDownload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.downLoad();
            }
        });
        // Only the click handler needs this view, so it is looked up without a cast or field
        // assignment.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        DownLoadActivity target = this.target;
        // A second call throws because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvChapters = null;
        target.ivSort = null;
        target.lvChapters = null;
        target.tvSelectAll = null;
        target.tvDownLoad = null;

        // Removing the listeners drops their references to the activity, so the views no longer
        // hold it.
        viewSort.setOnClickListener(null);
        viewSort = null;
        viewSelectAll.setOnClickListener(null);
        viewSelectAll = null;
        viewDownload.setOnClickListener(null);
        viewDownload = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
