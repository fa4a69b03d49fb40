/*
 * Binds the fragment's chapter list to the layout's rv_container RecyclerView, and clears that
 * reference on unbind, throwing IllegalStateException if unbind is called twice.
 */
package com.norlerel.activities.details;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlerel.R;

public class DetailsChapterFragment_ViewBinding implements Unbinder {
    private DetailsChapterFragment target;

    public DetailsChapterFragment_ViewBinding(DetailsChapterFragment target, View source) {
        this.target = target;

        target.rvChapter = Utils.findRequiredViewAsType(source, R.id.rv_container, "field 'rvChapter'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DetailsChapterFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvChapter = null;
    }
}
