/*
 * Declares the screen operations MangaDetailPresenter drives, mostly through its UI handler. The
 * presenter checks isDestroyed before posting results, and the collect and cancel pairs report the
 * outcome of adding or removing a favorite.
 */
package com.norlerel.activities.details;

import com.norlerel.model.ModelShortcut;
import com.norlerel.model.details.ModelMangaDetail;

import java.util.List;

public interface MangaDetailView {

    /**
     * 显示页面章节
     */
    void showChapters(List<Integer> chapters, List<Integer> flaggedChapters);

    /**
     * 显示漫画信息
     */
    void showDetail(ModelMangaDetail detail);

    void updateDetail(ModelMangaDetail detail);

    /**
     * 页面显示页面来源名称
     */
    void showSourceName(String sourceName);

    void showShareOptions(List<ModelShortcut> shareOptions);

    /**
     * Returning true makes the presenter drop pending results instead of touching the view.
     */
    boolean isDestroyed();

    void refreshSource();

    void startAccountSelect();

    void hideLoading();

    void onCollectSuccess();

    void onCollectFailed();

    void onCancelSuccess();

    void onCancelFailed();

}
