/*
 * Feeds a RecyclerView on the manga details screen with a header row (tags, expandable
 * description, an optional native ad, contributor and report links), one row per comment, and a
 * final row that is either an empty-state placeholder or a "more" link. setData replaces all
 * content and triggers a full rebind. updateLike changes one comment and asks for a partial rebind
 * that refreshes only its like count and plays an animation. setNativeAd rebinds only the header.
 * Every click is passed to the single CommentActionListener, if one is set. Because the header
 * sits at position 0, an adapter position p maps to comments index p - 1.
 */
package com.norlerel.activities.details;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.model.comment.ModelComment;
import com.norlerel.utils.CommUtils;
import com.norlerel.view.ExpandableTextView;
import com.norlerel.view.RoundBackgroundSpan;
import com.norlerel.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailsCommentAdapter extends RecyclerView.Adapter {

    /**
     * View types are these constants' ordinals, so getItemViewType and onCreateViewHolder stay in
     * step as long as both keep using ordinal().
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_HEADER, ITEM_TYPE_EMPTY, ITEM_TYPE_CONTENT, ITEM_TYPE_BOTTOM;
    }

    /**
     * onLikeClick passes the adapter position rather than the comment index, which is the value
     * updateLike expects to receive back.
     */
    interface CommentActionListener {
        void onReviewsClick();
        void onLikeClick(int position, ModelComment modelComment);
        void onMoreClick();
        void onContributorClick();
        void onTipOffClick();
    }

    private LayoutInflater inflater;
    private Context context;
    private Animation praiseAnimation;
    /**
     * Formats as month.day hour:minute with no year, using the default locale and time zone.
     */
    private SimpleDateFormat dateFormat;
    private NativeAd nativeAd;
    private List<ModelComment> comments;
    private List<String> tags;
    private String description;
    private String contributor;
    private CommentActionListener listener;

    /**
     * Lists and strings start empty so that getItemCount and binding work before setData is
     * called; an empty adapter still shows a header and an empty row.
     */
    public DetailsCommentAdapter(Context context) {
        this.dateFormat = new SimpleDateFormat("MM.dd HH:mm");
        this.comments = new ArrayList<>();
        this.tags = new ArrayList<>();
        this.description = "";
        this.contributor = "";
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.praiseAnimation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
    }

    /**
     * Copies the given lists into the adapter's own lists, so later changes by the caller are not
     * seen, and treats a null list as empty. description and contributor are stored as passed,
     * which includes null.
     */
    public void setData(String description, String contributor, List<String> tags, List<ModelComment> comments) {
        this.description = description;
        this.contributor = contributor;
        this.tags.clear();
        if(tags != null) {
            this.tags.addAll(tags);
        }
        this.comments.clear();
        if(comments != null) {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes an adapter position. For example, position 2 updates comments[1]; with a hot count of
     * 10, like=true makes it 11 and like=false makes it 9. The "praise" payload sends the rebind
     * to the partial path, so only the like text changes.
     */
    public void updateLike(int position, boolean like) {
        comments.get(position - 1).setLike(like);
        int likeCount = comments.get(position - 1).getHotCount();
        if(like) {
            comments.get(position - 1).setHotCount(++likeCount);
        } else {
            comments.get(position - 1).setHotCount(--likeCount);
        }
        notifyItemChanged(position, "praise");
    }

    /**
     * Only the header shows the ad, so only position 0 is rebound.
     */
    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
        notifyItemChanged(0);
    }

    /**
     * Example: with 3 comments the count is 5, giving header at 0, content at 1 to 3 and bottom at
     * 4. With no comments the count is 2, giving header at 0 and empty at 1.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
        } else if(position == getItemCount() - 1) {
            return comments.isEmpty() ? ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal() : ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal();
        } else {
            return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_details_comment_header, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            return new CommentViewHolder(inflater.inflate(R.layout.item_details_comment, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal()) {
            // The empty row is a bare anonymous holder and matches no instanceof check in
            // onBindViewHolder, so it is never bound.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_details_comment_empty, parent, false)) {
            };
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()) {
            return new MoreViewHolder(inflater.inflate(R.layout.item_details_comment_bottom, parent, false));
        }
        // getItemViewType yields only the four ordinals above, so this line is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof CommentViewHolder) {
            bindComment((CommentViewHolder) holder, position);
        } else if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onMoreClick();
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind. In this class a payload comes only from
        // updateLike, and the partial path touches only the like view.
        if(payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            payloads.get(0).toString();
            if (holder instanceof CommentViewHolder) {
                final ModelComment comment = comments.get(position - 1);
                ((CommentViewHolder) holder).praiseText.setSelected(comment.isLike());
                ((CommentViewHolder) holder).praiseText.setText("" + comment.getHotCount());
                ((CommentViewHolder) holder).praiseText.clearAnimation();
                ((CommentViewHolder) holder).praiseText.startAnimation(praiseAnimation);
            }
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        // The tag adapter is created on a header holder's first bind; later binds hand it the
        // tags held now, so a setData after the first bind shows its tags.
        if(holder.tagLayout.getAdapter() == null) {
            DetailTagAdapter adapter = new DetailTagAdapter(context);
            adapter.setTags(tags);
            holder.tagLayout.setAdapter(adapter);
        } else {
            ((DetailTagAdapter) holder.tagLayout.getAdapter()).setTags(tags);
        }
        holder.descriptionText.setText(description, 0);
        holder.reviewsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onReviewsClick();
                }
            }
        });
        // The ad section is filled only when an ad is set. registerViewForInteraction makes the
        // whole ad container its clickable area, and the divider is hidden while the ad is
        // visible.
        if(nativeAd != null) {
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            if(adChoicesView != null) {
                holder.adChoiceContainer.setVisibility(View.VISIBLE);
                holder.adChoiceContainer.removeAllViews();
                holder.adChoiceContainer.addView(adChoicesView);
            } else {
                holder.adChoiceContainer.setVisibility(View.GONE);
            }
            holder.adTitleText.setText(nativeAd.getAdTitle());
            holder.adDescText.setText(nativeAd.getAdBody());
            holder.adPlayText.setText(nativeAd.getAdCallToAction());
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.adCoverView);
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(holder.adContainer);
            nativeAd.registerViewForInteraction(holder.adContainer, clickableViews);
            holder.adDivider.setVisibility(View.GONE);
            holder.adContainer.setVisibility(View.VISIBLE);
        }
        holder.contributorText.setText(contributor);
        holder.contributeRecordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onContributorClick();
                }
            }
        });
        holder.tipOffText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onTipOffClick();
                }
            }
        });
    }

    /**
     * Resets identityIcon to hidden on every bind because recycled holders may come from another
     * comment.
     */
    private void bindComment(CommentViewHolder holder, final int position) {
        // position 0 is the header, so comments start at 1
        final ModelComment comment = comments.get(position - 1);
        holder.avatarView.setImageURI(comment.getUserCover());
        int identity = comment.getUserType();
        holder.identityIcon.setVisibility(View.GONE);
        String identityText = "";
        // User types 3 and 4 add a label from string resources after the nickname; any other type
        // shows the nickname alone.
        if(identity == 3) {
            identityText = context.getString(R.string.comment_author);
        } else if(identity == 4) {
            identityText = context.getString(R.string.comment_edit);
        }
        if(TextUtils.isEmpty(identityText)) {
            holder.nameText.setText(comment.getUserNickName());
        } else {
            SpannableString sb = new SpannableString(comment.getUserNickName() + identityText);
            RoundBackgroundSpan span = new RoundBackgroundSpan(ContextCompat.getColor(context, R.color.gray_d8d8),
                    ContextCompat.getColor(context, R.color.white), CommUtils.dpToPx(context, 8f),
                    CommUtils.dpToPx(context, 6f), CommUtils.dpToPx(context, 10f));
            // The rounded background starts two characters after the nickname's end. For example,
            // with a 3-character nickname and a 6-character label, the span covers indices 5 to 9.
            sb.setSpan(span, comment.getUserNickName().length() + 2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nameText.setText(sb);
        }
        // The timestamp is passed to Date, so it is read as milliseconds since the epoch.
        holder.timeText.setText(dateFormat.format(new Date(comment.getTimestamp())));
        holder.contentText.setText(comment.getContent());
        holder.praiseText.setSelected(comment.isLike());
        holder.praiseText.setText("" + comment.getHotCount());
        holder.praiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // The position captured at bind time is what the listener receives, and it is
                    // later passed back to updateLike.
                    listener.onLikeClick(position, comment);
                }
            }
        });
        // Comments with no chapter name are labelled as being about the whole book; otherwise the
        // chapter name is inserted into the chapter label.
        if(TextUtils.isEmpty(comment.getMangaChapterName())) {
            holder.sourceText.setText(R.string.comment_source_book);
        } else {
            holder.sourceText.setText(context.getString(R.string.comment_source_chapter, comment.getMangaChapterName()));
        }
    }

    // header and bottom/empty rows around the comments
    @Override
    public int getItemCount() {
        return comments.size() + 2;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up all header views once when the holder is created; binding only fills them in.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TagFlowLayout tagLayout;
        ExpandableTextView descriptionText;
        TextView reviewsText;

        ViewGroup adContainer;
        View adDivider;
        ViewGroup adChoiceContainer;
        ImageView adCoverView;
        TextView adTitleText;
        TextView adDescText;
        ImageView adCloseView;
        TextView adPlayText;

        TextView contributorText;
        TextView contributeRecordText;
        TextView tipOffText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tagLayout = (TagFlowLayout) itemView.findViewById(R.id.tfl_tags);
            descriptionText = (ExpandableTextView) itemView.findViewById(R.id.tv_description);
            reviewsText = (TextView) itemView.findViewById(R.id.tv_reviews);
            adContainer = (ViewGroup) itemView.findViewById(R.id.ll_ad);
            adDivider = itemView.findViewById(R.id.v_divider_ad);
            adChoiceContainer = (ViewGroup) itemView.findViewById(R.id.ll_ad_choice);
            adCoverView = (ImageView) itemView.findViewById(R.id.iv_ad_cover);
            adTitleText = (TextView) itemView.findViewById(R.id.tv_ad_title);
            adDescText = (TextView) itemView.findViewById(R.id.tv_ad_desc);
            adCloseView = (ImageView) itemView.findViewById(R.id.iv_ad_close);
            adPlayText = (TextView) itemView.findViewById(R.id.tv_ad_play);
            contributorText = (TextView) itemView.findViewById(R.id.tv_contributor);
            contributeRecordText = (TextView) itemView.findViewById(R.id.tv_contribute_record);
            tipOffText = (TextView) itemView.findViewById(R.id.tv_tip_off);
        }
    }

    /**
     * identityIcon is found here, but bindComment always hides it.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarView;
        ImageView identityIcon;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        TextView praiseText;
        TextView sourceText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            identityIcon = (ImageView) itemView.findViewById(R.id.iv_user_identity);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_comment);
            praiseText = (TextView) itemView.findViewById(R.id.tv_praise);
            sourceText = (TextView) itemView.findViewById(R.id.tv_comment_source);
        }
    }

    /**
     * Holds only the "more" link, whose click is wired in onBindViewHolder.
     */
    class MoreViewHolder extends RecyclerView.ViewHolder {

        private TextView moreText;

        public MoreViewHolder(View itemView) {
            super(itemView);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }
}
