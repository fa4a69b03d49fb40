package com.norlerel.activities.rank;

import android.support.v7.widget.RecyclerView;

import com.facebook.ads.NativeAd;

/**
 * View contract of the recommend screen, as RecommendActivity implements it and
 * RankPresenterImpl drives it.
 */
public interface RankView {
    boolean isDestroyed();
    void setAdapter(RecyclerView.Adapter adapter);
    void stopRefresh();
    void setLabel(String label, int drawable);
    void scrollToTopAndRefresh();
    void openDetails(String mangaId);
    void showEmpty();
    void hideEmpty();
    void updateLoadMore(boolean showLoadMore);
    void showLoading();
    void hideLoading();
    void setAd(NativeAd nativeAd, int position);
}
