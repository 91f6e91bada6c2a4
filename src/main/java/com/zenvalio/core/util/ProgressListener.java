/*
 * Callback for progress reports, giving the amount done and the total as longs.
 */
package com.zenvalio.core.util;

public interface ProgressListener {
    void onProgress(long progress, long max);
}
