/*
 * Callbacks the download presenter uses to drive its screen: setting the adapter, storage text,
 * empty view, selection mode and count, plus queries for visibility, detachment and cancellation.
 */
package com.norlerel.fragments.bookrack;

import com.norlerel.adapter.DownloadManagerAdapter;

/**
 * Download fragment UI callback
 */
public interface DownloadView {

  void setAdapter(DownloadManagerAdapter adapter);

  void showStorageInfo(String[] storage);

  void showEmptyView();

  void hideEmptyView();

  void enterSelectMode();

  void exitSelectMode();

  boolean isShownToUser();

  boolean isDetached();

  void updateSelectedCount(int selectedCount, int count);

  boolean isCancelled();
}
