/*
 * Drives the screen for editing one footprint: it checks location access, keeps the date and
 * planned state in step with the footprint, and adds and removes attachments. A picked file goes
 * through addAttachment, which works out its type and builds an ImageMetaData. It then goes
 * through a per-type check that enforces limits from userInfo, rejects bad files and copies
 * position and time into the metadata. An accepted file is appended to both footprint.images and
 * the adapter. During the first run, photo metadata can fill pendingLocation and lastFootprintId,
 * and then a bottom sheet offers to apply them. Most helpers dereference footprint, userInfo,
 * originalFootprint and selectedDate with !!, so those must be set before the helpers are called.
 */
package com.zenvalio.app.footprintActivity

import adapters.AttachmentsAdapter
import android.Manifest
import android.app.LoaderManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.pdf.PdfRenderer
import android.location.Location
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.preference.PreferenceManager
import api.ApiResponseListener
import callbacks.ActivityCallbacks
import com.zenvalio.app.BaseActivity
import com.zenvalio.app.NoTripActivity
import com.zenvalio.app.R
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.ImageMetaData
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.service.AttachmentProcessingService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dialogs.AttachmentDialogHost
import dialogs.OptionsDialog
import fb.k_2
import fb.v_2
import fb.x_2
import fb.z_2
import listeners.FootprintListener
import location.LocationChecks
import java.io.FileNotFoundException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.ceil
import org.xmlpull.v1.XmlPullParserException

class FootprintActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Cursor>,
    FootprintListener, ApiResponseListener,
    OptionsDialog.OptionsListener,
    AttachmentDialogHost.Listener, ActivityCallbacks {

    private var imageUri: Uri? = null
    private var imageAdapter: AttachmentsAdapter? = null
    private var editingExisting = false
    /**
     * While true, each added photo may feed its EXIF position and time into pendingLocation and
     * lastFootprintId; handleFirstRunPhoto clears it once both are known.
     */
    private var firstRun = false
    /**
     * checkLocationAccess shows the no-location view only when both cachedLocation and
     * currentLocation are null, and treats a null currentLocation as the cue to inspect the
     * location provider.
     */
    private var cachedLocation: Location? = null
    private var currentLocation: Location? = null
    /**
     * When true, checkLocationAccess returns at once and neither permission nor provider is
     * checked.
     */
    private var isManualLocation = false
    /**
     * Position taken from the first photo with EXIF coordinates; once set, later photos do not
     * replace it.
     */
    private var pendingLocation: Location? = null
    private var isUploading = false
    private var selectedDate: Calendar? = null
    private var originalFootprint: Footprint? = null
    private var footprint: Footprint? = null
    /**
     * handleFirstRunPhoto fills this with a photo's EXIF timestamp, and only while it is still
     * null.
     */
    private var lastFootprintId: Long? = null
    private var userInfo: UserInfo? = null

    /**
     * Created on first access, so the dialog exists only once a picker is needed.
     */
    private val imagePickerDialog: ImagePickerDialog by lazy {
        ImagePickerDialog.newInstance(this)
    }

    /**
     * getOptions is evaluated once, when the adapter is first used.
     */
    private val optionsAdapeter: OptionsAdapter by lazy { OptionsAdapter(this, getOptions()) }

    enum class InstanceStateSource {
        NO,
        FROM_INSTANCE_STATE,
        NOT_FROM_INSTANCE_STATE
    }

    private fun onPlannedCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (footprint != null) {
            footprint!!.planned = isChecked
        }
    }

    /**
     * Toggles are stored only while the switch is enabled, so the footprint ignores changes to a
     * locked switch.
     */
    private fun onPrivateCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (privateSwitch.isEnabled) {
            if (footprint != null) {
                footprint!!._private = isChecked
            }
        }
    }

    private fun onActionButtonClick(view: View) {
        handleActionButton()
    }

    /**
     * Resetting both preferences makes the next checkLocationAccess ask for permission again and
     * lets the fix-footprint dialog be offered again.
     */
    private fun openNoTripActivity() {
        startActivityForResult(Intent(this, NoTripActivity::class.java), REQUEST_NO_TRIP)
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        prefs.edit().putBoolean(SHARED_PREF_REQUEST_LOCATION_PERMISSION, true).apply()
        prefs.edit().putBoolean(SHARED_PREF_LOCATION_REMINDED, false).apply()
    }

    /**
     * Confirm applies the photo's location and date; cancel only dismisses and leaves the
     * footprint's current values in place.
     */
    private fun onBottomSheetConfirm(view: View) {
        bottomSheetDialog.dismiss()
        usePhotoLocationAndDate()
    }

    private fun onBottomSheetCancel(view: View) {
        bottomSheetDialog.dismiss()
    }

    /**
     * Opens the system details screen for this package so the user can grant a permission that was
     * denied earlier.
     */
    private fun openAppSettings(view: View) {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    private fun shouldCheckLocationPermission(): Boolean {
        return !isManualLocation
    }

    private fun shouldCheckLocationProviderStatus(): Boolean {
        return currentLocation == null
    }

    /**
     * Defaults to true, so permission is requested on every check until the preference is stored
     * as false.
     */
    private fun shouldRequestLocationPermission(prefs: SharedPreferences): Boolean {
        return prefs.getBoolean(SHARED_PREF_REQUEST_LOCATION_PERMISSION, true)
    }

    /**
     * The fix dialog keeps being suggested until the reminded flag is stored as true.
     */
    private fun shouldSuggestFootprintFix(prefs: SharedPreferences): Boolean {
        return !prefs.getBoolean(SHARED_PREF_LOCATION_REMINDED, false)
    }

    /**
     * Steps in order: a manual location ends the check. Missing permission is requested (code 1)
     * only when the preference allows it; the map view is then shown and the method returns before
     * any updates start. With permission, updates start. If there is no current fix yet, an
     * enabled provider shows the map view when nothing is cached and may open the fix dialog. A
     * disabled provider with no fix at all shows the no-location view. An existing fix hides the
     * attachment views instead.
     */
    private fun checkLocationAccess() {
        if (!shouldCheckLocationPermission()) return
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldRequestLocationPermission(prefs)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            }
            switchToMapView()
            return
        }
        startLocationUpdates()
        if (shouldCheckLocationProviderStatus()) {
            if (LocationChecks.isLocationEnabled(this)) {
                if (cachedLocation == null) switchToMapView()
                if (shouldSuggestFootprintFix(prefs)) openDialog(FIX_FOOTPRINT_DIALOG)
            } else if (cachedLocation == null && currentLocation == null) {
                showNoLocationView()
            }
        } else {
            hideAttachmentViews()
        }
    }

    /**
     * Both dates are formatted to whole minutes, so differences in seconds do not count: 10:15:05
     * and 10:15:50 both give "… 10:15 AM" and the method returns false. If the try block throws
     * ParseException, the method returns true.
     */
    private fun isDateChanged(): Boolean {
        var isChanged = true
        try {
            val dateFormater: DateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm aa")
            val originalDateStr = dateFormater.format(selectedDate!!.time)
            val footprintDateStr = dateFormater.format(originalFootprint!!.localDate)
            isChanged = !TextUtils.equals(originalDateStr, footprintDateStr)
        } catch (err: ParseException) {
        }
        return isChanged
    }

    /**
     * Returns 0 when the list is null, otherwise the footprint's imagesSize.
     */
    private fun countAllAttachments(): Int {
        if (footprint!!.images == null) return 0
        return footprint!!.imagesSize
    }

    // True when the selected date lies more than 23 hours ahead.
    private fun isDateInFuture(): Boolean {
        val instance = Calendar.getInstance()
        // Example: at 10:00 the threshold is 09:00 the next day, so a selection of 09:30 the next
        // day counts as future and 08:30 does not.
        instance.add(Calendar.HOUR, 23)
        val time = instance.time
        return selectedDate!!.time.after(time)
    }

    /**
     * Counts the items for which the filter returns true, checking indices up to imagesSize; a
     * null list counts as 0.
     */
    private fun countAttachments(filter: (ImageMetaData) -> Boolean): Int {
        if (footprint!!.images == null) return 0
        val size = footprint!!.imagesSize
        var count = 0
        for (i in 0 until size) { if (filter(footprint!!.images!![i])) count++ }
        return count
    }

    private fun countPdfAttachments(): Int = countAttachments { it.isPDF() }
    private fun countVideoAttachments(): Int = countAttachments { it.isVideo() }
    private fun countGpxAttachments(): Int = countAttachments { it.isGPX() }
    private fun countPhotoAttachments(): Int = countAttachments { it.isPhoto() }

    /**
     * Full-day footprints hide the time view; otherwise the time is shown.
     */
    private fun showDateTime(dateStringFromCalendar: String?, timeStringFromCalendar: String?) {
        dateTextView.text = dateStringFromCalendar
        if (footprint!!.dateFullDay) {
            timeTextView.visibility = View.GONE
        } else {
            timeTextView.text = timeStringFromCalendar
            timeTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Returns early when the footprint has no images. The prepared file is deleted, then the item
     * leaves the adapter and the list, and the JSON is rewritten so the stored metadata matches.
     * Saving is re-enabled only when no remaining attachment is still being prepared.
     */
    private fun removeImage(image: ImageMetaData) {
        if (footprint!!.imagesSize == 0) return
        AttachmentProcessingService.deletePreparedFile(image)
        imageAdapter!!.removeItem(image)
        footprint!!.images!!.remove(image)
        footprint!!.saveImageMetaDataToJSON()
        if (!hasPreparingImages()) {
            setSaveMenuEnabled(true)
        }
    }

    /**
     * A position outside the list is silently ignored.
     */
    private fun removeImageAt(position: Int) {
        try {
            removeImage(footprint!!.images!![position])
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /**
     * A date more than 23 hours ahead forces planned on and locks the switch, with the info shown
     * after 300 ms. Otherwise an original that was planned and already uploaded keeps its switch
     * state, now enabled, and still shows the info. Any other footprint hides the info and
     * unchecks planned.
     */
    private fun updatePlannedState() {
        if (isDateInFuture()) {
            Handler(Looper.getMainLooper()).postDelayed({ showPlannedInfo() }, 300L)
            setSwitchChecked(plannedSwitch, true)
            plannedSwitch.isEnabled = false
        } else {
            if (originalFootprint!!.planned == true && originalFootprint!!.wasUploaded()) {
                Handler(Looper.getMainLooper()).postDelayed({ showPlannedInfo() }, 300L)
                plannedSwitch.isEnabled = true
                return
            }
            hidePlannedInfo()
            setSwitchChecked(plannedSwitch, false)
        }
    }

    /**
     * Resets the upload flag, hides the progress views, zeroes the bar and re-enables saving.
     */
    private fun hideUploadProgress() {
        isUploading = false
        uploadProgressContainer.visibility = View.GONE
        uploadProgressOverlay.visibility = View.GONE
        progressBar.progress = 0
        setSaveMenuEnabled(true)
        // Touches were blocked while the upload was running.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Returns the index of the new item in footprint.images, or -1 on rejection; with two items
     * already present a valid file returns 2. The type comes from fileType or is derived from the
     * uri, and a null type shows an alert.
     */
    private fun addAttachment(selectedAttachment: Uri?, fileType: String? = null): Int {
        val type = fileType ?: getMediaTypeName(selectedAttachment)
        if (type == null) { showAlert(getString(R.string.pleaseSelectAnAttachment)); return -1 }
        val im = ImageMetaData()
        im.type = type
        im.uri = (selectedAttachment)
        im.online = false
        // Validation runs before the list or adapter is touched, so a rejected file leaves both
        // unchanged; it may also fill in the metadata's lat, lng and timestamp.
        if (!validateAttachment(type, selectedAttachment, im)) return -1
        ensureImagesList()
        val position = footprint!!.images!!.size
        footprint!!.images!!.add(im)
        imageAdapter!!.addItem(im)
        handleFirstRunPhoto(type, im)
        return position
    }

    // Returns false when the attachment is rejected; the reason has already been shown.
    private fun validateAttachment(type: String, uri: Uri?, im: ImageMetaData): Boolean {
        // Types other than these four are accepted without checks.
        return when (type) {
            "gpx" -> validateGpx(uri, im)
            "pdf" -> validatePdf(uri)
            "photo" -> validatePhoto(uri, im)
            "video" -> validateVideo(uri)
            else -> true
        }
    }

    /**
     * Only one log per footprint is allowed. The size check uses stream.available() against 10 MiB
     * (10,485,760 bytes). An XmlPullParserException shows the empty-log alert, and any other
     * failure shows a parse-error toast.
     */
    private fun validateGpx(uri: Uri?, im: ImageMetaData): Boolean {
        if (countGpxAttachments() > 0) {
            showAlert(getString(R.string.youOnlyAllowedOneLogFilePerFootprint))
            return false
        }
        val gpx: k_2 = try {
            val stream = contentResolver.openInputStream(uri!!)
            if (stream != null && stream.available() > MAX_GPX_FILE_SIZE_BYTES) {
                showAlert(getString(R.string.fileTooBigPleaseSelectSmallerLogFile))
                return false
            }
            val logFileParser = eb.a_2()
            val parsed = logFileParser.b(stream)
            stream!!.close()
            // A log whose parsed list is empty is rejected.
            if (parsed.a().size == 0) {
                showAlert(getString(R.string.emptyLog))
                return false
            }
            parsed
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
            showAlert(getString(R.string.emptyLog))
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            showToastResource(R.string.errorParsingLogFile, 0)
            return false
        }
        // The first track point supplies position and time; a log without one is still attached.
        try {
            val log = gpx.a()
            val first = log[0] as v_2
            val first2 = first.a()
            val item = first2[0] as z_2
            val z = item.a()
            val xItem = z[0] as x_2
            im.lat = xItem.a()
            im.lng = xItem.b()
            im.timestamp = xItem.d().z().A().time
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    private fun validatePdf(uri: Uri?): Boolean {
        // Limits come from userInfo: premium users get a plain alert, free users the premium
        // dialog.
        if (countPdfAttachments() >= userInfo!!.maxPDFCount) {
            if (userInfo!!.premium) {
                showAlert(getString(R.string.allowedOnePdfPerFootprintForPremium))
            } else {
                showPremiumDialog(getString(R.string.onlyMaxAllowedPdfPerFootprintForFree))
            }
            return false
        }
        try {
            val fd = contentResolver.openAssetFileDescriptor(uri!!, "r") ?: throw Exception()
            // The limit is 2 MiB, so a 2,097,153-byte file is rejected.
            if (fd.length > PDF_FILE_SIZE_LIMIT_BYTES) {
                showToast(getString(R.string.maxFileSize1024kb), 0)
                return false
            }
            // The renderer serves only as a probe: a file that cannot be opened as a PDF throws,
            // and the catch rejects it.
            PdfRenderer(fd.parcelFileDescriptor)
            fd.close()
        } catch (e: Exception) {
            showToast(getString(R.string.fileCouldNotBeHandledPleaseTryDifferent), 0)
            return false
        }
        return true
    }

    private fun validatePhoto(uri: Uri?, im: ImageMetaData): Boolean {
        // Same limit pattern as PDFs, using maxPhotosCount.
        if (countPhotoAttachments() >= userInfo!!.maxPhotosCount) {
            if (userInfo!!.premium) {
                showAlert(getString(R.string.allowedMaxPhotosPerFootprintForPremium))
            } else {
                showPremiumDialog(getString(R.string.allowedMaxPhotosPerFootprintForFree))
            }
            return false
        }
        try {
            val stream = contentResolver.openInputStream(uri!!)!!
            val ei = ExifInterface(stream)
            stream.close()
            val ts = parseExifDate(ei)
            val latLng = parseExifLatLng(ei)
            // Coordinates are applied only when EXIF yields exactly two values.
            if (latLng != null && latLng.size == 2) {
                im.lat = latLng[0]
                im.lng = latLng[1]
            }
            if (ts != null) im.timestamp = ts
        } catch (e: FileNotFoundException) {
            showToastResource(R.string.fileNotFound, 0)
            return false
        } catch (e: Exception) { }
        return true
    }

    private fun validateVideo(uri: Uri?): Boolean {
        if (countVideoAttachments() >= userInfo!!.maxVideosCount) {
            if (userInfo!!.premium) {
                showAlert(getString(R.string.allowedOneVideoPerFootprintForPremium))
            } else {
                showPremiumDialog(getString(R.string.onlyMaxAllowedVideosPerFootprintForFree))
            }
            return false
        }
        try {
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(this, uri)
            // Missing width or height metadata becomes 0 and so fails the 300-pixel minimum.
            val width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
            val height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
            if (width < MIN_VIDEO_SIZE || height < MIN_VIDEO_SIZE) {
                showAlert(getString(R.string.pleaseUploadProperVideoSize))
                return false
            }
            // Milliseconds are rounded up to whole seconds: 60,400 ms becomes 61 s.
            val durationSec = ceil(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toDouble()?.div(1000) ?: 0.0).toLong()
            val maxDur = if (userInfo!!.premium == true) 120 else 60
            // One extra second is tolerated, so a free user may attach 61 s and not 62 s, and a
            // premium user up to 121 s.
            if (durationSec > maxDur + 1) {
                val message = getString(
                    if (userInfo?.premium == true) R.string.videoDurationExceededPremium else R.string.videoDurationExceededFree,
                    durationSec
                )
                showAlert(message + "\n\n" + getString(R.string.premiumLimitText))
                return false
            }
            mmr.release()
        } catch (e: Exception) {
            // Any failure while reading the video is recorded to Crashlytics and rejects the file.
            FirebaseCrashlytics.getInstance().recordException(e)
            showAlert(getString(R.string.videoCouldNotBeProcessed))
            return false
        }
        return true
    }

    /**
     * Creates the list on first use so callers can add to it without null checks.
     */
    private fun ensureImagesList(): ArrayList<ImageMetaData> {
        if (footprint!!.images == null) {
            footprint!!.images = ArrayList()
        }
        return footprint!!.images!!
    }

    /**
     * Acts only for photos during the first run. Location is taken only when the footprint was
     * never uploaded and has no manual location. Time is taken only when it was never uploaded,
     * has no manual datetime and none was taken yet. When both are known, the bottom sheet is
     * shown and firstRun is cleared, so it appears at most once per run.
     */
    private fun handleFirstRunPhoto(type: String, item: ImageMetaData) {
        if (type != "photo" || !firstRun) return
        if (!footprint!!.wasUploaded() && !footprint!!.manualLocationFlag) {
            updatePendingLocationFromExif(item)
        }
        if (!footprint!!.wasUploaded() && !footprint!!.manualDatetimeFlag && lastFootprintId == null) {
            val ts = item.timestamp
            if (ts != null) lastFootprintId = ts
        }
        if (pendingLocation != null && lastFootprintId != null) {
            currentFocus?.clearFocus()
            bottomSheetDialog.show()
            firstRun = false
        }
    }

    private fun updatePendingLocationFromExif(item: ImageMetaData) {
        // Skips photos without coordinates; the first photo with coordinates wins.
        if (item.lat == null || item.lng == null || pendingLocation != null) return
        try {
            // The Location gets the provider name "manual" and accuracy 0; if building it throws
            // IllegalArgumentException, pendingLocation stays null.
            val location = Location("manual")
            location.latitude = item.lat!!
            location.longitude = item.lng!!
            location.accuracy = 0f
            pendingLocation = location
        } catch (e: IllegalArgumentException) {
            pendingLocation = null
        }
    }

    /**
     * Builds an openable GET_CONTENT intent for the given MIME type and lets addResolvingIntents
     * fill in the targets. The last target becomes the chooser's base and the rest go in as
     * initial intents: with three targets, the third is the base and the first two are the extras.
     * Returns null when nothing resolved.
     */
    private fun createPickerIntent(type: String, multiple: Boolean, localOnly: Boolean): Intent? {
        val libIntent = Intent(Intent.ACTION_GET_CONTENT)
        libIntent.addCategory(Intent.CATEGORY_OPENABLE)
        libIntent.type = type
        libIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        libIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly)

        val targetedShareIntents: MutableList<Intent> = ArrayList()
        addResolvingIntents(targetedShareIntents, libIntent)

        return if (targetedShareIntents.isNotEmpty()) {
            val chooserIntent = Intent.createChooser(targetedShareIntents.removeAt(targetedShareIntents.size - 1), null)
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toTypedArray())
            chooserIntent
        } else {
            null
        }
    }

    private fun getSelectedDateText(): String {
        return formatDateTime(selectedDate)
    }

    companion object Companion {
        private const val SHARED_PREF_REQUEST_LOCATION_PERMISSION = "com.zenvalio.app.SHARED_PREF_REQUEST_LOCATION_PERMISSION"
        private const val SHARED_PREF_LOCATION_REMINDED = "com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED"
        /**
         * Dialog id passed to openDialog from checkLocationAccess.
         */
        private const val FIX_FOOTPRINT_DIALOG = 2
        private const val MAX_GPX_FILE_SIZE_BYTES: Long = 10 * 1024 * 1024
        private const val PDF_FILE_SIZE_LIMIT_BYTES: Long = 2 * 1024 * 1024
        /**
         * Minimum width and height in pixels for an accepted video.
         */
        private const val MIN_VIDEO_SIZE = 300
        /**
         * Request code for the NoTripActivity result.
         */
        private const val REQUEST_NO_TRIP = 111
    }
}
