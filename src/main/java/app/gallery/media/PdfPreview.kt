/*
 * Shows a PDF attachment in a PdfScrollView and ties its scroll and zoom to gallery playback.
 * show() starts a background thread that gets the file the same way as for GPX, downloading into a
 * per-user cache under filesDir/pdf or using the local prepared path. loadPdf then runs on the UI
 * thread: it creates the view once and loads the file with page and scroll listeners. The first
 * page change marks the item displayed. Playback is paused while the user scrolls vertically or
 * zooms in, and resumed once scrolling ends at close to 1x zoom.
 */
package app.gallery.media

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.data.repository.DatabaseManager
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.setVisible
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.attribute.FileTime
import java.time.Instant

class PdfPreview(
    override val galleryItemData: GalleryItemData
) : GalleryItemController(galleryItemData) {
    /**
     * Created once by loadPdf and reused. Later loads call fromFile on the same view.
     */
    private var pdfView: PdfScrollView? = null
    /**
     * True between a vertical scroll and its scroll end. While set, onPageScroll does not resume
     * playback.
     */
    private var scrolling = false

    private val currentContext: Context
        get() = galleryItemData.context

    override fun show() {
        // Also proceeds when pdfView?.isRecycled() is true, even if the state is ready or pending.
        val needsShow = pdfView?.isRecycled() == true ||
                (galleryItemData.getAttachmentState().attachmentDisplayed.not() &&
                        galleryItemData.getAttachmentState().attachmentLoading.not())
        if (!needsShow) return

        postShowProgress()
        hideOverlay()
        galleryItemData.galleryItemFragmentCallbacks.onLoadStateChanged(isLoading = true)

        // Network and file I/O run on a plain thread. downloadPdf posts loadPdf back to the UI
        // thread.
        Thread {
            downloadPdf()
        }.start()
    }

    private fun downloadPdf() {
        val metadata = galleryItemData.assetMetaData ?: return
        var urlMain: HttpURLConnection? = null
        try {
            val file = if (metadata.online) {
                val url = URL(metadata.sizes.extraLarge.url)
                urlMain = url.openConnection() as HttpURLConnection
                urlMain.requestMethod = "GET"
                urlMain.connect()

                val inputStream: InputStream = urlMain.inputStream
                val folder = File(currentContext.filesDir, "pdf")
                if (!folder.exists()) folder.mkdir()

                // The user id prefix separates caches per user, so user 42 and "doc.pdf" give
                // "42_doc.pdf". fileInFolder rejects names that resolve outside filesDir/pdf.
                val dest = fileInFolder(
                    folder,
                    "${DatabaseManager.getInstance().loggedUserId}_${metadata.filename}"
                )
                // An existing cached file is reused without reading the response body.
                if (!dest.exists()) {
                    val bis = BufferedInputStream(inputStream)
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    var read: Int
                    val bufferSize = 64
                    val buffer = ByteArray(bufferSize)
                    while ((bis.read(buffer, 0, bufferSize).also { read = it }) != -1) {
                        byteArrayOutputStream.write(buffer, 0, read)
                    }
                    // A failed write deletes the partial file so it is not treated as cached
                    // later, then rethrows to the outer catch.
                    try {
                        FileOutputStream(dest).use { it.write(byteArrayOutputStream.toByteArray()) }
                    } catch (e: IOException) {
                        dest.delete()
                        throw e
                    }
                } else {
                    // Cached copy exists: refresh its modification time
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        // Only on API 26+; on older devices the cached file keeps its old
                        // timestamp.
                        Files.setLastModifiedTime(
                            dest.toPath(),
                            FileTime.from(Instant.now())
                        )
                }
                inputStream.close()
                dest
            } else {
                // A missing local file fails the load and returns at once. The finally block still
                // disconnects nothing, since urlMain stays null.
                File(metadata.filePathPrepared).also {
                    if (!it.exists()) {
                        onLoadFailed()
                        return
                    }
                }
            }

            galleryItemData.activity.runOnUiThread {
                loadPdf(file)
            }
        } catch (e: Exception) {
            onLoadFailed()
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            urlMain?.disconnect()
        }
    }

    /**
     * The canonical path must start with the folder path plus a separator. This rejects "../"
     * escapes and sibling folders such as "pdf2".
     */
    private fun fileInFolder(folder: File, name: String): File {
        val dest = File(folder, name)
        val basePath = folder.canonicalPath + File.separator
        if (!dest.canonicalPath.startsWith(basePath)) {
            throw IOException("File name resolves outside of ${folder.name}: $name")
        }
        return dest
    }

    private fun loadPdf(pdfFile: File) {
        // The view is built only on the first load: it fills the container, has a transparent
        // background, and gets the scroll listeners that drive playback.
        if (pdfView == null) {
            pdfView = PdfScrollView(currentContext, null)
            pdfView!!.id = View.generateViewId()
            pdfView!!.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            pdfView!!.setBackgroundColor(
                ContextCompat.getColor(
                    pdfView!!.context,
                    android.R.color.transparent
                )
            )
            pdfView!!.setOnVerticalScrollListener {
                onVerticalScroll()
            }
            pdfView!!.setOnScrollEndListener {
                onScrollEnd()
            }
            galleryItemData.binding.pdfContainer.addView(pdfView)
        }

        galleryItemData.binding.pdfContainer.setVisible(true)
        // Loads only when the file exists and is not empty. An empty download ends as a failed
        // load.
        if (pdfFile.exists() && pdfFile.length().toString().toInt() != 0) {
            pdfView!!.fromFile(pdfFile)
                .onError { onLoadError(it) }
                .onPageChange { page, _ -> onPageChanged(page) }
                .spacing(5)
                .onPageScroll { page, pageOffset -> onPageScroll(page, pageOffset) }
                .load()
        } else {
            onLoadFailed()
        }
    }

    private fun onVerticalScroll() {
        galleryItemData.galleryItemCallbacks.setPlaybackState(null, false)
        scrolling = true
    }

    private fun onScrollEnd() {
        scrolling = false
        // Playback resumes only when the zoom is below 1.05, that is, close to unzoomed. A
        // zoomed-in view keeps it paused.
        galleryItemData.galleryItemCallbacks.setPlaybackState(null, pdfView!!.zoom < 1.05)
    }

    private fun onLoadError(e: Throwable) {
        onLoadFailed()
    }

    private fun onPageChanged(page: Int) {
        // The page-change callback also signals that rendering has started. It is ignored once the
        // fragment is no longer active.
        if (!galleryItemData.fragment.isFragmentActive()) return

        galleryItemData.activity.runOnUiThread {
            onPageReady()
        }
    }

    private fun onPageReady() {
        galleryItemData.galleryItemFragmentCallbacks.onLoadStateChanged(isDisplayed = true)
        hideOverlay()
        hideProgressAndCancelPending()
    }

    private fun onPageScroll(page: Int, pageOffset: Float) {
        // Near 1x zoom, horizontal page scrolling resumes playback unless a vertical scroll is in
        // progress. Zoomed in, it pauses playback.
        if (pdfView!!.zoom < 1.05) {
            if (scrolling) return
            galleryItemData.galleryItemCallbacks.setPlaybackState(null, true)
        } else {
            galleryItemData.galleryItemCallbacks.setPlaybackState(null, false)
        }
    }

}
