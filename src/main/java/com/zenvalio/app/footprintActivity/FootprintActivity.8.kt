/*
 * Runs the screen where one footprint is created or edited. The user attaches photos, videos,
 * documents, GPX and PDF files, picks a map from a spinner, and sets a location and date. Button
 * handlers launch pickers or other activities with numeric request codes. onActivityResult
 * dispatches each result by that code: it grants read access on returned URIs, adds them through
 * addAttachment, and passes the added indices to finishFootprintSync. Fields such as footprint,
 * userInfo, currentLocation, isManualLocation and the adapters are shared across these callbacks.
 * userInfo and footprint are dereferenced with !! in the PDF chooser and in the 1122 and 1123
 * results, so they must be non-null by then.
 */
package com.zenvalio.app.footprintActivity

import dialogs.AttachmentDialogHost
import dialogs.OptionsDialog
import adapters.AttachmentsAdapter
import api.ApiResponseListener
import android.app.LoaderManager
import android.content.Intent
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.location.Location
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenvalio.app.BaseActivity
import com.zenvalio.app.R
import com.zenvalio.app.attachmentPreview.AttachmentPreviewActivity
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.Map
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.location.EditLocationActivity
import callbacks.ActivityCallbacks
import editor.EditorListener
import java.text.ParseException
import java.util.Calendar

/**
 * Implements loader callbacks for the map cursor, plus editor, API, options-dialog,
 * attachment-dialog and activity callbacks. The loader with id _tripLoaderId is restarted when a
 * map comes back under request 110.
 */
class FootprintActivity : BaseActivity(),
    LoaderManager.LoaderCallbacks<Cursor>, EditorListener, ApiResponseListener,
    OptionsDialog.OptionListener, AttachmentDialogHost.DialogResultListener, ActivityCallbacks {

    /**
     * Holds the URI used by the camera result 102, which adds it as a photo and then sets it back
     * to null. A second 102 result with no new URI therefore does nothing.
     */
    private var imageUri: Uri? = null

    private var footprint: Footprint? = null
    /**
     * Name of the map returned under request 110, stored just before the map loader is restarted.
     */
    private var pendingMapId: String? = null

    private var userInfo: UserInfo? = null

    private var imageAdapter: AttachmentsAdapter? = null

    private var mapAdapter: SimpleCursorAdapter? = null
    /**
     * Loader id that the 110 result restarts after pendingMapId is set.
     */
    private var _tripLoaderId = -3

    /**
     * Decides what back does: true shows the delete dialog, false saves and finishes.
     */
    private var editingExisting = false
    /**
     * Cleared in finish and set back to true at the start of every activity result.
     */
    private var allowPrompts = false
    /**
     * Index of the attachment that preview and delete act on. It is also sent to the preview
     * activity.
     */
    private var selectedImageIndex = 0
    /**
     * Reset to false at the start of every activity result, whatever the request code.
     */
    private var busy = false
    /**
     * editLocation uses currentLocation first and falls back to cachedLocation only when
     * currentLocation is null.
     */
    private var currentLocation: Location? = null
    private var cachedLocation: Location? = null
    /**
     * Sent to the location editor. The 301 result clears it when the editor returns OK with
     * neither coordinates nor the photo-location flag.
     */
    private var isManualLocation = false

    /**
     * Sent with the footprint to the preview activity.
     */
    private var currentMap: Map? = null


    override fun onBackPressed() {

        if (editingExisting) {
            showDeleteDialog()
        }
        else {
            saveAndFinish(true)
        }
    }

    /**
     * Each of these handlers takes a View so it can be bound from a layout onClick attribute; the
     * view argument itself is not read.
     */
    fun addAttachmentsTakePhoto(view: View) {
        launchCamera()
    }

    fun addAttachmentsChooseDocuments(view: View) {
        launchMediaPicker()
    }

    fun addAttachmentsChoosePhotos(view: View) {
        launchImagePicker()
    }

    fun addAttachmentsChooseVideos(view: View) {
        launchVideoPicker()
    }

    /**
     * Allows at most one GPX attachment: if one already exists, a snackbar is shown and the picker
     * never opens. The picker result arrives under request 107.
     */
    fun addAttachmentsChooseGPX(view: View) {
        getBottomSheet().dismiss()

        if (countGpxAttachments() > 0) {
            showSnackbarFromResource(2132017550, 0)
            return
        }
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Any MIME type is offered, so the only GPX check made before picking is the count above.
        intent.type = "*/*"
        startActivityForResult(intent, 107)
    }

    @Suppress("deprecation")
    fun addAttachmentsChoosePDF(view: View) {
        getBottomSheet().dismiss()

        // The picker is blocked once the PDF count reaches userInfo.maxPDFCount; for example, a
        // limit of 3 with 3 PDFs attached stops here. Premium users get an error dialog and others
        // an alert dialog.
        if (countPdfAttachments() >= userInfo!!.maxPDFCount) {

            if (userInfo!!.premium) {
                showErrorDialog(getString(2132017569))
            } else {
                showAlertDialog(getString(2132017568))
            }
            getBottomSheet().dismiss()
            return
        }
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)

        // Only premium users may pick several PDFs at once; both the standard multiple-selection
        // extra and the "multi-pick" extra are set. The result arrives under request 108.
        if (userInfo!!.premium) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra("multi-pick", true);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/pdf"
        startActivityForResult(intent, 108)
    }



    @Suppress("deprecation")
    fun menuGoPremium(view: View) {
        openGoPremium()
    }

    /**
     * Clears allowPrompts before finishing, then replaces the exit animation with the given
     * transition pair.
     */
    override fun finish() {
        allowPrompts = false
        super.finish()
        overridePendingTransition(2130771990, 2130771982)
    }

    /**
     * Like the other attachment actions, this cancels any pending lookup before acting.
     */
    override fun editCaption(v: View) {
        cancelPendingLookup()
        showEditorDialog(9)
    }

    /**
     * Sends the footprint, the selected index and the current map to the preview activity. A
     * RESULT_OK under 112 reloads the footprint from the returned intent. The manual transition
     * runs only below API level 34 (UPSIDE_DOWN_CAKE).
     */
    override fun attachmentPreview(v: View) {
        cancelPendingLookup()
        val intent = Intent(this, AttachmentPreviewActivity::class.java)
        intent.putExtra("com.zenvalio.app.BUNDLE_ASSETS_FOOTPRINT", footprint)
        intent.putExtra("com.zenvalio.app.SELECTED_IMAGE_INDEX", selectedImageIndex)
        intent.putExtra("com.zenvalio.app.BUNDLE_ASSETS_TRIP", currentMap)
        startActivityForResult(intent, 112)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            overridePendingTransition(2130771988, 2130771990)
    }

    override fun deleteAttachment(v: View) {
        cancelPendingLookup()
        removeImageAt(selectedImageIndex)
    }

    /**
     * Builds the location-editor intent from the manual flag, the active coordinates (left out
     * when both locations are null) and the map at the spinner's selected row. A missing or closed
     * cursor skips the map. A CursorIndexOutOfBoundsException while reading the row is caught, so
     * the editor still starts, just without a map. The result arrives under 301.
     */
    @Suppress("deprecation")
    fun editLocation(view: View) {
        val intent = Intent(this, EditLocationActivity::class.java)
        intent.putExtra("com.zenvalio.app.EXTRA_MANUAL_LOCATION", isManualLocation)

        val activeLocation = currentLocation ?: cachedLocation
        if (activeLocation != null) {
            intent.putExtra("com.zenvalio.location.LATITUDE", activeLocation.latitude)
            intent.putExtra("com.zenvalio.location.LONGITUDE", activeLocation.longitude)
        }

        try {
            mapAdapter?.cursor?.takeIf { !it.isClosed }?.also {
                it.moveToPosition(loadingSpinner.selectedItemPosition)
                val map = Map(it)
                intent.putExtra("com.zenvalio.app.EXTRA_MAP", map)
            }
        } catch (_: CursorIndexOutOfBoundsException) {
        }

        startActivityForResult(intent, 301)
    }

    /**
     * The request code picks the branch. Codes with no branch are ignored, and cancelled results
     * in every branch change nothing beyond the busy and allowPrompts reset.
     */
    @Suppress("deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, returnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, returnedIntent)
        busy = false
        allowPrompts = true
        when (requestCode) {
            301 -> {
                if (resultCode == RESULT_OK) {
                    // There are three outcomes. Returned coordinates become a manual location. A
                    // photo-location flag shows a popup. Neither leaves OK with no location, which
                    // clears isManualLocation and currentLocation.
                    if (returnedIntent?.hasExtra("com.zenvalio.location.LATITUDE") == true) {
                        // LATITUDE is known to exist here, so the -1.0 default can only apply to a
                        // missing LONGITUDE.
                        val latitude =
                            returnedIntent.getDoubleExtra("com.zenvalio.location.LATITUDE", -1.0)
                        val longitude =
                            returnedIntent.getDoubleExtra("com.zenvalio.location.LONGITUDE", -1.0)
                        val locationName =
                            returnedIntent.getStringExtra("com.zenvalio.map.EXTRA_LOCATION_TEXT")

                        // The returned place name fills the comment field only when the field is
                        // empty or whitespace. For example, "  " is replaced, while "Lunch" is
                        // kept.
                        if (locationName != null) {
                            if (commentField.text != null &&
                                commentField.text.toString().trim { it <= ' ' }.isNotEmpty()
                            )
                                ; // Keep old text
                            else
                                commentField.setText(locationName)
                        }
                        val dateString =
                            returnedIntent.getStringExtra("com.zenvalio.location.EXTRA_DATE")
                        if (dateString != null) {
                            // If the date fails to parse or getLocalDate returns null, the date is
                            // left as it was. Otherwise the calendar is set and onDateSelected
                            // receives the same Calendar.
                            try {
                                val date = Footprint.getLocalDate(dateString)
                                if (date != null) {
                                    val newCalendar = Calendar.getInstance()
                                    newCalendar.time = date
                                    setCalendarDate(newCalendar, false)
                                    onDateSelected(newCalendar)
                                }
                            } catch (_: ParseException) {
                            }
                        }

                        // The location is built with provider "manual" and accuracy 0 before
                        // applyManualLocation receives it.
                        val newLocation = Location("manual")
                        newLocation.latitude = latitude
                        newLocation.longitude = longitude
                        newLocation.accuracy = 0F
                        applyManualLocation(newLocation)
                    } else if (returnedIntent?.hasExtra("com.zenvalio.location.EXTRA_OPEN_PHOTO_LOCATION_POPUP") == true) {
                        try {
                            // Any exception while building or showing the popup is swallowed, so
                            // this branch cannot throw out of the result handler.
                            val alertDialog = AlertDialog.Builder(this).create()
                            alertDialog.setTitle(2132017475)
                            alertDialog.setMessage(getString(2132017715))

                            alertDialog.setButton(
                                AlertDialog.BUTTON_POSITIVE,
                                getString(2132017470)
                            ) { dialog, which -> dismissAlert(dialog, which) }

                            alertDialog.setOnShowListener { dialog ->
                                onAlertShow(alertDialog, dialog)
                            }
                            alertDialog.show()
                        } catch (_: Exception) {}
                    } else {
                        isManualLocation = false
                        currentLocation = null
                    }
                }
            }
            110 -> {
                if (resultCode == RESULT_OK) {
                    // returnedIntent!! throws if OK arrives with no intent. A null map or a null
                    // name returns early without touching the loader.
                    val map = returnedIntent!!.getParcelableExtra<Map>("com.zenvalio.app.EXTRA_MAP")
                    // if map not null
                    val id = map?.name ?: return
                    pendingMapId = id
                    loaderManager.restartLoader(_tripLoaderId, null, this)
                }
            }
            111 -> {
                if (resultCode == RESULT_OK) {
                    openEditTrip()
                }
            }
            112 -> {
                if (resultCode == RESULT_OK) {
                    loadFootprintFromIntent(returnedIntent)
                }
            }
            // A premium user info hides the go-premium entry, relabels the new-trip entry and
            // refreshes the attachment list. A non-premium one only replaces userInfo.
            1122 -> if (resultCode == RESULT_OK) {
                if (returnedIntent?.hasExtra("com.zenvalio.app.EXTRA_USER_INFO") == true) {
                    userInfo = returnedIntent.extras!!.getParcelable("com.zenvalio.app.EXTRA_USER_INFO")
                    if (userInfo!!.premium) {
                        findViewById<View>(R.id.menuGoPremium).visibility = View.GONE
                        val menuNewTrip = findViewById<TextView>(R.id.menuNewTrip)
                        menuNewTrip.text = getString(2132017804)
                        imageAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            1123 -> if (resultCode == RESULT_OK) {
                if (returnedIntent?.extras != null) {
                    // Copies display and weather fields into footprint. Missing keys read as
                    // false, null or 0, so absent extras overwrite existing values. placemark
                    // becomes "marker" when the aside-route flag is true and null otherwise.
                    footprint!!.hideOnMap =
                        returnedIntent.extras!!.getBoolean("com.zenvalio.app.EXTRA_HIDE_ON_MAP", false)

                    val route = returnedIntent.extras!!.getBoolean("com.zenvalio.app.EXTRA_ASIDE_ROUTE", false)
                    if (route)
                        footprint!!.placemark = "marker"
                    else
                        footprint!!.placemark = null

                    footprint!!.pushOff = returnedIntent.extras!!.getBoolean("com.zenvalio.app.EXTRA_PUSH_OFF")
                    footprint!!.weatherTemp = returnedIntent.extras!!.getString("com.zenvalio.app.EXTRA_WEATHER_TEMP")
                    footprint!!.weatherIcon = returnedIntent.extras!!.getString("com.zenvalio.app.EXTRA_WEATHER_ICON")
                    footprint!!.altitude = returnedIntent.extras!!.getInt("com.zenvalio.app.EXTRA_ALTITUDE")
                }
            }
            // URIs come from clipData when several items were picked, else from data; each gets a
            // read grant, and a SecurityException is ignored. They are sorted by sortUrisByDate
            // and added as photos in that order. The loop stops at the first -1 index, so five
            // picks with a failure on the third add only the first two.
            101 -> {
                if (resultCode == RESULT_OK) {
                    if (returnedIntent == null) return
                    val uris = ArrayList<Uri>()
                    val clip = returnedIntent.clipData
                    if (clip != null) {
                        for (i in 0 until clip.itemCount) {
                            val uri = clip.getItemAt(i).uri
                            try {
                                grantUriPermission(
                                    packageName,
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            } catch (_: SecurityException) {
                            }
                            uris.add(uri)
                        }
                    } else {
                        val singleUri = returnedIntent.data
                        if (singleUri != null) {
                            try {
                                grantUriPermission(
                                    packageName,
                                    singleUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            } catch (_: SecurityException) {
                            }
                            uris.add(singleUri)
                        }
                    }
                    // Sorting happens before any addAttachment call, so the indices handed to
                    // finishFootprintSync follow date order, not picker order.
                    val sortedUris = sortUrisByDate(uris)
                    val added = ArrayList<Int>()
                    for (uri in sortedUris) {
                        val idx = addAttachment(uri, "photo")
                        if (idx == -1) break
                        added.add(idx)
                    }
                    finishFootprintSync(added)
                }
            }
            // The photo is added before copyPictureAsync runs, and imageUri is cleared only after
            // both steps. Sync runs only when a real index came back, while the copy runs either
            // way.
            102 -> if (resultCode == RESULT_OK) {

                if (imageUri != null) {
                    val idx = addAttachment(imageUri!!, "photo")
                    if (idx != -1) {
                        finishFootprintSync(arrayListOf(idx))
                    }
                    copyPictureAsync()
                    imageUri = null
                }
            }
            // Requests 103 and 104 both rerun checkLocationAccess on success.
            103 -> if (resultCode == RESULT_OK) {
                checkLocationAccess()
            }
            104 -> if (resultCode == RESULT_OK) {
                checkLocationAccess()
            }
            // Videos are added in picker order without date sorting. With clipData every item is
            // tried, and the early return skips the single-URI path. Without it, a null data
            // returns silently.
            105 -> {
                if (resultCode == RESULT_OK) {
                    if (returnedIntent == null) return
                    val clip = returnedIntent.clipData
                    if (clip != null) {
                        val added = ArrayList<Int>()
                        for (i in 0 until clip.itemCount) {

                            val uri = clip.getItemAt(i).uri
                            try {
                                grantUriPermission(
                                    packageName,
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            } catch (_: SecurityException) {
                            }
                            val idx = addAttachment(uri, "video")
                            if (idx == -1) break
                            added.add(idx)
                        }
                        finishFootprintSync(added)
                        return
                    }
                    val singleUri = returnedIntent.data ?: return
                    try {
                        grantUriPermission(packageName, singleUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    } catch (_: SecurityException) {
                    }
                    val idx = addAttachment(singleUri, "video")
                    if (idx != -1) {
                        finishFootprintSync(arrayListOf(idx))
                    }
                }
            }
            // Same gathering as 101, but addAttachment gets no type argument. A failure stops the
            // loop and only the indices added so far are synced.
            106 -> {
                if (resultCode == RESULT_OK) {
                    if (returnedIntent == null) return
                    val uris = ArrayList<Uri>()
                    val added = ArrayList<Int>()
                    val clip = returnedIntent.clipData
                    if (clip != null) {
                        for (i in 0 until clip.itemCount) {
                            val uri = clip.getItemAt(i).uri
                            try {
                                grantUriPermission(
                                    packageName,
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            } catch (_: SecurityException) {
                            }
                            uris.add(uri)
                        }
                    } else {
                        val singleUri = returnedIntent.data ?: return
                        try {
                            grantUriPermission(
                                packageName,
                                singleUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                            )
                        } catch (_: SecurityException) {
                        }
                        uris.add(singleUri)
                    }
                    val sortedUris = sortUrisByDate(uris)
                    for (uri in sortedUris) {
                        val idx = addAttachment(uri)
                        if (idx == -1) break
                        added.add(idx)
                    }
                    finishFootprintSync(added)
                }
            }
            // With clipData each item is added without a type argument, while a single URI is
            // added with "gpx". The single path syncs only when the index is not -1.
            107 -> {
                if (resultCode == RESULT_OK) {
                    if (returnedIntent == null) return
                    val clip = returnedIntent.clipData
                    if (clip != null) {
                        val added = ArrayList<Int>()
                        for (i in 0 until clip.itemCount) {
                            val uri = clip.getItemAt(i).uri
                            try {
                                grantUriPermission(
                                    packageName,
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            } catch (_: SecurityException) {
                            }
                            val idx = addAttachment(uri)
                            if (idx == -1) break
                            added.add(idx)
                        }
                        finishFootprintSync(added)
                        return
                    }
                    val singleUri = returnedIntent.data ?: return
                    try {
                        grantUriPermission(packageName, singleUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    } catch (_: SecurityException) {
                    }
                    val idx = addAttachment(singleUri, "gpx")
                    if (idx != -1) {
                        finishFootprintSync(arrayListOf(idx))
                    }
                }
            }
            // Mirrors 107: multi-item picks are added without a type argument, and a single URI is
            // added with "pdf". Multi-pick reaches here only from the premium path of
            // addAttachmentsChoosePDF.
            108 -> {
                if (resultCode == RESULT_OK) {
                    if (returnedIntent == null) return
                    val clip = returnedIntent.clipData
                    if (clip != null) {
                        val added = ArrayList<Int>()
                        for (i in 0 until clip.itemCount) {
                            val uri = clip.getItemAt(i).uri
                            try {
                                grantUriPermission(
                                    packageName,
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            } catch (_: SecurityException) {
                            }
                            val idx = addAttachment(uri)
                            if (idx == -1) break
                            added.add(idx)
                        }
                        finishFootprintSync(added)
                        return
                    }
                    val singleUri = returnedIntent.data ?: return
                    try {
                        grantUriPermission(packageName, singleUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    } catch (_: SecurityException) {
                    }
                    val idx = addAttachment(singleUri, "pdf")
                    if (idx != -1) {
                        finishFootprintSync(arrayListOf(idx))
                    }
                }
            }
        }
    }

    enum class RestoreSource {
        NO,
        FROM_INSTANCE_STATE,
        NOT_FROM_INSTANCE_STATE
    }
}
