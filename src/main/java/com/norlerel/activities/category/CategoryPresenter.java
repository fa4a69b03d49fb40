/*
 * Defines what the category screen asks of its presenter: initialize sets it up, then first and
 * next pages load, a source can be switched or refreshed, and destroy releases it.
 */
package com.norlerel.activities.category;

import com.norlerel.adapter.SourceSelectAdapter;
import com.norlerel.view.stickylistheaders.StickyListHeadersListView;

public interface CategoryPresenter {

    void initialize();

    void onSourceSelected(int position, StickyListHeadersListView listView, SourceSelectAdapter adapter);

    void loadFirstPage(int selection);

    void refresh();

    void loadNextPage(int filterType);

    void destroy();

    boolean hasNextPage();
}
