/*
 * The lifecycle and click contract HistoryPresenterImpl fulfils for the reading-history list.
 */
package com.norlerel.fragments.bookrack;

interface HistoryPresenter {
    void onItemClick(int position);

    boolean attach();

    void detach();

    void release();

    void start();
}
