package app.download

import okio.Path

/**
 * A step of a file download: its progress in percent, the saved file, or the error that ended it.
 */
sealed class DownloadState

data class DownloadProgress(val progress: Int) : DownloadState()

data class DownloadCompleted(val uri: Path) : DownloadState()

data class DownloadFailed(val error: Throwable) : DownloadState()
