/*
 * Transforms the stored access token with the given transformer and passes the result, with the
 * destination folder, to the file downloader service.
 */
package app.download

import app.storage.DataBridge
import app.videooptions.UrlTransformer
import video.download.FileDownloaderService

class DownloadRepository(
		private val fileDownloaderService: FileDownloaderService,
		private val dataBridge: DataBridge
) {
	/**
	 * A null token falls back to an empty string before it is transformed.
	 */
	suspend fun download(transformer: UrlTransformer, destinationFolder: String) =
		fileDownloaderService.downloadVideo(transformer.transform(dataBridge.getAccessToken() ?: ""), destinationFolder)
}
