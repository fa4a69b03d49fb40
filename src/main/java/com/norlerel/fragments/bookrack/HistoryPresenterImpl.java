/*
 * Shows the stored reading history through a HistoryAdapter built on the histories list, and
 * reloads it whenever anything under historyUri changes. attach creates the database and adapter
 * and registers the observer, so it must run before start, which does the first load. detach only
 * unregisters the observer, while release deletes all stored history.
 */
package com.norlerel.fragments.bookrack;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.norlerel.adapter.HistoryAdapter;
import com.norlerel.db.History;
import com.norlerel.utils.db.MangaDbManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryPresenterImpl implements HistoryPresenter{
    private List<History> histories = new ArrayList<>();
    private Context context;
    private HistoryView view;
    private MangaDbManager database;
    private HistoryAdapter adapter;
    /**
     * Reloads on any change under historyUri and is ignored once the view is destroyed.
     */
    private ContentObserver historyObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (view.isViewDestroyed()) return;
            reloadHistory();
        }
    };

    public HistoryPresenterImpl(Context context, HistoryView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
        reloadHistory();
    }

    private void updateEmptyState() {
        if (histories.isEmpty()) {
            view.showEmptyView();
        } else {
            view.hideEmptyView();
        }
    }

    private void reloadHistory() {
        // Clears before reloading so the list mirrors the database exactly, then notifies the
        // adapter and toggles the empty view.
        histories.clear();
        histories.addAll(this.database.loadHistories());
        this.adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onItemClick(int position) {
        view.openDetails(histories.get(position).getMangaId());
    }

    @Override
    public boolean attach() {
        this.database = MangaDbManager.getInstance(context);
        this.adapter = new HistoryAdapter(context, histories);
        view.setAdapter(adapter);

        context.getContentResolver().registerContentObserver(
                MangaDbManager.historyUri, true, historyObserver);

        return true;
    }

    @Override
    public void detach() {
        context.getContentResolver().unregisterContentObserver(historyObserver);
    }

    @Override
    public void release() {
        database.clearHistory();
    }
}
