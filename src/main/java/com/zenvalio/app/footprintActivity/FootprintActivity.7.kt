/*
 * FootprintActivity edits one footprint, held in the shared `footprint` field, that the rest of
 * the screen reads and writes. Results from other screens, service broadcasts and dialog callbacks
 * can each replace or change that model, and the views are then refreshed from it. A cursor loader
 * fills the map spinner. The broadcast receiver routes attachment and upload progress to handlers
 * that update the image adapter and the progress bar. `onImageSelected` must run before any
 * per-image dialog action, because it sets the index those actions use. `footprint` and
 * `imageAdapter` must be set before any broadcast or result arrives, because they are read with
 * `!!`.
 */
package com.zenvalio.app.footprintActivity

import android.app.LoaderManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.Loader
import android.content.pm.PackageManager
import android.database.Cursor
import android.location.Location
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SimpleCursorAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import attachments.AttachmentsAdapter
import com.zenvalio.app.BaseActivity
import com.zenvalio.app.GoPremiumActivity
import com.zenvalio.app.R
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.ImageMetaData
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.BottomSheetMenu
import com.zenvalio.util.SettingsHelper
import com.zenvalio.util.SnackbarHelper
import com.zenvalio.util.ViewUtils
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import datepicker.DatePickerFragment
import datepicker.DatePickerListener
import dialogs.AttachmentDialogHost
import dialogs.OptionsDialog
import network.ApiResponseListener
import network.NetworkManager
import sheets.ActivityCallbacks
import sheets.SheetController
import upload.AttachmentStateHandler
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Callable

/**
 * One instance receives every listener callback it implements: loader results, date and time
 * picks, API responses, option and attachment dialog results, and sheet callbacks.
 */
class FootprintActivity : BaseActivity(),
    LoaderManager.LoaderCallbacks<Cursor>,
    DatePickerListener,
    ApiResponseListener,
    OptionsDialog.OptionsListener,
    AttachmentDialogHost.DialogResultListener,
    ActivityCallbacks {

    companion object {
        /**
         * Request code sent with the premium-screen launch in `openGoPremium`, so that screen's
         * result can be told apart from others.
         */
        private const val REQUEST_ONBOARDING = 1122
    }

    /**
     * Tells whether the screen's state is rebuilt from saved instance state; the field below
     * starts at NO.
     */
    enum class RestoreSource {
        NO,
        FROM_INSTANCE_STATE,
        NOT_FROM_INSTANCE_STATE
    }

    /**
     * Chosen date and time; `openDatePicker` passes it to the picker, and `formatTime` reads it
     * for the time label.
     */
    private var selectedDate: Calendar? = null
    private var imageAdapter: AttachmentsAdapter? = null
    private var mapAdapter: SimpleCursorAdapter? = null

    /**
     * Map id to select once the loader delivers its cursor; it wins over `footprint.mapId` and is
     * cleared after one use.
     */
    private var pendingMapId: String? = null
    /**
     * Only when this is true does an upload broadcast for a different footprint get reported to
     * Crashlytics.
     */
    private var isEditMode = false

    private var mapCursor: Cursor? = null

    private var currentLocation: Location? = null
    private var cachedLocation: Location? = null

    /**
     * While true, `openDatePicker` returns without opening anything.
     */
    private var isBusy = false
    private var imageProcessor: NetworkManager? = null
    private var isManualLocation = false
    private var imageUri: Uri? = null
    /**
     * Index into `footprint.images` set by `onImageSelected`; `setImagePrivate` and the snackbar's
     * remove action both act on it.
     */
    private var selectedImageIndex = 0

    private var footprint: Footprint? = null
    private var userInfo: UserInfo? = null

    /**
     * `onLoadFinished` drops cursors from any loader whose id differs from this one.
     */
    private var tripLoaderId = -3

    /**
     * Each view lookup below runs once on first access and is cached by `lazy` afterwards.
     */
    private val commentField: Lazy<EditText> = lazy { getNotesField(this) }
    private val lazyPickerView: Lazy<EditText> = lazy { getLocationField(this) }
    private val descriptionInput: Lazy<EditText> = lazy { getCaptionField(this) }
    private val mapSpinner: Lazy<Spinner> = lazy { getSpinnerView(this) }
    private val dayTripSwitch: Lazy<SwitchCompat> = lazy { getSecondarySwitch(this) }
    private val toggleSwitch: Lazy<SwitchCompat> = lazy { getToggleSwitch(this) }
    private val cameraContainer: Lazy<FrameLayout> = lazy { getMapFrame(this) }
    private val dateView: Lazy<FrameLayout?> = lazy { getSecondaryLayout(this) }
    private val attachmentsContainer: Lazy<LinearLayout> = lazy { getAttachmentsLayout(this) }
    private val dateTextView: Lazy<TextView> = lazy { getLabelView(this) }
    private val dateText: Lazy<TextView> = lazy { getDateView(this) }
    private val infoText: Lazy<TextView> = lazy { getInfoText(this) }
    private val durationText: Lazy<TextView> = lazy { getSummaryTextView(this) }
    private val dateSheetLazy: Lazy<View?> = lazy { getContentView(this) }
    private val attachmentsContainer2: Lazy<FrameLayout> = lazy { getPhotoFrame(this) }
    private val overlayLayout: Lazy<FrameLayout?> = lazy { getOverlayLayout(this) }
    private val captionDisplay: Lazy<FrameLayout> = lazy { getOverlayFrame(this) }
    private val captionEditor: Lazy<LinearLayout> = lazy { getContainerLayout2(this) }
    private val containerLayout: Lazy<LinearLayout> = lazy { getContainerLayout(this) }
    private val progressIndicator: Lazy<LinearProgressIndicator?> = lazy { getProgressIndicator(this) }

    /**
     * The sheet and menu helpers are created lazily in the same way, on first use.
     */
    private val bottomSheet: Lazy<BottomSheetMenu> = lazy { createLocationHelper(this) }
    private val attachmentHelper: Lazy<SheetController> = lazy { createAdapter(this) }
    private val actionBarHelper: Lazy<BottomSheetMenu> = lazy { createDialogHelper(this) }

    private var bIsFirstRun = true
    private var bAllowPrompts = true
    private var inflateFromSavedInstance = RestoreSource.NO
    /**
     * Dispatches service broadcasts by action: attachment state, upload state, and stop-upload,
     * which only hides the progress bar.
     */
    private val attachmentReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val extras = intent.extras
            // Attachment-state broadcasts go to `AttachmentStateHandler`, along with the current
            // footprint, the adapter, and callbacks for dialogs, preparing checks, loading state
            // and UI-thread posting.
            when (action) {
                "com.zenvalio.service.BROADCAST_ATTACHMENT_STATE" ->
                    AttachmentStateHandler(
                        context,
                        extras,
                        this@FootprintActivity.footprint!!,
                        imageAdapter!!,
                        { !isReminderShown() },
                        { text: String -> showErrorDialog(text) },
                        { checkPreparingImages() },
                        { loading: Boolean -> setLoadingState(loading) },
                        { runnable: Runnable -> runOnUiThread(runnable) },
                    ).handle()
                "com.zenvalio.service.BROADCAST_UPLOAD_STATE" -> {
                    // `Bundle.getInt` returns 0 for a missing key, so a broadcast without a state
                    // lands in the else branch and records an exception.
                    val uploadState = extras!!.getInt("com.zenvalio.service.EXTRA_UPLOAD_STATE")
                    // A broadcast footprint replaces the edited one only when the ids match;
                    // `TextUtils.equals` also counts two null ids as equal.
                    if (extras.containsKey("com.zenvalio.app.EXTRA_FOOTPRINT")) {
                        val footprint =
                            extras.getParcelable<Footprint>("com.zenvalio.app.EXTRA_FOOTPRINT")

                        // Ignore broadcasts for a footprint other than the one being edited
                        if (footprint != null && !TextUtils.equals(
                                footprint.id,
                                this@FootprintActivity.footprint!!.id
                            )
                        ) {
                            // The ids, names and upload flags of both footprints are logged as
                            // custom keys before the exception is recorded, so the report shows
                            // which pair clashed.
                            if (isEditMode) {
                                val crashlytics = FirebaseCrashlytics.getInstance()
                                crashlytics.setCustomKey(
                                    "broadcasted footprint.id/name",
                                    footprint.id + "/" + footprint.name
                                )
                                val fp = this@FootprintActivity.footprint!!
                                crashlytics.setCustomKey(
                                    "mFootprint.id/name",
                                    fp.id + "/" + this@FootprintActivity.footprint!!.name
                                )
                                crashlytics.setCustomKey(
                                    "broadcasted footprint uploaded",
                                    footprint.wasUploaded()
                                )
                                val mfp = this@FootprintActivity.footprint!!
                                crashlytics.setCustomKey(
                                    "mFootprint.uploaded",
                                    mfp.wasUploaded()
                                )
                                crashlytics.recordException(Exception("Upload state editing online footprint cancelled due to none matching footprint ids"))
                            }
                            // Returns in both modes, so a mismatched broadcast never touches
                            // progress or the model.
                            return
                        }
                        this@FootprintActivity.footprint = footprint
                    }
                    // 1 reloads the attachments. 2 hides progress and shows the sent message, or
                    // the default upload error when the extra is absent. 3 moves the progress bar.
                    when (uploadState) {
                        1 ->
                            refreshAttachments()

                        2 -> {
                            val errorMessage = extras.getString(
                                "com.zenvalio.service.EXTRA_UPLOAD_ERROR_MESSAGE",
                                getString(R.string.edit_footprint_error_uploading)
                            )
                            hideProgress()
                            showErrorDialog(errorMessage)
                        }
                        3 -> {
                            // The service sends the percent; values above 100 switch the bar to
                            // indeterminate in `setUploadProgress`.
                            val percent =
                                extras.getInt("com.zenvalio.service.EXTRA_UPLOAD_PROGRESS")
                            this@FootprintActivity.setUploadProgress(percent)
                        }
                        else -> {
                            val crashlytics = FirebaseCrashlytics.getInstance()
                            crashlytics.recordException(Exception("Invalid upload edit footprint state"))
                        }
                    }
                }
                "com.zenvalio.service.STOP_UPLOAD" -> this@FootprintActivity.hideProgress()
            }
        }
    }

    /**
     * Retry action for a refused permission; it starts the camera flow again with `false`.
     */
    private fun onRetryPermissionClicked(activity: FootprintActivity) {
        activity.launchCamera(false)
    }

    /**
     * Opens the system app-details page for this package, built from a `package:` URI; the dialog
     * and snackbar variants below build the same intent.
     */
    private fun openAppSettingsFromBanner(activity: FootprintActivity, view: View) {
        val settingsIntent = Intent()
        settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        settingsIntent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(settingsIntent)
    }

    /**
     * Removes the image chosen last in `onImageSelected`; the preparing-image snackbar uses this
     * as its Remove action.
     */
    private fun onRetryImageClicked(activity: FootprintActivity, view: View) {
        activity.removeImageAt(activity.selectedImageIndex)
    }

    private fun openAppSettingsFromDialog(activity: FootprintActivity, view: View) {
        val settingsIntent = Intent()
        settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        settingsIntent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(settingsIntent)
    }

    private fun openAppSettingsFromSnackbar(activity: FootprintActivity, view: View) {
        val settingsIntent = Intent()
        settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        settingsIntent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(settingsIntent)
    }

    /**
     * Shows the attachments area and hides the camera container.
     */
    private fun showFootprintView() {
        ViewUtils.setVisible(getAttachmentsContainer(), true)
        ViewUtils.setVisible(getCameraContainer(), false)
    }

    /**
     * Pads the map container so its bottom stays clear of the bottom navigation view.
     */
    private fun setupContentView() {
        val header = this.getMapContainer()
        val bottomNavigationView = this.findViewById<ViewGroup>(R.id.bottom_navigation)
        SettingsHelper.applyBottomInsets(header, bottomNavigationView)
    }

    /**
     * Returns false at the first permission not granted; an empty list returns true.
     */
    private fun hasPermissions(permissions: List<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * A picked date is applied with `true`, while a date restored in `loadFootprintFromIntent`
     * passes `false`.
     */
    override fun onDateSelected(calendar: Calendar) {
        setCalendarDate(calendar, true)
    }

    override fun onDialogItemSelected(dialogType: Int, position: Int) {
    }

    /**
     * A null calendar leaves `selectedDate` unchanged and only marks the footprint as full-day; a
     * real calendar replaces the time and clears that flag.
     */
    override fun onTimeSelected(calendar: Calendar?) {
        // Without a calendar the footprint covers the full day
        if (calendar == null) {
            footprint!!.dateFullDay = true
        } else {
            this.selectedDate = calendar
            footprint!!.dateFullDay = false
        }

        showDateTime(getFormattedDate(), formatSelectedTime())

        updatePlannedState()
    }

    private fun formatDateTime(calendar: Calendar?): String {
        // Gives the same pattern that `loadFootprintFromIntent` parses. `Calendar.MONTH` value 2
        // prints as 03, and the year prints in full, since 02 is only a minimum width.
        return "%02d-%02d-%02d %02d:%02d:%02d".format(
            calendar!!.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,  // Calendar.MONTH is 0-indexed
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND)
        )
    }

    private fun formatSelectedTime(): String? {
        return formatTime(this.selectedDate)
    }

    /**
     * Returns null for a null argument; otherwise formats `selectedDate` in the locale's short
     * time style.
     */
    private fun formatTime(calendar: Calendar?): String? {
        if (calendar == null) {
            return null
        }
        val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
        return timeFormat.format(selectedDate!!.time)
    }

    fun onImageSelected(imageIndex: Int) {
        // Out-of-range indexes and a missing image list are ignored, so `selectedImageIndex` keeps
        // its old value.
        if (footprint == null || footprint!!.images == null ||
            imageIndex >= footprint!!.images.size
        ) return
        selectedImageIndex = imageIndex
        val imageData = footprint!!.images[imageIndex] ?: return

        // An image still preparing gets a snackbar offering removal instead of the properties
        // dialog.
        if (imageData.preparing) {
            // The image is still being prepared: offer to remove it instead of opening its properties
            val layout = findViewById<View>(R.id.coordinator_layout)
            val snackBar = SnackbarHelper.make(
                this,
                0,
                layout,
                getString(R.string.edit_footprint_error_preparing_upload),
                Snackbar.LENGTH_LONG
            )
            snackBar.setAction(
                R.string.edit_footprint_button_remove
            ) { view: View ->
                onRetryImageClicked(this, view)
            }
            snackBar.show()
            return
        }
        openDialog(5)
    }

    override fun onLoadFinished(objectLoader: Loader<Cursor>, data: Cursor?) {
        // Ignores null or closed cursors and results from other loaders.
        if (data == null || data.isClosed || objectLoader.id != tripLoaderId) return

        // An empty cursor is still swapped in so the spinner empties, and the status text replaces
        // the spinner.
        if (data.count == 0) {
            showStatusText()
            mapAdapter!!.swapCursor(data)
        } else {
            showLoadingSpinner()
            mapCursor = data
            mapCursor!!.moveToFirst()
            mapAdapter!!.swapCursor(mapCursor)
            // Example: with `pendingMapId` set to "a" and `footprint.mapId` set to "b", "a" is
            // selected and the pending id is then cleared.
            val selectedId = if (pendingMapId != null) pendingMapId
            else footprint!!.mapId
            selectMap(selectedId)
            pendingMapId = null
        }
    }

    /**
     * Reloads the model from the returned intent. The footprint extra is required (`!!`), and the
     * location extra is optional.
     */
    private fun loadFootprintFromIntent(data: Intent?) {
        if (data == null || data.extras == null) {
            return
        }
        val bundle = data.extras
        val fp = bundle!!.getParcelable<Footprint>("com.zenvalio.app.BUNDLE_ASSETS_FOOTPRINT")!!
        val loc = data.extras!!.getParcelable<Location>("com.zenvalio.app.BUNDLE_ASSETS_LOCATION")
        this.footprint = fp

        //
        // Update the UI to reflect the footprint changes since the overlay opened and closed
        //

        if (fp.images != null) {
            imageAdapter!!.setItems(fp.images)
        } else {
            imageAdapter!!.clearItems()
        }

        // A returned location is treated as a manual location and also moves the map.
        if (loc != null) {
            applyManualLocation(loc)
            updateMapLocation(loc)
        }

        val dateString = fp.dateString
        if (dateString != null) {
            // Parse the dateString into a Date object
            try {
                // Uses the same pattern as `formatDateTime`. A parse failure is swallowed and
                // leaves the date as it was. On success the date is set without the `true` flag,
                // then `onTimeSelected` clears the full-day flag and refreshes the labels.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val date = dateFormat.parse(dateString)
                if (date != null) {
                    // Convert the Date to a Calendar and update the date
                    val calendar = Calendar.getInstance()
                    calendar.time = date
                    setCalendarDate(calendar, false)
                    onTimeSelected(calendar)
                }
            } catch (_: Exception) {
            }
        }

        mapAdapter!!.notifyDataSetChanged()
    }

    fun setUploadProgress(percentComplete: Int) {
        // Example: 150 makes the bar indeterminate; 40 makes it determinate at 40, animated on API
        // 24 and later and set directly before that.
        if (percentComplete > 100) {
            getProgressBar().isIndeterminate = true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getProgressBar().isIndeterminate = false
            getProgressBar().setProgress(percentComplete, true)
        } else {
            getProgressBar().isIndeterminate = false
            getProgressBar().progress = percentComplete
        }
    }

    /**
     * Classifies a URI by its MIME type. "image/png" gives photo, "text/xml" gives gpx and
     * "application/pdf" gives pdf; an unknown or unresolvable type gives null. A null URI throws
     * at `!!`.
     */
    private fun getMediaTypeName(uri: Uri?): String? {
        val mimeType = contentResolver.getType(uri!!) ?: return null

        return when {
            mimeType.startsWith("image/") -> "photo"
            mimeType.startsWith("video/") -> "video"
            mimeType.endsWith("/xml") || mimeType.endsWith("/gpx") -> "gpx"
            mimeType.endsWith("/pdf") -> "pdf"
            else -> null
        }
    }

    /**
     * Changes the selected image in place and refreshes only that adapter row.
     */
    override fun setImagePrivate(isPrivate: Boolean) {
        // Dialog options are about the selected image
        val imageInfo = footprint!!.images[selectedImageIndex]
        imageInfo._private = isPrivate
        imageAdapter!!.updateItem(imageInfo)
    }

    fun openDatePicker() {
        if (isBusy) return

        // Clears focus from the focused field before the picker opens.
        val c = currentFocus
        if (c != null) c.clearFocus()

        val dialog = DatePickerFragment()
        dialog.setup(selectedDate, this)
        dialog.show(this.supportFragmentManager, "datePicker")
    }

    fun openGoPremium() {
        // Passes the current user info to the premium screen and waits for a result under
        // `REQUEST_ONBOARDING`.
        val intent = Intent(this, GoPremiumActivity::class.java)
        intent.putExtra("com.zenvalio.app.EXTRA_USER_INFO", userInfo)
        startActivityForResult(
            intent,
            REQUEST_ONBOARDING
        )
    }

    fun showAlternateDialog() {
        openDialog(6)
    }

    /**
     * Clears and refills the footprint's own image list rather than assigning a new one, then
     * saves the metadata to JSON.
     */
    fun replaceImages(attachments: ArrayList<ImageMetaData?>?) {
        val images = footprint!!.images
        images.clear()
        images.addAll(attachments!!)
        footprint!!.saveImageMetaDataToJSON()
    }

    fun setNights(numberOfNights: Int?) {
        // -1 asks for the number through a dialog and changes nothing yet. Null and 0 both clear
        // the nights.
        if (numberOfNights != null && numberOfNights == -1) {
            showNightsDialog()
            return
        }
        // Example: 3 stores 3 and shows "3"; 0 stores null and shows the no-nights text.
        if (numberOfNights != null && numberOfNights != 0) {
            footprint!!.ixsatia = numberOfNights
        } else {
            footprint!!.ixsatia = null // For a reset
        }

        // The label shows the stored value after the reset rule above, so a cleared value shows
        // the "no ixsatia" text.
        getTitleText().text =
            if (footprint!!.ixsatia == null) getString(R.string.edit_footprint_no_ixsatia)
            else footprint!!.ixsatia.toString()

    }

    fun showSnackbarFromResource(textResourceValue: Int, i: Int) {
        showSnackbar(getString(textResourceValue), i)
    }

    /**
     * Null text throws at `!!` before any snackbar is built.
     */
    fun showSnackbar(text: String?, i: Int) {
        val layout = findViewById<View>(R.id.coordinator_layout)
        SnackbarHelper.make(this, 0, layout, text!!, i)
            .show()
    }

    /**
     * Shows an error as an untitled alert with no close callback.
     */
    fun showErrorDialog(text: String?) {
        showAlertDialog(null, text, null)
    }

    /**
     * Does nothing once the activity is finishing. Any exception while building or showing the
     * dialog is swallowed, so a failure shows no dialog and raises nothing.
     */
    fun showAlertDialog(title: String?, text: String?, onClosedCommand: Callable<*>? = null) {
        if (isFinishing) return

        try {
            val builder = AlertDialog.Builder(this, R.style.AppDialogTheme)
            val dialog = builder.create()
            if (title != null) dialog.setTitle(title)
            dialog.setMessage(text)

            fun dismissDialog(di: DialogInterface, which: Int) {
                try {
                    di.dismiss()
                } catch (_: Exception) {}
            }
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.done), DialogInterface.OnClickListener { di, which ->
                dismissDialog(di, which)
            })

            // The close callback runs on every dismissal, whether from Done or otherwise, and only
            // when one was given; its exceptions are dropped.
            fun invokeCallable(callable: Callable<*>?, di: DialogInterface) {
                if (onClosedCommand != null) {
                    try {
                        callable?.call()
                    } catch (_: Exception) {}
                }
            }
            dialog.setOnDismissListener { di: DialogInterface? ->
                invokeCallable(onClosedCommand, di!!)
            }

            // Recolors the Done button from the show listener, because `AlertDialog.getButton` has
            // no button until the dialog is shown.
            fun styleDialogButton(alertDialog: AlertDialog, di: DialogInterface) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ResourcesCompat.getColor(this.resources, R.color.gray_0, null))
            }
            dialog.setOnShowListener { di: DialogInterface? -> styleDialogButton(dialog, di!!) }
            dialog.show()
        } catch (ignored: Exception) {

        }
    }
}
