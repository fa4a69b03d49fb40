package com.norlerel.view.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose items fall into sections of consecutive items; each section has a header.
 * The section counts add up to getCount().
 */
public interface StickyHeaderAdapter extends ListAdapter {

    int getCountInSection(int section);

    int getSectionCount();

    View getHeaderView(int section, View convertView, ViewGroup parent);
}
