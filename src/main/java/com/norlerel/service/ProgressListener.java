/*
 * Receives progress counts, with a variant that also flags an error.
 */
package com.norlerel.service;

public interface  ProgressListener {

    void onProgress(int progress, int totalProgress);

    void onProgressWithFlag(int progress, int totalProgress, boolean error);
}
