/*
 * Builds the screen that creates or edits a Footprint. onCreate first loads the footprint from the
 * launch intent or from saved state, and builds a fresh one when neither has it. It then fills the
 * form, wires the listeners and starts a loader whose cursor of the user's maps feeds the trip
 * spinner. It also sets up the attachments grid and queues any images or video shared into the
 * activity. The binding must be inflated and userInfo resolved before anything else runs. Later
 * steps dereference userInfo and footprint with !!.
 */
package com.zenvalio.app.footprintActivity

import session.SessionManager

import dialogs.AttachmentDialogHost
import dialogs.OptionsDialog

import adapters.AttachmentsAdapter
import adapters.AttachmentsTouchCallback
import adapters.OvernightSpinnerAdapter

import location.LocationChecks

import network.ApiResponseListener
import network.NetworkManager

import listeners.FootprintListener

import android.Manifest
import android.app.Activity
import android.app.LoaderManager
import android.content.BroadcastReceiver
import android.content.CursorLoader
import android.content.Intent
import android.content.IntentFilter
import android.content.Loader
import android.content.pm.PackageManager
import android.database.Cursor
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SimpleCursorAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zenvalio.app.BaseActivity
import com.zenvalio.app.R
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.Map
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.SettingsHelper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.maps.MapView

import sheets.ActivityCallbacks
import sheets.SheetController

import databinding.FootprintBinding
import decorations.GridSpacingItemDecoration

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.floor

class FootprintActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Cursor>,
  FootprintListener, ApiResponseListener, OptionsDialog.Listener,
  AttachmentDialogHost.DialogResultListener, ActivityCallbacks {
  /**
   * Assigned first in onCreate; the lazy view fields below read through it, so they must not be
   * touched before then.
   */
  private lateinit var binding: FootprintBinding
  /**
   * Taken from the session. If it is null the activity finishes at once, so later code in onCreate
   * treats it as non-null.
   */
  private var userInfo: UserInfo? = null

  private var footprintRowId: Long? = null

  /**
   * Set to true only when neither the extras nor the saved state supplied a footprint and a new
   * instance was built.
   */
  private var createdNew: Boolean = false

  /**
   * Snapshot copied from the working footprint on first launch, or restored from saved state. It
   * gets the temporary id too when it has none.
   */
  private var originalFootprint: Footprint? = null
  /**
   * Working copy that the form reads from and writes to.
   */
  private var footprint: Footprint? = null

  private var imageProcessor: NetworkManager? = null
  private var imageAdapter: AttachmentsAdapter? = null

  private var mapAdapter: SimpleCursorAdapter? = null
  /**
   * Starts at -3 and is replaced with LoaderIds.nextId() every time onCreate runs. onCreateLoader
   * compares incoming ids against it.
   */
  private var tripLoaderId: Int = -3

  /**
   * Negation of the EXTRA_FOOTPRINT_NEW flag. It is forced to false when the footprint is built
   * here.
   */
  private var editing: Boolean = false
  private var newDraft: Boolean = false

  private var selectedDate: Calendar? = null

  /**
   * True when an existing footprint is edited on first launch, or restored as true. While true,
   * the device-location branch at the map setup is skipped.
   */
  private var isManualLocation: Boolean = false
  private var locationClient: FusedLocationProviderClient? = null
  private var currentLocation: Location? = null
  /**
   * Used only when currentLocation is null, as the fallback passed to updateLocation after the
   * first layout.
   */
  private var cachedLocation: Location? = null
  private var mapView: MapView? = null

  private var imageUri: Uri? = null
  private var outputFilename: String? = null
  private var selectedImageIndex: Int = 0
  private var saveMenuItem: MenuItem? = null

  private val commentField: Lazy<EditText> = lazy { binding.actionContainer.notes }
  /**
   * The view's tag must already hold a SheetController when this is first read, or the cast
   * throws.
   */
  private val dateSheetLazy: Lazy<SheetController> = lazy { binding.actionContainer.includeBottomSheet.bottomSheetView.tag as SheetController }
  private val bottomSheetLazy: Lazy<BottomSheetDialog> = lazy { BottomSheetDialog(this, 2132083547) }
  private val saveSheetLazy: Lazy<BottomSheetDialog> = lazy { BottomSheetDialog(this, 2132083547) }

  /**
   * Evaluated once on first access, so it keeps whatever imageAdapter held at that moment.
   * imageAdapter is only assigned late in onCreate.
   */
  private val attachmentHelper: Lazy<AttachmentsAdapter?> = lazy { imageAdapter }
  /**
   * True only on a launch without saved state.
   */
  private var firstRun: Boolean = false

  /**
   * Registered with LocalBroadcastManager in onCreate for the attachment-state, upload-state and
   * stop-upload actions.
   */
  private lateinit var attachmentReceiver: BroadcastReceiver

  enum class InstanceStateMode {
    NO,
    FROM_INSTANCE_STATE,
    NOT_FROM_INSTANCE_STATE
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = FootprintBinding.inflate(layoutInflater)
    val view = binding.root
    setContentView(view)

    // Without a session user, a toast is shown and the activity finishes. The return keeps the
    // rest of onCreate from running with a null user.
    userInfo = SessionManager.getInstance().getUserInfo() ?: run {
      Toast.makeText(this, 2132018083, Toast.LENGTH_LONG).show()
      finish()
      return
    }

    // Retrieve the right preferences and data.
    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
    // A first launch reads the intent extras; a recreation reads the saved bundle. With no extras
    // at all, footprint stays null and is created below.
    if (savedInstanceState == null) {
      firstRun = true
      val extras = intent.extras
      extras?.let {
        footprint = it.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT")
        newDraft = it.getBoolean("com.zenvalio.app.EXTRA_NEW_DRAFT")
        // A missing key reads as false, so extras without EXTRA_FOOTPRINT_NEW make editing true.
        editing = !(it.getBoolean("com.zenvalio.app.EXTRA_FOOTPRINT_NEW"))
      }
    } else {
      footprint = savedInstanceState.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT")
      editing = !(savedInstanceState.getBoolean("com.zenvalio.app.EXTRA_FOOTPRINT_NEW"))
      newDraft = savedInstanceState.getBoolean("com.zenvalio.app.EXTRA_NEW_DRAFT")
    }

    if (footprint == null) {
      footprint = Footprint.createInstanceForFootprintActivity()
      editing = false
      createdNew = true
    }

    /* Obtain the FirebaseAnalytics instance. */
    val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle()
    // Yields the screen name "footprint/edit" or "footprint/new".
    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "footprint" + if (editing) "/edit" else "/new")
    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "FootprintActivity")
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)


    val footprintV = footprint!!

    footprintV.userId = userInfo!!.userId

    // Set the Toolbar object to act as the ActionBar for this Activity window.
    val toolbar = findViewById<Toolbar>(R.id.tbFootprint)
    setSupportActionBar(toolbar)
    val ab = supportActionBar
    ab?.v(true)

    locationClient = LocationServices.getFusedLocationProviderClient(this)

    // Variables for location
    isManualLocation = false

    // Variables for date
    selectedDate = Calendar.getInstance()

    // The result stays cancelled unless something later replaces it.
    setResult(Activity.RESULT_CANCELED)

    getCommentField().requestFocus()
    findViewById<Button>(2131361887).setOnClickListener { onCaptionClicked(it) }
    // Only non-null text is forwarded here. The private-text watcher below forwards null as well.
    val mNameWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s != null) {
                setEditedText(s.toString())
            }
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int,count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int,before: Int, count: Int) {
        }
    }
    getNameInput().addTextChangedListener(mNameWatcher)
    val mPNameWatcher = object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        setEditedPrivateText(s?.toString())
      }
      override fun beforeTextChanged(s: CharSequence?, start: Int,count: Int, after: Int) {
      }
      override fun onTextChanged(s: CharSequence?, start: Int,before: Int, count: Int) {
      }
    }
    getTextInput().addTextChangedListener(mPNameWatcher)
    val filter = IntentFilter().apply{
      addAction("com.zenvalio.service.BROADCAST_ATTACHMENT_STATE")
      addAction("com.zenvalio.service.BROADCAST_UPLOAD_STATE")
      addAction("com.zenvalio.service.STOP_UPLOAD")
      priority = 3
    }
    // A failed registration is recorded to Crashlytics instead of stopping the screen.
    try{
      LocalBroadcastManager.getInstance(this).registerReceiver(attachmentReceiver, filter)
    }catch (e:Exception){
      FirebaseCrashlytics.getInstance().recordException(e)
    }
    findViewById<ViewGroup>(R.id.view_date_container).setOnClickListener { onEditClicked(it) }

    // Touch listener for removing focus from fields
    val scrollTouchListener = View.OnTouchListener { v, event -> clearFocusOnTouch(v, event) }
    SettingsHelper.linkContainers(getMapContainer(), findViewById<ViewGroup>(R.id.container_trip))

    // Switches
    val s = getSharingSwitch()
    // A null planned value shows as unchecked. The switch is set before its listener is attached,
    // so this initial state does not call onPlannedToggled.
    if (footprintV.planned != null)
      if (footprintV.planned) s.isChecked = true else s.isChecked = false
    else
      s.isChecked = false
    getSharingSwitch().setOnCheckedChangeListener { button, isChecked -> onPlannedToggled(button, isChecked) }

    getPrivateSwitch().setOnCheckedChangeListener { button, isChecked -> onPrivateToggled(button, isChecked) }

    // Show the premium notice depending on the user's status
    val premiumText = findViewById<TextView>(R.id.footprintPremiumText)
    // A null premium flag is handled like false: the non-premium text is shown and the premium
    // button is made visible.
    if (this.userInfo!!.premium != null)
    {
      if (this.userInfo!!.premium) {
        premiumText.text = this.getString(2132017804)
      } else {
        premiumText.text = this.getString(2132017803)
        findViewById<View>(R.id.footprintPremiumButton).visibility = View.VISIBLE
      }
    } else {
      premiumText.text = this.getString(2132017803)
      findViewById<View>(R.id.footprintPremiumButton).visibility = View.VISIBLE
    }

    // Bundle data to restore if available
    if (savedInstanceState == null) {
      // For a new footprint, dateFullDay is cleared and the form is filled and written back before
      // the snapshot at the next step. That way both copies start with the same defaults.
      if (!editing) {
        footprintV.dateFullDay = false
        populateFields(false)
        saveFormToFootprint()
      } else {
        isManualLocation = true
      }

      originalFootprint = Footprint(footprintV)

      // Validate location data
      if (footprintV.lat != null && footprintV.lng != null) {
        currentLocation = Location("manual")

        try {
          currentLocation!!.latitude = footprintV.lat.toDouble()
          currentLocation!!.longitude = footprintV.lng.toDouble()
        } catch (e: NumberFormatException) {
          currentLocation = null
        }

      }

      imageProcessor = NetworkManager(this, this)
      if (editing) {
        populateFields(false)
      }
    } else {
      // On recreation, location, camera output and selection state come back from the bundle, and
      // populateFields is called with true instead of false.
      originalFootprint = savedInstanceState.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT_ORIGINAL")
      currentLocation = savedInstanceState.getParcelable("com.zenvalio.app.EXTRA_LOCATION")
      cachedLocation = savedInstanceState.getParcelable("com.zenvalio.app.EXTRA_LOCATION_CACHED")
      isManualLocation = savedInstanceState.getBoolean("com.zenvalio.app.EXTRA_MANUAL_LOCATION")
      selectedImageIndex = savedInstanceState.getInt("com.zenvalio.app.EXTRA_FOOTPRINT_SELECTED_IMAGE_INDEX")
      tripLoaderId = savedInstanceState.getInt("com.zenvalio.app.EXTRA_TRIP_LOADER")
      imageUri = savedInstanceState.getParcelable("com.zenvalio.app.EXTRA_OUTPUT_URI")
      outputFilename = savedInstanceState.getString("com.zenvalio.app.EXTRA_OUTPUT_FILENAME")

      imageProcessor = NetworkManager(this, this)
      populateFields(true)
    }

    // Initialize the loader to load trip data
    tripLoaderId = LoaderIds.nextId()
    loaderManager.initLoader(tripLoaderId, null,this)

    // Set up the mapAdapter
    mapAdapter = SimpleCursorAdapter(this,
      2131558706, null,
      arrayOf("um_map_name"), intArrayOf(android.R.id.text1), 0
    )
    mapAdapter!!.setDropDownViewResource(2131558709)

    // Set up trip spinner
    getLoadingSpinner().adapter = mapAdapter
    getLoadingSpinner().setOnTouchListener(scrollTouchListener)
    getLoadingSpinner().onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, view: View,
        position: Int, id: Long) {
        // Moves the maps cursor to the chosen row, builds a Map from that row and selects it by
        // name.
        mapCursor?.let {
          it.moveToPosition(position)
          val map = Map(mapCursor)
          selectMap(map.name)
        }
      }

      override fun onNothingSelected(arg0: AdapterView<*>?) {

      }
    }

    getInfoText().setOnClickListener { onLocationClick(it) }

    // Set date
    showDateTime(formattedDate, formatSelectedTime())

    val overnightSpinner = findViewById<Spinner>(R.id.overnightCount)
    overnightSpinner.adapter = OvernightSpinnerAdapter(this)

    // Passing false selects the first row without animating.
    overnightSpinner.setSelection(0, false)

    // Set overnight count
    setNights(footprintV.ixsatia)

    overnightSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?,
        view: View, position: Int, id: Long) {
        // Rows without an Int tag, or with the tag -99, are ignored.
        if (view.tag == null) {
          return
        }

        val `val` = view.tag as Int

        if (`val` == -99) {
          return
        }

        val v = currentFocus
        v?.clearFocus()

        // After the nights are applied, the spinner is put back on its first row.
        setNights(`val`)
        overnightSpinner.setSelection(0, false)
      }

      override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    if (savedInstanceState == null) {
      // With no maps, location prompts are suppressed and marked as reminded, and startNoTripFlow
      // runs after 500 ms. With maps, both flags are reset, so the reminder at the map setup can
      // appear.
      if (userInfo!!.mapList.size == 0) {
        preferences.edit().putBoolean("com.zenvalio.app.SHARED_PREF_REQUEST_LOCATION_PERMISSION", false).apply()
        preferences.edit().putBoolean("com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED", true).apply()
        Handler().postDelayed(this::startNoTripFlow, 500)
      } else {
        preferences.edit().putBoolean("com.zenvalio.app.SHARED_PREF_REQUEST_LOCATION_PERMISSION", true).apply()
        preferences.edit().putBoolean("com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED", false).apply()
      }

    }

    // Logic to handle editing
    val titleBar = supportActionBar

    titleBar!!.z(if (editing) 2132017214 else 2132017215)

    // The temporary id joins "OFF", the current millis and a stored counter. For example, millis
    // 123 and counter 4 give "OFF123-4", and the counter is saved as 5.
    if (footprintV.id == null) {
      // This is a new fooberprint
      val index = preferences.getInt("com.zenvalio.app.SHARED_PREF_NEXT_FOOTPRINT_TEMP_ID", 0)
      footprintV.id = "OFF" + Calendar.getInstance().timeInMillis + "-" + index
      preferences.edit().putInt("com.zenvalio.app.SHARED_PREF_NEXT_FOOTPRINT_TEMP_ID", index + 1).apply()

      if (originalFootprint!!.id == null) {
        originalFootprint!!.id = footprintV.id
      }
    }

    // initialize the map if a location is available
    if (isManualLocation) {
      if (currentLocation == null) {
        switchToMapView()
      }
    } else if (LocationChecks.isLocationEnabled(this) &&
      ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      mapView = null
      switchToMapView()
      if (!preferences.getBoolean("com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED", false)) {
        showInfoDialog(2)
      }
    }

    // The listener removes itself first, so it runs once after the first layout. It then pushes
    // the current location, or the cached one if there is no current location.
    getActionContainer().viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        getActionContainer().viewTreeObserver.removeOnGlobalLayoutListener(this)

        val location = if (currentLocation == null) cachedLocation else currentLocation
        location?.let{ loc -> updateLocation(loc) }

      }
    })

    // Passing a new LinearLayout as the root attaches the inflated layout to it and returns that
    // LinearLayout, which becomes the sheet's content.
    val controllReS =
      layoutInflater.inflate(2131558465, LinearLayout(this))
    getBottomSheet().setContentView(controllReS)

    getViewModel().createView(layoutInflater)

    val dialogView: View = layoutInflater.inflate(2131558467, null)
    getBottomSheetDialog().setContentView(dialogView)

    // The dialog layout must contain saveButton and saveButtonNot, or the !! throws.
    getBottomSheetDialog().findViewById<View>(R.id.saveButton)!!.setOnClickListener {
      onSaveDismissClick(it) }
    getBottomSheetDialog().findViewById<View>(R.id.saveButtonNot)!!.setOnClickListener {
      onDismissDialogClick(it) }

    //====================================GRID VIEW====================================//
    val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)

    val m = this.resources.displayMetrics
    // The column count is the screen width divided by 85dp in pixels, rounded down. For example,
    // 1080 px at density 3 gives 1080 / 255 = 4.23, so 4 columns. A screen narrower than 85dp
    // yields 0, which falls back to 4.
    var spanCount = floor((m.widthPixels.toFloat() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85f, m).toInt()).toDouble()).toInt()
    if(spanCount==0) spanCount =  4
    // At density 3 this gives 9 px of spacing.
    val spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, m).toInt()

    recyclerView.layoutManager = GridLayoutManager(this, spanCount)
    val itemDecoration: RecyclerView.ItemDecoration = GridSpacingItemDecoration(spanCount, spacing, true)
    recyclerView.addItemDecoration(itemDecoration)
    recyclerView.setHasFixedSize(false)
    imageAdapter = AttachmentsAdapter(this, userInfo)
    // The touch callback wraps the same adapter that is set on the grid below.
    val simpleItemTouchCallback: ItemTouchHelper.Callback = AttachmentsTouchCallback(imageAdapter)
    val itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)
    itemTouchHelper.attachToRecyclerView(recyclerView)
    recyclerView.adapter = imageAdapter
    // An image that is not online is dropped if it is still preparing, has no prepared path or its
    // prepared file is missing. For example, with 3 images where index 1 has no file, index 1 is
    // removed and index 0 is still checked. The metadata JSON is rewritten before the adapter gets
    // the list.
    if (footprintV.images != null) {
      // Walk backwards so that removing an image does not skip the next one
      for (index in minOf(footprintV.imagesSize, footprintV.images.size) - 1 downTo 0) {
        val imageMetaData = footprintV.images.get(index)
        if (!imageMetaData.online && (imageMetaData.preparing ||
            imageMetaData.filePathPrepared == null || !File(imageMetaData.filePathPrepared).exists())) {
          footprintV.images.removeAt(index)
        }
      }
      footprintV.saveImageMetaDataToJSON()
      imageAdapter!!.setImages(footprintV.images)
    }


    //====================================Handle incoming Photos begin====================================//
    var imageUris: ArrayList<Uri>? = null
    val action = intent.action
    val type = intent.type
    // A single shared image is queued with the multi-image path. A shared video is added here
    // directly. Any exception while reading the share is recorded to Crashlytics and told to the user.
    if (action == Intent.ACTION_SEND && type != null) {
      try {
        if (type.startsWith("image/")) {
          imageUris = ArrayList(1)
          imageUris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM))
        } else if (type.startsWith("video/")) {
          val uri: Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
          // addAttachment returns -1 when it fails, so only valid indexes are passed to
          // finishFootprintSync.
          val index: Int = addAttachment(uri, "video")
          if (index != -1) {
            val indexes = ArrayList<Int>()
            indexes.add(index)
            finishFootprintSync(indexes)
          }
        }
      }catch (e:Exception){
        FirebaseCrashlytics.getInstance().recordException(e)
        showToast(getString(R.string.fileCouldNotBeHandledPleaseTryDifferent), 0)
      }

    } else if (action == Intent.ACTION_SEND_MULTIPLE && type != null) {
      try {
        if (type.startsWith("image/")) {
          imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
        }
      }catch (e:Exception){
        FirebaseCrashlytics.getInstance().recordException(e)
        showToast(getString(R.string.fileCouldNotBeHandledPleaseTryDifferent), 0)
      }
    }
    // Each shared URI is added as a photo. finishFootprintSync runs once with the successful
    // indexes, even when that list is empty.
    imageUris?.let{ uris ->
      val indexes = ArrayList<Int>()
      for (uri in uris.iterator()){
        val index: Int = addAttachment(uri, "photo")
        if (index != -1) {
          indexes.add(index)
        }
      }
      finishFootprintSync(indexes)
    }
    //====================================Handle incoming Photos end====================================//
  }

  override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {
    // Only the trip loader queries the user's maps
    val uri: Uri?
    val projection: Array<String>?
    val selection: String?
    val sortOrder: String?
    if (id == tripLoaderId) {
      uri = ZenvaLioContentProvider.USER_MAPS_URI
      projection = Map.PROJECTION
      // Each map id is quoted and joined. For example, mapList ["a","b"] gives the selection
      // "um_id_api IN('a','b')". Newest maps come first.
      val mapIds = "'" + TextUtils.join("','", userInfo!!.mapList) + "'"
      selection = "um_id_api IN($mapIds)"
      sortOrder = "user_maps.updated_on DESC"
    } else {
      // For any other id, a CursorLoader is built with a null URI and no query terms.
      uri = null
      projection = null
      selection = null
      sortOrder = null
    }
    return CursorLoader(this, uri, projection, selection, null, sortOrder)
  }

  /**
   * Create the app menu
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(2131689473, menu)
    // Keeps a reference to the save item so it can be reached after the menu exists. Returning
    // true shows the menu.
    this.saveMenuItem = menu.findItem(2131361863)
    return true
  }
}
