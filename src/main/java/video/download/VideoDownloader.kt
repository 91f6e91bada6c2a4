/*
 * Downloads a URL into a local file and reports the outcome as a flow of progress, completion or
 * failure events. downloadVideo sends a GET through a shared client with long timeouts. A listener
 * turns byte counts into percent events while the response arrives. The body is then copied into
 * the file. A non-200 status or any exception becomes a failure event, and the flow stays open
 * until its collector goes away.
 */
package video.download

import app.datetime.deleteFile
import app.datetime.isNonEmpty
import app.storage.fileSystem
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.content.ProgressListener
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.onDownload
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.util.toMap
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer
import okio.use
import app.download.DownloadCompleted
import app.download.DownloadFailed
import app.download.DownloadProgress

class VideoDownloader : FileDownloaderService {

    /**
     * Created on first use and then shared by every download made through this instance.
     */
    private val httpClient by lazy { createHttpClient() }

    private fun isFileInvalid(path: Path): Boolean = !path.isNonEmpty()

    /**
     * Multiplies before dividing so integer division keeps precision: 512 of 2048 bytes gives
     * 51200 / 2048 = 25.
     */
    private fun calculatePercent(total: Long, bytes: Long): Int = (bytes * 100 / total).toInt()

    private fun createHttpClient(): HttpClient = HttpClient {
        configureClient(this)
    }

    private fun configureClient(config: HttpClientConfig<*>) {
        config.apply {
            install(HttpTimeout) {
                configureTimeouts(this)
            }
        }
    }

    private fun configureTimeouts(timeouts: HttpTimeoutConfig) {
        timeouts.apply {
            // Ten minutes for the whole request and for gaps between packets, but only ten seconds
            // to connect.
            requestTimeoutMillis = 600_000L
            connectTimeoutMillis = 10_000L
            socketTimeoutMillis = 600_000L
        }
    }

    private suspend fun downloadUrl(
        url: String,
        onProgress: (percent: Int) -> Unit,
    ): HttpResponse {
        val client = httpClient
        val request = HttpRequestBuilder().apply {
            this.url(url)
            headers.append("User-Agent", "TravelLogClient (KMM, FileDownloader)")
            // The listener starts with started set to false, so the first progress report it
            // receives is dropped.
            onDownload(DownloadProgressListener(false, onProgress))
            method = HttpMethod.Get
        }
        return HttpStatement(request, client).execute()
    }

    private suspend fun copyToFile(source: ByteReadChannel, path: Path) {
        fileSystem.sink(path).buffer().use { sink ->
            val buffer = ByteArray(4096)
            var totalBytesRead = 0L
            var bytesRead: Int

            // Reads whatever bytes are ready into the 4 KB buffer until the channel closes or
            // reports end with -1. use closes the sink afterwards, which also flushes it.
            while (!source.isClosedForRead) {
                bytesRead = source.readAvailable(buffer, 0, buffer.size)

                if (bytesRead == -1) break

                sink.write(buffer, 0, bytesRead)
                totalBytesRead += bytesRead
            }
        }
    }

    override suspend fun downloadVideo(url: String, path: String) = channelFlow {
        try {
            // trySend does not suspend, so a progress event may be dropped if the channel cannot
            // take it right away.
            val response = downloadUrl(url) { trySend(DownloadProgress(it)) }

            // Only 200 counts as success; any other status throws with its headers and body text,
            // and the catch below reports it.
            if (response.status.value != 200) {
                val error = "Video download error, URL: $url, " +
                    "Status: ${response.status}, " +
                    "Headers: ${response.headers.toMap()}, " +
                    "Body: ${response.bodyAsText()}"

                throw Exception(error)
            }

            val outputPath = path.toPath()

            copyToFile(response.bodyAsChannel(), outputPath)

            // The file is deleted when isNonEmpty rejects it, so no unusable file is left at path.
            if (isFileInvalid(outputPath)) {
                outputPath.deleteFile()
                trySend(DownloadFailed(Exception("Video error while saving it to the file")))
            } else {
                trySend(DownloadCompleted(path.toPath()))
            }
        } catch (e: Exception) {
            // Turns any exception here into a DownloadFailed event instead of letting it reach the
            // collector.
            trySend(DownloadFailed(e))
        } finally {
            // Suspends until the collector cancels or the channel closes, keeping the flow open
            // after its final event.
            awaitClose {
                cancel()
            }
        }
    }.flowOn(Dispatchers.IO)

    private inner class DownloadProgressListener(
        var started: Boolean,
        private val progressCallback: (percent: Int) -> Unit,
    ) : ProgressListener {

        override suspend fun onProgress(bytes: Long, total: Long?) {
            // Without a positive total no percent can be computed, which also keeps
            // calculatePercent from dividing by zero.
            if (total == null || total <= 0) return
            // The first reported chunk is skipped; progress is sent from the second one on.
            if (!started) {
                started = true
            } else {
                progressCallback(calculatePercent(total, bytes))
            }
        }
    }
}
