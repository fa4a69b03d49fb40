/*
 * Actions the popular screen asks of its presenter, from setup to teardown.
 */
package com.norlerel.activities.popular;

public interface PopularPresenter {
    void init();
    void refresh();
    void loadFirstPage();
    void loadNextPage();
    void release();
    boolean hasNextPage();
}
