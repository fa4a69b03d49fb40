/*
 * Lists a manga's chapters as contribution records under a single header row that shows the manga
 * name and contribute and tip-off buttons. setData replaces the name, contributor and chapters and
 * redraws everything. Position 0 is always the header and positions 1 to n map to chapters 0 to
 * n-1. Header clicks go to a ContributeListener set through setListener.
 */
package com.norlerel.activities.details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.model.details.ModelChapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContributeAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ModelChapter> chapters = new ArrayList<>();
    /**
     * Formats chapter update times as year-month-day, using the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String mangaName;
    private String contributor;
    private ContributeListener listener;

    public ContributeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null chapter list is treated as empty, which leaves only the header row. The full dataset
     * refresh also redraws the header with the new manga name.
     */
    public void setData(String mangaName, String contributor, List<ModelChapter> chapterList) {
        this.mangaName = mangaName;
        this.contributor = contributor;
        chapters.clear();
        if (chapterList != null) {
            chapters.addAll(chapterList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a chapter row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderHolder(inflater.inflate(R.layout.item_contribute_header, parent, false));
        } else if (viewType == 1) {
            return new ItemHolder(inflater.inflate(R.layout.item_contribute, parent, false));
        }
        // Unreachable for the types getItemViewType produces, which are only 0 and 1.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        } else if (holder instanceof ItemHolder) {
            bindChapter(position, (ItemHolder) holder);
        }
    }

    private void bindChapter(int pos, ItemHolder holder) {
        // Offsets by one for the header; for example, position 1 shows chapters.get(0).
        ModelChapter chapter = chapters.get(pos - 1);
        holder.chapterView.setText("\"" + chapter.getName() + "\"");
        // Every chapter row credits the same contributor passed to setData, not a per-chapter
        // value.
        holder.contributorView.setText(context.getString(R.string.submitted, contributor));
        // getUpdateTime is read as epoch milliseconds, since Date(long) expects that.
        holder.timeView.setText(dateFormat.format(new Date(chapter.getUpdateTime())));
    }

    private void bindHeader(HeaderHolder holder) {
        // Click handlers are reattached on each bind and check listener at click time, so
        // setListener may be called before or after binding.
        holder.contributeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onContributeClick();
                }
            }
        });
        holder.tipOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTipOffClick();
                }
            }
        });
        holder.mangaNameView.setText(mangaName);
    }

    @Override
    public int getItemCount() {
        // Always at least 1 because of the header, even with no chapters.
        return 1 + chapters.size();
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView contributeView;
        private TextView tipOffView;
        private TextView mangaNameView;

        public HeaderHolder(View itemView) {
            super(itemView);
            contributeView = (TextView) itemView.findViewById(R.id.tv_contribute);
            tipOffView = (TextView) itemView.findViewById(R.id.tv_tip_off);
            mangaNameView = (TextView) itemView.findViewById(R.id.tv_manga_name);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private TextView chapterView;
        private TextView contributorView;
        private TextView timeView;

        public ItemHolder(View itemView) {
            super(itemView);
            contributorView = (TextView) itemView.findViewById(R.id.tv_contributor);
            chapterView = (TextView) itemView.findViewById(R.id.tv_chapter);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    interface ContributeListener {
        void onContributeClick();
        void onTipOffClick();
    }

    public void setListener(ContributeListener listener) {
        this.listener = listener;
    }

}
