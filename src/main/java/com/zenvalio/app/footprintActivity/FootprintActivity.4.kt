/*
 * Builds a footprint entry from a chosen date, a location and photo or video attachments, and
 * shows that location on a Mapbox map. A location enters through setManualLocation or the pending
 * values, is stored in currentLocation, drawn by updateMapLocation and copied into the Footprint
 * by setFootprintCoordinates, which falls back to cachedLocation. The media launchers check the
 * user's attachment limits, request runtime permissions under codes 3, 4 and 7, and start camera
 * or picker activities under request codes 101, 102, 105 and 106. footprint and userInfo are
 * dereferenced with !!, so both must be set before these methods run.
 */
package com.zenvalio.app.footprintActivity

import android.Manifest
import android.app.LoaderManager
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import callbacks.ActivityCallbacks
import com.zenvalio.app.BaseActivity
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.GeoUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import databinding.FootprintBinding
import dialogs.AttachmentDialogHost
import dialogs.OptionsDialog
import g9.q_2
import maps.CameraFitter
import maps.MarkerImages
import maps.StyleLayers
import network.ApiResponseListener
import pickers.DateTimePickerListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.math.max
import kotlin.math.min

class FootprintActivity : BaseActivity(), DateTimePickerListener, ApiResponseListener, OptionsDialog.OptionListener, AttachmentDialogHost.DialogResultListener, ActivityCallbacks, LoaderManager.LoaderCallbacks<Cursor> {
    enum class RestoreSource {
        NO,
        FROM_INSTANCE_STATE,
        NOT_FROM_INSTANCE_STATE,
    }

    /**
     * A time and a location held back until restorePendingLocationAndTime applies them; that
     * method clears both when it finishes.
     */
    private var pendingTimeMillis: Long? = null
    private var pendingLocation: Location? = null

    /**
     * Null until setCalendarDate receives a non-null date.
     */
    private var selectedDate: Calendar? = null
    /**
     * Takes precedence over cachedLocation when coordinates are written, and it must be non-null
     * for the accuracy circle to be drawn.
     */
    private var currentLocation: Location? = null
    private var cachedLocation: Location? = null

    private var mapView: MapView? = null
    /**
     * Set by setManualLocation only after location updates have been stopped.
     */
    private var isManualLocation: Boolean = false

    /**
     * Set by launchCamera just before the capture intent starts; the camera app writes the photo
     * to this URI.
     */
    private var imageUri: Uri? = null
    private var outputFilename: String? = null

    private var footprint: Footprint? = null

    private var userInfo: UserInfo? = null

    private lateinit var binding: FootprintBinding

    private var tripLoaderId = -3

    /**
     * The lazy views read binding, so binding must be initialized before any of them is first
     * used.
     */
    private val commentField: EditText by lazy { binding.commentField }
    private val messageField: EditText by lazy { binding.messageField }
    private val locationField: EditText by lazy { binding.locationField }
    private val toggleSwitch: SwitchCompat by lazy { binding.toggleSwitch }
    private val photoFrame: ViewGroup by lazy { binding.photoFrame }
    private val containerLayout: ViewGroup by lazy { binding.containerLayout }
    private val secondarySwitch: SwitchCompat by lazy { binding.secondarySwitch }
    private val dateTextView: TextView by lazy { binding.dateTextView }
    private val locationRowView: View by lazy { binding.locationRow }
    private val overlayFrame: ViewGroup by lazy { binding.overlayFrame }
    private val mapFrame: ViewGroup by lazy { binding.mapFrame }
    private val progressBar: ProgressBar by lazy { binding.progressBar }
    /**
     * Built once, on first access, so setContentView attaches actionContainer to a single dialog.
     */
    private val bottomSheetDialog by lazy {
        BottomSheetDialog(this)
            .also { it.setContentView(binding.actionContainer) }
    }

    private fun onOpenDatePickerClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        openDatePicker()
    }

    /**
     * Passes draft straight to uploadOrSave; onUploadConfirmClick does the same after dismissing
     * its own dialog.
     */
    private fun onUploadClick(draft: Boolean, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        uploadOrSave(draft)
    }

    private fun onEditLocationClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        editLocation(null)
    }

    private fun onUploadConfirmClick(draft: Boolean, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        uploadOrSave(draft)
    }

    // Applies a location and/or time that were kept for later and tells the user what was taken over
    private fun restorePendingLocationAndTime() {
        val location = pendingLocation
        if (location != null) {
            setManualLocation(location)
        }
        if (pendingTimeMillis != null) {
            try {
                val calendar = Calendar.getInstance()
                // The date is applied with openTimeDialog false so no time picker opens, and
                // onTimeSelected then applies the time of day from the same calendar.
                calendar.timeInMillis = pendingTimeMillis!!
                setCalendarDate(calendar, false)
                onTimeSelected(calendar)
            } catch (e: Exception) {
                // A failed restore clears the time, so the snackbar choice below treats it as
                // never pending.
                pendingTimeMillis = null
            }
        }
        val restoredLocation = pendingLocation
        // The message depends on which pending values are still set: both, only the location, or
        // only the time.
        if (restoredLocation != null && pendingTimeMillis != null) {
            showSnackbarFromResource(2132017434, 0)
        } else if (restoredLocation != null) {
            showSnackbarFromResource(2132017848, 0)
        } else if (pendingTimeMillis != null) {
            showSnackbarFromResource(2132017441, 0)
        }
        // Clearing both values makes a second call do nothing.
        pendingLocation = null
        pendingTimeMillis = null
    }

    private fun setManualLocation(location: Location) {
        // Updates are stopped first so a later fix cannot overwrite the location the user chose.
        stopLocationUpdates()
        isManualLocation = true
        footprint!!.manualLocationFlag = true
        currentLocation = location
        updateMapLocation(location)
    }

    /**
     * Returns without drawing when mapView or location is null. It fits the camera to the point
     * and redraws two map sources: the accuracy circle and the location marker.
     */
    private fun updateMapLocation(location: Location?) {
        setupMapView()
        hideAttachmentViews()

        mapView?.let { mapView ->
            location?.let { loc ->
                val style: Style? = mapView.getMapboxMap().getStyle()
                if (style == null) {
                    // The map style loads asynchronously, so this runs again once the map reports
                    // the style as loaded. That run also reruns setupMapView and hideAttachmentViews.
                    mapView.getMapboxMap().getStyle { updateMapLocation(loc) }
                    return
                }
                val point = Point.fromLngLat(loc.longitude, loc.latitude)
                // The circle radius is 1.5 times the accuracy, capped at 400. For example,
                // accuracy 20 gives 30, and accuracy 300 gives 450, which is capped to 400.
                val radius = min(400.0, loc.accuracy * 1.5)

                val cameraFitter = CameraFitter()
                cameraFitter.include(point)

                // The fitted area is never smaller than 100 around the point, so a radius of 30
                // still fits the camera to 100.
                val bounds = GeoUtils.pointsAround(point, max(radius, 100.0))
                bounds.forEach { boundPoint ->
                    cameraFitter.include(boundPoint)
                }

                // Before mapFrame has been laid out its width is 0, so the fitter is skipped and a
                // fixed zoom from resources is centered on the point.
                val options = if (mapFrame.width > 0) {
                    cameraFitter.cameraOptions(this, mapView.getMapboxMap())
                } else {
                    CameraOptions.Builder()
                        .zoom(resources.getInteger(2131427336).toDouble())
                        .center(point)
                        .build()
                }

                StyleLayers.geoJsonSource(style, "circleSource").apply {
                    // The layer is added only when the style does not have it yet, so repeated
                    // calls reuse it.
                    if (f9.c_2.d(style, "circleLayer") == null) {
                        q_2("circleLayer", "circleSource").apply {
                            y("circle")
                            j(i9.a_2.c)
                            e(true)
                            z(true)
                            f9.c_2.a(style, this)
                        }
                    }

                    // The circle is drawn only for radius above 15, that is accuracy above 10, and
                    // only with a currentLocation. Otherwise the empty collection clears any
                    // circle drawn earlier. The bitmap is scaled to twice the radius in pixels:
                    // radius 30 gives 60 by 60.
                    val features = if (radius > 15 && currentLocation != null) {
                        MarkerImages.accuracyCircleBitmap(this@FootprintActivity)?.let { bitmap ->
                            val scaledBitmap = Bitmap.createScaledBitmap(
                                bitmap,
                                (radius.toInt() * 2), (radius.toInt() * 2),
                                true
                            )
                            style.addImage("circle", scaledBitmap)
                        }

                        FeatureCollection.fromFeature(Feature.fromGeometry(point, null, "userLocation"))
                    } else {
                        FeatureCollection.fromFeatures(ArrayList<Feature>()) // empty
                    }
                    s(features)
                }

                StyleLayers.geoJsonSource(style, "userLocationSource").apply {
                    // The marker image is registered together with the layer, so it is added only
                    // the first time.
                    if (f9.c_2.d(style, "userLocationLayer") == null) {
                        q_2("userLocationLayer", "userLocationSource").apply {
                            y("userLocation")
                            j(i9.a_2.c)
                            e(true)
                            z(true)
                            f9.c_2.a(style, this)
                        }

                        style.addImage("userLocation", MarkerImages.userLocationBitmap(this@FootprintActivity))
                    }

                    val features = FeatureCollection.fromFeature(Feature.fromGeometry(point, null, "userLocation"))
                    s(features)
                }

                // Padding is 10dp on the top, left and right; the bottom adds a dimension resource
                // so the marker stays clear of the lower edge.
                val buttonSize = dpToPx(this, 10f).toDouble()
                val bottomPadding = buttonSize + resources.getDimensionPixelSize(2131165438)

                // Only the center and zoom of the fitted options are kept; their padding is
                // replaced by the padding computed above.
                val finalOptions = CameraOptions.Builder()
                    .center(options.center)
                    .zoom(options.zoom)
                    .padding(EdgeInsets(buttonSize, buttonSize, bottomPadding, buttonSize))
                    .build()

                val cameraPlugin = mapView.getPlugin<r9.b_2>("MAPBOX_CAMERA_PLUGIN_ID")
                if (cameraPlugin != null) {
                    val animationOptions = r9.o_2.a_2()
                        .b(2000L)
                        .a()
                    cameraPlugin.p(
                        finalOptions,
                        animationOptions,
                        null
                    )
                } else {
                    // When the plugin lookup finds nothing, the camera is set at once without
                    // animation.
                    mapView.getMapboxMap().setCamera(finalOptions)
                }
            }
        }
    }


    /**
     * Returns early on devices without any camera, when the photo limit is reached, or when
     * permissions are missing. Passing false skips the permission check. The bottom sheet stays
     * open while permissions are requested and is dismissed in the other two cases.
     */
    private fun launchCamera(askForPermissions: Boolean = true) {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) return

        // The limit comes from userInfo; premium users get an error dialog and others get an
        // alert, each with its own message.
        if (getImageCount() >= userInfo!!.maxPhotosCount) {
            if (userInfo!!.premium) {
                showErrorDialog(getString(2132017552))
            } else {
                showAlertDialog(getString(2132017551))
            }
            getBottomSheet().dismiss()
            return
        }

        if (askForPermissions) {
            val permissions = ArrayList<String>()
            permissions.add(Manifest.permission.CAMERA)

            // Write access is requested only on API 29 to 32.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
            }

            if (!hasAllPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 3)
                return
            }
        }

        getBottomSheet().dismiss()

        val dateFormat = SimpleDateFormat("ddMMyy-HHmmss")
        val date = dateFormat.format(Date())
        outputFilename = String.format("ZenvaLio_%s.jpg", date)

        // The photo is written to a pictures folder in the app cache and marked for deletion when
        // the VM exits.
        val cameraDir = File(cacheDir, "pictures")
        cameraDir.mkdirs()
        val imageFile = File(cameraDir, outputFilename!!)
        imageFile.deleteOnExit()

        imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "com.zenvalio.fileprovider", imageFile)
        } else {
            Uri.fromFile(imageFile)
        }

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // Grants the camera app read access to the content URI.
        cameraIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivityForResult(cameraIntent, 102)
    }

    private fun launchImagePicker() {
        // Counts photo attachments against the same maxPhotosCount limit used for the camera.
        if (countPhotoAttachments() >= userInfo!!.maxPhotosCount) {
            if (userInfo!!.premium) {
                showErrorDialog(getString(2132017552))
            } else {
                showAlertDialog(getString(2132017551))
            }
            getBottomSheet().dismiss()
            return
        }

        // Before API 33 one storage read permission covers media; from API 33 images and video
        // need separate permissions. Media location is added from API 29 on.
        val permissions = ArrayList<String>().apply {
            when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ->
                    add(Manifest.permission.READ_EXTERNAL_STORAGE)

                else -> {
                    add(Manifest.permission.READ_MEDIA_IMAGES)
                    add(Manifest.permission.READ_MEDIA_VIDEO)
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                add(Manifest.permission.ACCESS_MEDIA_LOCATION)
        }

        if (!hasAllPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 4)
            return
        }

        getBottomSheet().dismiss()

        // ACTION_PICK on the image collection is used only on API 33 and above, and only when an
        // app can handle it; otherwise a GET_CONTENT chooser for openable images is used.
        val imageIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).takeIf { it.resolveActivity(packageManager) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU }
            ?: Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
            }

        // Both the standard extra and the "multi-pick" extra ask the picker to allow several items
        // and items that are not stored locally.
        imageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        imageIntent.putExtra("multi-pick", true)
        imageIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, false)
        startActivityForResult(imageIntent, 101)
    }

    private fun launchVideoPicker() {
        // The video limit is 2 for premium users and 1 otherwise, so a non-premium user who
        // already has one video is stopped here.
        if (countVideoAttachments() >= if (userInfo!!.premium) 2 else 1) {
            if (userInfo!!.premium) {
                showErrorDialog(getString(2132017557))
            } else {
                showAlertDialog(getString(2132017556))
            }
            getBottomSheet().dismiss()
            return
        }
        getBottomSheet().dismiss()
        // If no activity handles the intent, the exception is reported to Crashlytics and a second
        // intent from createPickerIntent is started under the same request code 105.
        try {
            val videoIntent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).takeIf { it.resolveActivity(packageManager) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU }
                ?: Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = "video/*"
                }

            videoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            videoIntent.putExtra("multi-pick", true)
            videoIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, false)
            startActivityForResult(videoIntent, 105)
        } catch (e: ActivityNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            startActivityForResult(createPickerIntent("video/*", false, false)!!, 105)
        }
    }

    /**
     * From API 33 on it needs media location plus image and video read permissions, and on API 29
     * to 32 media location plus storage read. Below API 29 no runtime check is made here. Any
     * missing permission leads to a request under code 7.
     */
    private fun launchMediaPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.ACCESS_MEDIA_LOCATION,
                    ),
                    7
                )
                return
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION),
                    7
                )
                return
            }
        }

        getBottomSheet().dismiss()
        // Accepts any MIME type and uses request code 106, which keeps its results apart from the
        // photo (101) and video (105) results.
        startActivityForResult(createPickerIntent("*/*", true, false)!!, 106)
    }

    private fun updateDateStrings() {
        // The same selected-date text goes into all three date fields, so the UTC and local values
        // are identical.
        footprint!!.dateString = getSelectedDateText()
        footprint!!.dateUTC = footprint!!.dateString
        footprint!!.dateLocal = footprint!!.dateString
    }

    private fun updateFootprintCoordinates() {
        setFootprintCoordinates(footprint)
    }

    /**
     * Uses currentLocation when present, otherwise cachedLocation. If both are null the footprint
     * is left unchanged. Once a location exists, footprint must be non-null.
     */
    private fun setFootprintCoordinates(footprint: Footprint?) {
        currentLocation?.let {
            footprint!!.lat = formatLatitude(it.latitude, 0)
            footprint.lng = formatLongitude(it.longitude, 0)
        } ?: cachedLocation?.let {
            footprint!!.lat = formatLatitude(it.latitude, 0)
            footprint.lng = formatLongitude(it.longitude, 0)
        }
    }

    private fun setCalendarDate(chosenDate: Calendar?, openTimeDialog: Boolean) {
        // A null date is ignored, so selectedDate and the footprint flags keep their earlier
        // values.
        if (chosenDate == null) return

        selectedDate = chosenDate
        // Any date picked this way marks the footprint as a full-day entry with a manually set
        // date and time.
        footprint!!.dateFullDay = true
        footprint!!.manualDatetimeFlag = true

        updateDateStrings()
        showDateTime(getFormattedDate(), formatSelectedTime())
        updatePlannedState()

        // The time picker opens only after the date has been stored and shown.
        if (openTimeDialog) showTimePicker()
    }
}
