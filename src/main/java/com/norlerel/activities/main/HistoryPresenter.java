/*
 * Actions the history screen asks of its presenter: clearing the history and releasing resources.
 */
package com.norlerel.activities.main;

interface HistoryPresenter {
    /**
     * release data
     */
    void release();

    /**
     * clear history
     */
    void clearHistory();
}
