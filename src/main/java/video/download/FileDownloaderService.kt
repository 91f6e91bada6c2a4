package video.download

import app.download.DownloadState
import kotlinx.coroutines.flow.Flow

/**
 * Downloads the file at a URL to a local path and reports progress, completion or failure.
 */
interface FileDownloaderService {
    suspend fun downloadVideo(url: String, path: String): Flow<DownloadState>
}
