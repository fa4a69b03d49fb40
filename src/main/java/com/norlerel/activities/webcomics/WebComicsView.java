/*
 * Screen callbacks the presenter drives: categories, first and appended comic pages, the next-page
 * flag, failure reports, and the destroyed check that gates updates.
 */
package com.norlerel.activities.webcomics;

import com.norlerel.model.featured.ModelFeaturedWebComics;
import com.norlerel.model.webcomics.ModelWebComicsFilter;

import java.util.List;

public interface WebComicsView {
    void showCategories(List<ModelWebComicsFilter> categories);
    void setHasNextPage(boolean hasNextPage);
    void showComics(List<ModelFeaturedWebComics> comics);
    void appendComics(List<ModelFeaturedWebComics> comics);
    boolean isDestroyed();
    void onCategoriesLoadFailed();
    void onComicsLoadFailed();
}
