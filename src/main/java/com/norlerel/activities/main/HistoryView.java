/*
 * Callbacks the history presenter uses to attach its adapter, open details and switch between the
 * empty and data states.
 */
package com.norlerel.activities.main;

interface HistoryView {
    void setHistoryAdapter(HistoryAdapter adapter);

    void openDetails(String mangaId);

    boolean isDestroyed();

    void showEmpty();

    void showData();
}
