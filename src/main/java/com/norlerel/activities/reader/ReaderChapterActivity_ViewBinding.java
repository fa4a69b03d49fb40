/*
 * Connects ReaderChapterActivity's annotated fields and click methods to views found in the given
 * root: the list, the title and count texts, the sort icon and the back button. The constructor
 * assigns the fields and attaches debounced click listeners that call changeSort and back. unbind
 * reverses this exactly once, clearing the fields and listeners so the views no longer refer to
 * the activity.
 */
package com.norlerel.activities.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class ReaderChapterActivity_ViewBinding implements Unbinder {
    private ReaderChapterActivity target;

    private View sortView;
    private View backView;

    public ReaderChapterActivity_ViewBinding(final ReaderChapterActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has another type, and the quoted
        // description names the member in that error.
        target.lvChapters = Utils.findRequiredViewAsType(source, R.id.lv_chapters, "field 'lvChapters'", ListView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvChapters = Utils.findRequiredViewAsType(source, R.id.tv_chapters, "field 'tvChapters'", TextView.class);
        // The sort icon is both a bound field and a click target. It is found once, cast for the
        // field, and kept in sortView so unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'changeSort'");
        target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", ImageView.class);
        sortView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeSort();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        ReaderChapterActivity target = this.target;
        // A second unbind fails here because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvChapters = null;
        target.tvTitle = null;
        target.tvChapters = null;
        target.ivSort = null;

        sortView.setOnClickListener(null);
        sortView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
