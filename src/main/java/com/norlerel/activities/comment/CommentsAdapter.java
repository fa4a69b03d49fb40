/*
 * Feeds a RecyclerView with comment rows followed by one footer row that shows loading state.
 * setComments replaces the whole list and appendComments adds a page. A like toggle patches a
 * single row with a "praise" payload, which rebinds only the like count and plays the animation.
 * Row taps, like taps and more-replies taps are passed to a CommentActionListener set by the
 * owner; the adapter sends no requests itself. Each comment's replies are shown in a nested
 * RecyclerView whose ReplyAdapter is reused when the row is recycled.
 */
package com.norlerel.activities.comment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.activities.details.ReplyAdapter;
import com.norlerel.model.comment.ModelComment;
import com.norlerel.utils.CommUtils;
import com.norlerel.view.RoundBackgroundSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    private List<ModelComment> comments = new ArrayList<>();
    /**
     * Formats as month.day hour:minute in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm");

    /**
     * One animation object is shared by all rows and restarted on whichever like view changes.
     */
    private Animation likeAnimation;

    /**
     * Footer flags. They are stored even while the list is empty, and they take effect once the
     * footer row exists.
     */
    private boolean endVisible = false;
    private boolean loadingVisible = false;

    private CommentActionListener listener;


    public CommentsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        likeAnimation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
    }

    /**
     * The given items are copied into the adapter's own list, and every row is rebound.
     */
    public void setComments(List<ModelComment> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void appendComments(List<ModelComment> comments) {
        // New rows go where the footer stood: after the comments already held.
        int position = this.comments.size();
        this.comments.addAll(comments);
        // When nothing was held before, the footer row appears along with the new rows.
        notifyItemRangeInserted(position, position == 0 && !comments.isEmpty() ? comments.size() + 1 : comments.size());
    }

    /**
     * Each call moves the count by one in the given direction. For example, 7 with isLike true
     * becomes 8, and with false becomes 6.
     */
    public void updateLike(int position, boolean isLike) {
        comments.get(position).setLike(isLike);
        int praiseCount = comments.get(position).getHotCount();
        if (isLike) {
            comments.get(position).setHotCount(praiseCount + 1);
        } else {
            comments.get(position).setHotCount(praiseCount - 1);
        }
        notifyItemChanged(position, "praise");
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 3 comments the count is 4, and position 3
        // is the footer.
        return position == getItemCount() - 1 ? ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal() : ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    @Override
    public int getItemCount() {
        // There is no footer while the list is empty, so an empty list shows no rows at all.
        return !comments.isEmpty() ? comments.size() + 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            return new CommentViewHolder(inflater.inflate(R.layout.item_details_comment, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal()) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LoadMoreViewHolder) {
            bindLoadMoreViewHolder((LoadMoreViewHolder) holder);
        } else if (holder instanceof CommentViewHolder) {
            bindContentViewHolder((CommentViewHolder) holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Without a payload the row gets a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            payloads.get(0).toString();
            // A payload bind refreshes only the like view and restarts the animation. The footer
            // ignores payload binds.
            if (holder instanceof CommentViewHolder) {
                ModelComment comment = comments.get(position);
                ((CommentViewHolder) holder).praiseView.setSelected(comment.isLike());
                ((CommentViewHolder) holder).praiseView.setText(comment.getHotCount() + "");
                ((CommentViewHolder) holder).praiseView.clearAnimation();
                ((CommentViewHolder) holder).praiseView.startAnimation(likeAnimation);
            }
        }
    }

    private void bindContentViewHolder(CommentViewHolder holder, final int position) {
        final ModelComment comment = comments.get(position);
        holder.avatarView.setImageURI(comment.getUserCover());

        int userType = comment.getUserType();
        // The identity badge is always hidden. User types 3 and 4 add a text suffix to the name
        // instead.
        holder.identityView.setVisibility(View.GONE);
        String suffix = "";
        if (userType == 3) {
            suffix = context.getString(R.string.comment_author);
        } else if (userType == 4) {
            suffix = context.getString(R.string.comment_edit);
        }

        if(TextUtils.isEmpty(suffix)) {
            holder.nameView.setText(comment.getUserNickName());
        } else {
            Spannable nickName = new SpannableString(comment.getUserNickName() + suffix);
            // The background span runs from two characters past the nickname to the end. For
            // example, a 3-character nickname with a 6-character suffix is spanned from 5 to 9, so
            // the first two suffix characters stay outside the rounded background.
            nickName.setSpan(new RoundBackgroundSpan(ContextCompat.getColor(context, R.color.gray_d8d8),
                            ContextCompat.getColor(context, R.color.white), CommUtils.dpToPx(context, 8.0F), CommUtils.dpToPx(context, 6.0F), CommUtils.dpToPx(context, 10.0F)),
                    comment.getUserNickName().length() + 2, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nameView.setText(nickName);
        }

        // The timestamp is read as milliseconds since the epoch, as the Date constructor expects.
        holder.timeView.setText(dateFormat.format(new Date(comment.getTimestamp())));
        holder.contentView.setText(comment.getContent());

        holder.praiseView.setSelected(comment.isLike());
        holder.praiseView.setText(comment.getHotCount() + "");
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position from bind time and the opposite of the current like
                    // state as the requested new state.
                    listener.onPraiseClick(position, comment, !comment.isLike());
                }
            }
        });

        // The nested list is made non-focusable, so it does not take focus away from the row.
        holder.replyRecycler.setFocusable(false);
        holder.replyRecycler.setFocusableInTouchMode(false);
        if (comment.getReplyList() == null || comment.getReplyList().isEmpty()) {
            holder.replyRecycler.setVisibility(View.GONE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.replyRecycler.setVisibility(View.VISIBLE);
            holder.replyRecycler.setLayoutManager(layoutManager);
            // A recycled row keeps its ReplyAdapter and only swaps in the new replies. A fresh
            // adapter is created only the first time, and its more-click listener is set on every bind.
            ReplyAdapter adapter;
            if (holder.replyRecycler.getAdapter() != null && holder.replyRecycler.getAdapter() instanceof ReplyAdapter) {
                adapter = (ReplyAdapter) holder.replyRecycler.getAdapter();
                adapter.setReplies(comment.getReplyList(), comment.getReplyCount());
            } else {
                adapter = new ReplyAdapter(context, comment.getReplyList(), comment.getReplyCount());
                holder.replyRecycler.setAdapter(adapter);
            }
            adapter.setListener(new ReplyAdapter.ReplyListener() {
                @Override
                public void onMoreClick() {
                    if(listener != null) {
                        listener.onReplyMoreClick(comment);
                    }
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // Tapping anywhere on the row passes this comment's id and nickname to the
                    // listener as a reply target.
                    listener.onReplyClick(comment.getId(), comment.getUserNickName());
                }
            }
        });

        // Comments without a chapter name are labelled as book comments. The others show their
        // chapter name.
        if(TextUtils.isEmpty(comment.getMangaChapterName())) {
            holder.sourceView.setText(R.string.comment_source_book);
        } else {
            holder.sourceView.setText(context.getString(R.string.comment_source_chapter, comment.getMangaChapterName()));
        }
    }

    public void setEndVisible(boolean visible) {
        endVisible = visible;
        // Only the footer is rebound, and only when it exists.
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setLoadingVisible(boolean visible) {
        loadingVisible = visible;
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public boolean isLoadingVisible() {
        return loadingVisible;
    }

    private void bindLoadMoreViewHolder(LoadMoreViewHolder holder) {
        holder.progressBar.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the footer's space in the list when it is hidden.
        holder.itemView.setVisibility(endVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        ImageView identityView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        RecyclerView replyRecycler;
        TextView praiseView;
        TextView sourceView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            identityView = (ImageView) itemView.findViewById(R.id.iv_user_identity);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment);
            replyRecycler = (RecyclerView) itemView.findViewById(R.id.rv_reply);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
            sourceView = (TextView) itemView.findViewById(R.id.tv_comment_source);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
            itemView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by the owner of the adapter. Every call is skipped while no listener is set.
     */
    interface CommentActionListener {
        void onPraiseClick(int position, ModelComment comment, boolean isLike);
        void onReplyMoreClick(ModelComment comment);
        void onReplyClick(String commentId, String targetName);
    }

    /**
     * View types are the ordinals of this enum, and the same ordinals are used when creating and
     * when choosing rows.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_CONTENT, ITEM_TYPE_LOAD_MORE
    }
}
