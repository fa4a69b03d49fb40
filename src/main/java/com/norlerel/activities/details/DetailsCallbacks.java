/*
 * Declares the events a details-screen host must handle: refresh and load outcomes, share,
 * favorite, subscribe and read actions, tab and scroll changes, forwarded activity results and
 * view teardown.
 */
package com.norlerel.activities.details;

import android.content.Intent;

public interface DetailsCallbacks {
    void onRefreshComplete();
    void onShareClick();
    void onFavoriteChanged(boolean isFavorite);
    void onInfoUpdated(String contributor, String updateTime);
    void onSubscribeClick();
    void onTabSelected(int index);
    void onLoadFailed();
    void onScrollTo(int position);
    void onReadClick();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onDestroyView();
}
