/*
 * Declares the downloads tab's lifecycle calls, item clicks, selection toggles and deletion of the
 * selected items.
 */
package com.norlerel.fragments.bookrack;

import android.view.View;
import android.widget.AdapterView;

/**
 * Presenter of the downloads tab
 */
public interface DownloadPresenter {

    boolean start();

    void onItemClick(AdapterView<?> parent, View view, int position, long id);

    void resume();

    void pause();

    void toggleSelection();

    void toggleSelectAll();

    void deleteSelected();

    void release();
}
