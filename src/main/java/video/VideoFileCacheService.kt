package video

import android.content.Context

/**
 * The share videos downloaded into the app's cache folder (share_video_*.mp4, see
 * app.downloader.Downloader); clearCache deletes them.
 */
class VideoFileCacheService(private val context: Context) {
    fun clearCache(): Result<Unit> = runCatching {
        context.cacheDir.listFiles { file -> file.name.startsWith("share_video_") }?.forEach { it.delete() }
        Unit
    }
}
