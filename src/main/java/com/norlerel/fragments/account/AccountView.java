/*
 * Callbacks the account presenter uses to update its screen, plus isViewDestroyed, which its async
 * callbacks check before touching the view.
 */
package com.norlerel.fragments.account;

import android.net.Uri;

import com.norlerel.model.LauncherItem;

import java.util.List;

interface AccountView {
    void setAccount(String username, Uri avatar);

    void setShareItems(List<LauncherItem> shareItems);

    void showProgress();

    void hideProgress();

    void setSourceName(String sourceName);

    boolean isViewDestroyed();
}
