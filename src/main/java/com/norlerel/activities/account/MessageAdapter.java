/*
 * Lists account messages in a RecyclerView as date headers, text messages and picture messages,
 * followed by one load-more footer row. The adapter keeps its own copy of the list: setMessages
 * replaces it and appendMessages adds a page. getItemViewType picks each row's type from the
 * message type and content type. The footer exists only while there are messages, and its
 * visibility and spinner follow the footerShown and showProgress flags set from outside. Clicks on
 * message rows pass the row's detail to the MessageItemListener.
 */
package com.norlerel.activities.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.model.acoount.ModelMsg;
import com.norlerel.model.acoount.ModelMsgDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    /**
     * The footer is not stored here, so positions 0 to size-1 map directly to this list and
     * position size is the footer.
     */
    private List<ModelMsg> messages = new ArrayList<>();

    private Context context;

    /**
     * Shows only hour and minute, reading each timestamp as milliseconds since the epoch in the
     * device's default time zone, e.g. 13:05.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public MessageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given items rather than keeping the caller's list. A null argument empties the
     * list, which also removes the footer because getItemCount drops to 0.
     */
    public void setMessages(List<ModelMsg> data) {
        messages.clear();
        if (data != null) {
            messages.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void appendMessages(List<ModelMsg> data) {
        // The new rows start where the footer stood, at the old message count. data must not be
        // null, since addAll is called on it directly.
        int startPos = messages.size();
        messages.addAll(data);
        notifyItemRangeInserted(startPos, data.size());
        if (startPos > 0) {
            notifyItemChanged(startPos - 1);
        }
    }

    public ModelMsgDetail getLastDetail() {
        // Returns the detail of the last message whatever its type, or null when the list is
        // empty.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getDetail();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type outside 0 to 3 yields null; getItemViewType only produces those four.
        return viewType == 0 ? new TitleViewHolder(inflater.inflate(R.layout.item_msg_title, parent, false)) : viewType == 2 ? new PicMessageViewHolder(inflater.inflate(R.layout.item_msg_pic, parent, false)) : viewType == 1 ? new TextMessageViewHolder(inflater.inflate(R.layout.item_msg_text, parent, false)) : viewType == 3 ? new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false)) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleView.setText(messages.get(position).getDate());
        } else if (holder instanceof PicMessageViewHolder) {
            bindPicMessage((PicMessageViewHolder) holder, position);
        } else if (holder instanceof TextMessageViewHolder) {
            bindTextMessage((TextMessageViewHolder) holder, position);
        } else if (holder instanceof LoadMoreViewHolder) {
            bindLoadMoreFooter((LoadMoreViewHolder) holder);
        }
    }

    // view types: 0 date title, 1 text message, 2 picture message, 3 load-more footer
    @Override
    public int getItemViewType(int position) {
        // Example with 3 messages: getItemCount is 4, so position 3 is the footer. A message of
        // type 1 is a date header; any other message is a picture when its content type is 1 and
        // text otherwise. Header messages are never asked for a detail here.
        return position >= getItemCount() - 1 ? 3 : messages.get(position).getType() == 1 ? 0 : messages.get(position).getDetail().getContent().getType() == 1 ? 2 : 1;
    }

    private void bindPicMessage(PicMessageViewHolder messageHolder, int position) {
        final ModelMsgDetail detail = messages.get(position).getDetail();
        messageHolder.iconView.setImageURI(detail.getTitle().getIcon());
        messageHolder.titleView.setText(detail.getTitle().getContent());
        messageHolder.timeView.setText(timeFormat.format(new Date(detail.getTimestamp())));
        messageHolder.viewCountView.setVisibility(View.VISIBLE);
        // The view count shows only for an action with type 1 to 6; a null action or any other
        // type hides it.
        if (detail.getAction() != null && detail.getAction().getType() > 0 && detail.getAction().getType() < 7) {
            messageHolder.viewCountView.setVisibility(View.VISIBLE);
        } else {
            messageHolder.viewCountView.setVisibility(View.GONE);
        }
        // The divider shows only when another message follows and that message is not a date
        // header. The last message before a header, and the last in the list, get none.
        if (position + 1 < messages.size() && messages.get(position + 1).getType() != 1) {
            messageHolder.dividerView.setVisibility(View.VISIBLE);
        } else {
            messageHolder.dividerView.setVisibility(View.GONE);
        }
        messageHolder.picView.setImageURI(detail.getContent().getVal());
        // The listener is read when the click happens, so a listener set after binding still
        // receives clicks from rows already on screen.
        messageHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(detail);
                }
            }
        });
    }

    private void bindTextMessage(TextMessageViewHolder messageHolder, int position) {
        final ModelMsgDetail detail = messages.get(position).getDetail();
        messageHolder.iconView.setImageURI(detail.getTitle().getIcon());
        messageHolder.titleView.setText(detail.getTitle().getContent());
        messageHolder.timeView.setText(timeFormat.format(new Date(detail.getTimestamp())));
        if (position + 1 < messages.size() && messages.get(position + 1).getType() != 1) {
            messageHolder.dividerView.setVisibility(View.VISIBLE);
        } else {
            messageHolder.dividerView.setVisibility(View.GONE);
        }
        messageHolder.contentView.setText(detail.getContent().getVal());
        messageHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(detail);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, but returns 0 for an empty list, so an empty list shows no
        // footer whatever footerShown says.
        return messages.isEmpty() ? 0 : messages.size() + 1;
    }

    // for load more
    private boolean footerShown = false;
    private boolean showProgress = false;

    /**
     * Stores the flag and, when the footer exists, passes its position to c. bindLoadMoreFooter
     * applies the flag whenever the footer is bound.
     */
    public void setFooterShown(boolean show) {
        footerShown = show;
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setShowProgress(boolean show) {
        showProgress = show;
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public boolean getShowProgress() {
        return showProgress;
    }

    private void bindLoadMoreFooter(LoadMoreViewHolder footer) {
        footer.progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the footer's height, so the rows above do not shift
        // when it appears.
        footer.itemView.setVisibility(footerShown ? View.VISIBLE : View.INVISIBLE);
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    class PicMessageViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView, picView;
        private TextView titleView;
        private TextView timeView;
        private TextView viewCountView;
        private View dividerView;

        public PicMessageViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            picView = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            viewCountView = (TextView) itemView.findViewById(R.id.tv_view);
            dividerView = itemView.findViewById(R.id.v_spilt_line);
        }
    }

    class TextMessageViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView iconView;
        private TextView titleView;
        private TextView timeView;
        private TextView contentView;
        private View dividerView;

        public TextMessageViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            dividerView = itemView.findViewById(R.id.v_spilt_line);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);

            TextView tipTv = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
            tipTv.setText(R.string.pull_to_refresh_refreshing_label);
            View dragImg = itemView.findViewById(R.id.pull_to_refresh_image);
            dragImg.setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);

            // Starts hidden; bindLoadMoreFooter shows it once footerShown is true.
            itemView.setVisibility(View.INVISIBLE);
        }
    }

    private MessageItemListener listener;

    /**
     * Can be set or replaced at any time; with null, clicks on message rows do nothing.
     */
    public void setListener(MessageItemListener listener) {
        this.listener = listener;
    }

    interface MessageItemListener {
        void onItemClick(ModelMsgDetail detail);
    }
}
