/*
 * Lists category filters for a four-column grid and tracks one selected index, which starts at 0
 * and resets to 0 whenever the list is replaced. Tapping an unselected filter only reports it to
 * the listener. The listener must call selectFilter, which rebinds the old and new rows so exactly
 * one appears selected.
 */
package com.norlerel.activities.webcomics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.model.webcomics.ModelWebComicsFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

  private int selectedIndex = 0;
  private Context context;
  private LayoutInflater inflater;
  private List<ModelWebComicsFilter> filters = new ArrayList<>();
  private OnFilterSelectedListener listener;

  public FilterAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
  }

  public void setFilters(List<ModelWebComicsFilter> filters) {
    this.selectedIndex = 0;
    // The caller's list is held by reference, not copied.
    this.filters = filters;
    notifyDataSetChanged();
  }

  public void selectFilter(int position) {
    int lastPos = selectedIndex;
    selectedIndex = position;
    notifyItemChanged(lastPos); // unselect
    notifyItemChanged(position);
  }

  public String getSelectedName() {
    // With no filters the index 0 is out of range, so the result is an empty string instead of an
    // exception.
    return filters.size() <= selectedIndex ? "" : filters.get(selectedIndex).getName();
  }

  @Override
  public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new FilterViewHolder(inflater.inflate(R.layout.item_web_comics_category_filter, parent, false));
  }

  @Override
  public void onBindViewHolder(FilterViewHolder holder, final int position) {
    final String item = filters.get(position).getName();
    holder.nameView.setText(item);
    holder.nameView.setSelected(position == selectedIndex);
    holder.underline.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
    // hide divider line in every line tail and the last item
    holder.divider.setVisibility(position % 4 == 3 || position >= getItemCount() - 1 ? View.GONE : View.VISIBLE);
    // select filter
    holder.nameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // if click filter that already selected, ignore it
        if (position == selectedIndex || listener == null) return;
        listener.onFilterSelected(item, position);
      }
    });
  }

  @Override
  public int getItemCount() {
    return filters.size();
  }


  class FilterViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private View underline;
    private View divider;

    public FilterViewHolder(View itemView) {
      super(itemView);
      nameView = (TextView) itemView.findViewById(R.id.tv_name);
      underline = itemView.findViewById(R.id.v_under_line);
      divider = itemView.findViewById(R.id.v_line);
    }
  }

  public interface OnFilterSelectedListener {
    void onFilterSelected(String filter, int position);
  }

  public void setOnFilterSelectedListener(OnFilterSelectedListener l) {
    this.listener = l;
  }
}
