package com.norlerel.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout. Subclasses either keep their own data and override
 * getCount and getItem, or hand it over with setData.
 */
public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private List<T> data = new ArrayList<>();
    private OnDataChangedListener onDataChangedListener;

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Takes a copy of the tags. It takes any Collection so that a subclass's own setData(List)
     * stays a separate method.
     */
    public void setData(Collection<T> data) {
        this.data = new ArrayList<>(data);
        notifyDataChanged();
    }

    /**
     * Drops the data given through setData.
     */
    public void reset() {
        data.clear();
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }
}
