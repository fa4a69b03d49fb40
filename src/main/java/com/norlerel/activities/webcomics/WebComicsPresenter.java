/*
 * Declares what a web comics screen asks of its presenter: categories, paged comic loading, a
 * next-page check and cancellation.
 */
package com.norlerel.activities.webcomics;

public interface WebComicsPresenter {
    void loadCategories();

    void loadFirstPage(String category);

    void loadNextPage(String category);

    boolean hasNextPage();

    void cancelRequests();
}
