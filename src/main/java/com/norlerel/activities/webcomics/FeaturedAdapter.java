/*
 * Adapts a list of comics to a grid and adds one footer row after the last comic whenever the list
 * is not empty; an empty list shows no rows at all, not even the footer. Two flags set by the
 * activity control the footer's visibility and its progress bar, and each setter rebinds only the
 * last row. Comic rows show the cover, name and title, forward clicks to a single listener, and
 * get a 12 dp margin on their outer side.
 */
package com.norlerel.activities.webcomics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.model.featured.ModelFeaturedWebComics;
import com.norlerel.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

public class FeaturedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The activity's span lookup reads type 1 to let the footer span both columns.
   */
  private static final int VIEW_TYPE_LOAD_MORE = 1;
  private static final int VIEW_TYPE_COMIC = 2;

  private Context context;
  private LayoutInflater inflater;
  private List<ModelFeaturedWebComics> items = new ArrayList<>();
  private boolean footerVisible = false;
  private boolean loading = false;
  private OnComicClickListener listener;

  public FeaturedAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
  }

  public void setItems(List<ModelFeaturedWebComics> comics) {
    items.clear();
    // The adapter keeps its own list, so later changes to the caller's list do not show up here.
    items.addAll(comics);
    notifyDataSetChanged();
  }

  public void appendItems(List<ModelFeaturedWebComics> comics) {
    // The new rows go in at the footer's old position, and the footer moves to the end.
    int start = items.size();
    boolean wasEmpty = items.isEmpty();
    items.addAll(comics);
    notifyItemRangeInserted(start, comics.size() + (wasEmpty && !items.isEmpty() ? 1 : 0));
  }

  public void clearItems() {
    items.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getItemViewType(int position) {
    // The last position is always the footer. With 3 comics the count is 4, so positions 0 to 2
    // are comics and position 3 is load-more.
    return position >= getItemCount() - 1 ? VIEW_TYPE_LOAD_MORE : VIEW_TYPE_COMIC;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;
    switch (viewType) {
      case VIEW_TYPE_LOAD_MORE:
        holder = new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
        break;
      case VIEW_TYPE_COMIC:
        holder = new ComicViewHolder(inflater.inflate(R.layout.item_featured_web_comics_content, parent, false));
        break;
      default:
        break;
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ComicViewHolder) {
      bindComic(position, ((ComicViewHolder) holder));
    } else if (holder instanceof LoadMoreViewHolder) {
      bindLoadMore(((LoadMoreViewHolder) holder));
    }
  }

  public void setFooterVisible(boolean visible) {
    this.footerVisible = visible;
    // The guard avoids notifying position -1 when there are no rows.
    if (getItemCount() > 0) {
      notifyItemChanged(getItemCount() - 1);
    }
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
    if (getItemCount() > 0) {
      notifyItemChanged(getItemCount() - 1);
    }
  }

  public boolean isLoading() {
    return loading;
  }

  private void bindLoadMore(final LoadMoreViewHolder holder) {
    holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    // INVISIBLE rather than GONE keeps the footer's space in the layout while it is hidden.
    holder.itemView.setVisibility(footerVisible ? View.VISIBLE : View.INVISIBLE);
  }

  private void bindComic(int position, ComicViewHolder holder) {
    final ModelFeaturedWebComics comic = items.get(position);
    holder.cover.setImageURI(comic.getCover());
    holder.nameView.setText(comic.getName());
    holder.summary.setText(comic.getTitle());
    // The listener field is read at click time, so a listener set after binding still receives
    // clicks.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) listener.onComicClick(comic);
      }
    });

    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Comics fill the two columns in order, so even positions are in the left column and get the
    // margin on their left edge, while odd positions get it on their right.
    if (position % 2 == 0) {
      params.leftMargin = CommUtils.dpToPx(context, 12.0F);
      params.rightMargin = 0;
    } else {
      params.leftMargin = 0;
      params.rightMargin = CommUtils.dpToPx(context, 12.0F);
    }
    holder.itemView.setLayoutParams(params);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemCount() {
    // Adds one for the footer, but only when there is at least one comic.
    return items.isEmpty() ? 0 : items.size() + 1;
  }

  class ComicViewHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView cover;
    private TextView nameView;
    private TextView summary;

    public ComicViewHolder(View itemView) {
      super(itemView);
      cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
      summary = (TextView) itemView.findViewById(R.id.tv_summary);
      nameView = (TextView) itemView.findViewById(R.id.tv_manga_name);
    }
  }

  /**
   * Public so the activity's scroll listener can recognise the footer with instanceof.
   */
  public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    private ProgressBar progressBar;

    public LoadMoreViewHolder(View itemView) {
      super(itemView);
      // init footer style
      ((TextView) itemView.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_refreshing_label);
      itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
      progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
      // Starts invisible until bindLoadMore applies the footer flag.
      itemView.setVisibility(View.INVISIBLE);
    }
  }

  public void setOnComicClickListener(OnComicClickListener l) {
    this.listener = l;
  }

  public interface OnComicClickListener {
    void onComicClick(ModelFeaturedWebComics comic);
  }
}
