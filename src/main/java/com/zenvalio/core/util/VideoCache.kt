/*
 * Provides one process-wide Media3 SimpleCache for downloaded videos in the app's files directory.
 * getInstance builds it once from the application context. Construction opens the cache with a
 * size-capped least-recently-used evictor, then removes spans left untouched for more than three
 * days.
 */
package com.zenvalio.core.util

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

class VideoCache private constructor(context: Context) {
    private val cacheDirName = "downloaded_videos"

    companion object {
        private var instance: VideoCache? = null
        /**
         * Synchronized so that concurrent first calls create only one instance; Media3 allows only
         * one SimpleCache per folder.
         */
        @Synchronized
        fun getInstance(context: Context): VideoCache {
            if (instance == null) {
                instance = VideoCache(context.applicationContext)
            }
            return instance!!
        }
    }

    val cache: SimpleCache

    init {
        val cacheDir = File(context.filesDir, cacheDirName)

        val cacheDirPath = cacheDir.absolutePath
        val filesDir = context.filesDir
        val cacheDirMessage = "Cache directory: $cacheDirPath, $filesDir"

        // 120 × 1024 × 1024 = 125,829,120 bytes; beyond that the evictor drops the least recently
        // used content.
        val cacheSize = 120L * 1024 * 1024
        cache = SimpleCache(cacheDir, LeastRecentlyUsedCacheEvictor(cacheSize), StandaloneDatabaseProvider(context))
        evictExpiredSpans(cache)
    }

    private fun evictExpiredSpans(cache: SimpleCache) {
        val currentTime = System.currentTimeMillis()
        val allKeys = cache.keys
        val maxAgeMs = 259200000L // 3 days in milliseconds
        // Iterate through all cached spans
        for (key in allKeys) {
            val spans = cache.getCachedSpans(key)
            if (spans.size != 0) {
                // e.g. a span last touched four days ago is 345,600,000 ms old and is removed.
                spans.forEach { span ->
                    if (currentTime - span.lastTouchTimestamp > maxAgeMs) { // Check if the span is older than the set amount of days
                        try {
                            cache.removeSpan(span) // Evict the span
                        } catch (e: Exception) {
                            e.toString()
                        }
                    }
                }
            }
        }
    }
}
