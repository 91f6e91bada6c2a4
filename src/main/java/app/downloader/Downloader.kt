package app.downloader

import android.content.Context
import app.download.DownloadRepository
import app.download.DownloadState
import app.videooptions.UrlTransformer
import java.io.File
import kotlinx.coroutines.flow.Flow

/**
 * Downloads a share video into the app's cache folder, which the FileProvider shares with the
 * target apps. Each download gets a new file name.
 */
class Downloader(
    private val context: Context,
    private val downloadRepository: DownloadRepository,
) {
    suspend fun download(urlTransformer: UrlTransformer): Flow<DownloadState> {
        val file = File(context.cacheDir, "share_video_${System.currentTimeMillis()}.mp4")
        return downloadRepository.download(urlTransformer, file.path)
    }
}
