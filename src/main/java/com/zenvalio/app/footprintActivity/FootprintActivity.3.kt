/*
 * Edits one footprint. Form fields are copied into footprint and compared with originalFootprint
 * to detect unsaved changes. Saving goes from validateAndSave to showDraftMenu, then confirmSave
 * (which may warn about the date and location flags), then uploadOrSave, which either starts
 * FootprintUploadService or stores the footprint through SessionManager and finishes the activity.
 * selectMap walks a cursor of maps to choose the spinner row and set the private switch. Location
 * is held in currentLocation, cachedLocation and isManualLocation, and copyPictureAsync copies a
 * cached picture to the public DCIM folder on a background thread.
 */
package com.zenvalio.app.footprintActivity

import android.app.LoaderManager
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.location.Location
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import api.ApiResponseListener
import com.zenvalio.app.BaseActivity
import com.zenvalio.app.MainActivity
import com.zenvalio.app.R
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.Map
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.service.FootprintUploadService
import com.zenvalio.util.BottomSheetMenu
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.material.bottomsheet.a_2
import com.google.android.material.snackbar.Snackbar
import databinding.FootprintBinding
import dialogs.AttachmentDialogHost
import dialogs.OptionsDialog
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.DateFormat
import java.text.ParseException
import java.util.Calendar
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlinx.coroutines.delay
import location.LocationUpdateCallback
import pickers.DatePickerListener
import sheets.ActivityCallbacks
import sheets.SheetController
import storage.SessionManager

/**
 * The activity implements the loader, date picker, API, options dialog, attachment dialog and
 * sheet callback interfaces itself, so each of those components reports back to this one object.
 */
class FootprintActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Cursor>, DatePickerListener,
    ApiResponseListener, OptionsDialog.OnOptionSelectedListener,
    AttachmentDialogHost.DialogResultListener, ActivityCallbacks {

    /**
     * selectMap reads this cursor and moves its position. selectMap does nothing while the cursor
     * is null or closed.
     */
    private var mapCursor: Cursor? = null
    private var locationClient: FusedLocationProviderClient? = null
    /**
     * A non-null value means updates are registered. stopLocationUpdates uses it as that flag.
     */
    private var locationCallback: LocationUpdateCallback? = null
    private var currentLocation: Location? = null
    private var cachedLocation: Location? = null
    /**
     * When true, a change of coordinates counts as an unsaved change, and validateAndSave skips
     * the missing-location dialog.
     */
    private var isManualLocation: Boolean = false
    private lateinit var bottomSheet: Lazy<a_2>
    /**
     * waitWhileUploading polls this flag.
     */
    private var isUploading: Boolean = false
    private var imageUri: Uri? = null
    private var saveMenuItem: MenuItem? = null
    /**
     * The file name under cacheDir/pictures. copyPictureToGallery reuses it as the name of the
     * gallery copy.
     */
    private var outputFilename: String? = null
    private lateinit var attachmentHelper: Lazy<SheetController>
    /**
     * populateFields sets this only when the footprint has images. The NO value is never assigned
     * by the code shown.
     */
    private var instanceStateSource: RestoreSource? = null
    enum class RestoreSource {
        NO,
        FROM_INSTANCE_STATE,
        NOT_FROM_INSTANCE_STATE
    }

    /**
     * The baseline that checkUnsavedChanges compares the edited footprint against.
     */
    private var originalFootprint: Footprint? = null
    private var footprint: Footprint? = null

    /**
     * The form is written into footprint first, so the comparison sees what is currently typed.
     * The copy of the original takes the edited footprint's id, so a differing id alone does not
     * count as a modification. A coordinate change only counts when the location was set manually.
     */
    private fun checkUnsavedChanges(): Boolean {
        saveFormToFootprint()
        val isDateChanged = isDateChanged()
        val isLocationChanged = hasCoordinatesChanged() && isManualLocation
        val compareFootprint = Footprint(originalFootprint)
        compareFootprint.id = footprint!!.id
        return (footprint!!.wasModified(compareFootprint) || isDateChanged || isLocationChanged)
    }

    private var currentMap: Map? = null

    private var userInfo: UserInfo? = null

    private var editing = false
    private lateinit var binding: FootprintBinding

    private fun getContainerLayout() = binding.i
    private fun getOverlayLayout() = binding.w
    private fun getSecondaryLayout() = binding.B
    private fun getContentView() = binding.j
    private fun getLabelView() = binding.l
    private fun getLoadingSpinner() = binding.x

    /**
     * These are two separate menu instances, each built on first access.
     */
    private val dialogHelper by lazy { BottomSheetMenu(this) }
    private val locationHelper by lazy { BottomSheetMenu(this) }
    /**
     * The getter resolves the lazy value on every access. attachmentHelper must be assigned before
     * the first read, or the lateinit access throws.
     */
    private val attachment: SheetController
        get() = attachmentHelper.value
    private val bottomSheetDialog: a_2
        get() = bottomSheet.value

    /**
     * saveAndFinish2 uses this to choose between launching MainActivity and returning a result to
     * the caller.
     */
    private var createdNew = false
    /**
     * Stays null until a date is chosen or populateFields reads one from the footprint. formatDate
     * returns null in that case.
     */
    private var selectedDate: Calendar? = null

    /** Stops the location updates, if they were requested. */
    private fun stopLocationUpdates() {
        // The null check and the reset below make repeated calls harmless: after the first call,
        // later ones do nothing.
        if (locationCallback != null) {
            locationClient!!.removeLocationUpdates(locationCallback!!)
            locationCallback = null
        }
    }

    /**
     * Each call creates its own single-thread executor. shutdown lets the queued copy run to the
     * end and then ends the thread, without blocking the caller.
     */
    private fun copyPictureAsync() {
        val exeService = Executors.newSingleThreadExecutor()
        exeService.execute {
            copyPictureToGallery()
        }
        exeService.shutdown()
    }

    /**
     * Reads the cached picture through the FileProvider authority, copies it to DCIM/ZenvaLio
     * in 1 KB chunks, then asks the media scanner to index it. Every exception is swallowed, so a
     * failed copy is silent.
     */
    private fun copyPictureToGallery() {
        // The source must be the file written under cacheDir/pictures. It is opened through a
        // content URI from the FileProvider authority rather than by direct path.
        val pictureFolder = File(cacheDir, "pictures")
        val photoURI = FileProvider.getUriForFile(
            this,
            "com.zenvalio.fileprovider",
            File(pictureFolder, outputFilename)
        )

        try {
            val target: File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val pictureDirectory = File(target, "ZenvaLio/")
            if (!pictureDirectory.exists()) {
                pictureDirectory.mkdirs()
            }
            val source: InputStream? = contentResolver.openInputStream(photoURI)
            // If the resolver returns no stream, nothing is copied and the media scanner is not
            // called.
            if (source == null) return
            val destFile = File(pictureDirectory, outputFilename)
            source.use {
                val dest: OutputStream = FileOutputStream(destFile)
                dest.use {
                    val buf = ByteArray(1024)
                    var len: Int
                    // The also block stores the byte count before the comparison. The last,
                    // partial chunk therefore writes only the bytes actually read, and -1 ends the
                    // loop.
                    while (source.read(buf).also { len = it } != -1) {
                        dest.write(buf, 0, len)
                    }
                    dest.flush()
                }
            }
            // The completion callback is empty, so the scan result is ignored.
            MediaScannerConnection.scanFile(
                this,
                arrayOf(destFile.toString()),
                null
            ) { _, _ -> }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Waits up to five times 100 ms while an upload is running.
     *
     * @return true if the upload is still running afterwards, false otherwise.
     */
    private suspend fun waitWhileUploading(): Boolean {
        // The flag is checked before each of five 100 ms delays, with a final check after the last
        // delay, so the wait is at most about 500 ms. If the upload ends at 250 ms, the check at
        // 300 ms returns false.
        if (!isUploading) return false
        for (i in 0..4) {
            if (!isUploading) return false
            delay(100L)
        }
        return isUploading
    }

    /** Retrieves the formatted date from the current Date object. */
    private fun getFormattedDate(): String? = formatDate(selectedDate)

    private fun formatDate(calendar: Calendar?): String? {
        // Uses the default locale's MEDIUM date style and returns null when the argument is null.
        return if (calendar == null) null
        else DateFormat.getDateInstance(DateFormat.MEDIUM).format(selectedDate!!.getTime())
    }

    /** Builds a decimal format pattern with the given number of optional decimals. */
    private fun getDecimalPattern(decimals: Int): String {
        // decimals = 3 gives "#.###" and decimals = 0 gives "#.", so every decimal place is
        // optional.
        val builder = StringBuilder()
        builder.append("#.")
        for (i in 0 until decimals) {
            builder.append('#')
        }
        return builder.toString()
    }

    private fun setSaveMenuItemEnabled(enabled: Boolean) {
        if (saveMenuItem == null) return
        // The icon changes only on API 26 and later. The enabled state below is set on every
        // version.
        if (Build.VERSION.SDK_INT >= 26) {
            saveMenuItem!!.setIcon(ContextCompat.getDrawable(this, if (enabled) 2131231188 else 2131231189))
        }
        saveMenuItem!!.setEnabled(enabled)
    }

    /**
     * Each row read becomes currentMap, and a row matches by name or id. With rows A, B, C and id
     * "B", row A is remembered as the first row, B matches, and spinner position 1 is selected.
     * With an unknown id, the cursor runs past C and position 0 is selected.
     */
    private fun selectMap(mapNameOrId: String?) {
        if (mapCursor == null || mapCursor!!.isClosed) return
        var select = 0
        var map: Map? = null
        if (mapCursor!!.moveToFirst()) {
            var firstPosition = 0
            while (true) {
                if (mapCursor!!.isAfterLast) {
                    select = firstPosition
                    break
                }
                val m = Map(mapCursor)
                currentMap = m
                if (map == null) {
                    firstPosition = mapCursor!!.position
                    // A null argument selects the first row without looking for a match.
                    if (mapNameOrId == null) {
                        select = firstPosition
                        map = m
                        break
                    }
                    map = m
                }
                // A match also needs a non-null map name and a loaded footprint.
                if (currentMap!!.name != null && footprint != null &&
                    (currentMap!!.name == mapNameOrId || currentMap!!.id == mapNameOrId)
                ) {
                    getMapSpinner().setSelection(mapCursor!!.position)
                    // The switch stays editable only for a non-private map and a date that is not
                    // in the future. Otherwise it is forced on and disabled.
                    if (!currentMap!!.isPrivate && !isDateInFuture()) {
                        getPrivateSwitch().setEnabled(true)
                        getPrivateSwitch().setChecked(footprint!!._private != null && footprint!!._private)
                    } else {
                        getPrivateSwitch().setEnabled(false)
                        getPrivateSwitch().setChecked(true)
                    }
                    return
                }
                mapCursor!!.moveToNext()
            }
        }
        // map is only null when the cursor has no rows, and then the spinner is left untouched.
        if (map != null) {
            getMapSpinner().setSelection(select)
        }
    }

    /**
     * Validate if the entered information is valid before kicking off the upload process.
     */
    private fun validateAndSave() {

        // A snackbar shows this message in only two cases: gallery images are still being
        // prepared, or the footprint has no map.
        val message: Int

        // If still waiting for gallery pictures to be processed.
        if (hasPreparingImages()) {
            message = R.string.uploading_images
        } else {
            // Do the necessary updates.
            saveFormToFootprint()

            // If there is no map associated, nothing to do.
            if (footprint!!.mapId != null) {
                // Check if the name is valid.
                if (!isNameValid()) {
                    return
                }
                // Hide the keyboard from the focused field.
                try {
                    // Only the focused field among the three inputs has its keyboard hidden. Any
                    // failure here is ignored, so saving continues.
                    val keyboard = this.getSystemService("input_method") as InputMethodManager
                    if (getCommentField().isFocused()) {
                        keyboard.hideSoftInputFromWindow(getCommentField().getWindowToken(), 0)
                    } else if (getNameInput().isFocused()) {
                        keyboard.hideSoftInputFromWindow(getNameInput().getWindowToken(), 0)
                    } else if (getTextInput().isFocused()) {
                        keyboard.hideSoftInputFromWindow(getTextInput().getWindowToken(), 0)
                    }
                } catch (e: Exception) {
                }

                // With no manual, current or cached location, dialog 4 is shown instead of the
                // save menu.
                if (!isManualLocation && currentLocation == null && cachedLocation == null) {
                    showDialog(4)
                } else {
                    showDraftMenu()
                }
                return
            }
            message = R.string.addFootprintLocalizationError
        }
        showSnackbarFromResource(message, Snackbar.LENGTH_LONG)
    }

    private fun showDraftMenu() {
        val dialog = OptionsDialog.newInstance(
            null, null,
            if (footprint!!.wasUploaded()) 2130903045 else 2130903044, 2130903043, 0
        )

        // Position 0 saves or uploads, position 1 saves as a draft, and other positions are
        // ignored.
        dialog.setListener { _, position ->
            when (position) {
                0 -> confirmSave(false)
                1 -> confirmSave(true)
                else -> {}
            }
        }
        dialog.show(getFragmentManager(), "footprint_check_draft_menu")
    }

    /**
     * Asks for confirmation when the date or the location may be wrong before saving or uploading.
     *
     * @param isDraft boolean value. True if this is actually saving a Draft. False otherwise.
     */
    private fun confirmSave(isDraft: Boolean) {
        // This warning shows for a footprint that is not yet uploaded, has a manual location and
        // has no manual date. The positive button only dismisses the dialog, cancelling the save.
        // The negative button continues with uploadOrSave.
        if ((footprint!!.wasUploaded() == false) && (footprint!!.manualLocationFlag == true) && (footprint!!.manualDatetimeFlag == false)
        ) {
            val builder = AlertDialog.Builder(this).create()
            builder.setTitle(resources.getString(R.string.WARNING_missingDateTitle))
            builder.setMessage(resources.getString(R.string.WARNING_missingDateText))
            val yesText = resources.getString(R.string.ALERT_yes)
            val noText = resources.getString(R.string.ALERT_no)
            builder.setButton(
                DialogInterface.BUTTON_POSITIVE,
                yesText
            ) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            builder.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                noText
            ) { dialogInterface, _ ->
                dialogInterface.dismiss()
                uploadOrSave(isDraft)
            }
            builder.show()
            return
        }

        if (footprint!!.wasUploaded() == false) {
            // This check applies only to an automatic location with a manually chosen date.
            if ((footprint!!.manualLocationFlag == false) && (footprint!!.manualDatetimeFlag == true && selectedDate != null)) {
                val currentTime = Calendar.getInstance().timeInMillis
                val selectedTime = selectedDate!!.timeInMillis
                // The threshold is one hour, 3,600,000 ms. A date chosen two hours away from now
                // gives 7,200,000 and shows the warning, whether the date is in the past or the
                // future.
                if (abs((currentTime - selectedTime).toDouble()) > (60 * 60 * 1000)) {
                    val builder = AlertDialog.Builder(this).create()
                    builder.setTitle(resources.getString(R.string.WARNING_dateTimeErrorTitle))
                    builder.setMessage(resources.getString(R.string.WARNING_dateTimeErrorText))
                    val yesText = resources.getString(R.string.alertUploadChange)
                    val noText = resources.getString(R.string.ALERT_no)
                    builder.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        yesText
                    ) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    builder.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        noText
                    ) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        uploadOrSave(isDraft)
                    }
                    builder.show()
                    return
                }
            }
        }

        uploadOrSave(isDraft)
    }

    private fun uploadOrSave(isDraft: Boolean) {
        // An uploaded footprint that is not saved as a draft goes through the API. When
        // isProcessing returns false, only the no-network snackbar appears and nothing is sent or
        // stored.
        if (footprint!!.wasUploaded() == true && !isDraft) {
            if (!isProcessing()) {
                showSnackbarFromResource(R.string.alert_no_network_upload, Snackbar.LENGTH_LONG)
            } else {
                // Do the calling to the API to upload it.
                showLoading()
                // The loading indicator appears before the service starts, and the activity stays
                // open.
                FootprintUploadService.startUpload(this, footprint)
            }
        } else {
            // Store it.
            saveAndFinish2(isDraft)
        }
    }

    private fun saveAndFinish2(isDraft: Boolean) {
        // Store it.
        footprint!!.offline = true
        footprint!!.syncStatus = 0
        SessionManager.getInstance().saveFootprint(footprint)

        // For a new footprint, a non-draft save records its id in shared preferences before
        // MainActivity is launched.
        if (createdNew) {
            setResult(RESULT_OK)
            val returnIntent = Intent(this, MainActivity::class.java)
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)

            if (!isDraft) {
                val editor = prefs.edit()
                editor.putString(
                    "com.zenvalio.app.SHARED_PREF_INITIAL_FOOTPRINT_UPLOAD",
                    footprint!!.id
                ).apply()
            }
            startActivity(returnIntent)
        } else {
            // For an existing footprint, the footprint is returned as a parcelable extra only when
            // it is not a draft. A draft save returns an empty bundle.
            val mBundle = Bundle()
            if (!isDraft) {
                mBundle.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT_UPLOAD", footprint)
            }
            val activityIntent = Intent()
            activityIntent.putExtras(mBundle)
            setResult(RESULT_OK, activityIntent)
        }
        // The activity finishes in both branches.
        finish()
    }

    private fun setInstanceStateSource(isFromInstanceState: Boolean) {
        instanceStateSource = if (isFromInstanceState) RestoreSource.FROM_INSTANCE_STATE else RestoreSource.NOT_FROM_INSTANCE_STATE
    }

    private fun populateFields(isFromInstanceState: Boolean) {
        // footprint.name fills the field returned by getCommentField, and footprint.text fills the
        // one returned by getNameInput.
        footprint!!.name?.let {
            getCommentField().setText(footprint!!.name)
        }

        footprint!!.text?.let {
            getNameInput().setText(footprint!!.text)
        }

        // A non-empty private text switches the caption from display to editor.
        if (!TextUtils.isEmpty(footprint!!.textPrivate)) {
            getTextInput().setText(footprint!!.textPrivate)
            getCaptionDisplay().setVisibility(android.view.View.GONE)
            getCaptionEditor().setVisibility(android.view.View.VISIBLE)
        }

        // Only a true value is applied, so the switch is never explicitly unchecked here.
        if (footprint!!._private) {
            setSwitchChecked(getPrivateSwitch(), true)
        }

        footprint!!.dateLocal?.let {
            if (selectedDate == null) {
                selectedDate = Calendar.getInstance()
            }
            try {
                val date = footprint!!.getLocalDate()
                selectedDate!!.setTime(date)
                // A full-day date takes the current hour and minute. A full-day entry opened at
                // 14:30 shows 14:30 on its stored day.
                if (footprint!!.dateFullDay) {
                    val today = Calendar.getInstance()
                    selectedDate!![Calendar.HOUR_OF_DAY] = today[Calendar.HOUR_OF_DAY]
                    selectedDate!![Calendar.MINUTE] = today[Calendar.MINUTE]
                }
                showDateTime(getFormattedDate(), formatSelectedTime())
                updatePlannedState()
            } catch (e: ParseException) {
                "Error parsing date: " + footprint!!.dateLocal
            }
        }

        // Images.
        footprint!!.images?.let {
            // instanceStateSource is only recorded when the footprint carries at least one image.
            if (footprint!!.imagesSize > 0) {
                setInstanceStateSource(isFromInstanceState)
            }
        }
    }
}
