package com.norlerel.fragments.bookrack;

import com.norlerel.adapter.HistoryAdapter;

interface HistoryView {
    void openDetails(String mangaId);

    void setAdapter(HistoryAdapter adapter);

    void showEmptyView();

    void hideEmptyView();

    boolean isViewDestroyed();
}
