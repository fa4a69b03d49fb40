/*
 * Binds a list of History records to RecyclerView rows inflated from item_history, filling cover,
 * name, author and a chapter line, and passes row taps to an optional listener. Callers supply
 * data through setItems and the listener through setOnItemClickListener. The adapter reads the
 * list on every count and bind.
 */
package com.norlerel.activities.main;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.db.History;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView form of adapter.HistoryAdapter (which stays the bookrack tab's list adapter) for
 * the history screen: the same item_history rows, with a click listener that gets the History.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(History history);
    }

    private Context context;
    private List<History> histories = new ArrayList<>();
    private OnItemClickListener listener;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<History> histories) {
        // The list is kept as given, not copied, and no notify call is made here, so visible rows
        // change only when the caller notifies the adapter.
        this.histories = histories;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(context, R.layout.item_history, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the anonymous listener can capture it; a fresh listener is set on each bind, so
        // a recycled row reports its current History.
        final History item = histories.get(position);
        holder.cover.setImageURI(Uri.parse(item.getCover()));
        holder.name.setText(item.getName());
        holder.author.setText(item.getAuthor());
        // The chapter count fills the format argument of the latest_update string.
        holder.chapter.setText(context.getString(R.string.latest_update, item.getChapterCount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after binding still receives
                // clicks; with none set, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView author;
        TextView chapter;

        ViewHolder(View view) {
            super(view);
            // Each lookup runs once per holder, and binds reuse these views.
            cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
            name = (TextView) view.findViewById(R.id.tvName);
            author = (TextView) view.findViewById(R.id.tvAuthor);
            chapter = (TextView) view.findViewById(R.id.tvChapter);
        }
    }
}
