/*
 * View contract the mall presenter drives: pager adapter, tab selection, position and lifecycle
 * checks.
 */
package com.norlerel.fragments.mall;

interface MallView {
    void setAdapter(MallPresenterImpl.MallPagerAdapter pagerAdapter);
    void selectTab(int position);
    int getCurrentPosition();
    boolean isDestroyedOrDetached();

    void notifyDataChanged();
}
