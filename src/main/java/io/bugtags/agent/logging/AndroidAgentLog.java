/*
 * Writes agent messages to Android's Log under one fixed tag, filtered by an integer level where
 * larger values let more through: warning needs 1, info 2 and debug 3, and error logs whenever the
 * level is zero or above.
 */
package io.bugtags.agent.logging;

import android.util.Log;

public class AndroidAgentLog implements AgentLog {

    private static final String TAG = "bugtags.agent";

    /**
     * Starts at 4, which enables every method; a negative level silences even errors.
     */
    private int level = 4;

    @Override
    public void verbose(String message) {
        if (level == 4) {
            Log.v(TAG, message);
        }
    }

    @Override
    public void debug(String message) {
        if (level >= 3) {
            Log.d(TAG, message);
        }
    }

    @Override
    public void info(String message) {
        if (level >= 2) {
            Log.i(TAG, message);
        }
    }

    @Override
    public void warning(String message) {
        if (level >= 1) {
            Log.w(TAG, message);
        }
    }

    @Override
    public void error(String message) {
        if (level >= 0) {
            Log.e(TAG, message);
        }
    }

    @Override
    public void error(String message, Throwable e) {
        if (level >= 0) {
            Log.e(TAG, message, e);
        }
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }
}
