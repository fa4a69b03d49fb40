/*
 * View side of the mall tab pager: pager adapter, current tab and content-change notices.
 */
package com.norlerel.fragments.mall;

interface MallTabView {
    void setPagerAdapter(MallTabPresenterImpl.MallPagerAdapter mallPagerAdapter);

    int getCurrentTab();

    void onContentChanged();

    void setCurrentTab(int tab);

    boolean isViewDestroyed();

}
