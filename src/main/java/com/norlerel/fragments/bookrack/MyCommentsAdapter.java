/*
 * Adapter that shows the user's own comments in a RecyclerView, with a load-more footer as the
 * last row whenever the list is non-empty. Callers fill the shared comment list through
 * replaceComments, appendComments, removeComment and clearComments, and toggle the footer through
 * setLoadingMore and setShowFooterText. getItemViewType picks one of four row kinds from the
 * position and the mode flag, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder sends each holder to its bind method. Clicks inside rows are forwarded to an
 * optional OnCommentActionListener, and every callback is skipped while no listener is set.
 */
package com.norlerel.fragments.bookrack;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.model.comment.ModelQuestionUser;
import com.norlerel.model.comment.ModelUserComment;
import com.norlerel.utils.CommUtils;
import com.norlerel.view.RoundTagSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCommentsAdapter extends RecyclerView.Adapter {

  /**
   * Row kinds, passed to RecyclerView as their ordinal values, so reordering the constants changes
   * the view type numbers but not the mapping, since both directions use ordinal().
   */
  public enum ITEM_TYPE {
    ITEM_TYPE_COMMENT,
    ITEM_TYPE_REPLY,
    ITEM_TYPE_REPLY_TO_ME,
    ITEM_TYPE_LOAD_MORE
  }

  /**
   * Holds only real comments; the footer is never stored here and exists only as the extra
   * position counted by getItemCount.
   */
  private List<ModelUserComment> comments = new ArrayList<>();
  /**
   * Formats timestamps as month.day hour:minute in the default locale and time zone, for example
   * 03.07 14:05, with no year.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm");
  /**
   * Set only by replaceComments, so pages added through appendComments keep the mode of the last
   * full replace.
   */
  private boolean replyToMeMode = false;
  /**
   * Drives the footer row's visibility: false leaves it INVISIBLE, so it keeps its space but shows
   * nothing.
   */
  private boolean showFooterText = false;
  private boolean loadingMore = false;

  private LayoutInflater inflater;
  private Context context;
  private OnCommentActionListener listener;

  public MyCommentsAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }

  /**
   * Full refresh: the old list is emptied before the new items are copied in, and the mode flag is
   * updated before notifyDataSetChanged so every row is rebound with the new row kind.
   */
  public void replaceComments(List<ModelUserComment> comments, boolean isReplyToMe) {
    this.comments.clear();
    this.comments.addAll(comments);
    this.replyToMeMode = isReplyToMe;
    notifyDataSetChanged();
  }

  /**
   * Adds a page of comments after the existing ones; the insert starts at the old comment count,
   * where the footer row stood.
   */
  public void appendComments(List<ModelUserComment> comments) {
    int last = this.comments.size();
    this.comments.addAll(comments);
    notifyItemRangeInserted(last, comments.size());
  }

  public void clearComments() {
    this.comments.clear();
    notifyDataSetChanged();
  }

  /**
   * Out-of-range positions, including the footer index, fail the size check and are ignored;
   * notifyDataSetChanged rebinds every row, which also refreshes the position captured by each
   * row's delete click handler.
   */
  public void removeComment(int position) {
    if (this.comments.size() > position) {
      this.comments.remove(position);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getItemViewType(int position) {
    // The last position is always the footer; with 3 comments getItemCount is 4, so position 3 is
    // the footer and positions 0 to 2 are comments.
    if (position == getItemCount() - 1) {
      return ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal();
    }
    // In reply-to-me mode every non-footer row uses the same layout, whatever its reply type.
    if (replyToMeMode) {
      return ITEM_TYPE.ITEM_TYPE_REPLY_TO_ME.ordinal();
    }
    // A reply type of 0 means a plain comment; any other value is shown with the reply layout.
    return comments.get(position).getReplyType() == 0
           ? ITEM_TYPE.ITEM_TYPE_COMMENT.ordinal()
           : ITEM_TYPE.ITEM_TYPE_REPLY.ordinal();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == ITEM_TYPE.ITEM_TYPE_COMMENT.ordinal()) {
      return new CommentViewHolder(inflater.inflate(R.layout.item_my_comment, parent, false));
    } else if (viewType == ITEM_TYPE.ITEM_TYPE_REPLY.ordinal()) {
      return new ReplyViewHolder(inflater.inflate(R.layout.item_my_comment_reply, parent, false));
    } else if (viewType == ITEM_TYPE.ITEM_TYPE_REPLY_TO_ME.ordinal()) {
      return new ReplyToMeViewHolder(inflater.inflate(R.layout.item_my_comment_reply_to_me, parent,
                                                      false));
    } else if (viewType == ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal()) {
      return new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent,
                                                     false));
    }
    // Never reached for types produced by getItemViewType, since it only returns the four ordinals
    // handled above.
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // Dispatch goes by holder class rather than view type, so each bind method receives the holder
    // it expects.
    if (holder instanceof CommentViewHolder) {
      bindCommentViewHolder((CommentViewHolder) holder, position);
    } else if (holder instanceof ReplyViewHolder) {
      bindReplyViewHolder((ReplyViewHolder) holder, position);
    } else if (holder instanceof ReplyToMeViewHolder) {
      bindReplyToMeViewHolder((ReplyToMeViewHolder) holder, position);
    } else if (holder instanceof LoadMoreViewHolder) {
      ((LoadMoreViewHolder) holder).progressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
      ((LoadMoreViewHolder) holder).itemView.setVisibility(showFooterText ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    // An empty list yields no rows at all, so the footer only appears once there is at least one
    // comment.
    return comments.isEmpty() ? 0 : comments.size() + 1;
  }

  /**
   * Binds a plain comment row; the position and comment are captured in final locals so the click
   * handlers report the row as it was when bound.
   */
  private void bindCommentViewHolder(CommentViewHolder holder, final int position) {
    final ModelUserComment comment = comments.get(position);
    holder.commentTextView.setText(comment.getContent());
    holder.coverView.setImageURI(comment.getMangaCover());
    // Comments without a chapter id show the author in the chapter slot instead of a chapter name.
    if (TextUtils.isEmpty(comment.getChapterId())) {
      holder.chapterTextView.setText(comment.getAuthor());
    } else {
      holder.chapterTextView.setText(comment.getChapterName());
    }
    holder.mangaNameView.setText(comment.getMangaName());
    holder.timeTextView.setText(dateFormat.format(new Date(comment.getTimestamp())));
    // Concatenating with an empty string turns the count into text; passing an int straight to
    // setText would be read as a string resource id.
    holder.praiseTextView.setText("" + comment.getHotCount());

    holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (listener != null) {
          listener.onItemClick(position, comment);
        }
      }
    });

    holder.chapterDivider.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (listener != null) {
          listener.onContentClick(comment);
        }
      }
    });

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onPraiseClick(comment);
        }
      }
    });
  }

  /**
   * Binds a reply row: the user's reply text plus a line quoting what was replied to, built by the
   * nickname rules below.
   */
  private void bindReplyViewHolder(ReplyViewHolder holder, final int position) {
    final ModelUserComment comment = comments.get(position);
    holder.commentTextView.setText(comment.getContent());

    // 构造回复对象文本
    List<ModelQuestionUser> questionUsers = comment.getQuestionUsers();
    // A null or empty user list falls back to the plain question text with no coloring.
    if (questionUsers != null && !questionUsers.isEmpty()) {
      if (questionUsers.size() == 1) {
        String nickName = questionUsers.get(0).getUserNickName();
        // With one user the line is nickname, colon, question; the span end of length + 1 also
        // colors the colon, so for Ann the colored range 0 to 4 covers "Ann:".
        Spannable spannableString = new SpannableString(nickName + ": " +
                                                        comment.getQuestionContent());
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                                                                               R.color.black_2828_a36)),
                                0, nickName.length() + 1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.replyContentView.setText(spannableString);
      } else {
        String nickName1 = questionUsers.get(0).getUserNickName();
        String nickName2 = questionUsers.get(1).getUserNickName();
        // With two users the resource string is formatted with both nicknames, then colon and
        // question are appended; the first nickname is colored from index 0.
        String format = context.getString(R.string.my_comment_reply_to, nickName1, nickName2);
        Spannable spannableString = new SpannableString(format + ": " +
                                                        comment.getQuestionContent());
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                                R.color.black_2828_a36)),
                                0, nickName1.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // This span assumes the formatted string ends with the second nickname: it starts
        // nickName2.length() characters before the end of format and runs one past it to include
        // the colon.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                                R.color.black_2828_a36)),
                                format.length() - nickName2.length(), format.length() + 1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.replyContentView.setText(spannableString);
      }
    } else {
      String questionStr = comment.getQuestionContent();
      holder.replyContentView.setText(questionStr);
    }

    holder.coverView.setImageURI(comment.getMangaCover());
    if (TextUtils.isEmpty(comment.getChapterId())) {
      holder.chapterTextView.setText(comment.getAuthor());
    } else {
      holder.chapterTextView.setText(comment.getChapterName());
    }
    holder.mangaNameView.setText(comment.getMangaName());
    holder.timeTextView.setText(dateFormat.format(new Date(comment.getTimestamp())));
    holder.praiseTextView.setText("" + comment.getHotCount());

    holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (listener != null) {
          listener.onItemClick(position, comment);
        }
      }
    });

    holder.chapterDivider.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (listener != null) {
          listener.onContentClick(comment);
        }
      }
    });

    // Tapping anywhere else on a reply row reports the id of the comment it replied to.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onSourceCommentClick(comment.getSourceCommentId());
        }
      }
    });
  }

  /**
   * Binds a row in reply-to-me mode, which adds the replying user's avatar, name, role tag and a
   * reply button on top of the reply layout.
   */
  private void bindReplyToMeViewHolder(ReplyToMeViewHolder holder, final int position) {
    final ModelUserComment comment = comments.get(position);
    // 隐藏删除按钮
    holder.deleteIcon.setVisibility(View.GONE);
    // 用户头像和昵称
    holder.avatarView.setImageURI(comment.getUserCover());
    holder.userNameView.setText(comment.getUserNickName());
    // The user type selects an optional role label appended to the nickname; any value other than
    // 3 or 4 leaves the text empty.
    int identity = comment.getUserType();
    holder.identityIcon.setVisibility(View.GONE);
    String text = "";
    // 3 -- 作者；4 -- 编辑
    if (identity == 3) {
      text = context.getString(R.string.comment_author);
    } else if (identity == 4) {
      text = context.getString(R.string.comment_edit);
    }
    // Without a role label the nickname is shown alone.
    if (TextUtils.isEmpty(text)) {
      holder.userNameView.setText(comment.getUserNickName());
    } else {
      // The rounded tag span begins two characters after the nickname, so it covers the label from
      // its third character; with nickname Bo it starts at index 4.
      Spannable spannable = new SpannableString(comment.getUserNickName() + text);
      // The tag uses gray background and white text colors with sizes converted from dp to pixels
      // for the current display.
      spannable.setSpan(new RoundTagSpan(ContextCompat.getColor(context, R.color.gray_d8d8),
                                         ContextCompat.getColor(context, R.color.white),
                                         CommUtils.dpToPx(context, 8.0F),
                                         CommUtils.dpToPx(context, 6.0F),
                                         CommUtils.dpToPx(context, 10.0F)),
                        comment.getUserNickName().length() + 2,
                        spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.userNameView.setText(spannable);
    }
    // 回复内容
    holder.commentTextView.setText(comment.getContent());
    // 回复对象
    List<ModelQuestionUser> questionUsers = comment.getQuestionUsers();
    // Same quoting rules as in bindReplyViewHolder: one user colors nickname and colon, two users
    // color both nicknames around the formatted resource text.
    if (questionUsers != null && !questionUsers.isEmpty()) {
      if (questionUsers.size() == 1) {
        String nickName = questionUsers.get(0).getUserNickName();
        Spannable spannableString = new SpannableString(nickName + ": " +
                                                        comment.getQuestionContent());
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                                R.color.black_2828_a36)),
                                0, nickName.length() + 1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.replyContentView.setText(spannableString);
      } else {
        String nickName1 = questionUsers.get(0).getUserNickName();
        String nickName2 = questionUsers.get(1).getUserNickName();
        String format = context.getString(R.string.my_comment_reply_to, nickName1, nickName2);
        Spannable spannableString = new SpannableString(format + ": " +
                                                        comment.getQuestionContent());
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                                R.color.black_2828_a36)),
                                0, nickName1.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                                R.color.black_2828_a36)),
                                format.length() - nickName2.length(), format.length() + 1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.replyContentView.setText(spannableString);
      }
    } else {
      String questionStr = comment.getQuestionContent();
      holder.replyContentView.setText(questionStr);
    }

    holder.coverView.setImageURI(comment.getMangaCover());
    if (TextUtils.isEmpty(comment.getChapterId())) {
      holder.chapterTextView.setText(comment.getAuthor());
    } else {
      holder.chapterTextView.setText(comment.getChapterName());
    }
    holder.mangaNameView.setText(comment.getMangaName());
    holder.timeTextView.setText(dateFormat.format(new Date(comment.getTimestamp())));
    holder.praiseTextView.setText("" + comment.getHotCount());

    holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (listener != null) {
          listener.onItemClick(position, comment);
        }
      }
    });

    holder.chapterDivider.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (listener != null) {
          listener.onContentClick(comment);
        }
      }
    });
    // The reply button hands the whole comment to the listener so it can start a reply to it.
    holder.replyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onReplyClick(comment);
        }
      }
    });
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onDeleteClick(comment);
        }
      }
    });
  }

  /**
   * Only the footer row is refreshed; with no comments there is no footer, so nothing is notified
   * and the flag simply waits for the next bind.
   */
  public void setShowFooterText(boolean show) {
    this.showFooterText = show;
    if (getItemCount() > 0) {
      notifyItemChanged(getItemCount() - 1);
    }
  }

  /**
   * Updates the footer's progress bar state; like setShowFooterText it rebinds just the last row
   * and does nothing visible while the list is empty.
   */
  public void setLoadingMore(boolean more) {
    this.loadingMore = more;
    if (getItemCount() > 0) {
      notifyItemChanged(getItemCount() - 1);
    }
  }

  /**
   * Lets callers check whether a load is already in progress before asking for another page.
   */
  public boolean isLoadingMore() {
    return loadingMore;
  }

  public void setListener(OnCommentActionListener listener) {
    this.listener = listener;
  }

  /**
   * Holder for plain comment rows; all views are looked up once here so binding does no
   * findViewById calls.
   */
  class CommentViewHolder extends RecyclerView.ViewHolder {
    TextView commentTextView;
    SimpleDraweeView coverView;
    TextView chapterTextView;
    TextView mangaNameView;
    View chapterDivider;
    TextView timeTextView;
    TextView praiseTextView;
    ImageView deleteIcon;

    public CommentViewHolder(View itemView) {
      super(itemView);

      commentTextView = (TextView) itemView.findViewById(R.id.tv_comment);
      coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
      chapterTextView = (TextView) itemView.findViewById(R.id.tv_chapter);
      mangaNameView = (TextView) itemView.findViewById(R.id.tv_name);
      chapterDivider = itemView.findViewById(R.id.v_chapter);
      timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
      praiseTextView = (TextView) itemView.findViewById(R.id.tv_praise);
      deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
    }
  }

  /**
   * Holder for reply rows; matches CommentViewHolder plus the quoted reply line.
   */
  class ReplyViewHolder extends RecyclerView.ViewHolder {
    TextView commentTextView;
    TextView replyContentView;
    SimpleDraweeView coverView;
    TextView chapterTextView;
    TextView mangaNameView;
    View chapterDivider;
    TextView timeTextView;
    TextView praiseTextView;
    ImageView deleteIcon;

    public ReplyViewHolder(View itemView) {
      super(itemView);

      commentTextView = (TextView) itemView.findViewById(R.id.tv_comment);
      replyContentView = (TextView) itemView.findViewById(R.id.tv_reply_content);
      coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
      chapterTextView = (TextView) itemView.findViewById(R.id.tv_chapter);
      mangaNameView = (TextView) itemView.findViewById(R.id.tv_name);
      chapterDivider = itemView.findViewById(R.id.v_chapter);
      timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
      praiseTextView = (TextView) itemView.findViewById(R.id.tv_praise);
      deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
    }
  }

  /**
   * Holder for reply-to-me rows; adds avatar, role icon, user name and reply button to the reply
   * layout's views.
   */
  class ReplyToMeViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView avatarView;
    ImageView identityIcon;
    TextView userNameView;
    TextView replyButton;
    TextView commentTextView;
    TextView replyContentView;
    SimpleDraweeView coverView;
    TextView chapterTextView;
    TextView mangaNameView;
    View chapterDivider;
    TextView timeTextView;
    TextView praiseTextView;
    ImageView deleteIcon;

    public ReplyToMeViewHolder(View itemView) {
      super(itemView);

      avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
      identityIcon = (ImageView) itemView.findViewById(R.id.iv_user_identity);
      userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
      replyButton = (TextView) itemView.findViewById(R.id.tv_reply);
      commentTextView = (TextView) itemView.findViewById(R.id.tv_comment);
      replyContentView = (TextView) itemView.findViewById(R.id.tv_reply_content);
      coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
      chapterTextView = (TextView) itemView.findViewById(R.id.tv_chapter);
      mangaNameView = (TextView) itemView.findViewById(R.id.tv_name);
      chapterDivider = itemView.findViewById(R.id.v_chapter);
      timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
      praiseTextView = (TextView) itemView.findViewById(R.id.tv_praise);
      deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
    }
  }

  /**
   * Footer row reusing a pull-to-refresh layout: its label is fixed to the refreshing text, its
   * arrow image is hidden, and the row starts INVISIBLE until showFooterText is set and it is
   * bound.
   */
  public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shown or hidden on every bind from the adapter's loadingMore flag.
     */
    private ProgressBar progressBar;

    public LoadMoreViewHolder(View view) {
      super(view);
      TextView textView = (TextView) view.findViewById(R.id.pull_to_refresh_text);
      textView.setText(R.string.pull_to_refresh_refreshing_label);
      View imageview = view.findViewById(R.id.pull_to_refresh_image);
      imageview.setVisibility(View.GONE);
      progressBar = (ProgressBar) view.findViewById(R.id.pull_to_refresh_progress);
      view.setVisibility(View.INVISIBLE);

    }
  }

  /**
   * Callbacks for row interactions; which view triggers which callback is set in each bind method,
   * and the comment passed is the one bound to that row.
   */
  interface OnCommentActionListener {
    void onItemClick(int position, ModelUserComment comment);
    void onContentClick(ModelUserComment comment);
    void onSourceCommentClick(String commentId);
    void onReplyClick(ModelUserComment comment);
    void onDeleteClick(ModelUserComment comment);
    void onPraiseClick(ModelUserComment comment);
  }
}
