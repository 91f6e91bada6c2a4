/*
 * An edit screen for one footprint: it holds the footprint being edited, its map and the user
 * info, and moves form input into that footprint through dialogs, pickers and switches. Location
 * updates, dialogs and an attachment processing service all read or write the shared `footprint`
 * field, so it must be set before most methods run. Many user actions check `busy` first and do
 * nothing while it is set. Dialogs that lock the screen orientation restore it through
 * `ZenvaLioApplication.setActivityOrientation` on every result path.
 */
package com.zenvalio.app.footprintActivity

import adapters.AttachmentsAdapter
import android.Manifest
import android.app.LoaderManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Typeface
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.preference.PreferenceManager
import api.ApiResponseListener
import com.zenvalio.app.BaseActivity
import com.zenvalio.app.ZenvaLioApplication
import com.zenvalio.app.NewEditTripActivity
import com.zenvalio.app.R
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.Map
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.service.AttachmentProcessingService
import com.zenvalio.service.FootprintUploadService
import com.zenvalio.util.SettingsHelper
import com.zenvalio.util.ViewUtils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import databinding.FootprintBinding
import dialogs.AttachmentDialogHost
import dialogs.OptionsDialog
import pickers.PickerListener
import pickers.TimePickerFragment
import sheets.ActivityCallbacks
import storage.SessionManager
import java.util.Calendar

class FootprintActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Cursor>, PickerListener, ApiResponseListener,
    OptionsDialog.OptionsListener, AttachmentDialogHost.DialogResultListener, ActivityCallbacks {

    /**
     * Three restore states, listed here with no use of them in this class.
     */
    enum class RestoreSource {
        NO, FROM_INSTANCE_STATE, NOT_FROM_INSTANCE_STATE;
    }

    /**
     * Set before any of the lazy view properties below is first read, since each of them resolves
     * from it.
     */
    private lateinit var binding: FootprintBinding

    /**
     * Held here, with no read or write of it shown in this class.
     */
    private var pendingLocation: Location? = null
    /**
     * The date and time handed to the time picker as its starting value.
     */
    private var selectedDate = Calendar.getInstance()
    private var imageAdapter: AttachmentsAdapter? = null
    private var locationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    /**
     * While true, the date picker, the dialogs from showDialog and the trip editor all return
     * without opening.
     */
    private var busy = false
    private var outputFilename: String? = null
    /**
     * Position in `footprint.images` of the attachment that dialog types 5 and 9 act on; it must
     * be within range of that list when either type runs.
     */
    private var selectedImageIndex: Int = 0
    private var originalFootprint: Footprint? = null
    private var currentMap: Map? = null
    private var footprint: Footprint? = null
    private var userInfo: UserInfo? = null
    private var firstRun: Boolean = false
    /**
     * Gates markOfflineIfIncomplete; while false that method does nothing.
     */
    private var allowPrompts: Boolean = false

    /**
     * Each view below is read from `binding` on first use and cached after that.
     */
    private val titleInput: EditText by lazy { binding.titleInput }
    private val textInput: EditText by lazy { binding.textInput }
    private val tripSpinner: Spinner by lazy { binding.tripSpinner }
    private val privateSwitch: SwitchCompat by lazy { binding.privateSwitch }
    private val locationSwitch: SwitchCompat by lazy { binding.locationSwitch }
    private val locationContainer: ViewGroup by lazy { binding.locationContainer }
    private val tripText: TextView by lazy { binding.tripText }
    private val dateText: TextView by lazy { binding.dateText }
    private val infoText: TextView by lazy { binding.infoText }
    private val attachmentsLayout: ViewGroup by lazy { binding.attachmentsLayout }
    private val textPreviewContainer: ViewGroup by lazy { binding.textPreviewContainer }
    private val textEditContainer: ViewGroup by lazy { binding.textEditContainer }

    /**
     * Returns without doing anything when fine location permission is missing or when a callback
     * is already registered, so repeated calls register at most one callback.
     */
    private fun startLocationUpdates() {
        // if permission not granted, return now
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) return
        if (locationCallback != null) return // already started

        // The last known location is asked for first, so a position can show before the first
        // update arrives.
        requestLastLocation()
        stopLocationUpdates()
        // While the map is ready, each update only refreshes the content. Otherwise the update's
        // last location is stored and shown, and the content is refreshed only when its accuracy
        // is under 10 metres. For example, a fix with accuracy 25 is stored without a refresh, and
        // one with accuracy 6 is stored and also refreshed.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                if (isMapReady()) {
                    refreshContent()
                } else {
                    val location = locationResult.lastLocation
                    if (location != null) {
                        if (location.accuracy < 10F) {
                            refreshContent()
                        }
                        setCurrentLocation(location)
                        updateLocation(location)
                    }
                }
            }
        }
        // Updates are asked for every 5000 ms.
        val request = LocationRequest.Builder(100, 5000L)
            .c(2)
            .k(true)
            .e(-1L)
            .build()
        // Results are delivered on the main looper, so the callback can touch views directly.
        locationClient!!.requestLocationUpdates(
            request,
            locationCallback!!,
            Looper.getMainLooper()
        )
    }

    /**
     * Hands the current footprint, the user info and the chosen image indexes to the processing
     * service as extras, with the foreground flag set to false. A null list is passed on as null.
     */
    private fun startAttachmentProcessing(indexes: ArrayList<Int>?) {
        val serviceIntent = Intent(applicationContext, AttachmentProcessingService::class.java)
        val bundle = Bundle()
        bundle.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", footprint)
        bundle.putBoolean("com.zenvalio.app.EXTRA_FOREGROUND_SERVICE", false)
        bundle.putParcelable("com.zenvalio.app.EXTRA_USER_INFO", userInfo)
        bundle.putIntegerArrayList("com.zenvalio.app.EXTRA_IMAGE_INDEXES", indexes)
        serviceIntent.putExtras(bundle)
        applicationContext.startService(serviceIntent)
    }

    /**
     * Shows the time picker seeded with `selectedDate`; the picked value comes back through the
     * PickerListener callbacks.
     */
    private fun openDatePicker() {
        if (busy) return
        val fragment = TimePickerFragment()
        fragment.setup(selectedDate, this)
        fragment.show(supportFragmentManager, "timePicker")
    }

    /**
     * Skipped while busy or while the activity is finishing or destroyed; request code 110 marks
     * the result of the trip screen.
     */
    private fun openEditTrip() {
        if(!busy && !isDestroyed && !isFinishing) {
            val intent = Intent(this, NewEditTripActivity::class.java)
            startActivityForResult(intent, 110)
        }
    }

    /**
     * For each activity that can handle `intent`, adds a copy of it pinned to that activity's
     * package. A package with two matching activities is therefore added twice.
     */
    private fun addResolvingIntents(intents: MutableList<Intent>, intent: Intent) {
        val resolveInfo = packageManager.queryIntentActivities(intent, 0)
        for (ri in resolveInfo) {
            val packageName = ri.activityInfo.packageName
            val packageIntent = Intent(intent)
            packageIntent.setPackage(packageName)
            intents.add(packageIntent)
        }
    }

    /**
     * The prefilled value is the larger of `ixsatia` and 15, or "15" when it is null. For example,
     * 20 shows "20" and 3 shows "15".
     */
    private fun showNightsDialog() {
        val dialog = AttachmentDialogHost.newInputInstance(
            2132018062,
            -1,
            2132017470,
            2132017242,
            0,
            true,
            if (footprint!!.ixsatia != null)
                "" + Math.max(footprint!!.ixsatia, 15)
            else
                "15",
            true,
            4,
            true,
            2)
        // Both outcomes restore the orientation that was locked after the dialog was shown.
        dialog.setResultListener(object : AttachmentDialogHost.DialogResultListener {
            override fun onDialogPositiveResult(dialogType: Int, value: String?) {
                ZenvaLioApplication.setActivityOrientation(this@FootprintActivity)
                try {
                    // An empty entry clears the nights. Input that does not parse throws
                    // NumberFormatException, which the catch turns into null. For example, "0"
                    // becomes null, "abc" becomes null and "3" stays 3.
                    if (TextUtils.equals(value, ""))
                        footprint!!.ixsatia = null
                    else {
                        footprint!!.ixsatia = if (value != null) Integer.parseInt(value) else null
                        if (footprint!!.ixsatia < 1)
                            // values below 1 are stored as null
                            footprint!!.ixsatia = null
                    }
                } catch (e: Exception) {
                    // invalid input is stored as null
                    footprint!!.ixsatia = null
                }

                // The displayed nights are refreshed from the stored value on every positive
                // result, including when it became null.
                setNights(footprint!!.ixsatia)
            }

            override fun onDialogNegativeResult(dialogType: Int, result: String) {
                ZenvaLioApplication.setActivityOrientation(this@FootprintActivity)
            }
        })
        dialog.show(supportFragmentManager, "dialog")
        // The orientation is locked after show, so that turning the device cannot rebuild the
        // screen while the dialog is open.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    /**
     * Chooses the dialog by type. Types 1, 5 and 6 do their own work and return early; types 2, 4
     * and 9 build an AttachmentDialogHost that is shown at the end; any other type does nothing.
     */
    private fun showDialog(dialogType: Int) {
        if (busy) return
        val dialog: AttachmentDialogHost
        when (dialogType) {
            // The continue button saves and finishes with false, and cancel only dismisses. The
            // bold styling goes onto the positive button once the dialog is shown.
            1 -> {
                val emptyDlg = AlertDialog.Builder(this).create()
                emptyDlg.setMessage(resources.getString(R.string.upload_interrupted))
                emptyDlg.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    resources.getString(R.string.upload_interrupted_continue)
                ) { _: DialogInterface, _: Int ->
                    saveAndFinish(false)
                }
                emptyDlg.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    resources.getString(R.string.upload_interrupted_cancel)
                ) { d, _ -> d.dismiss() }
                emptyDlg.setOnShowListener {
                    val negB = emptyDlg.getButton(DialogInterface.BUTTON_POSITIVE)
                    negB.setTypeface(negB.typeface, Typeface.BOLD)
                }
                emptyDlg.show()
                return
            }
            2 -> {
                dialog = AttachmentDialogHost.newInstance(2132017248, 2132017247, 2132017470, 2132017245, 2)
                dialog.setResultListener(this)
                // Showing this dialog records a flag in the default shared preferences, so other
                // code can tell the location reminder has been given.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED", true)
                    .apply()
            }
            4 -> {
                dialog = AttachmentDialogHost.newInstance(2132017272, 2132017271, 2132017270, 2132017269, 4)
                dialog.setResultListener(this)
            }
            5 -> {
                if (footprint?.images == null) return
                if (currentMap == null) return
                // The tapped attachment is shown by the view model, and its callback passes the
                // privacy choice to setImagePrivate. Afterwards the index is looked up again from
                // the same attachment.
                val attachment = footprint!!.images[selectedImageIndex]
                viewModel.showImage(attachment!!, true, true) {
                    setImagePrivate(it)
                }
                selectedImageIndex = footprint!!.images.indexOf(attachment)
                return
            }
            6 -> {
                // Focus is cleared first, so an open text field does not keep the keyboard up over
                // the bottom sheet.
                currentFocus?.clearFocus()
                bottomSheet.show()
                return
            }
            9 -> {
                if (footprint?.images == null) return
                val attachment = footprint!!.images[selectedImageIndex]
                // Prefills the caption of the selected attachment; a null caption starts empty.
                // DialogResultHandler receives the result instead of this activity.
                dialog = AttachmentDialogHost.newInputInstance(
                    2132017237,
                    2132017236,
                    2132017234,
                    2132017233,
                    0,
                    true,
                    attachment?.caption,
                    true,
                    100,
                    true,
                    -1
                )
                dialog.setResultListener(DialogResultHandler(this, this))
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            }
            else -> return
        }
        // show throws IllegalStateException when the fragment manager cannot commit, for example
        // after the state is saved. Only type 9 locked the orientation, so only that type unlocks
        // it here.
        try {
            dialog.show(supportFragmentManager, "dialog")
        } catch (ise: IllegalStateException) {
            // the dialog is skipped if it cannot be shown
            if (dialogType == 9) ZenvaLioApplication.setActivityOrientation(this)
        }
    }

    /**
     * Copies the form into `footprint` first. It saves the footprint as offline with sync status 0
     * only when it has a map id and at least one of a non-empty name, text, private text or image
     * list; otherwise nothing is stored.
     */
    private fun markOfflineIfIncomplete() {
        if (!allowPrompts) return
        saveFormToFootprint()
        if (footprint!!.mapId == null)
            return
        if (!(footprint!!.name?.length ?: 0 > 0
            || !TextUtils.isEmpty(footprint!!.text)
            || !TextUtils.isEmpty(footprint!!.textPrivate)
            || !(footprint!!.images == null || footprint!!.images!!.isEmpty()))
        ) return
        footprint!!.offline = true
        footprint!!.syncStatus = 0
        SessionManager.getInstance().saveFootprint(footprint)
    }

    /**
     * Confirming deletes the footprint by object and id through SessionManager, then broadcasts a
     * stop to the upload service. Cancel only dismisses the dialog.
     */
    private fun showDeleteDialog() {
        val removeDialog = AlertDialog.Builder(this).create()
        removeDialog.setMessage(getString(R.string.nest_delete_dialog_title))

        removeDialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            this.getString(R.string.nest_delete_dialog_yes)
        ) { d, _ ->
            d.dismiss()
            SessionManager.getInstance().deleteFootprint(footprint, footprint?.id)
            FootprintUploadService.sendStopBroadcast(this)
        }
        removeDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            this.getString(R.string.nest_delete_dialog_no)
        ) { d, _ -> d.dismiss() }

        removeDialog.setOnShowListener {
            val okB = removeDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            okB.setTypeface(okB.typeface, Typeface.BOLD)
            okB.background = ContextCompat.getDrawable(this, R.drawable.selectable_background_delete_material_light)
        }
        removeDialog.show()
    }

    /**
     * Each URI gets a date from its EXIF data. When that is missing or unreadable, DATE_TAKEN from
     * the media store is used as it stands, and only when that column is absent is DATE_ADDED
     * multiplied by 1000, since it is held in seconds (60 becomes 60000). URIs with no date at all
     * get 0 and are ordered through ZeroLastComparator.
     */
    private fun sortUrisByDate(attachmentsUris: List<Uri>): List<Uri> {
        return attachmentsUris.map { uri ->
            var date: Long? = null

            try {
                contentResolver.openInputStream(uri)?.use { inputStream ->
                    val exif = ExifInterface(inputStream)
                    date = parseExifDate(exif)
                }
            } catch (ex: Exception) {
                // unreadable attachments fall back to the media store dates
            }

            if (date == null) {
                val projection = arrayOf(
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATE_ADDED
                )
                contentResolver.query(uri, projection, null, null, null)?.use {
                    if (it.moveToFirst()) {
                        val idx = it.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
                        if (idx != -1) {
                            date = it.getLong(idx)
                        } else {
                            val idIdx = it.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                            if (idIdx != -1) {
                                date = it.getLong(idIdx) * 1000
                            }
                        }
                    }
                }
            }
            Pair(uri, date ?: 0L)
        }.sortedWith(compareBy(ZeroLastComparator()) { it.second }).map { it.first }
    }

    private fun cancelPendingLookup() {
        viewModel.cancel()
    }

    /**
     * Returning false leaves the touch unconsumed, so the view still gets its normal handling
     * after focus is cleared.
     */
    private fun clearFocusOnTouch(view: View, event: MotionEvent): Boolean {
        currentFocus?.clearFocus()
        return false
    }

    /**
     * A null switch throws NullPointerException here.
     */
    private fun setSwitchChecked(switch: SwitchCompat?, checked: Boolean) {
        switch!!.isChecked = checked
    }

    /**
     * Hides both the location row and the map.
     */
    private fun hideLocationViews() {
        ViewUtils.setVisible(locationContainer, false)
        ViewUtils.setVisible(mapContainer, false)
    }

    private fun expandAttachments() {
        SettingsHelper.expand(attachmentsLayout)
    }

    /**
     * The trip is shown either as a read-only text or as a spinner; these two methods keep exactly
     * one of them visible.
     */
    private fun showTripText() {
        tripSpinner.visibility = View.GONE
        tripText.visibility = View.VISIBLE
    }

    private fun showTripSpinner() {
        tripSpinner.visibility = View.VISIBLE
        tripText.visibility = View.GONE
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Bolds the positive button; it needs the dialog to be shown already, or getButton has no
     * button to return.
     */
    private fun emphasizePositiveButton(alertDialog: AlertDialog, dialog: DialogInterface) {
        val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setTypeface(button.typeface, Typeface.BOLD)
    }

    // switches from the text preview to the editor and opens the keyboard
    private fun onTextPreviewClick(view: View) {
        textPreviewContainer.visibility = View.GONE
        textEditContainer.visibility = View.VISIBLE
        textInput.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun onTripClick(view: View) {
        selectTrip()
    }
}
