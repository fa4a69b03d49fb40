/*
 * Shows a comment's replies, one row each with the nickname colored, followed by one footer row
 * with the total reply count. The footer exists only when at least one reply is present, and it
 * always sits at the last position. Tapping any row, reply or footer, calls the ReplyListener's
 * onMoreClick.
 */
package com.norlerel.activities.details;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.model.comment.ModelCommentReply;
import com.norlerel.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ModelCommentReply> replies = new ArrayList<>();
    /**
     * The total shown in the footer, kept apart from replies.size() because the list may hold only
     * some of the replies.
     */
    private int replyCount = 0;
    private ReplyListener listener;

    /**
     * Copies the list, treating null as empty. No notify call is needed, as no observer can be
     * registered before construction ends.
     */
    public ReplyAdapter(Context context, List<ModelCommentReply> replyList, int replyCount) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        replies.clear();
        if (replyList != null) {
            replies.addAll(replyList);
        }
        this.replyCount = replyCount;
    }

    public void setReplies(List<ModelCommentReply> replyList, int replyCount) {
        replies.clear();
        if (replyList != null) {
            replies.addAll(replyList);
        }
        this.replyCount = replyCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer; for example, with 3 replies the count is 4 and position
        // 3 is the footer.
        return position >= getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ReplyHolder(inflater.inflate(R.layout.item_comment_reply, parent, false));
        } else if (viewType == 1) {
            return new ReplyFooterHolder(inflater.inflate(R.layout.item_comment_reply_bottom, parent, false));
        }
        // Unreachable, since getItemViewType only returns 0 or 1.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReplyHolder) {
            // Reply rows use the position directly, because the footer comes after them.
            ModelCommentReply reply = replies.get(position);
            Spannable spanString = new SpannableString(reply.getUserNickName() + ": " + reply.getContent());
            // The colored span ends at nickname length plus one, so it covers the nickname and the
            // colon; for example, "Ann: hi" colors "Ann:", characters 0 to 4.
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_2828_a36)), 0, 1 + reply.getUserNickName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ((ReplyHolder) holder).contentView.setText(spanString);

        } else if (holder instanceof ReplyFooterHolder) {
            ((ReplyFooterHolder) holder).countView.setText(
                    context.getString(R.string.comment_reply_count, CommUtils.formatCount(replyCount)));
        }

        // Reply rows and the footer share one action, so a tap on any row opens the full reply
        // view through the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMoreClick();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With no replies the adapter has no rows at all, so the footer is hidden even when
        // replyCount is above zero; otherwise one row is added for the footer.
        return replies.isEmpty() ? 0 : 1 + replies.size();
    }

    class ReplyHolder extends RecyclerView.ViewHolder {
        private TextView contentView;

        public ReplyHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    class ReplyFooterHolder extends RecyclerView.ViewHolder {
        private TextView countView;

        public ReplyFooterHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

    public interface ReplyListener {
        void onMoreClick();
    }

    public void setListener(ReplyListener listener) {
        this.listener = listener;
    }
}
