/*
 * Feeds a RecyclerView from a flat list of ModelWebComicsUpdated rows, where each row's type picks
 * either a weekday title or a comic card. Each row's weekday label comes from the row's index
 * relative to today's day of week, looked up in a string array resource. Comic cards show the
 * first category as a colored tag, the cover, the name and one inflated view per tag string. Card
 * clicks go to an OnItemClickListener that the owner sets.
 */
package com.norlerel.activities.webcomics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.model.webcomics.ModelWebComicsUpdated;
import com.norlerel.model.webcomics.ModelWebComicsUpdatedCategory;
import com.norlerel.model.webcomics.ModelWebComicsUpdatedDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WebComicsUpdatedAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter; setItems copies into it and does not keep the caller's list.
     */
    private List<ModelWebComicsUpdated> items;
    private OnItemClickListener itemClickListener;

    public WebComicsUpdatedAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces every row and redraws all of them; passing null throws from addAll.
     */
    public void setItems(List<ModelWebComicsUpdated> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type doubles as the view type: 0 for comic cards and 1 for weekday titles,
        // matching onCreateViewHolder.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only types 0 and 1 create a holder; any other type leaves viewHolder null.
        switch (viewType){
            case 0:
                viewHolder = new ComicViewHolder(inflater.inflate(R.layout.item_web_comics_updated, parent, false));
                break;
            case 1:
                viewHolder = new WeekdayViewHolder(inflater.inflate(R.layout.item_web_comics_updated_title, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both row kinds carry an index, so comic rows also get a weekday title, which becomes
        // their content description.
        int index = items.get(position).getIndex();
        Calendar cal= Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        int current_w = cal.get(Calendar.DAY_OF_WEEK);
        // Weekday title relative to today, wrapped into 0..6
        int offset = (current_w - index - 1 + 7) % 7;
        // Example: on a Wednesday current_w is 4, so index 0 gives (4-0-1+7)%7 = 3 and index 3
        // gives 0. For index 0..6 the sum stays within 1..13, so the position is always valid as
        // long as the array has seven entries.
        String[] weeks = context.getResources().getStringArray(R.array.weekday);
        String title = weeks[offset];
        if(holder instanceof WeekdayViewHolder){
            ((WeekdayViewHolder) holder).weekdayText.setText(title);
            // Tags 2 and 3 mark the row kind on the item view: 2 for a weekday title, 3 for a
            // comic.
            holder.itemView.setTag(2);
            holder.itemView.setContentDescription(title);
        }else if(holder instanceof ComicViewHolder){
            bindComic((ComicViewHolder) holder, position);
            holder.itemView.setTag(3);
            holder.itemView.setContentDescription(title);
        }
    }

    private void bindComic(ComicViewHolder holder, int position){
        final ModelWebComicsUpdatedDetail detail = items.get(position).getData();
        // Only the first category is shown; a null or empty category list hides the tag.
        if(detail.getCategory()!=null && detail.getCategory().size() >0){
            ModelWebComicsUpdatedCategory c = detail.getCategory().get(0);
            holder.tag.setText(c.getName());
            // colorType 1..9 selects a matching background. Any other value leaves the background
            // from the layout or from a previous binding of this recycled view.
            switch (c.getColorType()){
                case 1:
                    holder.tag.setBackgroundResource(R.drawable.bg_update_category1);
                    break;
                case 2:
                    holder.tag.setBackgroundResource(R.drawable.bg_update_category2);
                    break;
                case 3:
                    holder.tag.setBackgroundResource(R.drawable.bg_update_category3);
                    break;
                case 4:
                    holder.tag.setBackgroundResource(R.drawable.bg_update_category4);
                    break;
                case 5:
                    holder.tag.setBackgroundResource(R.drawable.bg_update_category5);
                    break;
                case 6:
                    holder.tag.setBackgroundResource(R.drawable.bg_update_category6);
                    break;
                case 7:
                    holder.tag.setBackgroundResource(R.drawable.bg_update_category7);
                    break;
                case 8:
                    holder.tag.setBackgroundResource(R.drawable.bg_update_category8);
                    break;
                case 9:
                    holder.tag.setBackgroundResource(R.drawable.bg_update_category9);
                    break;
            }

            holder.tag.setVisibility(View.VISIBLE);
        }else{
            holder.tag.setVisibility(View.GONE);
        }
        holder.name.setText(detail.getName());
        holder.cover.setImageURI(detail.getCover());
        // Holders are recycled, so the container is emptied first; otherwise tag views from
        // earlier rows would pile up.
        holder.categoryContainer.removeAllViews();
        if(detail.getTags()!=null && !detail.getTags().isEmpty()){
            for(String c: detail.getTags()){
                // Each tag string gets a fresh view, inflated without a parent and then attached
                // to the container.
                View cv = View.inflate(context, R.layout.item_web_comics_update_tag, null);
                ((TextView)cv.findViewById(R.id.tv_category)).setText(c);
                holder.categoryContainer.addView(cv);
            }
        }
        // The listener is replaced on every bind, so a click reports this position's detail rather
        // than one from an earlier binding. Clicks do nothing until setOnItemClickListener is
        // called.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null)
                    itemClickListener.onItemClick(detail);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class ComicViewHolder extends RecyclerView.ViewHolder{
        TextView tag;
        SimpleDraweeView cover;
        TextView name;
        LinearLayout categoryContainer;

        public ComicViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            tag = (TextView) itemView.findViewById(R.id.tv_tag);
            categoryContainer = (LinearLayout) itemView.findViewById(R.id.ll_category);
        }
    }

    class WeekdayViewHolder extends RecyclerView.ViewHolder{
        TextView weekdayText;

        public WeekdayViewHolder(View itemView) {
            super(itemView);
            weekdayText = (TextView) itemView.findViewById(R.id.tv_week_day);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * Receives the detail of the comic card that was tapped.
     */
    interface OnItemClickListener {
        void onItemClick(ModelWebComicsUpdatedDetail detail);
    }
}
