/*
 * Drives a RecyclerView feed with a fixed top section and a growing list of hot titles: position 0
 * is a paged banner, 1 a recommendation card of up to three entries, 2 a section header, then hot
 * items, with a load-more footer on the last position. The owner pushes data through setBanners,
 * setRecommends, setHots and appendHots, and toggles footer state with setHasMore and setLoading.
 * Each of these notifies only the rows it affects. User actions go back out through Listener,
 * except the banner's "more" link, which starts PopularActivity directly. Partial updates to the
 * recommendation row travel as string payloads.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.activities.popular.PopularActivity;
import com.norlerel.db.Hots;
import com.norlerel.model.ModelMachineRecommend;
import com.norlerel.model.ModelPopular;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;

import java.util.ArrayList;
import java.util.List;

public class PopularHotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Created once and shared by every BannerHolder, so banner data set through setBanners
     * survives holder recycling without reattaching a pager adapter.
     */
    private PopularAdapter bannerAdapter;
    /**
     * Owned by the adapter: setHots and appendHots copy elements into it, so later changes to the
     * caller's list do not reach the feed.
     */
    private List<Hots> hots = new ArrayList<>();
    /**
     * Unlike hots, this field holds the caller's own list after setRecommends, so changes to that
     * list show up on the next bind of row 1.
     */
    private List<ModelMachineRecommend> recommends = new ArrayList<>();
    /**
     * Read only when row 1 is bound: true shows the progress spinner in place of the change
     * button. finishRefresh is the shown way to clear it.
     */
    private boolean refreshing = false;
    /**
     * Controls whether the footer is VISIBLE or INVISIBLE. It is read only in bindLoadMoreHolder.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    private Listener listener;

    public PopularHotAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.bannerAdapter = new PopularAdapter(this.context);
    }

    /**
     * Replaces the whole hot list and redraws every row, including the fixed top rows, because
     * notifyDataSetChanged gives no finer range.
     */
    public void setHots(List<Hots> hots) {
        this.hots.clear();
        this.hots.addAll(hots);
        notifyDataSetChanged();
    }

    /**
     * Captures the item count before adding, so the notified range covers the new items ahead of
     * the footer, plus the footer itself on the first append. For example, with 5 hots the count
     * is 9, and appending 4 notifies insertion at 8 with length 4.
     */
    public void appendHots(List<Hots> hots) {
        int count = getItemCount();
        this.hots.addAll(hots);
        notifyItemRangeInserted(3 + this.hots.size() - hots.size(), getItemCount() - count);
    }

    /**
     * A null or empty list is ignored, so the banner keeps its previous pages rather than
     * collapsing; only row 0 is rebound.
     */
    public void setBanners(List<ModelPopular> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            bannerAdapter.setItems(dataList);
            notifyItemChanged(0);
        }
    }

    /**
     * A null list is ignored, while an empty list is accepted and collapses row 1 on the next
     * bind. Any pending refresh spinner is also cleared here through finishRefresh.
     */
    public void setRecommends(List<ModelMachineRecommend> recommends) {
        if (recommends != null) {
            this.recommends = recommends;
            notifyItemChanged(1);
            finishRefresh();
        }
    }

    /**
     * Sends the "refreshDone" payload so only the button and spinner of row 1 are touched, instead
     * of rebinding the covers and titles.
     */
    public void finishRefresh() {
        this.refreshing = false;
        notifyItemChanged(1, "refreshDone");
    }

    /**
     * The id is simply the position, so an item's id changes whenever rows are inserted before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The 3 counts the banner, recommendation and header rows, which are always present even when
     * they are collapsed to zero height.
     */
    @Override
    public int getItemCount() {
        return 3 + getHotCount() + (getHotCount() > 0 ? 1 : 0);
    }

    public Hots getHot(int index) {
        return hots.get(index);
    }

    public int getHotCount() {
        return hots.size();
    }

    /**
     * Maps position to layout type: 0 banner, 5 recommend, 4 header, 2 hot, and 1 as the default
     * for the last position. The fixed checks come first, so with no hots the count is 3 and
     * position 2 is the header, not a footer. With 5 hots the count is 9: positions 3 to 7 are hot
     * rows and 8 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 1;
        if (position == 0) {
            viewType = 0;
        } else if (position == 1) {
            viewType = 5;
        } else if (position == 2) {
            viewType = 4;
        } else if (position < getItemCount() - 1) {
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.layout_popular_hot, parent, false);
                holder = new BannerHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.layout_load_more_footer, parent, false);
                holder = new LoadMoreHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_hots, parent, false);
                holder = new HotHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.layout_ad_hot, parent, false);
                holder = new AdHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.layout_hot_header, parent, false);
                holder = new HeaderHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.item_hots_recommend, parent, false);
                holder = new RecommendHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Dispatches on the holder's class rather than the position. The bind helpers that need an
     * index recompute it from the position themselves.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HotHolder) {
            bindHotHolder(position, (HotHolder) holder);
        } else if (holder instanceof LoadMoreHolder) {
            bindLoadMoreHolder((LoadMoreHolder) holder);
        } else if (holder instanceof BannerHolder) {
            bindBannerHolder((BannerHolder) holder);
        } else if (holder instanceof AdHolder) {
            // ad rows are not bound here
        } else if (holder instanceof HeaderHolder) {
            bindHeaderHolder((HeaderHolder) holder);
        } else if (holder instanceof RecommendHolder) {
            bindRecommendHolder((RecommendHolder) holder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            String arg = payloads.get(0).toString();
            if (holder instanceof RecommendHolder) {
                if (arg.equals("refreshDone")) {
                    ((RecommendHolder) holder).changeText.setVisibility(View.VISIBLE);
                    ((RecommendHolder) holder).refreshProgress.setVisibility(View.GONE);
                } else if (arg.equals("changeGender")) {
                    // Gender value 1 selects the male background, icon and blue text, and any
                    // other value selects the female set. This mirrors the styling in
                    // bindRecommendHolder so a payload update and a full bind look the same.
                    if (ConstantPrefs.getGender(context) == 1) {
                        ((RecommendHolder) holder).genderLayout.setBackgroundResource(R.drawable.bg_change_gender_male);
                        ((RecommendHolder) holder).genderIcon.setImageResource(R.mipmap.ic_male);
                        ((RecommendHolder) holder).genderText.setTextColor(ContextCompat.getColor(context, R.color.blue_75c3));
                    } else {
                        ((RecommendHolder) holder).genderLayout.setBackgroundResource(R.drawable.bg_change_gender_female);
                        ((RecommendHolder) holder).genderIcon.setImageResource(R.mipmap.ic_female);
                        ((RecommendHolder) holder).genderText.setTextColor(ContextCompat.getColor(context, R.color.pink_f8a4));
                    }
                    ((RecommendHolder) holder).genderLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Rebinds all of row 1 from recommends. Index 0 always fills the first slot, while slots two
     * and three depend on the list size. Everything is reset on each bind because the holder may
     * be recycled from an earlier state.
     */
    private void bindRecommendHolder(final RecommendHolder holder) {
        // The row cannot be removed because its position is fixed, so an empty list collapses it
        // to zero height. The early return skips every list access that would otherwise fail on
        // index 0.
        if (recommends.isEmpty()) {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.GONE);
            return;
        } else {
            // Restores normal height and visibility, since a recycled holder may still carry the
            // collapsed parameters from an earlier empty bind.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.VISIBLE);
        }

        holder.changeText.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        holder.refreshProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);

        final ModelMachineRecommend recommend1 = recommends.get(0);
        holder.recommend1View.setVisibility(View.VISIBLE);
        holder.cover1.setImageURI(recommend1.getCover());
        holder.name1.setText(recommend1.getName());

        // Shows at most two categories, one per line. For example, ["Action","Comedy","Drama"]
        // gives "Action\nComedy", a single category gives "Action\n", and a null or empty list
        // gives an empty label.
        StringBuilder tags1 = new StringBuilder();
        if (recommend1.getCategory() != null && !recommend1.getCategory().isEmpty()) {
            tags1.append(recommend1.getCategory().get(0));
            tags1.append("\n");
            if (recommend1.getCategory().size() > 1) {
                tags1.append(recommend1.getCategory().get(1));
            }
        }
        holder.tags1.setText(tags1);
        // The listener field is read at click time, not captured at bind, so a listener set after
        // binding still receives the click.
        holder.recommend1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecommendClick(recommend1);
                }
            }
        });

        if (recommends.size() > 1) {
            final ModelMachineRecommend recommend2 = recommends.get(1);
            holder.recommend2View.setVisibility(View.VISIBLE);
            holder.cover2.setImageURI(recommend2.getCover());
            holder.name2.setText(recommend2.getName());

            StringBuilder tags2 = new StringBuilder();
            if (recommend2.getCategory() != null && !recommend2.getCategory().isEmpty()) {
                tags2.append(recommend2.getCategory().get(0));
                tags2.append("\n");
                if (recommend2.getCategory().size() > 1) {
                    tags2.append(recommend2.getCategory().get(1));
                }
            }
            holder.tags2.setText(tags2);
            holder.recommend2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRecommendClick(recommend2);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the slot's space, so the remaining covers stay in
            // their columns when fewer than three entries exist.
            holder.recommend2View.setVisibility(View.INVISIBLE);
        }

        if (recommends.size() > 2) {
            final ModelMachineRecommend recommend3 = recommends.get(2);
            holder.recommend3View.setVisibility(View.VISIBLE);
            holder.cover3.setImageURI(recommend3.getCover());
            holder.name3.setText(recommend3.getName());

            StringBuilder tags3 = new StringBuilder();
            if (recommend3.getCategory() != null && !recommend3.getCategory().isEmpty()) {
                tags3.append(recommend3.getCategory().get(0));
                tags3.append("\n");
                if (recommend3.getCategory().size() > 1) {
                    tags3.append(recommend3.getCategory().get(1));
                }
            }
            holder.tags3.setText(tags3);
            holder.recommend3View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRecommendClick(recommend3);
                    }
                }
            });
        } else {
            holder.recommend3View.setVisibility(View.INVISIBLE);
        }

        // Swaps the button for the spinner at once for feedback, but only when a listener exists
        // to do the refresh. The spinner is cleared later when finishRefresh or setRecommends
        // sends the "refreshDone" payload.
        holder.changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    refreshing = true;
                    holder.changeText.setVisibility(View.GONE);
                    holder.refreshProgress.setVisibility(View.VISIBLE);
                    listener.onRefresh();
                }
            }
        });

        if (ConstantPrefs.getGender(context) == 1) {
            holder.genderLayout.setBackgroundResource(R.drawable.bg_change_gender_male);
            holder.genderIcon.setImageResource(R.mipmap.ic_male);
            holder.genderText.setTextColor(ContextCompat.getColor(context, R.color.blue_75c3));
        } else {
            holder.genderLayout.setBackgroundResource(R.drawable.bg_change_gender_female);
            holder.genderIcon.setImageResource(R.mipmap.ic_female);
            holder.genderText.setTextColor(ContextCompat.getColor(context, R.color.pink_f8a4));
        }
        holder.genderLayout.setVisibility(View.VISIBLE);
        holder.genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGenderClick();
                }
            }
        });
    }

    /**
     * The last position is the footer only when at least one hot exists. With an empty list this
     * notifies position 2, the header row.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Notifies the same last position as setHasMore. Callers can check isLoading to avoid starting
     * a second page load while one is in flight.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyItemChanged(getItemCount() - 1);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The two flags act independently: the progress bar follows loading, while the whole footer
     * follows hasMore. INVISIBLE keeps the footer's height in place when there is nothing more.
     */
    private void bindLoadMoreHolder(LoadMoreHolder holder) {
        holder.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The pager adapter is attached only on the first bind of a holder. Later binds see the shared
     * bannerAdapter already in place, so the pager is not reset each time row 0 is rebound.
     */
    private void bindBannerHolder(BannerHolder holder) {
        if (holder.bannerPager.getAdapter() == null) {
            holder.bannerPager.setAdapter(bannerAdapter);
        }
        // Visibility follows the banner adapter's page count, not the last setBanners call, so the
        // row stays collapsed until at least one page exists.
        if (bannerAdapter.getCount() > 0) {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.GONE);
        }
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches from the Context given to the constructor and bypasses Listener, so the
                // owner is not told of this navigation.
                Intent intent = new Intent(context, PopularActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The header is shown only when hots exist, so an empty feed collapses it to zero height
     * instead of showing a title with nothing beneath it.
     */
    private void bindHeaderHolder(HeaderHolder holder) {
        if (getHotCount() > 0) {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Places each hot in one of three columns by pos % 3 and adjusts horizontal margins to match.
     * Outer columns get a 10dp edge margin and a negative 3.3dp inner margin, while the middle
     * column gets 3.3dp on both sides. For example, position 7 gives pos 4, and 4 % 3 = 1 selects
     * the center branch.
     */
    private void bindHotHolder(int position, HotHolder holder) {
        int pos = position - 3 - 0; // skip banner, recommend and header rows
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        if (pos % 3 == 0) { // left
            layoutParams.leftMargin = CommUtils.dpToPx(context, 10.0f);
            layoutParams.rightMargin = -CommUtils.dpToPx(context, 3.3f);
        } else if (pos % 3 == 2) { // right
            layoutParams.leftMargin = -CommUtils.dpToPx(context, 3.3f);
            layoutParams.rightMargin = CommUtils.dpToPx(context, 10.0f);
        } else { // center
            layoutParams.leftMargin = CommUtils.dpToPx(context, 3.3f);
            layoutParams.rightMargin = CommUtils.dpToPx(context, 3.3f);
        }
        holder.itemView.setLayoutParams(layoutParams);

        // The same pos picks both the column and the data, so hots index 0, 3, 6 always take the
        // left margins.
        final Hots hot = hots.get(pos);
        // The cover string is parsed into a Uri here, while recommendation covers are passed as
        // strings to setImageURI.
        holder.cover.setImageURI(Uri.parse(hot.getCover()));
        holder.name.setText(hot.getName());
        holder.author.setText(hot.getAuthor());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHotClick(hot);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the owning screen. Every call site checks for a null listener first, so leaving
     * it unset just makes taps do nothing.
     */
    public interface Listener {
        /**
         * Called when the change button on row 1 is tapped. The owner is expected to reply with
         * setRecommends or finishRefresh to clear the spinner.
         */
        void onRefresh();

        /**
         * Receives the Hots instance captured when the row was bound.
         */
        void onHotClick(Hots hots);

        /**
         * Receives the entry captured for that slot at bind time.
         */
        void onRecommendClick(ModelMachineRecommend recommend);

        /**
         * Called from the gender toggle on row 1. The "changeGender" payload path restyles the
         * toggle from ConstantPrefs without rebinding the covers.
         */
        void onGenderClick();
    }

    /**
     * Holds the three recommendation slots, each with a container, cover, name and tags, plus the
     * change button, spinner and gender toggle. All views are looked up once in the constructor.
     */
    class RecommendHolder extends RecyclerView.ViewHolder {
        TextView changeText;
        ProgressBar refreshProgress;
        View recommend1View;
        SimpleDraweeView cover1;
        TextView name1;
        TextView tags1;
        View recommend2View;
        SimpleDraweeView cover2;
        TextView name2;
        TextView tags2;
        View recommend3View;
        SimpleDraweeView cover3;
        TextView name3;
        TextView tags3;
        LinearLayout genderLayout;
        ImageView genderIcon;
        TextView genderText;

        public RecommendHolder(View itemView) {
            super(itemView);
            changeText = (TextView) itemView.findViewById(R.id.tv_change);
            refreshProgress = (ProgressBar) itemView.findViewById(R.id.pb_refresh);
            recommend1View = itemView.findViewById(R.id.v_recommend1);
            cover1 = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover1);
            name1 = (TextView) itemView.findViewById(R.id.tv_name1);
            tags1 = (TextView) itemView.findViewById(R.id.tv_tags1);
            recommend2View = itemView.findViewById(R.id.v_recommend2);
            cover2 = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover2);
            name2 = (TextView) itemView.findViewById(R.id.tv_name2);
            tags2 = (TextView) itemView.findViewById(R.id.tv_tags2);
            recommend3View = itemView.findViewById(R.id.v_recommend3);
            cover3 = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover3);
            name3 = (TextView) itemView.findViewById(R.id.tv_name3);
            tags3 = (TextView) itemView.findViewById(R.id.tv_tags3);
            genderLayout = (LinearLayout) itemView.findViewById(R.id.ll_change_gender);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
            genderText = (TextView) itemView.findViewById(R.id.tv_change_gender);
        }
    }

    /**
     * Pairs the banner ViewPager with the text that opens PopularActivity.
     */
    class BannerHolder extends RecyclerView.ViewHolder {
        ViewPager bannerPager;
        TextView moreText;

        public BannerHolder(View itemView) {
            super(itemView);
            bannerPager = (ViewPager) itemView.findViewById(R.id.lv_popular);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    /**
     * Looks up the ad title, action, description, media frame and content container in
     * layout_ad_hot.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        TextView adTitle, adPlay, adDesc;
        FrameLayout adMedia;
        RelativeLayout adContent;

        public AdHolder(View view) {
            super(view);
            adTitle = (TextView) view.findViewById(R.id.tvAdTitle);
            adPlay = (TextView) view.findViewById(R.id.tvAdPlay);
            adDesc = (TextView) view.findViewById(R.id.tvAdDesc);
            adMedia = (FrameLayout) view.findViewById(R.id.fl_ad_media);
            adContent = (RelativeLayout) view.findViewById(R.id.rlAdContent);
        }
    }

    /**
     * Carries no views of its own. Binding only adjusts its height and visibility.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View view) {
            super(view);
        }
    }

    /**
     * The cover, name and author are filled in bindHotHolder. The ad icon is only looked up here.
     */
    class HotHolder extends RecyclerView.ViewHolder {
        ImageView adIcon;
        SimpleDraweeView cover;
        TextView name, author;

        public HotHolder(View view) {
            super(view);
            cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
            author = (TextView) view.findViewById(R.id.tvAuthor);
            name = (TextView) view.findViewById(R.id.tvName);
            adIcon = (ImageView) view.findViewById(R.id.ivAd);
        }
    }

    /**
     * Reuses the pull-to-refresh footer layout: the label is fixed to the refreshing text, the
     * arrow image is hidden, and the footer starts INVISIBLE until bindLoadMoreHolder applies
     * hasMore.
     */
    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        private ProgressBar progress;

        public LoadMoreHolder(View footerView) {
            super(footerView);
            TextView text = ((TextView) footerView.findViewById(R.id.pull_to_refresh_text));
            text.setText(R.string.pull_to_refresh_refreshing_label);
            footerView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
            footerView.setVisibility(View.INVISIBLE);
        }

        /**
         * Always hides the spinner, then shows or hides the footer based on hasMore while keeping
         * its height.
         */
        public void setFooterVisible(boolean hasMore) {
            progress.setVisibility(View.GONE);
            itemView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Makes the footer and its spinner visible together, whatever hasMore was.
         */
        public void showLoading() {
            itemView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
        }
    }
}
