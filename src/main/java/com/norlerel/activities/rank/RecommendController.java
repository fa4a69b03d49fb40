/*
 * Operations the recommend screen calls on its presenter: load, refresh, paging with hasMore,
 * result forwarding, and release.
 */
package com.norlerel.activities.rank;

import android.content.Intent;

public interface RecommendController {
    void loadData();
    void handleActivityResult(int requestCode, int resultCode, Intent data);
    void refresh();
    void loadMore();
    void release();
    boolean hasMore();
}
