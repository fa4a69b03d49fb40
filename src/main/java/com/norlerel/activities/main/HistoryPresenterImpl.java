/*
 * Loads history rows from MangaDbManager into a HistoryAdapter, hands the adapter to the view and
 * reloads whenever the history content URI changes. Each load tells the view whether to show the
 * empty state or the data state. Item clicks open details by manga id. The observer is registered
 * in the constructor and must be unregistered through release.
 */
package com.norlerel.activities.main;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.norlerel.db.History;
import com.norlerel.utils.db.MangaDbManager;

public class HistoryPresenterImpl implements HistoryPresenter {
    private HistoryView view;
    private Context context;
    private MangaDbManager dataProvider;
    private HistoryAdapter adapter;
    /**
     * new Handler() binds to the looper of the thread that builds the presenter, so onChange runs
     * there; a destroyed view is skipped so no reload touches it.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!view.isDestroyed()) {
                loadHistory();
            }
        }
    };

    public HistoryPresenterImpl(Context context, HistoryView view) {
        this.context = context;
        this.view = view;
        dataProvider = MangaDbManager.getInstance(this.context);
        adapter = new HistoryAdapter(this.context);
        // The adapter is handed to the view before the first load, so the view already has it
        // attached when updateEmptyState runs.
        this.view.setHistoryAdapter(adapter);
        loadHistory();
        // Passing true means changes to URIs under historyUri also trigger a reload.
        this.context.getContentResolver().registerContentObserver(MangaDbManager.historyUri, true, observer);
        bindAdapterClick();
    }

    private void loadHistory() {
        // Every load replaces all items and refreshes the whole adapter.
        adapter.setItems(dataProvider.loadHistories());
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            view.showEmpty();
        } else {
            view.showData();
        }
    }

    private void bindAdapterClick() {
        adapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(History history) {
                view.openDetails(history.getMangaId());
            }
        });
    }


    @Override
    public void release() {
        this.context.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void clearHistory() {
        // Only deletes in the database; in this class the list is reloaded only by the observer.
        dataProvider.clearHistory();
    }
}
