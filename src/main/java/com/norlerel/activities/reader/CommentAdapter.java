/*
 * Builds the reader's comment list in a RecyclerView: an optional recommendation row, a title row
 * with the total count, then one row per comment, or a single placeholder when there are none.
 * Both the row types and the comment indexes depend on whether the recommendation row exists.
 * getItemViewType, getItemCount and the binding methods must therefore agree on that offset.
 * Clicks on recommendations and praise buttons go to a CommentActionListener. notifyPraised
 * triggers a partial rebind that refreshes only the praise view and plays its animation.
 */
package com.norlerel.activities.reader;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.model.comment.ModelComment;
import com.norlerel.model.reader.ModelReaderRecommend;
import com.norlerel.model.reader.ModelReaderRecommendDetail;
import com.norlerel.utils.CommUtils;
import com.norlerel.view.RoundBackgroundSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    /**
     * The total shown in the title row. It is set separately and need not equal the number of
     * loaded comments.
     */
    private int commentsCount = 0;
    private ModelReaderRecommend recommendData;
    private List<ModelComment> comments = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    /**
     * One animation instance is shared by every row.
     */
    private Animation praiseAnimation;
    /**
     * Formats month, day, hour and minute in the device's default time zone, with no year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm");

    private CommentActionListener listener;

    public CommentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.praiseAnimation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
    }

    /**
     * The comment list is kept by reference, and a null list would fail in getItemCount.
     */
    public void setData(int commentsCount, ModelReaderRecommend modelReaderRecommend, List<ModelComment> comments) {
        this.commentsCount = commentsCount;
        this.recommendData = modelReaderRecommend;
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * 展示点赞动画
     */
    public void notifyPraised(int adapterPosition) {
        // The "praise" payload routes the change to the three-argument onBindViewHolder, which
        // updates only the praise view.
        notifyItemChanged(adapterPosition, "praise");
    }

    private int getRecommendCount() {
        // Returns 1 when there is at least one recommendation item to show, else 0. This is the
        // offset that comes before the title row.
        return recommendData == null || recommendData.getList() == null || recommendData.getList().isEmpty() ? 0 : 1;
    }

    // 0: recommend, 1: title, 2: comment, 3: empty comments
    @Override
    public int getItemViewType(int position) {
        // With a recommendation, position 0 is the recommendation row and 1 is the title. Without
        // one, position 0 is the title. Every later position is a comment, or the empty
        // placeholder when the list is empty.
        if (position == 0) {
            return getRecommendCount() == 1 ? 0 : 1;
        } else if (position == 1 && getRecommendCount() == 1) {
            return 1;
        }
        return comments.isEmpty() ? 3 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 3 gets a plain holder that is never bound further, and any other unknown type
        // yields null.
        return viewType == 0 ? new RecommendViewHolder(inflater.inflate(R.layout.item_reader_comment_recommend, parent, false)) :
                viewType == 1 ? new TitleViewHolder(inflater.inflate(R.layout.item_reader_comment_title, parent, false)) :
                viewType == 2 ? new CommentViewHolder(inflater.inflate(R.layout.item_details_comment, parent, false)) :
                        viewType == 3 ? new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_details_comment_empty, parent, false)) {
                        } : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder matches none of these branches, so it is shown exactly as
        // inflated.
        if (holder instanceof RecommendViewHolder) {
            bindRecommend((RecommendViewHolder) holder);
        } else if (holder instanceof CommentViewHolder) {
            bindComment((CommentViewHolder) holder, position);
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).countView.setText(context.getString(R.string.chapter_comments, CommUtils.formatCount(commentsCount)));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // With no payload this is a full bind. Any payload is treated as a praise update.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            payloads.get(0).toString();
            if (holder instanceof CommentViewHolder) {
                // The comment index is the position minus the title row and the optional
                // recommendation row, so with a recommendation, position 4 maps to comment 2. The
                // shared animation is cleared before starting so it restarts on this view even if
                // it was running.
                ModelComment comment = comments.get(position - 1 - getRecommendCount());
                ((CommentViewHolder) holder).praiseView.setSelected(comment.isLike());
                ((CommentViewHolder) holder).praiseView.setText("" + comment.getHotCount());
                ((CommentViewHolder) holder).praiseView.clearAnimation();
                ((CommentViewHolder) holder).praiseView.startAnimation(praiseAnimation);
            }
        }
    }

    private void bindComment(CommentViewHolder holder, int position) {
        // Uses the same offset as the payload path, so without a recommendation, position 1 is the
        // first comment.
        final ModelComment comment = comments.get(position - 1 - getRecommendCount());
        holder.avatar.setImageURI(comment.getUserCover());
        int type = comment.getUserType();
        // The identity icon is always hidden; the user's role appears as a label appended to the
        // name instead.
        holder.identityIcon.setVisibility(View.GONE);
        String name = "";
        // User type 3 gets the author label and type 4 the editor label. Other types show the bare
        // nickname.
        if (type == 3) {
            name = context.getString(R.string.comment_author);
        } else if (type == 4) {
            name = context.getString(R.string.comment_edit);
        }

        if (TextUtils.isEmpty(name)) {
            holder.nameView.setText(comment.getUserNickName());
        } else {
            Spannable span = new SpannableString(comment.getUserNickName() + name);
            // The rounded background span starts two characters past the nickname and runs to the
            // end of the text, drawing the role label as a badge.
            span.setSpan(new RoundBackgroundSpan(ContextCompat.getColor(context, R.color.gray_d8d8),
                    ContextCompat.getColor(context, R.color.white), CommUtils.dpToPx(context, 8), CommUtils.dpToPx(context, 6),
                    CommUtils.dpToPx(context, 10)), comment.getUserNickName().length() + 2, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nameView.setText(span);
        }
        // The timestamp is read as milliseconds since the epoch.
        holder.timeView.setText(dateFormat.format(new Date(comment.getTimestamp())));
        holder.contentView.setText(comment.getContent());
        holder.praiseView.setSelected(comment.isLike());
        holder.praiseView.setText("" + comment.getHotCount());
        // The listener receives the position from this bind together with the comment captured
        // here.
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentPraiseClick(position, comment);
                }
            }
        });
        // A comment with no chapter name is labelled as being about the whole book.
        if (TextUtils.isEmpty(comment.getMangaChapterName())) {
            holder.sourceView.setText(R.string.comment_source_book);
        } else {
            holder.sourceView.setText(context.getString(R.string.comment_source_chapter, comment.getMangaChapterName()));
        }
    }

    private void bindRecommend(RecommendViewHolder holder) {
        // This is only reached when getRecommendCount is 1, so the list has at least one item. Its
        // elements are cast to ModelReaderRecommendDetail.
        final ModelReaderRecommendDetail detail = (ModelReaderRecommendDetail) recommendData.getList().get(0);
        // Type 1 shows one large cover instead of the three-slot strip. Any other type shows the
        // strip.
        if (recommendData.getType() == 1) {
            // 爆款推荐
            holder.machineRecommendView.setVisibility(View.GONE);
            holder.explosionCover.setVisibility(View.VISIBLE);
            holder.explosionCover.setImageURI(detail.getCover());
            holder.explosionCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The type is read from recommendData at click time, so it reflects
                        // whatever setData stored last.
                        listener.onRecommendClick(recommendData.getType(), detail);
                    }
                }
            });
        } else {
            holder.machineRecommendView.setVisibility(View.VISIBLE);
            holder.explosionCover.setVisibility(View.GONE);
            holder.recommend1View.setVisibility(View.VISIBLE);
            holder.cover1.setImageURI(detail.getCover());
            holder.name1.setText(detail.getName());
            holder.recommend1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRecommendClick(recommendData.getType(), detail);
                    }
                }
            });
            // A missing second or third item becomes INVISIBLE rather than GONE, so the other
            // slots keep their places. A list of 2 items shows slots 1 and 2 and leaves an empty
            // gap for slot 3.
            if (recommendData.getList().size() > 1) {
                final ModelReaderRecommendDetail detail1 = (ModelReaderRecommendDetail) recommendData.getList().get(1);
                holder.recommend2View.setVisibility(View.VISIBLE);
                holder.cover2.setImageURI(detail1.getCover());
                holder.name2.setText(detail1.getName());
                holder.recommend2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRecommendClick(recommendData.getType(), detail1);
                        }
                    }
                });
            } else {
                holder.recommend2View.setVisibility(View.INVISIBLE);
            }

            if (recommendData.getList().size() > 2) {
                final ModelReaderRecommendDetail detail1 = (ModelReaderRecommendDetail) recommendData.getList().get(2);
                holder.recommend3View.setVisibility(View.VISIBLE);
                holder.cover3.setImageURI(detail1.getCover());
                holder.name3.setText(detail1.getName());
                holder.recommend3View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRecommendClick(recommendData.getType(), detail1);
                        }
                    }
                });
            } else {
                holder.recommend3View.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // This local shadows the field of the same name: rows come from the list size, not from
        // the displayed total. For example, a recommendation plus 3 comments gives 1 + 1 + 3 = 5
        // rows, and no recommendation with no comments gives 1 + 0 + 1 = 2.
        int commentsCount = comments.size();
        return 1 + getRecommendCount() + (commentsCount == 0 ? 1 : commentsCount);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        ImageView identityIcon;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView praiseView;
        TextView sourceView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            identityIcon = (ImageView) itemView.findViewById(R.id.iv_user_identity);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
            sourceView = (TextView) itemView.findViewById(R.id.tv_comment_source);
        }
    }

    /**
     * Holds both layouts of the recommendation row; bindRecommend toggles which one is visible.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        View machineRecommendView;
        SimpleDraweeView cover1;
        TextView name1;
        SimpleDraweeView cover2;
        TextView name2;
        SimpleDraweeView cover3;
        TextView name3;
        SimpleDraweeView explosionCover;
        View recommend1View;
        View recommend2View;
        View recommend3View;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            explosionCover = (SimpleDraweeView) itemView.findViewById(R.id.iv_explosion_cover);
            machineRecommendView = itemView.findViewById(R.id.v_machine_recommend);
            recommend1View = itemView.findViewById(R.id.v_recommend1);
            cover1 = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover1);
            name1 = (TextView) itemView.findViewById(R.id.tv_name1);
            recommend2View = itemView.findViewById(R.id.v_recommend2);
            cover2 = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover2);
            name2 = (TextView) itemView.findViewById(R.id.tv_name2);
            recommend3View = itemView.findViewById(R.id.v_recommend3);
            cover3 = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover3);
            name3 = (TextView) itemView.findViewById(R.id.tv_name3);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView countView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tv_comments_count);
        }
    }

    /**
     * Null is allowed, since every click checks for a listener before calling it.
     */
    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the recommendation type with the chosen item, and the bind-time position with the
     * comment whose praise button was tapped.
     */
    interface CommentActionListener {
        void onRecommendClick(int type, ModelReaderRecommendDetail detail);

        void onCommentPraiseClick(int adapterPosition, ModelComment comment);
    }
}
