/*
 * Drives the screen for creating or editing a Footprint: it routes toolbar actions to saving or
 * deleting, reacts to network request outcomes, and ties the image processor, location updates and
 * keyboard to the activity lifecycle. Form edits are copied into the footprint before the instance
 * state is written, so a rebuilt activity restores the latest values. Permission results and
 * dialog callbacks are dispatched by numeric codes to location, storage and picker flows. The
 * selected attachment's coordinates or timestamp can be copied onto the footprint. Companion
 * helpers format coordinates as decimal or sexagesimal text and read the capture date and position
 * from EXIF data.
 */
package com.zenvalio.app.footprintActivity

import network.ApiResponseListener
import network.NetworkManager
import dialogs.AttachmentDialogHost
import dialogs.OptionsDialog
import selection.OnOptionSelectedListener
import android.app.LoaderManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.Loader
import android.database.Cursor
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.zenvalio.app.BaseActivity
import com.zenvalio.app.FootprintAdvancedSettingsActivity
import com.zenvalio.app.R
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.SnackbarHelper
import com.google.android.material.snackbar.Snackbar
import com.mapbox.maps.MapView
import callbacks.ActivityCallbacks
import map.StyleLayers
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.floor

class FootprintActivity : BaseActivity(),
    LoaderManager.LoaderCallbacks<Cursor?>, OnOptionSelectedListener, ApiResponseListener,
    AttachmentDialogHost.Listener, OptionsDialog.DialogResultListener, ActivityCallbacks {
    private var newDraft = false
    private var editingExisting = false
    private var currentLocation: Location? = null
    private var cachedLocation: Location? = null
    private var mapView: MapView? = null
    private var busy = false
    private var imageProcessor: NetworkManager? = null
    private var isManualLocation = false
    private var isUploading = false
    private var imageUri: Uri? = null
    private var saveMenuItem: MenuItem? = null
    private var outputFilename: String? = null
    private var selectedImageIndex = 0
    private var originalFootprint: Footprint? = null
    private var footprint: Footprint? = null
    private var userInfo: UserInfo? = null
    private var editing = false
    /**
     * Loader id restarted after a successful request of type 50; it is saved and restored with the
     * instance state.
     */
    private var tripLoaderId = -3
    private var stateFlag = false
    /**
     * Unregistered in onDestroy.
     */
    private val attachmentReceiver: BroadcastReceiver

    /**
     * Enum for when to restore the footprint
     */
    enum class RestoreSource {
        NO,
        FROM_INSTANCE_STATE,
        NOT_FROM_INSTANCE_STATE
    }

    /**
     * Home shows the delete dialog when editing an existing footprint, otherwise saves and
     * finishes. Save is refused with a snackbar while images are still being prepared, and runs
     * validation only when the save item is enabled. saveMenuItem must already exist, so the menu
     * has to be created before Save can be chosen. The superclass result is always returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> if (editingExisting) {
                showDeleteDialog()
            } else {
                saveAndFinish(true)
            }

            R.id.save -> {
                if (hasPreparingImages()) {
                    showSnackbarFromResource(R.string.snackbar_waiting_for_cropping, 0)
                } else if (saveMenuItem!!.isEnabled) {
                    validateAndSave()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        // Only type 50 reloads the trip cursor; other successful request types are ignored.
        if (requestType == 50) {
            loaderManager.restartLoader(tripLoaderId, null, this)
        }
    }

    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        // The loading UI is hidden for every failed request. For type 80 the footprint is restored
        // from the metadata. The error dialog is skipped when the upload was stopped; the flag
        // defaults to false when absent.
        hideLoadingUi()
        if (requestType == 80) {
            footprint = metaData.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT")

            val stopped = metaData.getBoolean("com.zenvalio.app.UPLOAD_STOPPED", false)
            if (!stopped) {
                showErrorDialog(message)
            }
        }
    }

    override fun onInvalidToken() {
        navigateToLogout()
    }

    override fun onLoaderReset(loader: Loader<Cursor?>) {
    }


    override fun onStop() {
        super.onStop()
        // Location updates stop here and in onPause, so none run while the screen is hidden.
        isManualLocation = true
        stopLocationUpdates()
    }

    public override fun onPause() {
        super.onPause()
        // The image processor is assumed to be non-null here and is resumed in onResume.
        imageProcessor!!.pause()
        isUploading = true
        stopLocationUpdates()

        try {
            // hide the soft keyboard from whichever input has focus
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            if (commentField.isFocused) {
                imm.hideSoftInputFromWindow(commentField.windowToken, 0)
            } else if (nameInput.isFocused) {
                imm.hideSoftInputFromWindow(nameInput.windowToken, 0)
            } else if (textInput.isFocused) {
                imm.hideSoftInputFromWindow(textInput.windowToken, 0)
            }
        } catch (_: Exception) {
        }

        markOfflineIfIncomplete()
    }

    public override fun onResume() {
        super.onResume()
        imageProcessor!!.resume()
        isUploading = false
        busy = false

        // The live location is preferred; the cached one is used only when no live fix exists, and
        // with neither the map is left unchanged.
        val location = currentLocation ?: cachedLocation
        if (location != null) {
            updateMapLocation(location)
        }

        checkLocationAccess()

        // For an existing footprint, a sync status of 0 returns the footprint to the caller with
        // RESULT_OK and closes the screen. A status of 4 only hides the loading UI. A null or any
        // other status changes nothing.
        if (editingExisting) {
            val synchronizationStatus = footprint!!.syncStatus
            if (synchronizationStatus != null && synchronizationStatus.toInt() == 0) {
                val data = Intent()
                val extras = Bundle()
                // This result uses the datamodel-prefixed key, not the app-prefixed key used for
                // the instance state and request metadata.
                extras.putParcelable("com.zenvalio.datamodel.EXTRA_FOOTPRINT", footprint)
                data.putExtras(extras)
                setResult(RESULT_OK, data)
                finish()
            } else if (synchronizationStatus != null && synchronizationStatus.toInt() == 4) {
                hideLoadingUi()
            }
        }
    }

    public override fun onDestroy() {
        // The map reference is cleared first and super.onDestroy runs last, after the receiver and
        // the image processor are released.
        mapView = null

        try {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(attachmentReceiver)
        } catch (_: IllegalArgumentException) {
        }

        if (imageProcessor != null) {
            imageProcessor!!.destroy()
        }

        super.onDestroy()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        // Reset to false in onResume.
        busy = true

        super.onSaveInstanceState(outState)

        outState.putParcelable("com.zenvalio.app.EXTRA_USER_INFO", userInfo)

        // Form fields and date strings are written into the footprint before it is parcelled;
        // without this step edits made since the last save would be lost on recreation.
        saveFormToFootprint()
        updateDateStrings()
        outState.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", footprint)

        // Stored as the inverse of editing, so a footprint being edited is saved as not new.
        outState.putBoolean("com.zenvalio.app.EXTRA_FOOTPRINT_NEW", !editing)
        outState.putBoolean("com.zenvalio.app.EXTRA_NEW_DRAFT", newDraft)
        outState.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT_ORIGINAL", originalFootprint)

        outState.putParcelable("com.zenvalio.app.EXTRA_LOCATION", currentLocation)
        outState.putParcelable("com.zenvalio.app.EXTRA_LOCATION_CACHED", cachedLocation)
        outState.putBoolean("com.zenvalio.app.EXTRA_MANUAL_LOCATION", isManualLocation)

        outState.putInt("com.zenvalio.app.EXTRA_FOOTPRINT_SELECTED_IMAGE_INDEX", selectedImageIndex)

        outState.putInt("com.zenvalio.app.EXTRA_TRIP_LOADER", tripLoaderId)
        outState.putParcelable("com.zenvalio.app.EXTRA_OUTPUT_URI", imageUri)
        outState.putString("com.zenvalio.app.EXTRA_OUTPUT_FILENAME", outputFilename)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // An empty grantResults array, as for a cancelled request, is treated as a denial.
            // Code 1 is the location permission: granting it re-runs the access check. Denying it
            // records false under the request-location preference, shows an indefinite snackbar
            // with a settings action and switches to the map view.
            1 -> if (grantResults.size > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                checkLocationAccess()
            } else {
                PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    .edit()
                    .putBoolean("com.zenvalio.app.SHARED_PREF_REQUEST_LOCATION_PERMISSION", false)
                    .apply()

                SnackbarHelper.make(
                    this,
                    0,
                    findViewById(R.id.fragment_container),
                    getString(R.string.snackbar_enable_location_permission),
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(R.string.open_settings_button) { view -> onOpenSettingsClick(this, view) }
                    .show()

                switchToMapView()
            }

            3 -> if (grantResults.size > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // The storage retry is posted to the main looper after 200 ms rather than run
                // inside the permission callback.
                Handler(Looper.getMainLooper()).postDelayed({ onRetryPermissionClicked(this) }, 200)
            } else {
                SnackbarHelper.make(
                    this,
                    0,
                    findViewById(R.id.fragment_container),
                    getString(R.string.snackbar_enable_storage_permission),
                    Snackbar.LENGTH_LONG
                )
                    .setAction(R.string.open_settings_button) { view -> openAppSettingsFromBanner(this, view) }
                    .show()
            }

            // Codes 7 and 4 differ only in which picker opens on grant and which settings handler
            // the snackbar uses. On denial both dismiss the bottom sheet first. Any other request
            // code is ignored.
            7 -> {
                if (grantResults.size > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    launchMediaPicker()
                } else {
                    val bottomSheetDialog = bottomSheet
                    bottomSheetDialog.dismiss()

                    SnackbarHelper.make(
                        this,
                        0,
                        findViewById(R.id.fragment_container),
                        getString(R.string.snackbar_enable_storage_permission_camera_gallery),
                        Snackbar.LENGTH_LONG
                    )
                        .setAction(R.string.open_settings_button) { view -> openAppSettingsFromDialog(this, view) }
                        .show()
                }
            }

            4 -> {
                if (grantResults.size > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    launchImagePicker()
                } else {
                    val bottomSheetDialog = bottomSheet
                    bottomSheetDialog.dismiss()

                    SnackbarHelper.make(
                        this,
                        0,
                        findViewById(R.id.fragment_container),
                        getString(R.string.snackbar_enable_storage_permission_camera_gallery),
                        Snackbar.LENGTH_LONG
                    )
                        .setAction(R.string.open_settings_button) { view -> openAppSettingsFromSnackbar(this, view) }
                        .show()
                }
            }
        }
    }

    override fun onDialogPositiveResult(dialogType: Int, result: String?) {
        // Dialog type 2 is the location prompt: positive opens the location settings, negative
        // re-checks access. Positive on type 4 opens the draft menu. Other types do nothing.
        when (dialogType) {
            2 -> openLocationSettings()
            4 -> showDraftMenu()
        }
    }

    override fun onDialogNegativeResult(dialogType: Int, result: String?) {
        when (dialogType) {
            2 -> checkLocationAccess()
        }
    }

    fun openAdvancedSettings(v: View?) {

        // Focus is cleared first so any text being edited is not left in a focused field while the
        // settings screen opens.
        currentFocus?.clearFocus()

        val intent = Intent(this, FootprintAdvancedSettingsActivity::class.java)

        // Nullable Boolean flags on the footprint are sent as false when unset. The aside-route
        // extra is true only when placemark is exactly "marker". Weather and altitude values are
        // passed as they are, including null.
        intent.putExtra(
            "com.zenvalio.app.EXTRA_HIDE_ON_MAP",
            if (footprint!!.hideOnMap != null) footprint!!.hideOnMap else false
        )
        intent.putExtra(
            "com.zenvalio.app.EXTRA_ASIDE_ROUTE",
            footprint!!.placemark != null && TextUtils.equals(footprint!!.placemark, "marker")
        )
        intent.putExtra("com.zenvalio.app.EXTRA_WAS_UPLOADED", footprint!!.wasUploaded())
        intent.putExtra("com.zenvalio.app.EXTRA_PUSH_OFF", if (footprint!!.pushOff != null) footprint!!.pushOff else false)
        intent.putExtra("com.zenvalio.app.EXTRA_WEATHER_ICON", footprint!!.weatherIcon)
        intent.putExtra("com.zenvalio.app.EXTRA_ALTITUDE", footprint!!.altitude)
        intent.putExtra("com.zenvalio.app.EXTRA_WEATHER_TEMP", footprint!!.weatherTemp)

        // Started for a result under request code 1123.
        startActivityForResult(intent, 1123)
    }


    fun openPlannedHint(v: View?) {
        // Any exception while building or showing the hint dialog is swallowed, so a failure shows
        // nothing.
        try {
            val alertDialog =
                AlertDialog.Builder(
                    this,
                    R.style.MaterialAlertDialog_PenguridSample
                ).create()
            alertDialog.setTitle(R.string.title_planned_hint)
            alertDialog.setMessage(getString(R.string.message_planned_hint))
            alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.ok)
            ) { di, i -> closeDialog(di, i) }
            alertDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.learn_more)
            ) { di, i -> openHelpArticle(this, di, i) }
            alertDialog.setOnShowListener { di -> boldPositiveButton(alertDialog, di) }
            alertDialog.show()
        } catch (_: Exception) {
        }
    }

    fun openPrivateHint(v: View?) {
        showInfoDialog(
            getString(R.string.title_private_hint), getString(R.string.message_private_hint)
        )
    }

    override fun useAttachmentLocation(v: View?) {
        cancelPendingLookup()
        // selectedImageIndex must be a valid index into the footprint's images. Nothing happens
        // unless both the latitude and the longitude are present.
        val imageLat = footprint!!.images[selectedImageIndex].lat
        val imageLng = footprint!!.images[selectedImageIndex].lng

        if (imageLat != null && imageLng != null) {
            try {
                // Built with the "manual" provider and zero accuracy, then applied as a manual
                // location; an IllegalArgumentException shows the not-used snackbar instead.
                val attachmentLocation = Location("manual")
                attachmentLocation.latitude = imageLat
                attachmentLocation.longitude = imageLng
                attachmentLocation.accuracy = 0f
                applyManualLocation(attachmentLocation)
                showSnackbarFromResource(R.string.snackbar_attachment_location_used, 0)
            } catch (_: IllegalArgumentException) {
                showSnackbarFromResource(R.string.snackbar_attachment_location_not_used, 0)
            }
        }
    }

    override fun useAttachmentTimestamp(v: View?) {
        cancelPendingLookup()
        val imageTimestamp = footprint!!.images[selectedImageIndex].timestamp

        // The stored epoch millis are loaded into a Calendar, set as the date and then passed to
        // the time callback, so both date and time take the image's value. Any exception shows the
        // not-used snackbar.
        if (imageTimestamp != null) {
            try {
                val timestamp = Calendar.getInstance()
                timestamp.timeInMillis = imageTimestamp
                setCalendarDate(timestamp, false)
                onTimeSelected(timestamp)
                showSnackbarFromResource(R.string.snackbar_attachment_timestamp_used, 0)
            } catch (_: Exception) {
                val sb = StringBuilder()
                sb.append("Timestamp: ")
                sb.append(imageTimestamp)
                showSnackbarFromResource(R.string.snackbar_attachment_timestamp_not_used, 0)
            }
        }
    }

    companion object {
        /**
         * outputType 0 gives decimal degrees, 1 gives degrees:minutes and 2 gives
         * degrees:minutes:seconds; any other value throws IllegalArgumentException. The sign is
         * written once in front and the rest is computed from the absolute value. For example,
         * -12.5 with type 1 gives "-12:30", and 12.75 with type 2 gives "12:45:0".
         */
        private fun formatCoordinate(d: Double, outputType: Int): String {
            require(!(outputType != 0 && outputType != 1 && outputType != 2)) {
                "outputType=$outputType"
            }

            var absoluteValue = d
            val stringBuilder = StringBuilder()
            if (absoluteValue < 0.0) {
                stringBuilder.append('-')
                absoluteValue = -absoluteValue
            }

            // English symbols keep the decimal separator a dot whatever the device locale. At most
            // six fraction digits are printed, so 12.345 with type 0 gives "12.345".
            val decimalFormat =
                DecimalFormat("##0.######", DecimalFormatSymbols(Locale.ENGLISH))
            if (outputType == 1 || outputType == 2) {
                val degrees = floor(absoluteValue).toInt()
                stringBuilder.append(degrees)
                stringBuilder.append(':')
                absoluteValue = (absoluteValue - degrees) * 60.0

                if (outputType == 2) {
                    val minutes = floor(absoluteValue).toInt()
                    stringBuilder.append(minutes)
                    stringBuilder.append(':')
                    absoluteValue = (absoluteValue - minutes) * 60.0
                }
            }

            stringBuilder.append(decimalFormat.format(absoluteValue))
            return stringBuilder.toString()
        }

        private fun validLatitudeText(d: Double, outputType: Int): String {
            // NaN and values outside -90 to 90 both yield "0" instead of formatted text.
            if (java.lang.Double.isNaN(d)) {
                return "0"
            }
            if (d < -90.0 || d > 90.0) {
                return "0"
            }
            return formatCoordinate(d, outputType)
        }

        private fun normalizedLongitudeText(d: Double, outputType: Int): String {
            if (java.lang.Double.isNaN(d)) {
                return "0"
            }
            // NaN yields "0"; any other value is first passed through StyleLayers.wrapLongitude,
            // so out-of-range input is still formatted.
            return formatCoordinate(StyleLayers.wrapLongitude(d), outputType)
        }

        fun dpToPx(context: Context, dp: Float): Float {
            // The conversion uses the context's display metrics, so the result depends on screen
            // density.
            val r = context.resources
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r.displayMetrics
            )
        }

        /**
         * @return date in millis, or null if missing or unparseable
         */
        fun parseExifDate(exifInterface: ExifInterface): Long? {
            // The pattern matches the EXIF date layout. It has no time zone and is parsed in the
            // device's default zone.
            val format = SimpleDateFormat("yyyy:MM:dd HH:mm:ss")

            try {
                // A missing attribute makes the !! throw. That exception and any parse error are
                // caught, so the method returns null instead of failing.
                val exifDateString = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)!!
                val exifDate = format.parse(exifDateString)

                return exifDate!!.time
            } catch (_: Exception) {
            }

            return null
        }

        /**
         * @return latLng, or null if missing or both values are zero
         */
        fun parseExifLatLng(exifInterface: ExifInterface): Array<Double>? {
            val exifLatLng = exifInterface.latLong

            // A position of exactly 0,0 is treated as missing; any other pair is copied into a new
            // array in latitude, longitude order.
            if (exifLatLng != null && (exifLatLng[0] != 0.0 || exifLatLng[1] != 0.0)) {
                return arrayOf(exifLatLng[0], exifLatLng[1])
            }
            return null
        }
    }
}
