/*
 * Lists recharge transactions in a RecyclerView, followed by a load-more footer, and lets the
 * screen react when a failed recharge's feedback icon is tapped. Data enters through replaceItems
 * or appendItems. setLoadingVisible and setPageLoading store the footer state and rebind only the
 * last row. Positions before the last bind records from transactions, the last binds the footer,
 * and setFeedbackListener supplies the callback that each record's icon calls.
 */
package com.norlerel.fragments.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.model.recharge.ModelTransaction;
import com.norlerel.utils.CommUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RechargeRecordAdapter extends RecyclerView.Adapter {

    /**
     * May stay null; the click handler checks for that before calling it.
     */
    private FeedbackListener feedbackListener;

    private List<ModelTransaction> transactions = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private boolean loadingVisible = false;
    private boolean pageLoading = false;

    private Context context;
    private LayoutInflater inflater;

    public RechargeRecordAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null list clears everything. notifyDataSetChanged covers the footer row appearing or
     * disappearing.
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
            int countBefore = getItemCount();
            transactions.addAll(items);

            notifyItemRangeInserted(start, getItemCount() - countBefore);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the last position holds the load-more footer (type 1), the rest are records (type 2)
        return position >= getItemCount() - 1 ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Types come only from getItemViewType, so for them the null default is never returned.
        switch (viewType) {
            case 1:
                holder = new LoadMoreHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
                break;
            case 2:
                holder = new RechargeRecordHolder(inflater.inflate(R.layout.item_recharge_record, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RechargeRecordHolder) {
            bindRechargeRecord(position, (RechargeRecordHolder) holder);
        } else if (holder instanceof LoadMoreHolder) {
            bindLoadMoreFooter((LoadMoreHolder) holder);
        }
    }

    private void bindRechargeRecord(final int position, RechargeRecordHolder holder) {
        final ModelTransaction transaction = transactions.get(position);
        // The order id is formatted into the recharge_order_no string resource.
        holder.orderIdView.setText(context.getString(R.string.recharge_order_no, transaction.getOrderId()));
        holder.moneyView.setText(CommUtils.formatDecimal(transaction.getMoney()));
        holder.timeView.setText(dateFormat.format(new Date(transaction.getTimestamp())));

        // Status 2 is the only success value: it shows the succeeded label and hides both the
        // failure text and the feedback icon, while any other status shows them.
        holder.statusView.setText(transaction.getStatus() == 2 ? R.string.succeeded : R.string.failed);
        holder.failedInfoView.setVisibility(transaction.getStatus() != 2 ? View.VISIBLE : View.GONE);

        // Goods granted are shown with a leading plus sign, the opposite of the minus on purchase
        // rows.
        holder.goodsView.setText("+" + CommUtils.formatDecimal(transaction.getGoods()));

        holder.feedbackIcon.setVisibility(transaction.getStatus() == 2 ? View.GONE : View.VISIBLE);
        // A new listener is set on every bind, so a recycled icon always reports the transaction
        // now at this position.
        holder.feedbackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before setFeedbackListener is called are ignored.
                if (feedbackListener != null)
                    feedbackListener.onFeedbackClick(transaction);
            }
        });
    }

    public void setLoadingVisible(boolean loadingVisible) {
        this.loadingVisible = loadingVisible;
        // Skipped when the list is empty, since getItemCount is then 0 and there is no footer row.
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
        // INVISIBLE keeps the footer's height while it is hidden.
        holder.itemView.setVisibility(loadingVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // one extra row for the footer when there are records
        return transactions.isEmpty() ? 0 : transactions.size() + 1;
    }

    public void setFeedbackListener(FeedbackListener listener) {
        this.feedbackListener = listener;
    }

    /**
     * Implemented by the screen to handle feedback taps; it receives the transaction of the tapped
     * row.
     */
    interface FeedbackListener {
        void onFeedbackClick(ModelTransaction transaction);
    }

    /**
     * View references for a recharge row, found once when the row is inflated.
     */
    class RechargeRecordHolder extends RecyclerView.ViewHolder {
        TextView orderIdView;
        ImageView feedbackIcon;
        TextView moneyView;
        TextView statusView;
        TextView failedInfoView;
        TextView goodsView;
        TextView timeView;

        public RechargeRecordHolder(View view) {
            super(view);
            orderIdView = (TextView) view.findViewById(R.id.tv_order_id);
            feedbackIcon = (ImageView) view.findViewById(R.id.iv_feedback);
            moneyView = (TextView) view.findViewById(R.id.tv_money);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            failedInfoView = (TextView) view.findViewById(R.id.tv_failed_info);
            goodsView = (TextView) view.findViewById(R.id.tv_goods);
            timeView = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    class LoadMoreHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        /**
         * Shows the refreshing label, hides the image and starts invisible; bindLoadMoreFooter
         * sets the visibility after that.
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
