/*
 * Shows one comment and its replies in a RecyclerView as a header row, one row per reply and a
 * load-more footer as the last row. setCommentAndReplies fills the data, and appendReplies adds
 * later pages. The footer's look follows setShowFooter and setLoadingMore. Praise taps go out to a
 * CommentActionListener and come back through updatePraise, which changes the like flag and count
 * and then triggers a payload bind that redraws only the praise view. Adapter position 0 is always
 * the comment, and position p from 1 on maps to replies index p - 1.
 */
package com.norlerel.activities.comment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.norlerel.model.comment.ModelComment;
import com.norlerel.utils.CommUtils;
import com.norlerel.view.RoundBackgroundSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentReplyAdapter extends RecyclerView.Adapter{

    /**
     * The ordinal of each value is the view type id that getItemViewType returns and
     * onCreateViewHolder matches, so both sides must keep using ordinal().
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_HEADER,   // 评论
        ITEM_TYPE_CONTENT,  // 回复列表
        ITEM_TYPE_LOAD_MORE // 加载更多
    }

    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private Context context;
    private CommentActionListener listener;
    private Animation praiseAnimation;

    /**
     * While this is null the adapter reports zero rows, so no header, reply or footer is ever
     * bound without a comment.
     */
    private ModelComment comment;
    private List<ModelCommentReplyDetail> replies = new ArrayList<>();

    // comment reply adapter起始时没有loadMore
    private boolean showFooter = false;
    /**
     * Both flags only change how the footer row is drawn in bindLoadMore; the footer row exists
     * whenever a comment is set, whatever their values.
     */
    private boolean loadingMore = false;

    public CommentReplyAdapter(Context context) {
        // The pattern has no year, so a timestamp renders like "03.07 14:05".
        this.dateFormat = new SimpleDateFormat("MM.dd HH:mm");
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // A single animation instance is shared by every praise view, so the partial bind clears
        // the view's animation before starting it again.
        this.praiseAnimation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
    }

    public String getCommentAuthorName() {
        return comment == null ? "" : comment.getUserNickName();
    }

    /**
     * The caller's list object is not kept: its elements are copied into the adapter's own list,
     * and a null list leaves the replies empty.
     */
    public void setCommentAndReplies(ModelComment comment, List<ModelCommentReplyDetail> replies) {
        this.comment = comment;
        this.replies.clear();
        if (replies != null) {
            this.replies.addAll(replies);
        }
        notifyDataSetChanged(); // 把评论信息存到该适配器中，重新加载recyclerView
    }

    public void appendReplies(List<ModelCommentReplyDetail> replies) {
        // New rows go after the header and the replies already held, where the footer stood.
        int insertPosition = this.replies.size() + 1;

        if (replies != null) {
            this.replies.addAll(replies);
            notifyItemRangeInserted(insertPosition, replies.size()); // 在当前条数获取replies.size()条后刷新recyclerView
        }
    }

    // 更新点赞状态和点赞数
    public void updatePraise(int position, boolean like) {
        // Position 0 changes the comment itself, and any later position changes reply p - 1; for
        // example, position 3 updates replies.get(2). Un-liking at a count of 0 gives -1, since
        // nothing clamps the count.
        if (position == 0) {
            comment.setLike(like);
            int hotCount = comment.getHotCount();
            if (like) {
                comment.setHotCount(hotCount + 1);
            } else {
                comment.setHotCount(hotCount - 1);
            }
            // This payload string must match the string checked in the three-argument
            // onBindViewHolder, or the change falls back to nothing being redrawn.
            notifyItemChanged(position, "header_praise");
        } else if (position >= 1) {
            replies.get(position - 1).setLike(like);
            int hotCount = replies.get(position - 1).getHotCount();
            if (like) {
                replies.get(position - 1).setHotCount(hotCount + 1);
            } else {
                replies.get(position - 1).setHotCount(hotCount - 1);
            }
            notifyItemChanged(position, "praise");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a comment and 2 replies there are 4 rows: 0 is the header, 1 and 2 are content, and
        // 3 is the footer.
        return position == 0 ? ITEM_TYPE.ITEM_TYPE_HEADER.ordinal() :
                position == getItemCount() - 1 ? ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal() :
                        ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_comment_reply_detail_header, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            return new ContentViewHolder(inflater.inflate(R.layout.item_comment_reply_detail, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal()) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
        }
        // Only the three ITEM_TYPE ordinals are ever returned by getItemViewType, so this branch
        // is not reached by this adapter's own types.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) holder, position);
        } else if (holder instanceof LoadMoreViewHolder) {
            bindLoadMore((LoadMoreViewHolder) holder);
        }
    }

    // 针对更新的点赞数的payload进行局部更新
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind, for example after notifyDataSetChanged or
        // notifyItemChanged without a payload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read; any other payloads in the list are ignored.
            String payload = payloads.get(0).toString();
            if (payload.equals("header_praise")) {
                if (holder instanceof HeaderViewHolder) {
                    ((HeaderViewHolder) holder).praise.setSelected(comment.isLike());
                    ((HeaderViewHolder) holder).praise.setText(comment.getHotCount() + "");
                    ((HeaderViewHolder) holder).praise.clearAnimation();
                    ((HeaderViewHolder) holder).praise.startAnimation(praiseAnimation);
                }
            } else if (payload.equals("praise")) {
                if (holder instanceof ContentViewHolder) {
                    // Reply rows are offset by the header, so adapter position p reads reply p -
                    // 1.
                    ModelCommentReplyDetail model = replies.get(position - 1);
                    ((ContentViewHolder) holder).praise.setSelected(model.isLike());
                    ((ContentViewHolder) holder).praise.setText(model.getHotCount() + "");
                    ((ContentViewHolder) holder).praise.clearAnimation();
                    ((ContentViewHolder) holder).praise.startAnimation(praiseAnimation);
                }
            }
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        // 头像
        holder.avatar.setImageURI(comment.getUserCover());

        // 判断用户身份
        int userType = comment.getUserType();
        // The identity image is always hidden here; the role is shown as text appended to the
        // nickname instead.
        holder.userIdentity.setVisibility(View.GONE);
        String extra = "";
        // Only userType 3 and 4 add a label; every other value keeps the plain nickname.
        if(userType == 3){
            extra = context.getString(R.string.comment_author);
        }else if(userType == 4){
            extra = context.getString(R.string.comment_edit);
        }

        if(TextUtils.isEmpty(extra)){
            holder.nickName.setText(comment.getUserNickName());
        }else{
            // 昵称后加身份标记
            SpannableString ss = new SpannableString(comment.getUserNickName() + extra);
            // The rounded background starts two characters past the end of the nickname and runs
            // to the end of the text, so it covers the appended label except for its first two
            // characters.
            ss.setSpan(new RoundBackgroundSpan(ContextCompat.getColor(context, R.color.gray_d8d8), ContextCompat.getColor(context, R.color.white), CommUtils.dpToPx(context, 8.0F), CommUtils.dpToPx(context, 6.0F), CommUtils.dpToPx(context, 10.0F)), comment.getUserNickName().length() + 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nickName.setText(ss);
        }

        // 时间
        holder.time.setText(dateFormat.format(new Date(comment.getTimestamp())));

        // 内容
        holder.content.setText(comment.getContent());

        // 点赞
        holder.praise.setSelected(comment.isLike());
        holder.praise.setText(comment.getHotCount() + "");
        holder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The header always reports position 0 and asks for the opposite of the
                    // current like state. The listener is given the request; the flag and count
                    // change only when updatePraise is called.
                    listener.onPraiseClick(0, comment.getId(), !comment.isLike());
                }
            }
        });

        // 回复
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Tapping anywhere on the header row starts a reply to the comment, using its
                    // id and its author's nickname.
                    listener.onReplyClick(comment.getId(), comment.getUserNickName());
                }
            }
        });

        // 来源
        if(TextUtils.isEmpty(comment.getMangaChapterName())){
            // With no chapter name the source reads as the book; otherwise the chapter name is
            // filled into a format string.
            holder.source.setText(R.string.comment_source_book);
        }else{
            holder.source.setText(context.getString(R.string.comment_source_chapter, comment.getMangaChapterName()));
        }
    }

    private void bindContent(ContentViewHolder holder, final int position) {
        // The header row takes position 0, so reply rows start at adapter position 1.
        final ModelCommentReplyDetail detail = replies.get(position - 1);

        // 头像
        holder.avatar.setImageURI(detail.getUserCover());

        // 判断用户身份
        int userType = detail.getUserType();
        holder.userIdentity.setVisibility(View.GONE);
        String extra = "";
        if(userType == 3){
            extra = context.getString(R.string.comment_author);
        }else if(userType == 4){
            extra = context.getString(R.string.comment_edit);
        }

        if(TextUtils.isEmpty(extra)){
            holder.nickName.setText(detail.getUserNickName());
        }else{
            SpannableString ss = new SpannableString(detail.getUserNickName() + extra);
            // This follows the same span rule as the header: it starts at nickname length + 2 and
            // runs to the end.
            ss.setSpan(new RoundBackgroundSpan(ContextCompat.getColor(context, R.color.gray_d8d8), ContextCompat.getColor(context, R.color.white), CommUtils.dpToPx(context, 8.0F), CommUtils.dpToPx(context, 6.0F), CommUtils.dpToPx(context, 10.0F)), detail.getUserNickName().length() + 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nickName.setText(ss);
        }

        // 时间
        holder.time.setText(dateFormat.format(new Date(detail.getTimestamp())));

        // 内容
        if (TextUtils.isEmpty(detail.getToUserNickName())) {
            holder.content.setText(detail.getContent());
        } else {
            // 关联评论的话，toUserNickName+comment
            SpannableString ss = new SpannableString("@" + detail.getToUserNickName() + ":" + detail.getContent());
            // The colour spans "@", the name and the colon; for the name "Ann" and the content
            // "hi" the text is "@Ann:hi" and the span covers 0 to 5, which is "@Ann:".
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_2828_a36)), 0, detail.getToUserNickName().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.content.setText(ss);
        }

        // 点赞
        holder.praise.setSelected(detail.isLike());
        holder.praise.setText(detail.getHotCount() + "");
        holder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is captured when the row is bound, so the listener receives the
                    // position from that bind.
                    listener.onPraiseClick(position, detail.getId(), !detail.isLike());
                }
            }
        });

        // 回复
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(detail.getId(), detail.getUserNickName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the header, plus the replies, plus the footer; 5 replies give 7 rows, and
        // no comment gives 0.
        return comment == null ? 0 : replies.size() + 2;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        // Only the last row, which is the footer, is rebound, so a change to this flag redraws the
        // footer alone.
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * The progress bar follows loadingMore. A hidden footer uses INVISIBLE rather than GONE, so
     * the row still takes up its space.
     */
    private void bindLoadMore(LoadMoreViewHolder holder) {
        // 是否显示正在加载中
        holder.progressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        // 是否显示footer
        holder.itemView.setVisibility(showFooter ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A null listener is allowed; every click handler checks for it before calling.
     */
    public void setActionListener(CommentActionListener actionListener) {
        listener = actionListener;
    }

    // 评论点赞或回复
    interface CommentActionListener {
        /**
         * position is the adapter position to pass back to updatePraise, id is the item's id, and
         * isPraise is the requested new like state.
         */
        void onPraiseClick(int position, String id, boolean isPraise);

        void onReplyClick(String id, String replyUserName);
    }

    // 回复内容对应的ViewHolder
    class ContentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        ImageView userIdentity;
        TextView nickName; // 用户名
        TextView time; // 发布评论的时间
        TextView content; // 评论内容
        TextView praise; // 点赞

        /**
         * The view ids are shared with the header layout, minus the source field.
         */
        public ContentViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            userIdentity = (ImageView) itemView.findViewById(R.id.iv_user_identity);
            nickName = (TextView) itemView.findViewById(R.id.tv_name);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            content = (TextView) itemView.findViewById(R.id.tv_comment);
            praise = (TextView) itemView.findViewById(R.id.tv_praise);
        }
    }

    // 评论内容对应的ViewHolder
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        ImageView userIdentity;
        TextView nickName; // 用户名
        TextView time; // 发布评论的时间
        TextView content; // 评论内容
        TextView praise; // 点赞
        TextView source; // 来源

        /**
         * The header layout also has a source view, which shows whether the comment is on the book
         * or on a chapter.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            userIdentity = (ImageView) itemView.findViewById(R.id.iv_user_identity);
            nickName = (TextView) itemView.findViewById(R.id.tv_name);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            content = (TextView) itemView.findViewById(R.id.tv_comment);
            praise = (TextView) itemView.findViewById(R.id.tv_praise);
            source = (TextView) itemView.findViewById(R.id.tv_comment_source);
        }
    }

    /**
     * 加载更多的ViewHolder
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder{
        private ProgressBar progressBar;

        /**
         * The footer layout's label is set once to the refreshing text and its image is hidden, so
         * only the label and the progress bar can show.
         */
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            TextView pullToRefreshText = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
            pullToRefreshText.setText(R.string.pull_to_refresh_refreshing_label);
            View pullToRefreshImage = itemView.findViewById(R.id.pull_to_refresh_image);
            pullToRefreshImage.setVisibility(View.GONE);

            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
            // The footer starts invisible until bindLoadMore applies showFooter.
            itemView.setVisibility(View.INVISIBLE);
        }
    }
}
