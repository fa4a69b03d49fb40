/*
 * Declares the operations a reader screen exposes: loading and error states, fullscreen, night
 * mode, menu visibility, page locking, paging and chapter switching. It also declares queries for
 * the current page, the chapter count and auto play. Nested interfaces describe listeners for the
 * menu, page lock changes and user actions in the reader. No behaviour is defined here; each
 * implementer decides how these calls map onto its views.
 */
package com.norlerel.activities.reader;

import com.norlerel.model.ModelChapter2;
import com.norlerel.model.comment.ModelComment;
import com.norlerel.model.reader.ModelChapterDetail;
import com.norlerel.model.reader.ModelReaderRecommendDetail;

public interface ReaderCallback {
    void showLoading();

    void hideLoading();

    void showError();

    void hideError();

    void enterFullscreen();

    void exitFullscreen();

    void setPageCount(int count);

    int getCurrentPage();

    void setNightMode(boolean nightMode);

    void setMenuVisible(boolean visible);

    void setLocked(boolean isLocked);

    void scrollToPage(int page);

    boolean isAutoPlaying();

    void pauseReading();

    void resumeReading();

    ModelChapter2 getPageModel(int pageIndex);

    void showPage(int currentPage);

    /**
     * Takes a chapter index, a direction flag and a payment flag. showChapterContent adds the
     * loaded detail and the total chapter count.
     */
    void showChapterPage(int index, boolean isNext, boolean pay);

    void showChapterContent(ModelChapterDetail model, int chapterCount, boolean isNext, boolean pay);

    void clearCache();

    void retry();

    void showMenu();
    boolean isMenuShowing();

    void nextPage();

    void previousPage();

    boolean isFirstPage();

    boolean isLastPage();

    void refreshPage();

    int getChapterCount();

    interface MenuListener {
        void onReadingFinished();
        void onMenuShown();
        void onMenuHidden();
    }

    interface PageLockListener {
        void onPageLockChanged(int pageIndex, boolean isLocked);
    }

    /**
     * Reports user actions as plain values: a praised comment with its adapter position and id, a
     * selected recommendation, chapter, tag or link, or a switched chapter's type, index and id.
     */
    interface ReaderActionListener {
        void onCommentPraised(int adapterPosition, int cId, ModelComment comment);
        void onRecommendSelected(int type, ModelReaderRecommendDetail detail);
        void onChapterSelected(String comeFrom, int index, String mangaId);
        void onTagSelected(String tag);
        void onLinkOpened(String url);
        void onChapterSwitched(String type, int chapterIndex, String chapterId);
    }
}
