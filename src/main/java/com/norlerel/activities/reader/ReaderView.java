/*
 * Interface the reader screen implements so reader logic can drive it: hiding overlays and
 * controls, showing the loading dialog and share popup, reporting favourite results and load
 * failures, updating battery, clock and network status, and exposing its pagers and list.
 */
package com.norlerel.activities.reader;

import android.support.v7.widget.RecyclerView;

import com.norlerel.model.LauncherItem;
import com.norlerel.view.RecyclerViewPager;

import java.util.List;

public interface ReaderView {

    void hideProgressOverlay();

    void applyReadModeGuide();

    void showLoadingDialog();

    void showSharePopup();

    void onFavoriteAdded();

    void onFavoriteAddFailed();

    void setShareTargets(List<LauncherItem> items);

    void onChapterLoadFailed(boolean showEmpty);

    void setBatteryLevel(int level);

    void updateClock();

    int getCurrentItemIndex();

    boolean isDestroyed();

    RecyclerViewPager getPager();

    RecyclerViewPager getSecondaryPager();

    RecyclerView getRecyclerView();

    /**
     * Called after a chapter is shown; jumpToPosition places all three views on position.
     */
    void onChapterShown(boolean jumpToPosition, int position);

    void hideControls();

    void updateNetworkStatus();
}
