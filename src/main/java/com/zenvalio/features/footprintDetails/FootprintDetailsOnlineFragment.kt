/*
 * Shows the details of one online footprint: a map with its point and geotagged photos, the list
 * of linked places, date, temperature, altitude, a photo grid, and buttons to bookmark, share,
 * edit, delete and open the surrounding map. onCreateView reads the footprint from the view
 * model's args, then builds the app bar, map, buttons and place list from it. The map keeps its
 * camera state and the last opened popup in the view model, so a recreated view comes back where
 * it was. Server replies come back through onNotification and onEvent and update the bookmark
 * button or the place list.
 */
package com.zenvalio.features.footprintDetails

import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.navArgs
import app.data.repository.DatabaseManager
import app.dialog.FootprintActionSheet
import app.map.CallOutAnnotation
import app.map.CameraFitter
import app.map.LayerUtils
import app.map.createMapView
import app.map.getOrCreateGeoJsonSource
import app.map.queryFeatureAt
import app.map.startBearingAnimation
import app.sharefootprint.ShareFootprintDialogFragment
import appbar.AppBarConfigurator
import args.FootprintDetailsOfflineArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import app.ui.actionbar.showWordBesideIcon
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.LayoutUtils
import com.zenvalio.core.util.LocationUtil
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.dpToPx
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.setClickAction
import com.zenvalio.core.util.setVisible
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.attribution.attribution
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.logo.logo
import databinding.FragmentFootprintDetailsOnlineBinding
import org.json.JSONException
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import kotlin.math.roundToLong

/**
 * Reads and replaces the inherited footprint property. Each UI method reads the current value, so
 * one fetched in onNotification updates the place list on its next rebuild.
 */
class FootprintDetailsOnlineFragment : FootprintDetailsBaseFragment() {
    // Binding
    private lateinit var binding: FragmentFootprintDetailsOnlineBinding

    // ViewModel
    private val navArgs: FootprintDetailsOfflineArgs by navArgs()
    /**
     * The view model is created through Koin with navArgsId as its parameter, so each navigation
     * id gets its own state. The same instance also serves as the app bar provider.
     */
    override val appBarProvider: FootprintDetailsViewModel by viewModel { parametersOf(navArgs.navArgsId) }
    /**
     * Alias for appBarProvider, so map state and args are read from one instance.
     */
    private val viewModel: FootprintDetailsViewModel
        get() = appBarProvider

    /**
     * Lazy, so args are read on first use and the value then stays fixed for the fragment's
     * lifetime.
     */
    private val ignoreCursorResult: Boolean by lazy { args.ignoreCursorResult }

    override fun shouldFinishOnEmpty(): Boolean = ignoreCursorResult

    private val args
        get() = viewModel.args

    private var appBarConfigurator: AppBarConfigurator? = null

    // Mapbox Members
    private lateinit var mapboxView: MapView
    /**
     * Kept so that onDestroyView and stopMapRotation can cancel the running bearing animation.
     */
    private var mapRotationAnimator: Animator? = null
    /**
     * Zoom recorded when the rotation starts. A later camera change is compared with it to find
     * out whether the user has zoomed.
     */
    private var initialZoomLevel: Double? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFootprintDetailsOnlineBinding.inflate(inflater, container, false)
        // Must run first: every step below, the menu check and all listeners read footprint.
        footprint = args.footprint

        // Init App Bar
        val appBarConfigurator = viewModel.mergeAppBarConfigurator(
            AppBarConfigurator(mainActivity, binding.layoutToolbar.appBarLayout)
        )
        appBarConfigurator.configure(showTitle = false)
        // The menu is added only when the logged-in user is not the footprint's author.
        if (DatabaseManager.getInstance().loggedUserId != footprint.userId) {
            appBarConfigurator.addMenuProvider(menuProvider, viewLifecycleOwner)
        }
        this.appBarConfigurator = appBarConfigurator

        // Map
        initMapboxMap()
        // Returns at once when the footprint has no map point. Otherwise it adds markers once the
        // style has loaded.
        fillMapboxMap() // Add Markers

        // Bookmark Button (hidden for the footprint's owner)
        setVisible(binding.menuBookmark, footprint.admin != true)
        updateBookmarkButton()

        // Show the footprint's surroundings in the map
        binding.btnMapsApp.setOnClickListener {
            // Does nothing when the footprint has no place at index 0; that place is shown.
            val place = footprint.getPlace(0) ?: return@setOnClickListener
            navigator.openPlace(place)
        }
        binding.layoutCreatedBy.setOnClickListener {
            val map = Map().apply {
                id = footprint.mapId
                name = footprint.mapName
                userId = footprint.userId
            }
            val userInfo = UserInfo().apply {
                id = footprint.userId
            }
            navigator.openMap(userInfo, map, footprint)
        }
        binding.btnBookmark.setOnClickListener {
            if (NetworkUtils.isOnline(requireContext())) {
                // The new bookmark state arrives later in onNotification, which redraws the
                // button.
                storage.bookmarkFootprint(footprint)
            } else {
                coreUtil.showNoConnection()
            }
        }
        binding.layoutShare.setClickAction(::share)
        binding.btnAddToMap.setOnClickListener {
            navigator.openTripMain(
                UserInfo().apply { id = footprint.userId },
                Map().apply {
                    id = footprint.mapId
                    name = footprint.mapName
                }) }

        // Config Edit and Delete Button
        binding.buttonFootprintEdit.setClickAction(::editFootprint)
        binding.buttonFootprintDelete.setClickAction(::deleteFootprint)

        // Footprint Data
        try {
            // Any failure here, such as location text that is not valid JSON, hides the whole
            // location block through the catch below. Date, temperature and altitude are then
            // never set.
            val location = JSONObject(footprint.location)
            binding.txtDate.text = footprint.formatDate()
            binding.footprintDetailsCalendarButton.setClickAction(::showCalendar)
            // A missing temperature or altitude key hides only that one text view.
            if(location.has("temperature")) {
                val temperature = location.getString("temperature")
                binding.txtTemperature.text = temperature
            } else { binding.txtTemperature.visibility = View.GONE }
            if(location.has("altitude")) {
                val altitude = location.getString("altitude")
                binding.txtAltitude.text = altitude
            } else { binding.txtAltitude.visibility = View.GONE }

            updatePlaceTreeUI()

            if(footprint.admin == true) {
                setVisible(binding.footprintDetailsPlacesEdit,true)
                binding.footprintDetailsPlacesEdit.setOnClickListener { // Open in WebView Fragment
                    // Reload the linked places once the web view reports back
                    setFragmentResultListener("WebViewFragment_REQUEST_KEY") { _, _ ->
                        storage.requestFootprintById(footprint.id)
                    }
                    navigator.openWebView("https://travel.example/footprint/${footprint.id}/place/edit",
                        R.string.generic_click_claim, true)
                }
            }

        } catch (error: Exception) { // Fall-back
            setVisible(binding.footprintLocationDetailsContainer, false)
        }

        // Set Image Grid Tile Width
        binding.layoutWebImages.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once, so the tile widths are computed only once, after the first
                // layout pass.
                binding.layoutWebImages.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val mainLayoutWidth = binding.layoutWebImages.measuredWidth
                val spacing = resources.getDimensionPixelSize(R.dimen.margin_m)
                val innerPadding = resources.getDimensionPixelSize(R.dimen.indent) * 2
                val contentWidth = mainLayoutWidth - innerPadding

                // Admin footprints use three columns, others four.
                val numTotalColumns = if(footprint.admin == true){3} else {4}
                // For example, width 1000 px, padding 40 px and spacing 20 px give a content width
                // of 960. With four columns that is (960 − 60) / 4 = 225 px per tile.
                var tileWidth = (contentWidth - (numTotalColumns-1) * spacing) / numTotalColumns

                val minimumThreeColumnWidth = resources.getDimensionPixelSize(R.dimen.profile_image_min_width)
                //full width divided by 3
                if (tileWidth < minimumThreeColumnWidth) {
                    tileWidth = (contentWidth - 2 * spacing) / 3
                }

                val layoutToGetListChildsFrom = binding.layoutWebImages
                // Expects the first child to be a LinearLayout; the cast throws otherwise.
                val onlyInnerLinearLayout = layoutToGetListChildsFrom.getChildAt(0) as LinearLayout //get the horizontal linear layout.

                for (i in 0 until onlyInnerLinearLayout.childCount) {
                    val imageCard = onlyInnerLinearLayout.getChildAt(i)
                    val layoutParams = imageCard.layoutParams

                    layoutParams.width = tileWidth
                    imageCard.layoutParams = layoutParams
                }
            }
        })

        // The claim button shows only for admin footprints.
        if(footprint.admin != true) {
            binding.btnClaim.visibility = View.GONE

        } else {
            // Places are fetched only for admin footprints. A failure of that request is ignored
            // in onEvent.
            storage.requestFootprintById(footprint.id)
        }
        return binding.root
    }

    override fun onFootprintLoaded() {
        // Rebuilds the app bar menu so it matches the footprint that has just loaded.
        appBarConfigurator?.invalidateMenu()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Keep last map state
        viewModel.updateMapState(cameraState = mapboxView.mapboxMap.cameraState)

        // Stop the map rotation
        mapRotationAnimator?.cancel()
    }

    ////////////
    /// MENU ///
    ////////////

    private val menuProvider = object : MenuProvider {
        // The "more" item also shows a word beside its icon, and a tap on it goes to the same
        // onMenuItemSelected.
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.menu_footprint_details, menu)
            menu.findItem(R.id.menu_item_more).showWordBesideIcon(::onMenuItemSelected)
        }

        // Only the "more" item is handled here. Returning false for any other item lets other menu
        // handlers take it.
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            return when (menuItem.itemId) {
                R.id.menu_item_more -> {
                    showMenu()
                    true
                }
                else -> false
            }
        }
    }

    // Menu
    private fun showMenu() {
        // The action sheet gets the current footprint and this fragment before it is shown on the
        // activity's fragment manager.
        val footprintMenuDialogFragment = FootprintActionSheet.newInstance()
        footprintMenuDialogFragment.setFootprint(footprint)
        footprintMenuDialogFragment.setParentFragment(this)
        footprintMenuDialogFragment.show(mainActivity.supportFragmentManager, "profile_menu_dialog_fragment")
    }

    private fun updateBookmarkButton() {
        // Only bookmarked == true counts as bookmarked; null and false both show the outline icon
        // and the "add" text.
        binding.btnFavImage.setImageResource(if (footprint.bookmarked == true) R.drawable.ic_bookmark_filled else R.drawable.ic_bookmark_outline)
        binding.btnFavText.setText(if (footprint.bookmarked == true) R.string.map_option_bookmark_remove else R.string.map_option_bookmark_add)
    }

    private fun updatePlaceTreeUI() {
        // Cleared first so that a rebuild after a fetch does not show the buttons twice.
        binding.layoutPlaceTree.removeAllViews()
        try {
            val placesArray = JSONObject(footprint.location)
                .getJSONArray("places")

            // 1. Display All Regular Place Buttons
            for (i in 0 until placesArray.length()) {
                // Skips building buttons while the fragment has no context, because requireContext
                // below would throw.
                context ?: continue
                val placeJsonElement = placesArray.getJSONObject(i)
                val button = LayoutInflater.from(requireContext())
                    .inflate(R.layout.button_micro, binding.layoutPlaceTree, false) as Button
                val placeName = placeJsonElement.getString("name")
                button.text = placeName

                // Names longer than 15 characters are drawn with slightly tighter letter spacing.
                if(placeName.length > 15)
                    button.letterSpacing = -0.03f

                // Opens place i if the footprint returns one. If it has none, or reading it throws
                // JSONException, the second tab of the main activity is selected.
                button.setOnClickListener {
                    if (footprint.getPlace(i) != null) {
                        try {
                            navigator.openPlace(footprint.getPlace(i))
                            return@setOnClickListener
                        } catch (_: JSONException) {
                        }
                    }
                    mainActivity.selectSecondTab()
                }
                binding.layoutPlaceTree.addView(button)
            }

            // 2. Add Last Button: Footprint Exact/Precise Location
            if (context == null) {
                setVisible(binding.footprintLocationDetailsContainer, false)
            } else {
                val button =
                    LayoutInflater.from(requireContext())
                        .inflate(R.layout.button_micro, binding.layoutPlaceTree, false) as Button
                button.text = LocationUtil.formatPoint(footprint.mapboxPoint)
                button.setClickAction(::showInMapsApp)
                binding.layoutPlaceTree.addView(button)
            }

        } catch (error: JSONException) { // Fall-back
            // A missing "places" array or a null location hides the whole location block instead
            // of showing an empty list.
            setVisible(binding.footprintLocationDetailsContainer, false)
        } catch (error: NullPointerException) { // Fall-back
            setVisible(binding.footprintLocationDetailsContainer, false)
        }
    }

    private fun share() {
        // Shown on the child fragment manager, so the dialog is tied to this fragment.
        ShareFootprintDialogFragment.newInstance(footprint).show(childFragmentManager, "share_dialog")
    }

    private fun showInMapsApp() {
        // For example, lat 48.2, lng 16.3 and name Cafe build
        // "geo:48.2,16.3?q=48.2%2C16.3(Cafe)&z=16", because Uri.encode turns the comma into %2C.
        if (footprint.lat != null && footprint.lng != null) {
            try {
                val lat = footprint.lat.toDouble()
                val lon = footprint.lng.toDouble()
                val label = footprint.name
                val uriBegin = "geo:$lat,$lon"
                val query = "$lat,$lon($label)"
                val encodedQuery = Uri.encode(query)
                val googleMapsZoom = 16
                val uriString = "$uriBegin?q=$encodedQuery&z=$googleMapsZoom"
                val uri = Uri.parse(uriString)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                return
            } catch (error: NumberFormatException) {
            } catch (error: ActivityNotFoundException) {
                // No app on the device can handle a geo: URI.
                coreUtil.showMessageRes(R.string.maps_app_not_found)
                return
            }
        }
        coreUtil.showMessageRes(R.string.error_no_coordinates_in_footprint)
    }

    private fun showCalendar() {
        // Opens the trip info for the footprint's map and passes the footprint id.
        navigator.openTripInfo(
            Map().apply { id = footprint.mapId },
            footprint.id)
    }

    //////////////
    /// CAMERA ///
    //////////////

    private fun setInitialBounds() {
        // Runs inside a style callback, so the fragment may already be detached by then.
        if (!isFragmentActive()) return

        // Fits the camera around the footprint point plus every photo that is online and has a
        // latitude.
        val fitter = CameraFitter().apply {
            include(footprint.mapboxPoint)
            footprint.images?.forEach { img ->
                if (img.lat != null && img.online) {
                    include(Point.fromLngLat(img.lng!!.toDouble(), img.lat!!.toDouble()))
                }
            }
        }

        val padding = dpToPx(60f, requireContext()).toDouble()
        // Uses 60 dp of padding on each side, and zoom is capped at 13 so a single point does not
        // zoom in too close.
        val camera = fitter.buildCameraOptions(
            context = requireContext(),
            mapboxMap = mapboxView.mapboxMap,
            padding = EdgeInsets(padding, padding, padding, padding),
            maxZoom = 13.0
        )

        mapboxView.mapboxMap.setCamera(camera)
        // The rotation starts only after the initial fit. It never starts when a saved camera
        // state was restored.
        startMapRotation()
    }

    //////////////
    /// MAPBOX ///
    //////////////

    private fun fillMapboxMap() {
        // Without a point, no markers or click handling are added, but the map view stays.
        footprint.mapboxPoint ?: return // No footprint location => No Map
        mapboxView.mapboxMap.getStyle { style ->
            if (!isFragmentActive()) return@getStyle
            // Attachments are added before the footprint marker.
            addAttachmentsToMap(context = requireContext(), style = style, footprint = footprint)
            addFootprintToMap(context = requireContext(), style = style, footprint = footprint)

            // Restores the popup saved in the view model after a 150 ms delay, once the layers are
            // in place.
            Handler(Looper.getMainLooper()).postDelayed( {
                if (!isFragmentActive()) return@postDelayed
                viewModel.mapStateLiveData.value?.callOutFeature?.let { feature ->
                    CallOutAnnotation(
                        context = requireContext(),
                        viewAnnotationManager = mapboxView.viewAnnotationManager,
                        feature = feature,
                    ).show()
                }
            }, 150) // Restore the last popup

            // Set Click Event for Map Markers
            mapboxView.mapboxMap.addOnMapClickListener { point ->
                viewModel.updateMapState(null) // Clear last point on map click
                // Looks for a feature under the tap in the footprint and attachment layers only.
                queryFeatureAt(
                    mapView = mapboxView,
                    layerIds = listOf(LAYER_FOOTPRINT_DETAILS_FOOTPRINT, LAYER_FOOTPRINT_DETAILS_ATTACHMENTS),
                    point = point
                ) { feature ->
                    if (feature != null) {
                        CallOutAnnotation(
                            context = requireContext(),
                            viewAnnotationManager = mapboxView.viewAnnotationManager,
                            feature = feature,
                        ).show()
                    }
                    // Stores the tapped feature, or null when nothing was hit, so the restored
                    // popup matches the last tap.
                    viewModel.updateMapState(feature) // Save Last Point on Map
                }
                // Returning true marks the click as handled.
                true
            }
        }
    }

    private fun initMapboxMap() {
        // Reuses the camera state saved in onDestroyView when there is one.
        mapboxView = createMapView(
                context = requireContext(),
                cameraState = viewModel.mapStateLiveData.value?.cameraState) // View from last state

        binding.layoutMapView.addView(mapboxView)
        // Fits the initial bounds only on a first open; a restored camera stays as saved.
        if(viewModel.mapStateLiveData.value?.cameraState == null) {
            mapboxView.mapboxMap.getStyle { setInitialBounds() }
        }
        mapboxView.apply {
            // Picks 26 or 4 dp by the widescreen_layout flag, and the attribution gets the same
            // bottom margin as the logo.
            logo.marginBottom = dpToPx(resources.getBoolean(R.bool.widescreen_layout).pick(26f, 4f), requireContext())
            attribution.marginBottom = logo.marginBottom
        }
    }

    private fun addAttachmentsToMap(context: Context, style: Style, footprint: Footprint) {
        // The dark flag picks the pin style, both for the first placeholder and for the final
        // composite.
        val isDark = LayoutUtils.isEnabled(LayoutUtils.getMapStyle(context))
        val sourceAttachments = getOrCreateGeoJsonSource(style, SOURCE_ATTACHMENTS)

        val features = ArrayList<Feature>()
        var hasAttachments = false
        // Each online, geotagged photo becomes a feature whose id and icon-id are its filename, so
        // the layer finds the image under that name.
        footprint.images?.forEach { imageMetaData ->
            if (imageMetaData.lat != null && imageMetaData.online) {
                val point = Point.fromLngLat(imageMetaData.lng!!.toDouble(), imageMetaData.lat!!.toDouble())
                val feature = Feature.fromGeometry(point, null, imageMetaData.filename).apply {
                    addStringProperty("icon-id", imageMetaData.filename)
                    addStringProperty("layer", LAYER_FOOTPRINT_DETAILS_ATTACHMENTS)
                    addStringProperty("callOutTitle", imageMetaData.caption)
                    addStringProperty("callOutImage", imageMetaData.sizes?.small?.url)
                }
                features.add(feature)

                // Initial Transparent Marker Image
                style.addImage(imageMetaData.filename!!,
                    app.map.createPinBitmap(requireContext(), isDark))

                // Load Image Async
                Glide.with(context)
                    .asBitmap()
                    .load(imageMetaData.sizes?.small?.url)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val markerImage = app.map.overlayBitmaps(app.map.createPinBitmap(context, isDark), resource)
                            style.addImage(imageMetaData.filename!!, markerImage)
                        }

                        // Nothing is done on clear; the last image stays registered in the style.
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
                hasAttachments = true
            }
        }
        // With no geotagged photo, neither source data nor a layer is added.
        if (!hasAttachments) return

        val featureCollection = FeatureCollection.fromFeatures(features)
        sourceAttachments.featureCollection(featureCollection)
        LayerUtils.addLayer(style,
            layerId = LAYER_FOOTPRINT_DETAILS_ATTACHMENTS,
            sourceId = SOURCE_ATTACHMENTS)
    }

    private fun addFootprintToMap(context: Context, style: Style, footprint: Footprint) {
        // Registers the marker drawable as the "footprintMarker" image that the feature's icon-id
        // points to. If the drawable is missing, no image is added.
        ContextCompat.getDrawable(context, R.drawable.marker_media_picked).apply {
            this?.toBitmap()?.let {
                style.addImage("footprintMarker", it)
            }
        }

        val sourceFootprint = getOrCreateGeoJsonSource(style, SOURCE_FOOTPRINT)

        val point = footprint.mapboxPoint

        Feature.fromGeometry(point)
            .apply {
                addStringProperty("icon-id", "footprintMarker")
                addStringProperty("layer", LAYER_FOOTPRINT_DETAILS_FOOTPRINT)
                addStringProperty("callOutTitle", footprint.name)
                // The popup image is the small size of the first photo, added only when that URL
                // exists.
                footprint.images?.firstOrNull()?.sizes?.small?.url?.let { url ->
                    addStringProperty("callOutImage", url)
                }
            }
            .also {
                sourceFootprint.feature(it)
                LayerUtils.addLayer(style,
                    layerId = LAYER_FOOTPRINT_DETAILS_FOOTPRINT,
                    sourceId = SOURCE_FOOTPRINT)
            }.also { feature ->
                // Keep Last Visible Popup from State on Destroy / Resume
                if (viewModel.mapStateLiveData.value?.callOutFeature == null) {
                    viewModel.updateMapState(feature)
                }
            }
    }

    ////////////////////////
    /// MAPBOX - ANIMATE ///
    ////////////////////////

    private fun startMapRotation() {
        // Records the zoom at start so the listener below can tell a user zoom from the rotation
        // itself.
        initialZoomLevel = mapboxView.mapboxMap.cameraState.zoom

        // Stop rotating once the user changes the zoom
        mapboxView.mapboxMap.subscribeCameraChanged { _ ->
            val currentZoom = mapboxView.mapboxMap.cameraState.zoom
            initialZoomLevel?.let { initialZoom ->
                if ((currentZoom * 10).roundToLong() != (initialZoom * 10).roundToLong()) {
                    stopMapRotation()
                }
            }
        }
        // ROTATION_DURATION is passed to the bearing animation.
        mapRotationAnimator = mapboxView.mapboxMap.startBearingAnimation(ROTATION_DURATION)
    }

    private fun stopMapRotation() {
        mapRotationAnimator?.cancel()
    }

    /////////////////////////
    /// NETWORK MANAGER 2 ///
    /////////////////////////

    override fun onNotification(requestType: Int, metaData: Bundle) {
        when (requestType) {
            121 -> with(footprint) {
                // The flag defaults to false when the extra is missing, which shows the button as
                // not bookmarked.
                bookmarked = metaData.getBoolean("com.zenvalio.app.EXTRA_BOOKMARKED", false)
                updateBookmarkButton()
                if (bookmarked) {
                    coreUtil.showMessageRes(R.string.footprint_booked)
                }
            }
            160 -> {
                // Replaces the footprint only when the reply carries one, then rebuilds the place
                // buttons from its location.
                if (metaData.containsKey("com.zenvalio.app.EXTRA_FOOTPRINT")) {
                    footprint = metaData.getParcelable<Footprint>("com.zenvalio.app.EXTRA_FOOTPRINT")!!
                    updatePlaceTreeUI()
                }
            }
            else -> super.onNotification(requestType, metaData)
        }
    }

    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        when (requestType) {
            // Errors for this request type are not shown to the user; other errors show their
            // message.
            160 -> { /* Ignore this. This fetch is just a bonus. */ }
            else -> coreUtil.showMessage(message)
        }
    }

    override fun onResume() {
        super.onResume()
        // The menu provider is re-added on every resume, only for viewers who do not own the
        // footprint, and removed in onStop.
        if (DatabaseManager.getInstance().loggedUserId != footprint.userId) {
            // Shows the map again after onStop hid it.
            appBarConfigurator?.addMenuProvider(menuProvider, viewLifecycleOwner)
        }
        setVisible(mapboxView, true)
    }

    override fun onStop(){
        super.onStop()
        // Clears the status bar, removes the menu provider added on resume, and hides the map
        // while the fragment is stopped.
        barController.clearStatusBar()
        appBarConfigurator?.removeMenuProvider(menuProvider)
        setVisible(mapboxView,false)
    }

    companion object {
        // MAPBOX
        private const val SOURCE_ATTACHMENTS = "attachmentSource"
        private const val SOURCE_FOOTPRINT = "footprintSource"

        /**
         * Public, and used both as layer ids and as each feature's "layer" property, which
         * queryFeatureAt searches.
         */
        const val LAYER_FOOTPRINT_DETAILS_ATTACHMENTS = "attachmentLayer"
        const val LAYER_FOOTPRINT_DETAILS_FOOTPRINT = "footprintLayer"

        // One full turn of the map takes this long.
        private const val ROTATION_DURATION = 50000L
    }
}
