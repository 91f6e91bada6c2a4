/*
 * Runs a route editor that loads one part of a trip's waypoints over the network, draws them as
 * route segments on a Mapbox map, and edits them through a bottom sheet. Map clicks, the next and
 * previous buttons and the tool buttons set the selection fields and one of the mode flags, and
 * the range and point modes fill lists that the renderers draw as overlays. applyClick and
 * deleteSelectedWaypoint set busy and send a request through NetworkManager. The answer arrives in
 * onRequestSuccess or onRequestError by request type, which clears busy, updates the local
 * waypoint list, redraws it and leaves the mode. Drawing needs the loaded map style, so the first
 * load starts from the style callback in initMap, and hasResult makes leaving the screen return
 * the camera state.
 */
package com.zenvalio.app.editRoute

import network.NetworkManager
import network.ApiResponseListener

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.zenvalio.app.BaseActivity
import com.zenvalio.app.MainActivity
import com.zenvalio.app.R
import com.zenvalio.app.placesSearch.PlaceSearchActivity
import com.zenvalio.datamodel.Map
import com.zenvalio.datamodel.Waypoint
import com.zenvalio.util.SettingsHelper
import com.zenvalio.util.SnackbarHelper
import com.zenvalio.util.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.toCameraOptions
import com.mapbox.turf.TurfMeasurement

import maptools.CameraFitter
import maptools.FeatureQuery
import maptools.MarkerImages
import maptools.RouteRenderer
import maptools.RouteSegment
import maptools.SegmentRenderer
import maptools.StyleLayers

import D9.b_2
import u9.j_2
import r9.f_2

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Route editor screen: selects, moves, inserts and deletes waypoints of a trip, changes the
 * transport of a range of waypoints and lets the server suggest routes between two waypoints.
 */
class EditRouteActivity : BaseActivity(), ApiResponseListener {

    /**
     * Built in code by initMap, not inflated, and added to the R.id.mapView container there.
     */
    private lateinit var mapboxView: MapView
    /**
     * Set in the getStyle callback of initMap; every renderer, image and source call reads it, so
     * none of them may run before that callback.
     */
    private lateinit var style: Style
    /**
     * Camera restored from the extras or taken when the planned switch flips; initMap sets it on
     * the map when it is non-null and calls setupMapStyle otherwise.
     */
    private var cameraOptions: CameraOptions? = null
    /**
     * Created with this activity as both context and ApiResponseListener, so every answer comes
     * back to onRequestSuccess or onRequestError; the lifecycle callbacks are forwarded to it.
     */
    private lateinit var networkManager: NetworkManager
    /**
     * Read from the extras in onCreate; only its id is used here, as the first argument of
     * fetchParts.
     */
    private lateinit var trip: Map

    /** Transport picked in the change transport mode. */
    private var currentTransport: String? = null
    /** Transport of the selected segment when the change transport mode started. */
    private var originalTransport: String? = null

    /**
     * The intent extras on the first start, the saved args bundle after recreation;
     * onSaveInstanceState writes the current state back into this same bundle.
     */
    private var extras: Bundle? = null

    private lateinit var loader: View
    private lateinit var refreshButton: View
    /**
     * Visible only in the edit mode, where each finished drag moves the edited waypoint to the
     * camera center.
     */
    private lateinit var cross: View
    /**
     * Each mode start hides doneButton and toolsView and shows cancelButton with applyButton or
     * deleteButton; each mode exit reverses this.
     */
    private lateinit var cancelButton: View
    private lateinit var doneButton: View
    private lateinit var applyButton: View
    private lateinit var deleteButton: View
    /**
     * One progress view shared by the apply and delete requests; the success and error handlers
     * hide it again.
     */
    private lateinit var applyLoader: View
    /**
     * Both are shown only in the delete and change transport modes, and the clear button only when
     * the transport range was grown from a waypoint with a transport.
     */
    private lateinit var endpointHint: View
    private lateinit var clearSelectionButton: View
    /**
     * Shown only when withPlanned is true, faded out while the sheet is expanded and faded in when
     * it is hidden.
     */
    private lateinit var plannedContainer: View
    private lateinit var partsContainer: View
    private lateinit var bottomHintsContainer: View
    private lateinit var partsTextView: TextView

    private lateinit var navigationButtonNext: ImageButton
    private lateinit var navigationButtonPrev: ImageButton
    private lateinit var toolsView: HorizontalScrollView

    /**
     * planned, part and parts are sent with fetchParts and overwritten by the reply of type 291;
     * withPlanned is overwritten there too.
     */
    private var planned = false
    private var withPlanned = false
    /**
     * The planned switch resets it to 0, the parts menu sets it to the chosen 1-based order.
     */
    private var part = 0
    private var parts = 1

    /**
     * Disabled while a reload is running and enabled again by both the success and the error
     * branch of type 291.
     */
    private lateinit var plannedSwitch: SwitchCompat

    /** All waypoints of the loaded route part. */
    private val waypoints: MutableList<Waypoint> = ArrayList()
    /**
     * Copy of the range the change transport mode started with, filled only when that range had a
     * transport; applyClick and applyTransportChange compare against it.
     */
    private val originalTransportWaypoints: MutableList<Waypoint> = ArrayList()
    /**
     * The range of the change transport mode in route order; its last entry only closes the range,
     * so apply uses the entries from 0 to size - 2, since a waypoint's transport covers the leg to
     * its successor.
     */
    private val transportWaypoints: MutableList<Waypoint> = ArrayList()
    /**
     * Contiguous run in route order; its first and last ids are sent to deleteWaypoint, and a
     * single entry deletes one waypoint.
     */
    private val deleteWaypoints: MutableList<Waypoint> = ArrayList()
    /** Encoded polylines suggested by the server in the auto route mode. */
    private val routeStrings: MutableList<String> = ArrayList()

    /**
     * Controls the bottom sheet; the range and edit modes make it not hideable and their exits
     * make it hideable again.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>

    /** The selected waypoint. */
    private var currentWaypoint: Waypoint? = null
    /** Waypoint a newly added waypoint is inserted after. */
    private var prevWaypoint: Waypoint? = null
    /** Waypoint a newly added waypoint is inserted before. */
    private var nextWaypoint: Waypoint? = null
    /** Other end of the range in the range-based modes. */
    private var baseWaypoint: Waypoint? = null
    /** Waypoint selected when a range-based mode started; reselected on cancel. */
    private var savedWaypoint: Waypoint? = null
    /** Location of the waypoint before it was moved; restored on cancel. */
    private var savedPoint: Point? = null

    /**
     * Mode flags; the click handlers branch on them, and busy blocks both touches and most
     * handlers while a request runs.
     */
    private var autoRouteMode = false
    private var deleteMode = false
    private var changeTransportMode = false
    private var editMode = false
    private var moveMode = false
    private var busy = false
    /**
     * Set by every successful reply except type 291; it makes back and up return RESULT_OK with
     * the camera state.
     */
    private var hasResult = false
    /**
     * Guards setupChangeTransport so the transport buttons are inflated only once per activity.
     */
    private var transportButtonsInitialized = false

    /**
     * Index into routeStrings of the chosen suggestion; reset to 0 when suggestions arrive and
     * when the auto route mode ends.
     */
    private var currentRouteIndex = 0

    private lateinit var transportModeContainer: LinearLayout
    private lateinit var transportTypesContainer: LinearLayout
    /**
     * Keyed by transport string, with Waypoint.TRANSPORT_NONE as key of the none button;
     * updateTransportButtons matches keys against currentTransport with TextUtils.equals.
     */
    private val transportButtons = HashMap<String?, Button>()
    private lateinit var bottomSheet: FrameLayout
    private lateinit var transportTypesScrollView: HorizontalScrollView

    /** Fits the camera to the whole route on the first render. */
    private var initialCentering = true

    /**
     * Built lazily on first use with the wide screen flag of that moment; a later layout change
     * does not rebuild it.
     */
    private val segmentRenderer: SegmentRenderer by lazy {
        SegmentRenderer(this, isWideScreen)
    }

    /**
     * Draws the overlays of the delete, change transport and auto route modes; each of those modes
     * clears its layers on exit.
     */
    private val routeRenderer: RouteRenderer by lazy {
        RouteRenderer(this)
    }

    /**
     * Registered as a field so it exists before the activity starts; a place search result flies
     * the camera to the returned coordinates, and commitCameraCenterCallback then moves the edited
     * waypoint there when the edit mode is on.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data!!

            if (data.hasExtra("com.zenvalio.app.EXTRA_LAT")) {
                val lat = data.getDoubleExtra("com.zenvalio.app.EXTRA_LAT", 0.0)
                // A missing longitude reads as 0.0; only the presence of the latitude extra is
                // checked.
                val lng = data.getDoubleExtra("com.zenvalio.app.EXTRA_LNG", 0.0)
                val point = Point.fromLngLat(lng, lat)
                StyleLayers.flyTo(mapboxView, point, duration = 750L, animate = true) {
                    commitCameraCenterCallback()
                }
            }
        }
    }

    /**
     * Read from the stored layout mode each time it is accessed.
     */
    private val isWideScreen: Boolean
        get() = SettingsHelper.isWide(getLayoutMode())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_route)

        // After recreation the saved args bundle is used, which carries the camera written by
        // onSaveInstanceState, so the route is not refit.
        extras = if (savedInstanceState == null) {
            intent.extras
        } else {
            savedInstanceState.getBundle("com.zenvalio.app.EXTRA_ARGS")
        }

        extras?.let { e ->
            trip = e.getParcelable<Map>("com.zenvalio.app.EXTRA_MAP")!!
            planned = e.getBoolean("com.zenvalio.app.EXTRA_PLANNED")
            // A camera in the extras replaces the initial fit on the whole route.
            if (e.containsKey("com.zenvalio.app.EXTRA_LAT")) {
                cameraOptions = CameraOptions.Builder()
                    .center(
                        Point.fromLngLat(
                            e.getDouble("com.zenvalio.app.EXTRA_LNG"),
                            e.getDouble("com.zenvalio.app.EXTRA_LAT"),
                        )
                    )
                    .zoom(e.getDouble("com.zenvalio.app.EXTRA_ZOOM"))
                    .build()
                // Stops updateRouteLayers from fitting the camera over the restored position.
                initialCentering = false
            }
            withPlanned = e.getBoolean("com.zenvalio.app.EXTRA_WITH_PLANNED")
            parts = e.getInt("com.zenvalio.app.EXTRA_PARTS")
            part = e.getInt("com.zenvalio.app.EXTRA_PART")
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.title_activity_edit_route))
        supportActionBar?.setDisplayShowHomeEnabled(true)

        networkManager = NetworkManager(this, this)

        loader = findViewById(R.id.progressBar)

        refreshButton = findViewById(R.id.refreshButton)
        // Visible only after an offline attempt or a failed load.
        refreshButton.setOnClickListener { reloadRouteData() }

        cross = findViewById(R.id.cross)
        cancelButton = findViewById(R.id.cancelButton)
        doneButton = findViewById(R.id.collapseButton)
        toolsView = findViewById(R.id.toolsView)
        endpointHint = findViewById(R.id.endpointHint)
        clearSelectionButton = findViewById(R.id.clearSelectionButton)

        plannedContainer = findViewById(R.id.plannedContainer)
        // Uses withPlanned from the extras; the reply of type 291 may change it and calls this
        // again.
        showPlannedContainer()
        plannedSwitch = findViewById(R.id.plannedSwitch)
        plannedSwitch.isChecked = planned

        // Flipping the switch loads part 0 of the other route kind and keeps the current camera in
        // cameraOptions.
        plannedSwitch.setOnCheckedChangeListener { _, isChecked ->
            part = 0
            planned = isChecked
            cameraOptions = mapboxView.mapboxMap.cameraState.toCameraOptions()
            reloadRouteData()
        }

        partsContainer = findViewById(R.id.partsContainer)
        // Opens the menu with one entry per part.
        partsContainer.setOnClickListener { v: View -> showPartsMenu(v) }
        partsTextView = findViewById(R.id.planned_parts)
        bottomHintsContainer = findViewById(R.id.bottomHintsContainer)

        // Long labels are squeezed so that they fit their buttons.
        val currentAddressView = findViewById<TextView>(R.id.currentAddress)
        if (currentAddressView.text.length > 10) currentAddressView.letterSpacing = -0.1f

        val whatsHereView = findViewById<TextView>(R.id.whatsHere)
        if (whatsHereView.text.length > 10) whatsHereView.letterSpacing = -0.1f

        val selectWaypointView = findViewById<TextView>(R.id.selectPrevNextWaypoint)
        if (selectWaypointView.text.length > 10) selectWaypointView.letterSpacing = -0.1f

        val selectedWaypointView = findViewById<TextView>(R.id.selectedWaypoint)
        if (selectedWaypointView.text.length > 10) selectedWaypointView.letterSpacing = -0.1f

        val placeBaseView = findViewById<TextView>(R.id.placeBase)
        if (placeBaseView.text.length > 10) placeBaseView.letterSpacing = -0.1f

        val placeNeighboringsView = findViewById<TextView>(R.id.placeNeighborings)
        if (placeNeighboringsView.text.length > 10) placeNeighboringsView.letterSpacing = -0.1f

        // The apply, delete and move tools live in the sheet; their layout ids differ from the
        // field names for applyButton and doneButton.
        applyButton = findViewById(R.id.saveButton)
        applyLoader = findViewById(R.id.saveLoader)
        deleteButton = findViewById(R.id.deleteButton)
        navigationButtonNext = findViewById(R.id.next_waypoint)
        navigationButtonPrev = findViewById(R.id.previous_waypoint)

        bottomSheet = findViewById(R.id.bottomSheet)

        transportModeContainer = findViewById(R.id.transportModeContainer)
        transportTypesContainer = findViewById(R.id.transportTypes)
        transportTypesScrollView = findViewById(R.id.transportTypesScrollView)

        // The sheet starts hidden and hideable; selecting the first waypoint expands it.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.isHideable = true

        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        // Hiding the sheet clears the selection, so doneClick and a swipe down both end it;
        // expanding hides the planned switch and the hints.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        hidePlannedContainer()
                        hideBottomHints()
                    }

                    BottomSheetBehavior.STATE_HIDDEN -> {
                        clearCurrentWaypoint()
                        showPlannedContainer()
                        showBottomHints()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // The waypoints are loaded only once the style is ready, because drawing needs the style
        // images and the indicator layer.
        initMap { reloadRouteData() }
    }

    override fun onResume() {
        super.onResume()

        // Logs a screen_view event to Firebase Analytics on every resume.
        val bundle = Bundle()
        bundle.putString("screen_name", "edit_route")
        bundle.putString("screen_class", "EditRouteActivity")
        FirebaseAnalytics.getInstance(this).logEvent("screen_view", bundle)

        // If the sheet was open, hiding it runs the hidden callback, which clears the selection.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        networkManager.onResume()
    }

    override fun onPause() {
        super.onPause()
        networkManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        networkManager.onDestroy()
    }

    /** Stores the toolbox state and the camera position in the arguments bundle. */
    override fun onSaveInstanceState(outState: Bundle) {
        // Writes into the same bundle that onCreate reads back, including the camera, so the
        // restored screen shows the same part and view.
        super.onSaveInstanceState(outState)

        extras?.let { e ->
            e.putBoolean("com.zenvalio.app.EXTRA_PLANNED", planned)
            e.putBoolean("com.zenvalio.app.EXTRA_WITH_PLANNED", withPlanned)
            e.putInt("com.zenvalio.app.EXTRA_PART", part)
            e.putInt("com.zenvalio.app.EXTRA_PARTS", parts)

            val cameraState = mapboxView.mapboxMap.cameraState
            e.putDouble("com.zenvalio.app.EXTRA_LAT", cameraState.center.latitude())
            e.putDouble("com.zenvalio.app.EXTRA_LNG", cameraState.center.longitude())
            e.putDouble("com.zenvalio.app.EXTRA_ZOOM", cameraState.zoom)
        }

        outState.putBundle("com.zenvalio.app.EXTRA_ARGS", extras)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The insets listener is registered again and the sheet takes the width from the dimension
        // resource, which may differ per configuration.
        setupInsetsListener()
        bottomSheet.layoutParams.width = resources.getDimension(R.dimen.bottom_sheet_width).toInt()
        bottomSheet.requestLayout()
    }

    /** Touches are ignored while a request is running. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Consumes every touch, toolbar included, until the running request answers.
        return if (busy) true else super.dispatchTouchEvent(ev)
    }

    /** Returns the current camera to the caller when the route was changed. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Without hasResult the default RESULT_CANCELED stays, so the caller gets no camera state.
        if (hasResult) {
            val response = Intent()
            response.putExtra(
                "com.zenvalio.app.EXTRA_CAMERA_STATE",
                mapboxView.mapboxMap.cameraState
            )
            setResult(Activity.RESULT_OK, response)
        }
        super.onBackPressed()
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu stays empty outside the edit mode; enterEditMode and exitEditMode call
        // invalidateOptionsMenu to rebuild it.
        if (!editMode) return true
        menuInflater.inflate(R.menu.menu_view_or_edit_route, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other items go to the base class after the search button launches the place search; the
        // up button acts like back.
        if (item.itemId != android.R.id.home) {
            if (item.itemId == R.id.searchButton) {
                val intent = Intent(this, PlaceSearchActivity::class.java)
                resultLauncher.launch(intent)
            }
            return super.onOptionsItemSelected(item)
        }
        if (hasResult) {
            val response = Intent()
            response.putExtra(
                "com.zenvalio.app.EXTRA_CAMERA_STATE",
                mapboxView.mapboxMap.cameraState
            )
            setResult(Activity.RESULT_OK, response)
        }
        finish()
        return true
    }

    /**
     * Returns to MainActivity with the logout flag and closes this screen.
     */
    override fun onInvalidToken() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("com.zenvalio.app.LOGOUT", true)
        startActivity(intent)
        finish()
    }

    /**
     * Empties the local list at once; the reply of type 291 refills it, and offline only the
     * refresh button and a message are shown.
     */
    private fun reloadRouteData() {
        waypoints.clear()
        if (networkManager.isOnline()) {
            loader.visibility = View.VISIBLE
            refreshButton.visibility = View.GONE
            plannedSwitch.isEnabled = false
            networkManager.fetchParts(trip.id, planned, part)
        } else {
            loader.visibility = View.GONE
            refreshButton.visibility = View.VISIBLE
            showMessage(getString(R.string.no_connection_error), Snackbar.LENGTH_SHORT)
        }
    }

    /**
     * message must be non-null; it is asserted before the snackbar is built.
     */
    fun showMessage(message: String?, length: Int) {
        val container = findViewById<View>(R.id.coordinatorLayout)
        SnackbarHelper.make(this, 0, container, message!!, length).show()
    }

    /**
     * Setting the hidden state runs the sheet callback, which clears the selection.
     */
    fun hideBottomSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * onCompleted runs inside the style callback, after the waypoint images and the indicator
     * layer exist.
     */
    private fun initMap(onCompleted: () -> Unit) {
        mapboxView = StyleLayers.createMapView(this)

        if (cameraOptions != null) {
            mapboxView.mapboxMap.setCamera(cameraOptions!!)
        } else {
            StyleLayers.setupMapStyle(this, mapboxView) { }
        }

        val mapView = findViewById<ViewGroup>(R.id.mapView)
        mapView.addView(mapboxView)

        setupInsetsListener()

        // Returning true consumes the click so the map does nothing else with it.
        mapboxView.mapboxMap.addOnMapClickListener { point -> onMapClick(point) }
        mapboxView.mapboxMap.addOnMoveListener(object : OnMoveListener {
            override fun onMoveBegin(detector: MoveGestureDetector) {}
            override fun onMove(detector: MoveGestureDetector): Boolean { return false }
            // Every finished drag commits the new center, which moves the edited waypoint in the
            // edit mode.
            override fun onMoveEnd(detector: MoveGestureDetector) {
                commitCameraCenterCallback()
            }
        })

        mapboxView.mapboxMap.getStyle { style: Style ->
            this.style = style
            addWaypointImages()
            setupActiveIndicators()
            onCompleted()
        }
    }

    /**
     * In the auto route mode clicks pick a suggested route; otherwise they pick waypoints.
     */
    private fun onMapClick(point: Point): Boolean {
        if (autoRouteMode) {
            queryInsertWaypointPoint(point)
        } else {
            queryWaypointPoint(point)
        }
        return true
    }

    private fun setupActiveIndicators() {
        // Its id is later passed to setLayer and setActiveLayer after each render, so it must
        // exist before any route is drawn.
        StyleLayers.addIndicatorLayers(style, "layerActiveIndicators", "sourceActiveIndicators")
    }

    private fun addWaypointImages() {
        // These names are the icon-id values set in refreshSelectionLayer and must match them.
        style.addImage("activeWaypoint", MarkerImages.activeWaypoint(this))
        style.addImage("activeWaypointNoHeading", MarkerImages.activeWaypointNoHeading(this))
        style.addImage("activeWaypointDelete", MarkerImages.activeWaypointDelete(this))
        style.addImage("activeWaypointHighlighted", MarkerImages.activeWaypointHighlighted(this))
        style.addImage("baseWaypoint", MarkerImages.baseWaypoint(this))
    }

    /** Builds the transport buttons once: "none" plus one button per transport type. */
    private fun setupChangeTransport() {
        // Later calls only return, so the buttons keep their listeners and the map of buttons
        // stays complete.
        if (transportButtonsInitialized) return

        val inflater = LayoutInflater.from(this)
        val noneButton = inflater.inflate(R.layout.item_transport_type, transportTypesContainer, false) as Button

        noneButton.text = getString(R.string.transport_none)
        noneButton.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_transport_none),
            null,
            null
        )
        // The none button reports null as transport, while its key in transportButtons is
        // Waypoint.TRANSPORT_NONE.
        noneButton.setOnClickListener { onTransportChosen(null) }

        transportTypesContainer.addView(noneButton)
        transportButtons[Waypoint.TRANSPORT_NONE] = noneButton

        for (s in Waypoint.TRANSPORT_TYPES.values) {
            val view = LayoutInflater.from(this).inflate(
                R.layout.item_transport_type,
                transportTypesContainer,
                false
            ) as Button

            // Each value of TRANSPORT_TYPES needs a string transport_<value> and a drawable
            // ic_transport_<value>; getIdentifier returns 0 for a missing resource, and
            // getString(0) throws.
            val text = getString(resources.getIdentifier("transport_" + s, "string", packageName))
            view.text = text

            // Labels longer than 8 characters are squeezed, like the sheet labels in onCreate.
            if (text.length > 8) view.letterSpacing = -0.1f

            view.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(
                    this,
                    resources.getIdentifier("ic_transport_" + s, "drawable", packageName)
                ),
                null,
                null
            )
            view.setOnClickListener { onTransportChosen(s) }

            transportTypesContainer.addView(view)
            transportButtons[s] = view
        }
        transportButtonsInitialized = true
    }

    /**
     * Feedback first, then the buttons and the overlay are redrawn for the new choice;
     * transportWaypoints stays unchanged.
     */
    private fun onTransportChosen(transport: String?) {
        vibrateFeedback()
        currentTransport = transport
        updateTransportButtons()
        renderTransportToChange()
    }

    /**
     * The chosen button is opaque and bold, all others half transparent and normal.
     */
    private fun updateTransportButtons() {
        for ((key, value) in transportButtons) {
            val selected = TextUtils.equals(currentTransport, key)
            value.alpha = if (selected) 1.0f else 0.5f
            value.setTypeface(
                Typeface.create(value.typeface, Typeface.NORMAL),
                if (selected) Typeface.BOLD else Typeface.NORMAL
            )
            if (selected) {
                // The 150 ms delay lets the row lay out before the visibility check.
                Handler(Looper.getMainLooper()).postDelayed(
                    { scrollToButtonIfHidden(value) },
                    150
                )
            }
        }
    }

    /** Scrolls the transport list to the button when it is not visible. */
    private fun scrollToButtonIfHidden(button: Button) {
        // getLocalVisibleRect returns false when no part of the button is visible; a button whose
        // left edge is under 150 px scrolls the row to 0, e.g. left 120 gives 0 and left 400 gives
        // 400.
        val scrollBounds = Rect()
        transportTypesScrollView.getHitRect(scrollBounds)
        if (!button.getLocalVisibleRect(scrollBounds)) {
            transportTypesScrollView.post {
                transportTypesScrollView.smoothScrollTo(if (button.left < 150) 0 else button.left, 0)
            }
        }
    }

    /**
     * From Android Q on a predefined click effect is used, on older versions a 15 ms vibration.
     */
    private fun vibrateFeedback() {
        val vibrator = getSystemService("vibrator") as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator.vibrate(
                VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
            )
        } else {
            vibrator.vibrate(15L)
        }
    }

    /** Map click in the auto route mode: picks one of the suggested routes. */
    private fun queryInsertWaypointPoint(point: Point) {
        // The tap matches features within 5 dp, converted to whole pixels.
        val touchArea = ViewUtils.dp(5f, this@EditRouteActivity).roundToInt()
        FeatureQuery.query(
            mapboxView,
            routeRenderer.layerIds(),
            point,
            touchArea
        ) { feature: Feature? ->
            if (feature == null) return@query
            // The mode may have ended between the click and the asynchronous query result, so it
            // is checked again.
            if (!autoRouteMode) return@query
            // Picking the already chosen route does nothing; another index redraws all suggestions
            // with that one chosen.
            val index = feature.getNumberProperty("index").toInt()
            if (currentRouteIndex == index) return@query

            vibrateFeedback()
            currentRouteIndex = index

            renderRouteSegments()
        }
    }

    /** Map click outside of the edit and auto route modes: selects a waypoint or extends a range. */
    private fun queryWaypointPoint(point: Point) {
        val touchArea = ViewUtils.dp(5f, this@EditRouteActivity).roundToInt()
        FeatureQuery.query(
            mapboxView,
            listOf("waypointsLayer"),
            point,
            touchArea
        ) { feature: Feature? ->
            if (feature == null) return@query
            // Waypoint clicks are ignored in the edit and auto route modes, also when the query
            // answers after a mode started.
            if (autoRouteMode || editMode) return@query
            val waypoint = findWaypointById(feature.getNumberProperty("id").toLong())

            // A click on the selected waypoint changes nothing and gives no feedback.
            if (waypoint === currentWaypoint) return@query

            vibrateFeedback()

            // In the range modes a click on the base waypoint swaps the two ends, any other click
            // moves the selected end of the range.
            if (deleteMode) {
                if (waypoint === baseWaypoint) {
                    swapDeleteEndpoints()
                } else {
                    extendDeleteSelection(waypoint)
                }
            } else if (changeTransportMode) {
                if (waypoint === baseWaypoint) {
                    swapTransportEndpoints()
                } else {
                    selectChangeTransportWaypoint(waypoint)
                }
            } else {
                selectWaypoint(waypoint, centerWaypoint = true)
            }
        }
    }

    /** Moves the edited waypoint to the map center. */
    private fun commitCameraCenterCallback() {
        // Runs after each finished drag and after flying to a search result; outside the edit mode
        // it does nothing.
        if (editMode) {
            val cw = currentWaypoint ?: return

            cw.setPoint(mapboxView.mapboxMap.cameraState.center)
            refreshSelectionLayer()
            updateRouteLayers()
        }
    }

    /**
     * Every call replaces baseWaypoint, so a plain selection without a base clears the other end
     * of a range; a null waypoint changes nothing.
     */
    private fun selectWaypoint(waypoint: Waypoint?, baseWaypoint: Waypoint? = null, centerWaypoint: Boolean = false) {
        if (waypoint == null) return

        // Only the first selection expands the sheet; later selections keep its state.
        if (currentWaypoint == null) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Scrolls the tools a little and back to hint that they can be scrolled.
            Handler(Looper.getMainLooper()).postDelayed({ scrollToolsPartially() }, 100)
            // 401 ms is just after the first animation, which starts at 100 ms and lasts 300 ms,
            // so it ends at 400 ms.
            Handler(Looper.getMainLooper()).postDelayed({ scrollToolsToStart() }, 401)
        }
        currentWaypoint = waypoint
        this.baseWaypoint = baseWaypoint
        refreshSelectionLayer()
        updateNavigationButtons()

        if (centerWaypoint) {
            StyleLayers.flyTo(mapboxView, waypoint.point)
        }
    }

    /** Redraws the markers of the selected and the base waypoint. */
    private fun refreshSelectionLayer() {
        val source = StyleLayers.getGeoJsonSource(style, "sourceActiveIndicators")

        val features: MutableList<Feature> = ArrayList()
        // The delete icon wins over the highlighted one; the icon without heading is used only
        // when the route has one waypoint, whose rotation is 0.
        val waypointIconName = when {
            deleteMode -> "activeWaypointDelete"
            autoRouteMode || changeTransportMode -> "activeWaypointHighlighted"
            waypoints.size == 1 -> "activeWaypointNoHeading"
            else -> "activeWaypoint"
        }

        val cw = currentWaypoint
        if (cw != null) {
            val selectedFeature = Feature.fromGeometry(cw.point)
            selectedFeature.addStringProperty("icon-id", waypointIconName)
            selectedFeature.addNumberProperty("icon-rotation", getWaypointRotation(cw))
            features.add(selectedFeature)
        }

        val bw = baseWaypoint
        // The base marker is skipped when it is the selected waypoint, as at the start of the
        // delete mode.
        if (bw != null && bw != currentWaypoint) {
            val baseFeature = Feature.fromGeometry(bw.point)
            baseFeature.addStringProperty("icon-id", "baseWaypoint")
            features.add(baseFeature)
        }
        val collection = FeatureCollection.fromFeatures(features)

        // Replaces all features at once, so a cleared selection leaves the source empty.
        source.featureCollection(collection)
    }

    private fun swapDeleteEndpoints() {
        // The old selected waypoint becomes the base; the range itself stays the same, so
        // deleteWaypoints is not rebuilt.
        selectWaypoint(baseWaypoint, currentWaypoint)
    }

    private fun swapTransportEndpoints() {
        // Same swap as for deletion; transportWaypoints keeps its order.
        selectWaypoint(baseWaypoint, currentWaypoint)
    }

    /**
     * updateRoute is true for a freshly inserted waypoint, so it is drawn at once.
     */
    private fun enterEditMode(updateRoute: Boolean = false) {
        if (busy) return
        if (editMode) return
        if (currentWaypoint == null) return

        editMode = true

        cross.visibility = View.VISIBLE
        doneButton.visibility = View.GONE
        cancelButton.visibility = View.VISIBLE
        toolsView.visibility = View.GONE
        applyButton.visibility = View.VISIBLE
        applyLoader.visibility = View.GONE

        // Kept so that cancelling restores the location; success replies set it to null so the
        // exit keeps the new one.
        savedPoint = currentWaypoint!!.point

        // The sheet cannot be swiped away while the move is pending.
        bottomSheetBehavior.isHideable = false

        updateNavigationButtons()

        if (updateRoute) updateRouteLayers()

        // The options menu is only filled in the edit mode.
        invalidateOptionsMenu()
    }

    /**
     * Three cases: an unsaved waypoint is removed, a saved move with savedPoint null is kept, and
     * a cancelled move is put back.
     */
    private fun exitEditMode() {
        if (!editMode) return
        editMode = false

        cross.visibility = View.GONE
        doneButton.visibility = View.VISIBLE
        cancelButton.visibility = View.GONE
        toolsView.visibility = View.VISIBLE
        applyButton.visibility = View.GONE
        applyLoader.visibility = View.GONE

        bottomSheetBehavior.isHideable = true

        // On cancel the camera returns to the starting location; after a successful save
        // savedPoint is null and the camera stays.
        savedPoint?.let { StyleLayers.flyTo(mapboxView, it) }

        val cw = currentWaypoint
        if (cw != null) {
            if (cw.id == -1L) {
                // A waypoint that was never saved is dropped again.
                waypoints.remove(cw)
                // nextWaypoint is set for an insert before, prevWaypoint for an insert after, so
                // the neighbour on the inserting side is selected.
                selectWaypoint(nextWaypoint ?: prevWaypoint)
                prevWaypoint = null
                nextWaypoint = null

                updateRouteLayers()
            } else if (savedPoint == null) {
                prevWaypoint = null
                nextWaypoint = null

                selectWaypoint(currentWaypoint)
            } else {
                // Restores the location the waypoint had before moving.
                cw.setPoint(savedPoint)
                selectWaypoint(currentWaypoint)
                savedPoint = null

                updateRouteLayers()
            }
        }

        invalidateOptionsMenu()
    }

    /**
     * activateBaseWaypoint is true after a route was saved, selecting the old successor that now
     * follows the inserted points; both choices clear the base.
     */
    private fun exitAutoRouteMode(activateBaseWaypoint: Boolean = false) {
        if (!autoRouteMode) return

        doneButton.visibility = View.VISIBLE
        cancelButton.visibility = View.GONE
        toolsView.visibility = View.VISIBLE
        applyButton.visibility = View.GONE
        applyLoader.visibility = View.GONE
        bottomSheetBehavior.isHideable = true

        routeStrings.clear()
        currentRouteIndex = 0
        routeRenderer.clearLayers(style)
        autoRouteMode = false

        selectWaypoint(if (activateBaseWaypoint) baseWaypoint else currentWaypoint)
    }

    /**
     * On success currentWaypoint has already been cleared by deleteWaypointsCallback, so nothing
     * is selected here and the reply handler picks the neighbour; on cancel savedWaypoint is
     * selected again.
     */
    fun exitDeleteMode(success: Boolean = false) {
        if (!deleteMode) return

        doneButton.visibility = View.VISIBLE
        cancelButton.visibility = View.GONE
        toolsView.visibility = View.VISIBLE
        deleteButton.visibility = View.GONE
        applyLoader.visibility = View.GONE
        bottomSheetBehavior.isHideable = true

        endpointHint.visibility = View.GONE
        clearSelectionButton.visibility = View.GONE

        clearDeleteLayers()

        deleteMode = false

        selectWaypoint(if (success) currentWaypoint else savedWaypoint)
    }

    private fun clearDeleteLayers() {
        deleteWaypoints.clear()
        routeRenderer.clearLayers(style)
    }

    private fun clearRouteOverlay() {
        routeRenderer.clearLayers(style)
    }

    /**
     * Shows the segment layers again that startChangeTransportMode hid, and drops both ranges and
     * transports.
     */
    private fun exitChangeTransportMode(success: Boolean = false) {
        if (!changeTransportMode) return

        doneButton.visibility = View.VISIBLE
        cancelButton.visibility = View.GONE
        transportModeContainer.visibility = View.GONE
        toolsView.visibility = View.VISIBLE
        applyButton.visibility = View.GONE
        applyLoader.visibility = View.GONE
        bottomSheetBehavior.isHideable = true

        endpointHint.visibility = View.GONE
        clearSelectionButton.visibility = View.GONE

        clearRouteOverlay()

        transportWaypoints.clear()
        originalTransportWaypoints.clear()
        segmentRenderer.setLayersVisible(style, true)
        originalTransport = null
        currentTransport = null

        changeTransportMode = false

        selectWaypoint(if (success) currentWaypoint else savedWaypoint)
    }

    /**
     * Selects the run of waypoints around the selected one that share its transport, or only
     * the selected waypoint and its successor when [clearSelection] is set or it has no transport.
     */
    private fun startChangeTransportMode(clearSelection: Boolean) {
        // Example with A, B and C on car, D on walk and E last, B selected: the range grows to B,
        // C, D and then A, so D is selected with A as base.
        if (busy) return
        if (changeTransportMode) return
        if (currentWaypoint == null) return

        changeTransportMode = true

        vibrateFeedback()

        savedWaypoint = currentWaypoint
        // position is the selected index; with fewer than 2 waypoints there is no leg to change.
        var position = waypoints.indexOf(currentWaypoint!!)
        val waypointsCount = waypoints.size

        // The flag is already set, so the exit runs fully and reselects savedWaypoint.
        if (waypointsCount < 2) {
            showMessage(getString(R.string.waypoint_needed_err), Snackbar.LENGTH_LONG)
            exitChangeTransportMode(false)
            return
        }

        // The normal segments are hidden so only the transport overlay shows the range.
        segmentRenderer.setLayersVisible(style, false)
        transportWaypoints.clear()
        originalTransportWaypoints.clear()

        val lastIndex = waypointsCount - 1
        // The last waypoint has no leg of its own, so the selection steps back to its predecessor.
        if (position == lastIndex) {
            position--
            selectWaypoint(waypoints[position])
        }

        // Read after the possible step back, so it is the transport of the waypoint that starts
        // the leg.
        currentTransport = if (clearSelection) null else currentWaypoint!!.transport

        if (currentTransport != null) {
            transportWaypoints.add(currentWaypoint!!)

            var i = position + 1
            // The forward walk stops before the last index; the waypoint where it stops is always
            // added as the closing end, even when its transport differs.
            while (i < lastIndex) {
                val waypoint = waypoints[i]
                if (!waypoint.transportEquals(currentWaypoint)) break
                transportWaypoints.add(waypoint)
                i++
            }
            if (i < waypointsCount) {
                transportWaypoints.add(waypoints[i])
            }
            var j = position - 1
            // The backward walk compares with currentWaypoint, which is still the starting
            // waypoint because the selection changes only afterwards.
            while (j > -1) {
                val waypoint = waypoints[j]
                if (!waypoint.transportEquals(currentWaypoint)) break
                transportWaypoints.add(0, waypoint)
                j--
            }

            // The last entry becomes the selected end and the first entry the base.
            selectWaypoint(transportWaypoints[transportWaypoints.size - 1], transportWaypoints[0])
            clearSelectionButton.visibility = View.VISIBLE
        } else {
            // position is at most lastIndex - 1 here, so the successor exists; the range is the
            // starting waypoint as base and its successor as selected end.
            val next: Waypoint? = try {
                waypoints[position + 1]
            } catch (e: IndexOutOfBoundsException) {
                null
            }
            selectWaypoint(next, currentWaypoint)
            transportWaypoints.add(baseWaypoint!!)
            transportWaypoints.add(currentWaypoint!!)
        }
        // Without a transport at the start there is no original range, so apply sends no original
        // ends.
        if (currentTransport != null) {
            // Kept to find out on apply whether the original segment was changed.
            originalTransportWaypoints.addAll(transportWaypoints)
            originalTransport = currentTransport
        }

        renderTransportToChange()

        // The buttons are built on first use and then highlighted for currentTransport.
        setupChangeTransport()
        updateTransportButtons()

        transportModeContainer.visibility = View.VISIBLE

        doneButton.visibility = View.GONE
        cancelButton.visibility = View.VISIBLE
        toolsView.visibility = View.GONE
        applyButton.visibility = View.VISIBLE
        applyLoader.visibility = View.GONE

        endpointHint.visibility = View.VISIBLE

        bottomSheetBehavior.isHideable = false
    }

    /**
     * Also drops the base, so both markers disappear and the navigation buttons hide.
     */
    private fun clearCurrentWaypoint() {
        if (currentWaypoint == null) return
        currentWaypoint = null

        baseWaypoint = null
        refreshSelectionLayer()
        updateNavigationButtons()
    }

    /**
     * Animates 25 dp to the right as a scroll hint.
     */
    private fun scrollToolsPartially() {
        animateScrollX(
            toolsView,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, resources.displayMetrics).toInt()
        )
    }

    private fun scrollToolsToStart() {
        animateScrollX(toolsView, 0)
    }

    /**
     * Animates scrollX from the current position to x over 300 ms.
     */
    private fun animateScrollX(scrollView: HorizontalScrollView, x: Int) {
        val animator = ValueAnimator.ofInt(scrollView.scrollX, x)
        animator.duration = 300
        animator.addUpdateListener { animation -> scrollView.scrollTo(animation.animatedValue as Int, 0) }
        animator.start()
    }

    /**
     * Fades in over 300 ms from alpha 0; skipped when there is no planned route or it is already
     * visible.
     */
    private fun showPlannedContainer() {
        if (!withPlanned) return
        if (plannedContainer.visibility == View.VISIBLE) return
        plannedContainer.alpha = 0f
        plannedContainer.visibility = View.VISIBLE
        plannedContainer.animate()
            .setDuration(300)
            .alpha(1f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    plannedContainer.visibility = View.VISIBLE
                }
            })
    }

    /**
     * Fades out over 300 ms and sets GONE only at the end of the animation.
     */
    private fun hidePlannedContainer() {
        if (plannedContainer.visibility == View.GONE) return
        plannedContainer.animate()
            .setDuration(300)
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    plannedContainer.visibility = View.GONE
                }
            })
    }

    /**
     * Same fade in as the planned container, but without the withPlanned check.
     */
    private fun showBottomHints() {
        if (bottomHintsContainer.visibility == View.VISIBLE) return
        bottomHintsContainer.alpha = 0f
        bottomHintsContainer.visibility = View.VISIBLE
        bottomHintsContainer.animate()
            .setDuration(300).alpha(1f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) { bottomHintsContainer.visibility = View.VISIBLE }
            })
    }

    private fun hideBottomHints() {
        if (bottomHintsContainer.visibility == View.GONE) return
        bottomHintsContainer.animate()
            .setDuration(300).alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) { bottomHintsContainer.visibility = View.GONE }
            })
    }

    /**
     * Each item's order is its 1-based part number, which becomes part; picking the loaded part
     * does nothing.
     */
    private fun showPartsMenu(anchor: View) {
        val popup = PopupMenu(this, anchor)
        for (i in 1..this.parts)
            popup.menu.add(Menu.NONE, Menu.NONE, i, getString(R.string.part, i))

        popup.setOnMenuItemClickListener { item: MenuItem ->
            if (this.part == item.order) return@setOnMenuItemClickListener true
            this.part = item.order
            reloadRouteData()
            true
        }

        popup.show()
    }

    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        // Each branch undoes the busy state and loader of its request type; every type, listed or
        // not, ends with the message.
        when (requestType) {
            291 -> {
                loader.visibility = View.GONE
                refreshButton.visibility = View.VISIBLE
                plannedSwitch.isEnabled = true
            }

            // The auto route mode is left at once because there are no suggestions to show.
            365 -> {
                busy = false
                exitAutoRouteMode(false)
            }

            // The apply button comes back so the same change can be sent again.
            360, 361, 363 -> {
                busy = false
                applyButton.visibility = View.VISIBLE
                applyLoader.visibility = View.GONE
            }

            // The delete button comes back while the delete mode and its range stay.
            362 -> {
                busy = false
                deleteButton.visibility = View.VISIBLE
                applyLoader.visibility = View.GONE
            }
        }
        showMessage(message, Snackbar.LENGTH_LONG)
    }

    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        // Only the load reply leaves hasResult unchanged; every other success marks the route as
        // changed.
        if (requestType != 291) {
            hasResult = true
        }
        when (requestType) {
            365 -> {
                busy = false

                routeStrings.clear()
                // The routes entry holds encoded polylines; a missing or empty list ends the mode
                // with a message.
                metaData.getStringArrayList("routes")?.let { routeStrings.addAll(it) }

                if (routeStrings.isEmpty()) {
                    showMessage(getString(R.string.cant_route_but_transport), Snackbar.LENGTH_LONG)
                    exitAutoRouteMode(false)
                } else {
                    // The first suggestion is chosen by default, and apply appears only now that
                    // there is something to save.
                    currentRouteIndex = 0
                    renderRouteSegments()

                    applyButton.visibility = View.VISIBLE
                    applyLoader.visibility = View.GONE
                }
            }

            360 -> {
                busy = false
                savedPoint = null
                // The local waypoints get the new transport before the exit reselects
                // currentWaypoint.
                applyTransportChange()
                exitChangeTransportMode(true)
            }

            361 -> {
                busy = false
                savedPoint = null
                val cw = currentWaypoint
                // The edit mode ends only when the reply's waypoint id is the selected one; with
                // savedPoint null the exit keeps the new location.
                if (cw != null && metaData.getLong("com.zenvalio.app.EXTRA_WAYPOINT_ID") == cw.id) {
                    exitEditMode()
                }
            }

            362 -> {
                busy = false
                savedPoint = null

                // A single deleted waypoint is replaced by its neighbour in the selection.
                val deletedIndex = if (deleteWaypoints.size == 1) waypoints.indexOf(currentWaypoint!!) else -1

                // deleteWaypointsCallback clears deleteWaypoints, so the single-delete index must
                // be taken before it; example: deleting B from A, B, C gives index 1 and selects
                // C, deleting C gives index 2, which equals the new size 2, so B is selected.
                deleteWaypointsCallback()

                exitDeleteMode(true)

                if (deletedIndex >= 0 && waypoints.isNotEmpty()) {
                    val j = if (deletedIndex == waypoints.size) deletedIndex - 1 else deletedIndex
                    selectWaypoint(waypoints[j])
                } else {
                    hideBottomSheet()
                }
            }

            363 -> {
                busy = false
                savedPoint = null

                val waypointIds = metaData.getIntegerArrayList("com.zenvalio.app.EXTRA_WAYPOINT_IDS")
                    ?.toList()

                // A missing id list skips all updates but still leaves both modes.
                if (waypointIds != null) {
                    if (autoRouteMode) {
                        // The server returns the ids of the points of the chosen route in order.
                        val pointsList = PolylineUtils.decode(routeStrings[currentRouteIndex], 5)

                        if (waypointIds.size != pointsList.size) {
                            showMessage(getString(R.string.there_was_an_error), Snackbar.LENGTH_LONG)
                        } else {
                            val indexForInsertion = waypoints.indexOf(currentWaypoint!!)

                            // The points are inserted right after the selected waypoint in route
                            // order, each with the selected waypoint's transportId.
                            for (i in pointsList.indices) {
                                waypoints.add(
                                    indexForInsertion + i + 1,
                                    Waypoint(
                                        waypointIds[i].toLong(),
                                        pointsList[i].latitude(),
                                        pointsList[i].longitude(),
                                        currentWaypoint!!.transportId
                                    )
                                )
                            }
                            updateRouteLayers()
                        }
                    } else if (editMode) {
                        // On an error here the id stays -1, so the following exitEditMode removes
                        // the waypoint again.
                        val cw = currentWaypoint

                        if (cw == null) {
                            showMessage(getString(R.string.there_was_an_error), Snackbar.LENGTH_LONG)
                        } else if (cw.id != -1L || waypointIds.size != 1) {
                            showMessage(getString(R.string.there_was_an_error), Snackbar.LENGTH_LONG)
                        } else {
                            // The added waypoint gets the id assigned by the server.
                            cw.id = waypointIds[0].toLong()
                            updateRouteLayers()
                        }
                    }
                }

                // Both exits return early when their mode is off, so only the active one runs.
                exitEditMode()
                exitAutoRouteMode(true)
            }

            291 -> {
                loader.visibility = View.GONE
                // The reply decides the route kind, the part and the number of parts, overwriting
                // the values sent.
                withPlanned = metaData.getBoolean("withPlanned")
                planned = metaData.getBoolean("planned")
                plannedSwitch.isEnabled = true
                part = metaData.getInt("part")
                parts = metaData.getInt("parts")

                showPlannedContainer()

                waypoints.clear()
                metaData.getParcelableArrayList<Waypoint>("waypoints")
                    ?.let { waypoints.addAll(it) }
                for (waypoint in waypoints) {
                    // Every loaded waypoint gets the planned flag of this reply.
                    waypoint.setPlanned(planned)
                }

                // An empty part shows the watermark instead of the gradient; the parts label
                // appears only with more than one part.
                if (waypoints.size > 0) {
                    findViewById<View>(R.id.bottomButtonsTopGradientView).visibility = View.VISIBLE
                    findViewById<View>(R.id.waterMark).visibility = View.GONE
                    if (parts > 1) {
                        partsContainer.visibility = View.VISIBLE
                        partsTextView.text = resources.getString(R.string.part, part)
                    } else {
                        partsContainer.visibility = View.GONE
                    }
                } else {
                    findViewById<View>(R.id.bottomButtonsTopGradientView).visibility = View.GONE
                    findViewById<View>(R.id.waterMark).visibility = View.VISIBLE
                    partsContainer.visibility = View.GONE
                }

                showBottomHints()

                updateRouteLayers()
            }
        }
    }

    /**
     * Rebuilds the route from [waypoints]; a new segment starts wherever the transport
     * changes between adjacent waypoints.
     */
    private fun updateRouteLayers() {
        // Example: A and B on car, C and D on walk give the segments A, B, C with car and C, D
        // with walk, so segmentCount is 2; an empty list draws nothing and leaves the old drawing.
        val cameraFitter = CameraFitter()
        if (waypoints.isEmpty()) return

        val segmentPoints: MutableList<Point> = ArrayList()

        segmentRenderer.clearAll()
        segmentRenderer.clearLayers()
        segmentRenderer.setWaypoints(waypoints)

        var segmentCount = 0
        var prev: Waypoint? = null

        for (waypoint in waypoints) {
            segmentPoints.add(waypoint.point)

            // The points are collected for the camera fit only while initialCentering is on.
            if (initialCentering) {
                cameraFitter.include(waypoint.point)
            }

            // The segment takes the transport of its first waypoints, prev.transport, and ends at
            // the waypoint where the transport changes.
            if (prev != null && !prev.transportEquals(waypoint)) {
                segmentRenderer.add(RouteSegment(segmentPoints, prev.transport, planned))
                segmentCount += 1
                // The boundary waypoint also starts the next segment.
                segmentPoints.clear()
                segmentPoints.add(waypoint.point)
            }
            prev = waypoint
        }

        // The last open segment is always added; a single waypoint gives one segment with one
        // point.
        segmentRenderer.add(RouteSegment(segmentPoints, prev?.transport, planned))
        segmentCount += 1

        segmentRenderer.setCount(style, segmentCount)
        segmentRenderer.render(reverseTop = true, showArrows = true)
        segmentRenderer.setLayer(style, "layerActiveIndicators")

        // initialCentering is cleared only after a fit, so later redraws keep the camera.
        if (initialCentering && !cameraFitter.isEmpty()) {
            f_2.g(
                mapboxView.mapboxMap,
                cameraFitter.fit(this, mapboxView.mapboxMap, 25f),
                null,
                null,
                6,
                null
            )
            initialCentering = false
        }
    }

    private fun updateNavigationButtons() {
        // The buttons are hidden in the edit and auto route modes and without a selection.
        if (!editMode) {
            val cw = currentWaypoint
            if (cw != null && !autoRouteMode) {
                val waypointIndex = waypoints.indexOf(cw)
                // In the range modes the highlighted icon shows that the buttons move the range
                // end.
                val icon = if (!changeTransportMode && !deleteMode) R.drawable.ic_navigate_waypoint
                else R.drawable.ic_navigate_waypoint_highlighted
                navigationButtonNext.setImageResource(icon)
                navigationButtonPrev.setImageResource(icon)
                // next hides on the last waypoint, prev on the first.
                navigationButtonNext.visibility =
                    if (waypointIndex == waypoints.size - 1) View.GONE else View.VISIBLE
                navigationButtonPrev.visibility =
                    if (waypointIndex != 0) View.VISIBLE else View.GONE
                return
            }
        }
        navigationButtonNext.visibility = View.GONE
        navigationButtonPrev.visibility = View.GONE
    }

    private fun deleteSelectedWaypoint() {
        if (busy) return
        if (currentWaypoint == null) return

        deleteButton.visibility = View.GONE
        applyLoader.visibility = View.VISIBLE

        busy = true

        // The run is contiguous, so its first id and, for more than one waypoint, its last id
        // describe it; null asks for a single waypoint.
        networkManager.deleteWaypoint(
            deleteWaypoints.first().id,
            if (deleteWaypoints.size > 1) deleteWaypoints.last().id else null
        )
    }

    /** Applies the saved transport change to the local waypoints. */
    private fun applyTransportChange() {
        // When the range kept the starting transport, the old range is cleared first; example:
        // original A to D on car shrunk to B to D clears A, B and C, then sets B and C to car, so
        // A loses its transport.
        if (originalTransport != null && TextUtils.equals(originalTransport, currentTransport)) {
            val from = waypoints.indexOf(originalTransportWaypoints[0])
            val to = waypoints.indexOf(originalTransportWaypoints[originalTransportWaypoints.size - 2])
            for (k in from..to) {
                waypoints[k].setTransport(null, 0)
            }
        }
        // The new range is set from its first entry to the one before its closing end.
        val from = waypoints.indexOf(transportWaypoints[0])
        val to = waypoints.indexOf(transportWaypoints[transportWaypoints.size - 2])
        val transportId = Waypoint.getTransportIdFromString(currentTransport)
        for (k in from..to) {
            waypoints[k].setTransport(currentTransport, transportId)
        }
        updateRouteLayers()
    }

    /**
     * Called after each change of range or transport to redraw the overlay for transportWaypoints
     * with currentTransport.
     */
    private fun renderTransportToChange() {
        routeRenderer.addSegments(
            transportWaypoints,
            RouteRenderer.LayerType.TRANSPORT,
            currentTransport
        )
        routeRenderer.render(true, true, RouteRenderer.LayerType.TRANSPORT)
        routeRenderer.setActiveLayer(style, "layerActiveIndicators")
    }

    private fun renderSegmentToRemove() {
        routeRenderer.clearLayers(style)
        // A single waypoint draws no overlay; only its marker shows the deletion.
        if (deleteWaypoints.size <= 1) return
        routeRenderer.addSegments(deleteWaypoints, RouteRenderer.LayerType.DELETE)
        routeRenderer.render(reverseTop = true, type = RouteRenderer.LayerType.DELETE)
        routeRenderer.setActiveLayer(style, "layerActiveIndicators")
    }

    /** Draws every suggested route; the chosen one is drawn last. */
    private fun renderRouteSegments() {
        routeRenderer.clearLayers(style)

        val selectedPoints: MutableList<Point> = ArrayList()

        for ((i, routeString) in this.routeStrings.withIndex()) {
            val pointsList = PolylineUtils.decode(routeString, 5)

            // Each suggestion is framed by the selected waypoint at its start and the base at its
            // end, so it joins the two.
            pointsList.add(0, currentWaypoint!!.point)
            pointsList.add(pointsList.size, baseWaypoint!!.point)

            if (i == currentRouteIndex) {
                selectedPoints.addAll(pointsList)
            } else {
                routeRenderer.addRoute(
                    pointsList,
                    RouteRenderer.LayerType.AUTO_ROUTE_INACTIVE,
                    i
                )
            }
        }
        routeRenderer.addRoute(selectedPoints, RouteRenderer.LayerType.AUTO_ROUTE, currentRouteIndex)
        routeRenderer.render()
        routeRenderer.setActiveLayer(style, "layerActiveIndicators")
    }

    /** Marker rotation pointing to the next waypoint, or from the previous one for the last waypoint. */
    private fun getWaypointRotation(waypoint: Waypoint): Float {
        // The Turf bearing is in degrees from north, and 90 is subtracted: a next waypoint due
        // east gives 0, due north gives -90.
        if (waypoints.size > 1) {
            val index = waypoints.indexOf(waypoint)

            return (if (index < waypoints.size - 1) {
                TurfMeasurement.bearing(waypoint.point, waypoints[index + 1].point)
            } else {
                // The last waypoint uses the direction from its predecessor, since it has no
                // successor.
                TurfMeasurement.bearing(waypoints[index - 1].point, waypoint.point)
            }).toFloat() - 90
        }
        return 0.0f
    }

    private fun findWaypointById(waypointId: Long): Waypoint? {
        // Returns null when no waypoint has the id.
        return waypoints.firstOrNull { it.id == waypointId }
    }

    /** Selects the range between the base waypoint and [activeWaypoint] for deletion. */
    private fun extendDeleteSelection(activeWaypoint: Waypoint?) {
        // Clicking the selected end changes nothing.
        if (activeWaypoint === currentWaypoint) return

        clearDeleteLayers()

        // The range is inclusive in both directions; example: base at 5 and click at 2 take
        // subList(2, 6), the indices 2 to 5.
        val start = waypoints.indexOf(baseWaypoint!!)
        selectWaypoint(activeWaypoint, baseWaypoint)
        val end = waypoints.indexOf(currentWaypoint!!)
        if (start < end) deleteWaypoints.addAll(waypoints.subList(start, end + 1))
        else deleteWaypoints.addAll(waypoints.subList(end, start + 1))

        renderSegmentToRemove()
    }

    /** Selects the range between the base waypoint and [activeWaypoint] for the transport change. */
    private fun selectChangeTransportWaypoint(activeWaypoint: Waypoint?) {
        // Same inclusive range as deletion, replacing transportWaypoints in route order.
        if (activeWaypoint === currentWaypoint) return

        clearRouteOverlay()

        val start = waypoints.indexOf(baseWaypoint!!)
        selectWaypoint(activeWaypoint, baseWaypoint)
        val end = waypoints.indexOf(currentWaypoint!!)
        // The list is cleared only here, so the original range in originalTransportWaypoints stays
        // intact.
        transportWaypoints.clear()
        if (start < end) transportWaypoints.addAll(waypoints.subList(start, end + 1))
        else transportWaypoints.addAll(waypoints.subList(end, start + 1))

        renderTransportToChange()
    }

    private fun setupInsetsListener() {
        val content = findViewById<View>(android.R.id.content)
        // The bottom system bar inset pads the sheet; the insets are returned unconsumed so other
        // views get them too.
        ViewCompat.setOnApplyWindowInsetsListener(content) { _: View, insets: WindowInsetsCompat ->
            val bottomNavInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

            b_2.b(mapboxView).a(bottomNavInsets)
            j_2.b(mapboxView).a(b_2.b(mapboxView).o())

            bottomSheet.setPadding(0, 0, 0, bottomNavInsets)
            insets
        }
    }

    private fun getLayoutMode(): Int {
        return SettingsHelper.getLayoutMode(this)
    }

    /** Removes the deleted range from the local waypoints. */
    private fun deleteWaypointsCallback() {
        // The endpoints are looked up by identity, and clearing the subList view removes the
        // inclusive range from waypoints.
        val i = waypoints.indexOf(deleteWaypoints.first())
        val j = waypoints.indexOf(deleteWaypoints.last())

        waypoints.subList(i, j + 1).clear()

        clearDeleteLayers()

        // The selection is dropped after the removal, then the route is redrawn from what remains.
        clearCurrentWaypoint()

        updateRouteLayers()
    }

    /** Inserts a new waypoint after the selected one and starts moving it. */
    fun addAfterClick(v: View) {
        // Example: a next waypoint 3 km away places the new one 1500 m toward it; 20 km away
        // places it at the 5000 m cap.
        if (busy) return
        if (currentWaypoint == null) return

        vibrateFeedback()

        val point: Point = try {
            val next = waypoints[waypoints.indexOf(currentWaypoint!!) + 1]
            val distance = min(
                5000.0,
                TurfMeasurement.distance(currentWaypoint!!.point, next.point, "meters") / 2
            )
            val bearing = TurfMeasurement.bearing(currentWaypoint!!.point, next.point)
            TurfMeasurement.destination(currentWaypoint!!.point, distance, bearing, "meters")
        } catch (e: IndexOutOfBoundsException) {
            // The last waypoint: the new one is placed next to it on the screen.
            val screenPoint = mapboxView.mapboxMap.pixelForCoordinate(currentWaypoint!!.point)
            val target = ScreenCoordinate(
                screenPoint.x + ViewUtils.dp(15f, this),
                screenPoint.y + ViewUtils.dp(30f, this)
            )
            mapboxView.mapboxMap.coordinateForPixel(target)
        }

        // prevWaypoint tells apply which waypoint the new one follows; nextWaypoint is cleared
        // from any earlier insert.
        prevWaypoint = currentWaypoint
        nextWaypoint = null

        // id -1 marks a waypoint not saved yet; it takes the selected waypoint's transportId.
        val waypoint = Waypoint(-1L, point.latitude(), point.longitude(), currentWaypoint!!.transportId)
        waypoints.add(waypoints.indexOf(currentWaypoint!!) + 1, waypoint)
        selectWaypoint(waypoint, centerWaypoint = true)
        enterEditMode(true)
    }

    /** Inserts a new waypoint before the selected one and starts moving it. */
    fun addBeforeClick(v: View) {
        // Same placement rules as addAfterClick, toward the previous waypoint.
        if (busy) return
        if (currentWaypoint == null) return

        vibrateFeedback()

        val point: Point
        val transportId: Int
        try {
            val prev = waypoints[waypoints.indexOf(currentWaypoint!!) - 1]
            val distance = min(
                5000.0,
                TurfMeasurement.distance(currentWaypoint!!.point, prev.point, "meters") / 2
            )
            val bearing = TurfMeasurement.bearing(currentWaypoint!!.point, prev.point)
            point = TurfMeasurement.destination(currentWaypoint!!.point, distance, bearing, "meters")
            // The new waypoint sits on the previous waypoint's leg, so it takes that transportId;
            // before the first waypoint it gets 0.
            transportId = prev.transportId
        } catch (e: IndexOutOfBoundsException) {
            // The first waypoint: the new one is placed next to it on the screen.
            val screenPoint = mapboxView.mapboxMap.pixelForCoordinate(currentWaypoint!!.point)
            // For the first waypoint the offset goes 15 dp left and 30 dp up.
            val target = ScreenCoordinate(
                screenPoint.x - ViewUtils.dp(15f, this),
                screenPoint.y - ViewUtils.dp(30f, this)
            )
            point = mapboxView.mapboxMap.coordinateForPixel(target)
            transportId = 0
        }

        // nextWaypoint tells apply which waypoint the new one precedes.
        nextWaypoint = currentWaypoint
        prevWaypoint = null

        val waypoint = Waypoint(-1L, point.latitude(), point.longitude(), transportId)
        // Inserted at the selected index, which moves the selected waypoint one place back.
        waypoints.add(waypoints.indexOf(currentWaypoint!!), waypoint)
        selectWaypoint(waypoint, centerWaypoint = true)
        enterEditMode(true)
    }

    /** Sends the change of the active mode to the server. */
    fun applyClick(v: View) {
        if (busy) return
        if (currentWaypoint == null) return

        busy = true
        applyButton.visibility = View.GONE
        applyLoader.visibility = View.VISIBLE

        vibrateFeedback()

        // A moved saved waypoint only sends its location; a new one, with id -1, is added with its
        // neighbours, -1 standing for no neighbour.
        if (editMode) {
            val cw = currentWaypoint!!
            if (cw.id != -1L) {
                networkManager.updateWaypointLocation(cw.id, cw.point.latitude(), cw.point.longitude())
                return
            }
            val prevId = prevWaypoint?.id ?: -1L
            val nextId = nextWaypoint?.id ?: -1L
            networkManager.addWaypoints(
                cw.point.latitude(),
                cw.point.longitude(),
                null,
                cw.transport,
                prevId,
                nextId
            )
        } else if (autoRouteMode) {
            // The chosen polyline is sent with the selected waypoint as the waypoint it follows.
            val route = routeStrings[currentRouteIndex]
            networkManager.addWaypoints(
                null,
                null,
                route,
                currentWaypoint!!.transport,
                currentWaypoint!!.id,
                -1L
            )
        } else if (changeTransportMode) {
            val firstWaypoint = transportWaypoints[0]
            // The closing end is left out, as its transport is not part of the range.
            val lastWaypoint = transportWaypoints[transportWaypoints.size - 2]

            var originalFirstId: Long? = null
            var originalLastId: Long? = null
            var isTransportChanged = false

            // The original segment is sent along when its ends were moved.
            if (originalTransport != null && TextUtils.equals(originalTransport, currentTransport)) {
                if (!(originalTransportWaypoints[0] === firstWaypoint &&
                            originalTransportWaypoints[originalTransportWaypoints.size - 2] === lastWaypoint)
                ) {
                    originalFirstId = originalTransportWaypoints[0].id
                    originalLastId = originalTransportWaypoints[originalTransportWaypoints.size - 2].id
                    isTransportChanged = true
                }
            }

            // Even without moved ends a change is sent when any waypoint of the range has another
            // transport than the chosen one.
            if (!isTransportChanged) {
                val from = waypoints.indexOf(firstWaypoint)
                val to = waypoints.indexOf(lastWaypoint)
                for (k in from..to) {
                    if (!TextUtils.equals(waypoints[k].transport, currentTransport)) {
                        isTransportChanged = true
                        break
                    }
                }
            }

            if (isTransportChanged) {
                networkManager.updateTransport(
                    firstWaypoint.id,
                    lastWaypoint.id,
                    currentTransport,
                    originalFirstId,
                    originalLastId
                )
                return
            }

            // Nothing changed, so nothing is sent.
            busy = false
            exitChangeTransportMode(true)
        }
    }

    fun cancelClick(v: View) {
        // Each exit checks its own flag, so only the active mode is left.
        if (busy) return

        vibrateFeedback()

        if (deleteMode) exitDeleteMode(false)
        if (editMode) exitEditMode()
        if (autoRouteMode) exitAutoRouteMode(false)
        if (changeTransportMode) exitChangeTransportMode(false)
    }

    /** Restarts the change transport mode with only the selected waypoint and its successor. */
    fun clearSelection(v: View) {
        // The flag is reset first because startChangeTransportMode returns early while it is set;
        // savedWaypoint is selected again so the mode restarts from the starting waypoint.
        clearRouteOverlay()
        transportWaypoints.clear()
        originalTransportWaypoints.clear()
        originalTransport = null
        currentTransport = null
        changeTransportMode = false
        selectWaypoint(savedWaypoint)
        clearSelectionButton.visibility = View.GONE
        startChangeTransportMode(true)
    }

    /** Deletes the selected range; ranges ask for confirmation, and very long ones twice. */
    fun deleteClick(v: View) {
        vibrateFeedback()

        // Ranges ask for confirmation; a range over 30 waypoints asks a second time before
        // deleting.
        if (deleteWaypoints.size > 1) {
            val dialog = AlertDialog.Builder(this).create()
            dialog.setMessage(resources.getString(R.string.delete_waypoints_confirmation))
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.delete)) { outerDialog, _ ->
                if (deleteWaypoints.size > 30) {
                    val warningDialog = AlertDialog.Builder(this).create()
                    warningDialog.setTitle(resources.getString(R.string.warning))
                    warningDialog.setIcon(R.drawable.ic_warning)
                    warningDialog.setMessage(
                        resources.getString(R.string.delete_many_waypoints, deleteWaypoints.size)
                    )
                    warningDialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.delete)) { _, _ ->
                        deleteSelectedWaypoint()
                    }
                    warningDialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel)) { _, _ ->
                        outerDialog.dismiss()
                    }
                    warningDialog.setOnShowListener {
                        val button = warningDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        button.setTypeface(button.typeface, Typeface.BOLD)
                        button.background = ContextCompat.getDrawable(this, R.drawable.bg_dialog_button)
                    }
                    warningDialog.show()
                } else {
                    deleteSelectedWaypoint()
                }
            }
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel)) { d, _ ->
                d.dismiss()
            }
            dialog.setOnShowListener {
                val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                button.setTypeface(button.typeface, Typeface.BOLD)
                button.background = ContextCompat.getDrawable(this, R.drawable.bg_dialog_button)
            }
            dialog.show()
        } else {
            deleteSelectedWaypoint()
        }
    }

    fun doneClick(v: View) {
        // Hiding the sheet clears the selection through the sheet callback.
        if (busy) return
        vibrateFeedback()
        hideBottomSheet()
    }

    fun moveClick(v: View) {
        if (busy) return
        if (currentWaypoint == null) return

        // The camera flies to the waypoint, so the first drag starts from its own location; each
        // drag end moves it to the new center.
        enterEditMode()
        vibrateFeedback()
        moveMode = true
        StyleLayers.flyTo(mapboxView, currentWaypoint!!.point)
    }

    fun selectNextWaypoint(v: View) {
        // Nothing happens without a selection; the caught exception covers having no successor.
        if (currentWaypoint == null) return
        vibrateFeedback()
        try {
            var waypoint = waypoints[waypoints.indexOf(currentWaypoint!!) + 1]
            if (deleteMode) {
                extendDeleteSelection(waypoint)
            } else if (changeTransportMode) {
                // In the change transport mode the base is skipped, so the range never shrinks to
                // a single waypoint.
                if (waypoint === baseWaypoint) {
                    waypoint = waypoints[waypoints.indexOf(waypoint) + 1]
                }
                selectChangeTransportWaypoint(waypoint)
            } else {
                selectWaypoint(waypoint, centerWaypoint = true)
            }
        } catch (e: IndexOutOfBoundsException) {
            // No waypoint after the selected one.
        }
    }

    fun selectPrevWaypoint(v: View) {
        // Mirror of selectNextWaypoint toward the start of the route.
        if (currentWaypoint == null) return
        vibrateFeedback()
        try {
            var waypoint = waypoints[waypoints.indexOf(currentWaypoint!!) - 1]
            if (deleteMode) {
                extendDeleteSelection(waypoint)
            } else if (changeTransportMode) {
                // Skipping the base here can also reach past the first waypoint, which the catch
                // handles.
                if (waypoint === baseWaypoint) {
                    waypoint = waypoints[waypoints.indexOf(waypoint) - 1]
                }
                selectChangeTransportWaypoint(waypoint)
            } else {
                selectWaypoint(waypoint, centerWaypoint = true)
            }
        } catch (e: IndexOutOfBoundsException) {
            // No waypoint before the selected one.
        }
    }

    /** Requests route suggestions between the selected waypoint and its successor. */
    fun startAutoRouteMode(v: View) {
        if (busy) return
        // With fewer than 2 waypoints there is no successor to route to, so the mode ends at once.
        if (autoRouteMode) return
        if (currentWaypoint == null) return

        autoRouteMode = true

        vibrateFeedback()

        var position = waypoints.indexOf(currentWaypoint!!)
        val waypointsCount = waypoints.size

        if (waypointsCount < 2) {
            showMessage(getString(R.string.waypoint_needed_err), Snackbar.LENGTH_LONG)
            exitAutoRouteMode(false)
            return
        }

        currentTransport = currentWaypoint!!.transport
        // A selected leg with the flight transport gets no suggestions.
        if (TextUtils.equals(currentTransport, "flight")) {
            showMessage(getString(R.string.flight_no_dog), Snackbar.LENGTH_LONG)
            exitAutoRouteMode(false)
            return
        }

        var start: Waypoint? = currentWaypoint
        // On the last waypoint the leg from its predecessor is used instead.
        if (position == waypointsCount - 1) {
            position--
            start = waypoints[position]
        }
        // The selected waypoint starts the leg and its successor is the base the suggestions end
        // at.
        selectWaypoint(start, waypoints[position + 1])

        doneButton.visibility = View.GONE
        cancelButton.visibility = View.VISIBLE
        toolsView.visibility = View.GONE
        applyButton.visibility = View.GONE
        applyLoader.visibility = View.VISIBLE

        bottomSheetBehavior.isHideable = false

        // busy stays set until the reply, which draws the suggestions or ends the mode.
        busy = true
        networkManager.requestAutoRoute(currentWaypoint, baseWaypoint)
    }

    fun startDeleteMode(v: View) {
        if (busy) return
        if (deleteMode) return
        if (currentWaypoint == null) return

        deleteMode = true

        vibrateFeedback()

        // savedWaypoint is selected again on cancel.
        savedWaypoint = currentWaypoint
        // The base is the selected waypoint itself, so the range starts as that single waypoint.
        selectWaypoint(currentWaypoint, currentWaypoint)
        deleteWaypoints.clear()
        deleteWaypoints.add(currentWaypoint!!)
        renderSegmentToRemove()

        doneButton.visibility = View.GONE
        cancelButton.visibility = View.VISIBLE
        toolsView.visibility = View.GONE
        deleteButton.visibility = View.VISIBLE
        applyLoader.visibility = View.GONE

        endpointHint.visibility = View.VISIBLE

        bottomSheetBehavior.isHideable = false
    }

    fun startTransportMode(v: View) {
        // Starts with the selected waypoint's own transport range.
        startChangeTransportMode(false)
    }

    companion object
}
