/*
 * Runs the screen for creating or editing one footprint: it holds a working copy in footprint and
 * keeps originalFootprint as the baseline for spotting changes and for rolling them back. Form
 * values are copied into the working copy by saveFormToFootprint before it is saved through
 * saveFootprint or returned to the caller. Closing without saving goes through saveAndClose, which
 * deletes prepared attachment files that the original never referenced, then removes a new draft
 * or restores the original. A non-interactive map preview is built once by setupMapView and
 * re-centred from the fused location client once its style loads.
 */
package com.zenvalio.app.footprintActivity

import adapters.AttachmentsAdapter
import android.app.LoaderManager
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CursorAdapter
import android.widget.SimpleCursorAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.zenvalio.app.BaseActivity
import com.zenvalio.app.MainActivity
import com.zenvalio.app.webView.WebViewLauncher
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.Map
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.service.AttachmentProcessingService
import com.zenvalio.util.ViewUtils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.maps.MapView
import databinding.FootprintBinding
import dialogs.AttachmentDialogHost
import dialogs.OptionsDialog
import e7.i_2
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.Callable
import kotlinx.coroutines.launch
import maps.StyleLayers
import network.ApiResponseListener
import network.NetworkManager
import pickers.DatePickerListener
import session.SessionManager
import sheets.ActivityCallbacks
import sheets.SheetController
import u9.h_2

class FootprintActivity :
    BaseActivity(),
    LoaderManager.LoaderCallbacks<Cursor>,
    DatePickerListener,
    ApiResponseListener,
    OptionsDialog.Listener,
    AttachmentDialogHost.DialogResultListener,
    ActivityCallbacks {

  private var imageUri: Uri? = null
  private var footprintKey: String? = null
  /**
   * Baseline copy used by hasCoordinatesChanged and saveAndClose; it is dereferenced with !!, so
   * it must be set before either runs.
   */
  private var originalFootprint: Footprint? = null
  /**
   * Working copy that the form writes into; most helpers assume it is non-null.
   */
  private var footprint: Footprint? = null
  private var userInfo: UserInfo? = null
  private var isManualLocation: Boolean = false
  private var tripLoaderId = -3
  private var footprintId: Long? = null
  private var pendingLocation: Location? = null
  private var firstRun: Boolean = false
  private var allowPrompts: Boolean = false
  private var newDraft: Boolean = false
  private var selectedDate: Calendar? = null
  private var imageAdapter: AttachmentsAdapter? = null
  private var mapAdapter: SimpleCursorAdapter? = null
  private var pendingMapId: String? = null
  private var createdNew: Boolean = false
  private var busy: Boolean = false

  private var mapCursor: Cursor? = null

  private var instanceStateSource: SavedStateMode = SavedStateMode.NO
  private var fusedLocationClient: FusedLocationProviderClient? = null
  private var locationUpdates: i_2? = null
  private var currentLocation: Location? = null
  /**
   * Fallback position used by onMapStyleLoaded when currentLocation is still null.
   */
  private var lastKnownLocation: Location? = null
  private var mapView: MapView? = null
  private var mapLoaded: Boolean = false
  private var networkManager: NetworkManager? = null
  private var permissionAsked: Boolean = false
  private var settingsShown: Boolean = false
  private var saveMenuItem: MenuItem? = null
  private var selectedTab: Int = 0
  private var currentMap: Map? = null
  /**
   * When non-null, this text is used in place of the text input's content by saveFormToFootprint.
   */
  private var editedText: String? = null
  private var editedPrivateText: String? = null
  private var binding: FootprintBinding? = null
  private val attachmentReceiver: BroadcastReceiver

  enum class SavedStateMode {
    NO, FROM_INSTANCE_STATE, NOT_FROM_INSTANCE_STATE
  }

  private fun dismissConfirmDialog(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }

  private fun hasPreparingImages(): Boolean {
    // A null image list counts as having no image in preparation.
    if (footprint!!.images == null) {
      return false
    }
    val iterator = footprint!!.images.iterator()
    while (iterator.hasNext()) {
      if (iterator.next().preparing) {
        return true
      }
    }
    return false
  }

  private fun openLocationSettings() {
    startActivityForResult(Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 103)
  }

  private fun runCallback(callable: Callable<*>?, dialog: DialogInterface) {
    try {
      // The dialog argument is not used, and any exception thrown by the callable is swallowed.
      callable!!.call()
    } catch (e: Exception) {
      // errors of the callback are ignored
    }
  }

  private fun setupMapView() {
    // Guard that keeps the map view from being created and added to the container more than once.
    if (mapView != null) {
      return
    }

    val view = StyleLayers.createMapView(this, null, null)
    mapView = view

    val gesturePlugin = view.getPlugin<y9.b_2>("MAPBOX_GESTURES_PLUGIN_ID")
    if (gesturePlugin != null) {
      // Four gesture settings of the plugin are switched off, so the preview is not driven by
      // touch gestures.
      gesturePlugin.c(false)
      gesturePlugin.C(false)
      gesturePlugin.F(false)
      gesturePlugin.o(false)
    }

    val logoPlugin = mapView!!.getPlugin<D9.a_2>("MAPBOX_LOGO_PLUGIN_ID")
    val attributionPlugin = mapView!!.getPlugin<h_2>("MAPBOX_ATTRIBUTION_PLUGIN_ID")
    if (logoPlugin != null && attributionPlugin != null) {
      // The dimension is truncated to whole pixels before 4 dp are added; for example, 48.7 px
      // becomes 48 plus the dp value, and the sum is truncated again.
      val bottomMargin: Float =
          (resources.getDimension(2131165438).toInt() + dpToPx(this, 4.0f)).toInt().toFloat()
      logoPlugin.a(bottomMargin)
      attributionPlugin.a(bottomMargin)
    }

    getCameraContainer().addView(mapView)
    // The style is loaded asynchronously, and the map is centred only once it is ready.
    StyleLayers.loadMapStyle(this, mapView!!, 1.0) { onMapStyleLoaded() }
  }

  private fun dismissLocationHelpDialog(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }

  private fun emphasizeConfirmButton(alertDialog: AlertDialog, dialog: DialogInterface) {
    val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
    button.setTypeface(button.typeface, 1)
  }

  private fun onMapStyleLoaded() {
    // The live location takes priority, and the last known location is used only when no live fix
    // exists.
    val location = currentLocation ?: lastKnownLocation
    if (location != null) {
      updateMapLocation(location)
    }
  }

  private fun openLocationHelp(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
    WebViewLauncher(this, "https://help.example/hc/articles/11253867033628").open()
  }

  private fun showRetryDialog(message: String) {
    try {
      val alertDialog = AlertDialog.Builder(this).create()
      alertDialog.setTitle(2132018092)
      alertDialog.setMessage(message)
      alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2132018089)) { di, which ->
        onRetryConfirmed(di, which)
      }
      alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(2132017341)) { di, which ->
        dismissRetryDialog(di, which)
      }
      alertDialog.show()
    } catch (e: Exception) {
      // the dialog is skipped when it cannot be shown
    }
  }

  private fun isNameValid(): Boolean {
    if (footprint!!.name != null) {
      val name: CharSequence = footprint!!.name
      // Trimming with it <= ' ' strips spaces and control characters, so a name made only of
      // whitespace fails and shows a toast.
      if (name.trim { it <= ' ' }.toString().length != 0) {
        return true
      }
    }
    showToast(2132017535, 0)
    return false
  }

  private fun emphasizeLocationHelpButton(alertDialog: AlertDialog, dialog: DialogInterface) {
    val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
    button.setTypeface(button.typeface, 1)
  }

  private fun onRetryConfirmed(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
    retrySync()
  }

  private fun isOnline(): Boolean {
    return networkManager!!.isConnected()
  }

  private fun saveFormToFootprint() {
    val current = footprint
    if (current != null) {
      val name = getNameInput().text.toString().trim()
      // An empty name is stored as null, while the two text fields below store an empty string
      // instead.
      current.name = if (name.length > 0) name else null
      val text = (editedText ?: getTextInput().text.toString()).trim()
      current.text = if (text.length == 0) "" else text
      val privateText = (editedPrivateText ?: getPrivateTextInput().text.toString()).trim()
      current.textPrivate = if (privateText.length != 0) privateText else ""
    }
    applyDateToFootprint()
    applyLocationToFootprint()
    try {
      val adapter: CursorAdapter? = mapAdapter
      if (adapter != null) {
        val cursor = adapter.cursor
        if (cursor != null && !cursor.isClosed && cursor.count > 0) {
          // The spinner's selected position is assumed to index the same rows as the adapter's
          // cursor; an out-of-range position is reported to Crashlytics and leaves mapId and
          // privacy unchanged.
          cursor.moveToPosition(getMapSpinner().selectedItemPosition)
          val map = Map(cursor)
          footprint!!.mapId = map.id
          footprint!!.privacy = map.privacy
        }
      }
    } catch (e: CursorIndexOutOfBoundsException) {
      FirebaseCrashlytics.getInstance().recordException(e)
    }
    // The private flag is set only when the switch is both enabled and checked.
    footprint!!._private = getPrivateSwitch().isEnabled && getPrivateSwitch().isChecked
    if (footprint!!.lat != null) {
      // A decimal comma is normalised, for example "52,37" becomes "52.37".
      footprint!!.lat = footprint!!.lat.replace(',', '.')
    }
    if (footprint!!.lng != null) {
      footprint!!.lng = footprint!!.lng.replace(',', '.')
    }
    // Without a map point, both coordinates are cleared to null.
    if (footprint!!.mapboxPoint == null) {
      footprint!!.lng = null
      footprint!!.lat = footprint!!.lng
    }
  }

  private fun dismissRetryDialog(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }

  private fun hasCoordinatesChanged(): Boolean {
    // The comparison runs on a copy, so computing the form's coordinates does not touch the
    // working footprint.
    val edited = Footprint(footprint)
    setFootprintCoordinates(edited)
    if (edited.lat != null && edited.lng != null) {
      if (originalFootprint!!.lat != null && originalFootprint!!.lng != null) {
        try {
          var lat: String = edited.lat
          var lng: String = edited.lng
          var originalLat: String = originalFootprint!!.lat
          var originalLng: String = originalFootprint!!.lng
          val latValue = lat.toDouble()
          val lngValue = lng.toDouble()
          val originalLatValue = originalLat.toDouble()
          val originalLngValue = originalLng.toDouble()
          // If there is no '.', indexOf returns -1 and the whole string counts as the decimal
          // part.
          val latDecimals = lat.substring(lat.indexOf('.') + 1)
          val lngDecimals = lng.substring(lng.indexOf('.') + 1)
          val originalLatDecimals = originalLat.substring(originalLat.indexOf('.') + 1)
          val originalLngDecimals = originalLng.substring(originalLng.indexOf('.') + 1)
          val latLength = latDecimals.length
          val lngLength = lngDecimals.length
          val originalLatLength = originalLatDecimals.length
          val originalLngLength = originalLngDecimals.length
          // For example, an edited "12.3456" against an original "12.34" gives lengths 4 and 2, so
          // both values are formatted with the pattern for 2 decimals before they are compared.
          val latPrecision = Math.min(latLength.toDouble(), originalLatLength.toDouble()).toInt()
          val lngPrecision = Math.min(lngLength.toDouble(), originalLngLength.toDouble()).toInt()
          val latPattern = getDecimalPattern(latPrecision)
          val lngPattern = getDecimalPattern(lngPrecision)
          // compare both coordinates with the smaller number of decimals
          if (latLength != originalLatLength) {
            val format: NumberFormat = DecimalFormat(latPattern)
            lat = format.format(latValue)
            originalLat = format.format(originalLatValue)
          }
          if (lngLength != originalLngLength) {
            val format: NumberFormat = DecimalFormat(lngPattern)
            lng = format.format(lngValue)
            originalLng = format.format(originalLngValue)
          }
          // Formatting happens only when the lengths differ; with equal lengths the raw strings
          // are compared.
          return lat != originalLat || lng != originalLng
        } catch (e: NumberFormatException) {
          // Unparseable coordinates are treated as changed.
          return true
        }
      }
      // New coordinates against an original without coordinates count as a change, while missing
      // edited coordinates never do.
      return true
    }
    return false
  }

  private fun saveFootprint(list: ArrayList<*>?) {
    lifecycleScope.launch {
      if (shouldCancelSave()) {
        return@launch
      }
      // Everything below runs only when shouldCancelSave returns false.
      footprint!!.syncStatus = 100
      if (footprint!!.images != null) {
        val iterator = footprint!!.images.iterator()
        while (iterator.hasNext()) {
          val image = iterator.next()
          // Images that are neither prepared nor online are flagged as preparing, and saving stays
          // disabled while they are processed.
          if (image.filePathPrepared == null && !image.online) {
            image.preparing = true
            setSaveMenuEnabled(false)
          }
        }
      }
      storeFootprint(list)
    }
  }

  private fun showLoadingState() {
    busy = true
    getMediaContainer().visibility = View.VISIBLE
    // The progress bar switches to determinate mode and starts from zero.
    getProgressBar().isIndeterminate = false
    getProgressBar().progress = 0
    getLocationRowView().visibility = View.VISIBLE
    val currentFocusedView = currentFocus
    currentFocusedView?.clearFocus()
    findViewById<View>(2131362358).scrollTo(0, 0)
    setSaveMenuEnabled(false)
    // The window ignores touches from this point on and is not made touchable again here.
    window.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
  }

  private fun showLocationDetails() {
    ViewUtils.setVisible(getLocationEmptyView(), false)
    ViewUtils.setVisible(getLocationDetailsView(), true)
  }

  private fun requestLastLocation() {
    // 0 is PERMISSION_GRANTED; without fine location permission no lookup is made.
    if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
      return
    }
    val lastLocation = fusedLocationClient!!.lastLocation
    // The result arrives asynchronously, and a null location is ignored by onLastLocation.
    lastLocation.addOnSuccessListener { location: Location? -> onLastLocation(location) }
  }

  private fun promptCloseIf(close: Boolean) {
    // The confirmation dialog appears only when closing with unsaved changes; every other case
    // discards edits right away.
    if (close && hasUnsavedChanges()) {
      displayDialog(1)
    } else {
      saveAndClose()
    }
  }

  private fun saveAndClose() {
    val numberOfImages: Int = footprint!!.imagesSize
    // Each local image whose prepared file path is not found among the original images is treated
    // as added in this session, and its prepared file is deleted. TextUtils.equals treats two null
    // paths as equal.
    for (i in 0..<numberOfImages) {
      val data = footprint!!.images[i]
      if (!data.online) {
        var imageRemoved = true
        val numOriginalImages: Int = originalFootprint!!.imagesSize
        for (o in 0..<numOriginalImages) {
          if (TextUtils.equals(
              data.filePathPrepared,
              originalFootprint!!.images[o].filePathPrepared)) {
            imageRemoved = false
            break
          }
        }
        if (imageRemoved) {
          AttachmentProcessingService.deletePreparedFile(footprint!!.images[i])
        }
      }
    }

    // A new draft is deleted outright, while an existing footprint is rolled back to the baseline
    // copy.
    if (newDraft) {
      SessionManager.getInstance().deleteFootprint(footprint!!.id, true)
    } else {
      SessionManager.getInstance().restoreFootprint(originalFootprint)
    }

    // The caller receives RESULT_CANCELED and no footprint data.
    setResult(RESULT_CANCELED)
    finish()
  }

  private fun navigateToLogout() {
    val logoutIntent = Intent(this, MainActivity::class.java)
    // The flag extra asks MainActivity to log out, and this screen finishes so it is not left on
    // the back stack.
    logoutIntent.putExtra("com.zenvalio.app.LOGOUT", true)
    startActivity(logoutIntent)
    finish()
  }

  private fun onLastLocation(location: Location?) {
    if (location != null) {
      // The location is stored before the map moves, so a later style load can also use it.
      lastKnownLocation = location
      updateMapLocation(location)
    }
  }

  private fun returnFootprintResult() {
    val bundle = Bundle()
    // The working footprint is returned to the caller as a parcelable together with RESULT_OK.
    bundle.putParcelable("com.zenvalio.datamodel.EXTRA_FOOTPRINT", footprint)
    val intent = Intent()
    intent.putExtras(bundle)
    setResult(RESULT_OK, intent)
    finish()
  }

  private fun createSheetController(): SheetController {
    return SheetController(this)
  }
}
