/*
 * Removes old files from folders under the app's files directory. deleteOlderThan walks a
 * directory tree depth first, deleting each plain file whose last-modified time is strictly before
 * the cutoff and leaving directories in place. cleanGpxCache and cleanPdfCache turn an age in days
 * into that cutoff for the gpx and pdf folders.
 */
package com.zenvalio.core.util;

import android.content.Context;

import java.io.File;

public abstract class TempFileCleaner {

    public static void deleteOlderThan(File dir, long cutoffMillis) {
        // A missing path or a plain file is ignored, and listFiles returns null on an I/O error,
        // so both cases end quietly.
        if (!dir.isDirectory()) return;
        File[] files = dir.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory()) {
                deleteOlderThan(file, cutoffMillis);
            } else {
                if (file.lastModified() < cutoffMillis) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        new StringBuilder().append("Deleted file: ").append(file.getName());
                    } else {
                        new StringBuilder().append("Failed to delete file: ").append(file.getName());
                    }
                }
            }
        }
    }

    public static void cleanGpxCache(Context context, long maxAgeDays) {
        // A day is 86,400,000 ms, so 7 days puts the cutoff 604,800,000 ms before now; 0 days
        // makes every file modified before this moment eligible.
        long cutoff = System.currentTimeMillis() - maxAgeDays * 86400000L;
        File cacheRoot = new File(context.getFilesDir(), "gpx");
        if (!cacheRoot.exists()) return;
        deleteOlderThan(cacheRoot, cutoff);
    }

    public static void cleanPdfCache(Context context, long maxAgeDays) {
        long cutoff = System.currentTimeMillis() - maxAgeDays * 86400000L;
        File cacheRoot = new File(context.getFilesDir(), "pdf");
        if (!cacheRoot.exists()) return;
        deleteOlderThan(cacheRoot, cutoff);
    }
}
