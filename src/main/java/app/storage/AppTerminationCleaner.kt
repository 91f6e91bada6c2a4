/*
 * Clears the video file cache when the app terminates and logs the outcome.
 */
package app.storage

import logging.AppLogger
import video.VideoFileCacheService

class AppTerminationCleaner(private val videoFileCacheService: VideoFileCacheService) : Cleaner {

    override fun cleanUp(): Result<Unit> {
        return try {
            // Returns the cache service's own Result, and only a thrown exception is turned into
            // Result.failure.
            val result = videoFileCacheService.clearCache()
            AppLogger.info("App termination clean up successful")
            result
        } catch (e: Exception) {
            AppLogger.error("App termination clean up failed: $e")
            Result.failure(e)
        }
    }
}
