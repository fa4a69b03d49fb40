/*
 * Callbacks the presenter uses to drive tabs, the badge and destroyed checks.
 */
package com.norlerel.activities.main;

public interface MainView {

    void updateTab(int old, int position);

    void highlightTab(int tab);

    boolean isDestroyed();

    void showSaqBadge();
}
