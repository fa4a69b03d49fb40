package com.norlerel.activities.reader;

import com.norlerel.model.ModelChapterDetail;
import com.norlerel.model.ReaderSettings;

public interface ReaderControl {
    void setReadMode(int mode);

    void preloadNeighbours(int pos);

    void retryCurrentItem();

    void setupAdapters();

    boolean isChapterLoadFailed();

    int getItemCount();

    int getScreenBrightness();

    boolean isNextEndReached();

    boolean isPrevEndReached();

    void cancelAutoHide();

    void scheduleAutoHide();

    void scheduleHideProgressOverlay();

    void saveReadingHistory();

    ReaderSettings getPage(int pos);

    void release();

    /**
     * isFirst marks the first chapter load; showLoading chooses whether a loading view is shown.
     */
    void loadChapter(int position, boolean isFirst, boolean showLoading);

    void showChapter(ModelChapterDetail chapterDetail, int chapterIndex,
                     boolean isFirst, boolean showLoading);

    interface ReaderActionListener {
        void onCollect();
        void onShare();
        void onFeedback();
    }

    interface ChapterJumpListener {
        /**
         * showLoading is true for forward jumps from the footer and false for backward jumps from
         * the header.
         */
        void onChapterJump(int chapterIndex, boolean showLoading);
    }
}
