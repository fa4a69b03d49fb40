/*
 * Operations the most-popular screen calls on its presenter for setup, page loading, favorite
 * reloads and teardown.
 */
package com.norlerel.activities.mostpopular;

import android.content.Intent;

public interface MostPopularPresenter {
    void start();

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void loadFirstPage();

    boolean hasMore();

    void loadNextPage();

    void release();

    void refresh();
}
