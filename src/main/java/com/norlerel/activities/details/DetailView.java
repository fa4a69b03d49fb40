/*
 * Screen operations the detail presenter calls to show the detail, chapters, read and download
 * marks, share targets, favorite results and load errors.
 */
package com.norlerel.activities.details;

import com.norlerel.model.LauncherItem;
import com.norlerel.model.ModelChapter;
import com.norlerel.model.ModelMangaDetail;

import java.util.List;

public interface DetailView {
    void showDetail(ModelMangaDetail detail);
    void showChapters(List<ModelChapter> chapters, String mangaId);
    void updateDetail(ModelMangaDetail mangaDetail);
    void onFavoriteAdded();
    void onFavoriteRemoved();
    void onFavoriteAddFailed();
    void onFavoriteRemoveFailed();
    void showLoadError();
    /**
     * The presenter checks this before posting each result back and skips the post once it is
     * true.
     */
    boolean isDestroyed();
    void setSourceName(String sourceName);
    void showChapterMarks(List<Integer> readIndexes, List<Integer> downloadedIndexes);
    void reloadAfterSourceSelect();

    void showShareItems(List<LauncherItem> shareItems);
}
