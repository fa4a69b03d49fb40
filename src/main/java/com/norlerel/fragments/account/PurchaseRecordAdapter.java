/*
 * Lists purchase transactions in a RecyclerView, with a load-more footer row after the last
 * record. Callers fill it through replaceItems or appendItems and control the footer with
 * setLoadingVisible and setPageLoading, each of which rebinds only the last row. getItemCount adds
 * the footer only when records exist, getItemViewType maps the last position to the footer type,
 * and onBindViewHolder picks the binder by holder class.
 */
package com.norlerel.fragments.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.model.recharge.ModelTransaction;
import com.norlerel.utils.CommUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PurchaseRecordAdapter extends RecyclerView.Adapter {

    private List<ModelTransaction> transactions = new ArrayList<>();
    /**
     * One shared formatter renders every row's timestamp as year-month-day hour:minute in the
     * default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Footer state, read by bindLoadMoreFooter each time the last row is rebound.
     */
    private boolean loadingVisible = false;
    private boolean pageLoading = false;

    private Context context;
    private LayoutInflater inflater;

    public PurchaseRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list empties the adapter. The full refresh is needed because the footer row may
     * appear or vanish.
     */
    public void replaceItems(List<ModelTransaction> items) {
        this.transactions.clear();
        if (items != null)
            this.transactions.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<ModelTransaction> items) {
        if (items != null) {
            int start = transactions.size();
            int oldCount = getItemCount();
            this.transactions.addAll(items);
            notifyItemRangeInserted(start, getItemCount() - oldCount);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the last position holds the load-more footer (type 1), the rest are records (type 2)
        int viewType = position >= getItemCount() - 1 ? 1 : 2;
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown type would leave holder null, but getItemViewType only ever produces 1 and 2.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new LoadMoreHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
                break;
            case 2:
                holder = new PurchaseRecordHolder(inflater.inflate(R.layout.item_purchase_record, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PurchaseRecordHolder) {
            bindPurchaseRecord(position, (PurchaseRecordHolder) holder);
        } else if (holder instanceof LoadMoreHolder) {
            bindLoadMoreFooter((LoadMoreHolder) holder);
        }
    }

    private void bindPurchaseRecord(final int position, PurchaseRecordHolder holder) {
        // position indexes transactions directly because records occupy positions 0 to size-1,
        // ahead of the footer.
        ModelTransaction transaction = transactions.get(position);

        holder.mangaNameView.setText(transaction.getInfo().getMangaName());
        holder.chapterNameView.setText(transaction.getInfo().getChapterName());
        // Purchase amounts are shown with a leading minus sign.
        holder.goodsView.setText("-" + CommUtils.formatDecimal(transaction.getGoods()));
        // Status 3 gets the single-chapter payment label; every other status gets the auto-pay
        // label.
        holder.statusView.setText(transaction.getStatus() == 3 ? R.string.recharge_pay_for_single_chapter : R.string.reader_auto_pay);
        // The timestamp is passed to Date as milliseconds since the epoch.
        holder.timeView.setText(dateFormat.format(new Date(transaction.getTimestamp())));
    }

    public void setLoadingVisible(boolean loadingVisible) {
        this.loadingVisible = loadingVisible;
        // With no records there is no footer row to refresh, so nothing is notified.
        if (getItemCount() > 0)
            notifyItemChanged(getItemCount() - 1);
    }

    public void setPageLoading(boolean pageLoading) {
        this.pageLoading = pageLoading;
        if (getItemCount() > 0)
            notifyItemChanged(getItemCount() - 1);
    }

    public boolean isPageLoading() {
        return pageLoading;
    }

    private void bindLoadMoreFooter(LoadMoreHolder holder) {
        holder.progressBar.setVisibility(pageLoading ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the footer's space in the list while it is hidden.
        holder.itemView.setVisibility(loadingVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // one extra row for the footer when there are records
        return transactions.isEmpty() ? 0 : transactions.size() + 1;
    }

    /**
     * Holds the five text views of one record row, looked up once per inflated view.
     */
    class PurchaseRecordHolder extends RecyclerView.ViewHolder {
        TextView mangaNameView;
        TextView chapterNameView;
        TextView goodsView;
        TextView statusView;
        TextView timeView;

        public PurchaseRecordHolder(View view) {
            super(view);
            mangaNameView = (TextView) view.findViewById(R.id.tv_manga_name);
            chapterNameView = (TextView) view.findViewById(R.id.tv_chapter_name);
            goodsView = (TextView) view.findViewById(R.id.tv_goods);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            timeView = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    class LoadMoreHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        /**
         * Sets the footer text to the refreshing label, hides its image, and starts it invisible
         * until a bind applies loadingVisible.
         */
        public LoadMoreHolder(View view) {
            super(view);
            TextView progress = ((TextView) view.findViewById(R.id.pull_to_refresh_text));
            progress.setText(R.string.pull_to_refresh_refreshing_label);

            view.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = ((ProgressBar) view.findViewById(R.id.pull_to_refresh_progress));
            view.setVisibility(View.INVISIBLE);
        }
    }
}
