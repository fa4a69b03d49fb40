/*
 * Actions a detail screen asks of its presenter: loading a manga's detail, favoriting, opening the
 * reader, downloads or source picker, passing back activity results and releasing resources.
 */
package com.norlerel.activities.details;

import android.content.Intent;

import com.norlerel.model.ModelChapter;

import java.util.List;

public interface DetailPresenter {
    void loadDetail(String mangaId);
    void showChapters(List<ModelChapter> chapters);
    void toggleFavorite(boolean isFav);
    void saveProgress();
    void release();
    void openReader(int index);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void openDownloads();
    void selectSource();
    void onResume();
    void setDetailType(int type);
}
