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
     * toEnd loads towards the end and appends the pages (false prepends them); resume also
     * appends, jumps to the saved reading position and, when the load fails, shows the empty view.
     */
    void loadChapter(int chapterIndex, boolean toEnd, boolean resume);

    void showChapter(ModelChapterDetail chapterDetail, int chapterIndex,
                     boolean toEnd, boolean resume);

    interface ReaderActionListener {
        void onCollect();
        void onShare();
        void onFeedback();
    }

    interface ChapterJumpListener {
        /**
         * next is true for forward jumps from the footer and false for backward jumps from the
         * header.
         */
        void onChapterJump(int chapterIndex, boolean next);
    }
}
