/*
 * Shows a GPX track on a Mapbox map inside a gallery item. show() skips the work if the item is
 * already shown or loading, shows progress, and makes sure the map view exists. It then starts a
 * background thread that gets the file: an online asset is downloaded into a per-user cache under
 * filesDir/gpx, and a local asset is read from its prepared path. The thread hands back to the UI
 * thread, which parses the file and draws the track. Once the layers are added, the camera
 * animates to the track bounds. The lazily created mapView is shared by these steps, and touches
 * on it pause or resume playback.
 */
package app.gallery.media

import android.content.Context
import android.os.Build
import android.view.MotionEvent
import android.view.View
import app.data.repository.DatabaseManager
import app.map.uniformEdgeInsets
import app.map.CameraFitter
import app.map.GpxLayers
import app.map.createMapView
import app.map.fitMapBounds
import app.map.setMapPadding
import com.zenvalio.core.util.dpToPx
import com.zenvalio.core.util.isFragmentActive
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.maps.MapView
import gpxdata.Gpx
import gpxparser.GpxParser
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import app.map.animateCamera
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.attribute.FileTime
import java.time.Instant

class GpxPreview(
    override val galleryItemData: GalleryItemData
) : GalleryItemController(galleryItemData) {
    /**
     * Set by ensureMapView and cleared by removeMapView. drawTrack and fitBoundsIfNeeded
     * dereference it with !!, so they expect it to still be attached when their UI-thread
     * callbacks run.
     */
    private var mapView: MapView? = null

    private val currentContext: Context
        get() = galleryItemData.context

    override fun show() {
        // Repeated show() calls while the attachment is displayed or still loading do nothing, so
        // a second download is not started.
        if (galleryItemData.getAttachmentState().attachmentDisplayed || galleryItemData.getAttachmentState().attachmentLoading) return

        postShowProgress()
        hideOverlay()
        galleryItemData.galleryItemFragmentCallbacks.onLoadStateChanged(isLoading = true)

        // The download starts only after the map exists. For a new map without saved camera state,
        // it also waits until the initial bounds fit has finished.
        ensureMapView {
            startGpxDownload()
        }
    }


    fun bindMetadata() {
        val binding = galleryItemData.binding
        // When stats are disabled the whole panel is hidden. With null metadata the panel is made
        // visible but keeps whatever texts it already had.
        if (galleryItemData.disableGpxStats) {
            binding.metadataPanel.root.visibility = View.GONE
            return
        }
        with(binding.metadataPanel) {
            root.visibility = View.VISIBLE

            val metadata = galleryItemData.assetMetaData ?: return

            distanceText.text = metadata.gpxDistance
            altitudeText.text = metadata.gpxMaxAltitude
            durationText.text = metadata.gpxDuration
            elevationGainText.text = metadata.gpxElevationGain
        }
    }

    private fun downloadGpx() {
        val metadata = galleryItemData.assetMetaData ?: return
        var urlMain: HttpURLConnection? = null
        try {
            // Online assets are fetched from the extra-large size URL and cached. Offline assets
            // are read straight from filePathPrepared.
            val file = if (metadata.online) {
                val url = URL(metadata.sizes.extraLarge.url)
                urlMain = url.openConnection() as HttpURLConnection
                urlMain.requestMethod = "GET"
                urlMain.connect()

                val inputStream: InputStream = urlMain.inputStream
                val folder = File(currentContext.filesDir, "gpx")
                if (!folder.exists()) folder.mkdir()

                // The cache name is prefixed with the logged user id, so user 42 and file
                // "ride.gpx" give "42_ride.gpx". fileInFolder rejects any name that resolves
                // outside the folder.
                val dest = fileInFolder(
                    folder,
                    "${DatabaseManager.getInstance().loggedUserId}_${metadata.filename}"
                )
                dest.deleteOnExit()

                // An existing cached file is reused as is, and the response body is not read.
                if (!dest.exists()) {
                    val bis = BufferedInputStream(inputStream)
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    var read: Int
                    val bufferSize = 64
                    val buffer = ByteArray(bufferSize)
                    // Buffers the whole body in memory, 64 bytes at a time, until read returns -1
                    // at end of stream.
                    while ((bis.read(buffer, 0, bufferSize).also { read = it }) != -1) {
                        byteArrayOutputStream.write(buffer, 0, read)
                    }
                    // On a failed write the partial file is deleted, so a later call won't mistake
                    // it for a cached copy. The exception is then rethrown to the outer catch.
                    try {
                        FileOutputStream(dest).use { it.write(byteArrayOutputStream.toByteArray()) }
                    } catch (e: IOException) {
                        dest.delete()
                        throw e
                    }
                } else {
                    // Cached copy exists: refresh its modification time
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        // Files.setLastModifiedTime needs API 26 (O). On older devices the
                        // timestamp stays unchanged.
                        Files.setLastModifiedTime(
                            dest.toPath(),
                            FileTime.from(Instant.now())
                        )
                }
                inputStream.close()
                dest
            } else {
                // A missing local file fails the load and returns from downloadGpx at once. The
                // finally block still runs.
                File(metadata.filePathPrepared).also {
                    if (!it.exists()) {
                        onLoadFailed()
                        return
                    }
                }
            }


            // Parsing and drawing run later on the UI thread, outside the surrounding try, so the
            // parse has its own.
            galleryItemData.activity.runOnUiThread {
                val parsedGpx = try {
                    FileInputStream(file).use { GpxParser().parse(it) }
                } catch (e: Exception) {
                    onLoadFailed()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    return@runOnUiThread
                }
                // Reached only when parsing succeeded. drawTrack itself checks again that the
                // fragment is still active.
                drawTrack(parsedGpx)
            }
        } catch (e: Exception) {
            onLoadFailed()
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            // Runs on every exit path, including the early return. For local files urlMain stays
            // null, so nothing is disconnected.
            urlMain?.disconnect()
        }
    }


    /**
     * Compares canonical paths: a name such as "../x" resolves to filesDir/x, which lacks the
     * "filesDir/gpx/" prefix, so an IOException is thrown. The trailing separator stops a sibling
     * folder like "gpx2" from passing the check.
     */
    private fun fileInFolder(folder: File, name: String): File {
        val dest = File(folder, name)
        val basePath = folder.canonicalPath + File.separator
        if (!dest.canonicalPath.startsWith(basePath)) {
            throw IOException("File name resolves outside of ${folder.name}: $name")
        }
        return dest
    }

    private fun drawTrack(
        gpx: Gpx,
        fit: Boolean = true
    ) {
        // Parsing finishes asynchronously, so the track is not drawn into a fragment that is no
        // longer active.
        if (!galleryItemData.fragment.isFragmentActive()) return
        hideOverlay()
        hideProgressAndCancelPending()
        galleryItemData.galleryItemFragmentCallbacks.onLoadStateChanged(isDisplayed = true)
        // The fitter is passed as routeCallback so drawGpx can feed it the route. The completion
        // lambda then uses what it collected to position the camera.
        val cameraFitter = CameraFitter()
        GpxLayers.drawGpx(
            context = galleryItemData.context,
            mapboxView = mapView!!,
            gpx = gpx,
            routeCallback = cameraFitter
        ) {
            fitBoundsIfNeeded(fit, cameraFitter)
        }
    }

    private fun fitBoundsIfNeeded(
        fit: Boolean,
        cameraFitter: CameraFitter
    ) {
        if (!galleryItemData.fragment.isFragmentActive()) return

        // With no collected route the camera stays where it is. Otherwise it animates for 2000 ms
        // to the track bounds with 50 dp padding on every side.
        if (fit && !cameraFitter.isEmpty()) {
            val animationOptions = MapAnimationOptions.Builder().duration(2000L).build()
            animateCamera(
                mapboxMap = mapView!!.mapboxMap,
                cameraOptions = cameraFitter.buildCameraOptions(
                    context = galleryItemData.context,
                    mapboxMap = mapView!!.mapboxMap,
                    padding = uniformEdgeInsets(dpToPx(50f, galleryItemData.context))
                ),
                mapAnimationOptions = animationOptions
            )
        }
    }

    /**
     * An existing map means onCompleted runs at once. A new map created from saved gpxCameraState
     * also calls it at once, keeping the restored camera. Without saved state, onCompleted waits
     * for the fitMapBounds callback.
     */
    private fun ensureMapView(onCompleted: () -> Unit) {
        if (mapView == null) {
            val context = galleryItemData.binding.mapContainer.context
            mapView = createMapView(context, galleryItemData.getAttachmentState().gpxCameraState)
            mapView?.setMapPadding(
                dpToPx(
                    16f,
                    galleryItemData.context
                )
            )
            attachTouchListener()
            galleryItemData.binding.mapContainer.addView(mapView)

            val hasExisting = galleryItemData.getAttachmentState().gpxCameraState != null
            if (!hasExisting) {
                fitMapBounds(galleryItemData.context, mapView!!) { onCompleted() }
                return
            }
        }
        onCompleted()
    }

    private fun startGpxDownload() {
        // A plain thread keeps network and file I/O off the main thread. downloadGpx posts its
        // results back through runOnUiThread.
        Thread {
            downloadGpx()
        }.start()
    }

    private fun attachTouchListener() {
        // Touch-down pauses playback (false) and up or cancel resumes it (true). Returning false
        // leaves the event to the map for panning and zooming.
        mapView?.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    galleryItemData.galleryItemCallbacks.setPlaybackState(null, false)
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    galleryItemData.galleryItemCallbacks.setPlaybackState(null, true)
                    v.performClick()
                }
            }
            false
        }

    }

    fun getMapView(): MapView? = mapView

    /**
     * Clearing the field makes the next show() build a fresh map through ensureMapView.
     */
    fun removeMapView() {
        mapView?.let {
            galleryItemData.binding.mapContainer.removeView(it)
            mapView = null
        }
    }
}
