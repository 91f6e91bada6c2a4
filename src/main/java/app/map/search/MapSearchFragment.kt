/*
 * Runs a map-and-search screen: a Mapbox map placed in the right container, a search bar that
 * widens into an autocomplete mode, and a bottom sheet holding a result list. Nearly every
 * decision reads flags from viewModel.mapViewState and writes changes back through
 * viewModel.updateMapState, so the screen state lives in the view model rather than here. Those
 * flags are search expanded, search focus, sheet expanded, search-this-area, callout feature and
 * the saved camera states. Bottom-sheet callbacks, list scrolling, map taps and gestures feed that
 * state, and applyAppBarConfiguration and updateFabVisibility turn it back into control
 * visibility. mapboxView and the map controller are lateinit and assigned only in setupMap, so
 * setupMap must run before the sheet is expanded, the list is scrolled or the camera buttons are
 * tapped.
 */
package app.map.search

import android.animation.ValueAnimator
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.autocomplete.PlaceViewHolder
import app.footprint.model2.FootprintModel
import app.footprint4.FullModelToFootprint
import app.location.LocationFetcher
import app.map.CallOutAnnotation
import app.map.CallOutImageView
import app.map.FootprintMapController
import app.map.MapboxCallOutView
import app.map.MapboxSettings
import app.map.centerCamera
import app.map.createMapView
import app.map.setPinTranslation
import app.navigation.MainNavigator
import app.places.PlacesMapViewModel
import app.api.StringResources
import app.ui.binding.SearchScreenBinding
import app.ui.fragments.BaseFragment
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.LayoutUtils
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.dpToPx
import com.zenvalio.core.util.hideKeyboardFromView
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.showKeyboardImplicit
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.internal.LinkedTreeMap
import com.mapbox.geojson.Feature
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.toCameraOptions
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.RotateGestureDetector
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.OnRotateListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.plugin.gestures.addOnRotateListener
import com.mapbox.maps.plugin.gestures.gestures

/**
 * The class extends nothing and has no lifecycle of its own. The host passes in its coroutine
 * scope, view model, view binding, navigation and callbacks, and this object only drives them.
 */
class MapSearchFragment(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val viewModel: PlacesMapViewModel,
    private val binding: SearchScreenBinding,
    private val locationService: LocationFetcher,
    private val navigateUp: () -> Unit,
    private val onPlaceSelectedListener: PlaceViewHolder.OnPlaceSelectedListener,
    private val setActionBarConfig: (Boolean) -> Unit,
    private val baseFragment: BaseFragment,
    private val navigationService: MainNavigator,
    private val context: Context,
    private val loadAndNavigateToAccountMap: (String) -> Unit,
    ) {

    /**
     * Exposed read-only through mapboxMapManager. Reading it before setupMap throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _mapboxMapManager: FootprintMapController
    val mapboxMapManager: FootprintMapController
        get() = _mapboxMapManager
    /**
     * Assigned once in setupMap and then added to binding.rightContainer. Every gesture, camera
     * and callout path reads it.
     */
    lateinit var mapboxView: MapView

    /**
     * Registered in refreshState. Each scroll event calls updateCameraToVisibleItem, which does
     * nothing unless the sheet is expanded and the footprint near the top has changed.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = updateCameraToVisibleItem()
    }
    private lateinit var _bottomSheetBehavior: BottomSheetBehavior<*>
    val bottomSheetBehavior: BottomSheetBehavior<*>
        get() = _bottomSheetBehavior
    /**
     * Milliseconds used for the divider, list and locate-button fades and the coroutine delays.
     * The search-bar width animators use their own 150 ms.
     */
    private val animationDuration = 300L

    // Last footprint the camera was centered on while scrolling the result list.
    private var selectedItem: FootprintModel? = null

    /**
     * The sheet is wired in the constructor. BottomSheetBehavior.from throws if binding.infoRow is
     * not a direct child of a CoordinatorLayout with a bottom-sheet behavior.
     */
    init {
        setupBottomSheet()
    }

    private fun setupBottomSheet() {
        _bottomSheetBehavior = BottomSheetBehavior.from(binding.infoRow)
        // Posted so the peek height is computed after layout. Before layout, the heights and
        // window positions that computePeekHeight reads are still zero.
        binding.submitButton.post { setPeekHeight() }
        _bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Only a fully open sheet counts as expanded. An offset of 0.99 during a drag
                // still writes false.
                val isExpanded = slideOffset == 1f
                val currentState = viewModel.mapViewState.value
                // onSlide fires on every frame of a drag, so the state is written only when none
                // exists yet or the flag actually differs.
                if (currentState == null || currentState.isBottomSheetExpanded != isExpanded || viewModel.mapViewState.value == null) {
                     viewModel.updateMapState(
                         isBottomSheetExpanded = isExpanded
                     )
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                val currentState = viewModel.mapViewState.value
                 // newState is one of BottomSheetBehavior's STATE_ constants. As in onSlide, the
                 // state is written only when it changes.
                 if (currentState == null || currentState.bottomSheetPosition != newState) {
                     viewModel.updateMapState(
                         bottomSheetPosition = newState
                     )
                 }
                // The current camera is stored first because updateCameraToVisibleItem passes that
                // stored camera to selectFootprint as its reference.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    getViewModelHelper()
                    updateCameraToVisibleItem()
                    updateFabVisibility()
                }
            }
        })
    }

    private fun setPeekHeight() = _bottomSheetBehavior.setPeekHeight(computePeekHeight())

    /**
     * Runs when the screen comes back with the sheet already expanded. useNoAnimation skips
     * resizeSearchBar's early return, so the bar is set straight to its narrow width.
     */
    private fun refreshOnStart() {
        resizeSearchBar(useNoAnimation = true)
        updateCameraToVisibleItem()
    }

    /**
     * Handler for submitButton. It passes the map's current camera state to viewModel.moveCamera.
     */
    private fun onCurrentCameraClick(it: View) = viewModel.moveCamera(mapboxView.getMapboxMap().cameraState)

    /**
     * Handler for filterButton. Clearing the text fires the TextWatcher with empty text, which
     * runs an autocomplete search for "".
     */
    private fun onClearSearchClick(it: View) {
        locationService.requestCurrentLocation()
        (binding.searchField.text).clear()
    }

    /**
     * Gaining focus opens the search overlay and the keyboard. Losing focus hides the keyboard and
     * leaves search mode.
     */
    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        viewModel.updateMapState(
            hasSearchEditTextFocus = hasFocus
        )
        // Search Button Behaviour
        if (hasFocus) {
            getDialogHelper()
            binding.contentLayout.showKeyboardImplicit()
        } else {
            binding.searchField.hideKeyboardFromView()
            exitSearchMode()
        }
    }

    /**
     * Both the search bar and the search icon enter search mode through getNavigator.
     */
    private fun onSearchBarClick(it: View) = getNavigator()

    private fun onSearchBackClick(it: View) = getNavigator()

    /**
     * Handler for menuButton. Search mode is left only when the field has no focus; with focus the
     * bar stays open for new input. The !! throws if the map state is still empty.
     */
    private fun onClearTextClick(it: View) {
        val editable = binding.searchField.text
        editable?.clear() // Clear text in search field
        viewModel.searchAutocomplete("")
        if (!viewModel.mapViewState.value!!.hasSearchEditTextFocus) exitSearchMode()
    }

    /**
     * Always returns true, so the editor action is consumed in every case. Only the search action
     * does anything: it selects the first autocomplete place, and does nothing when there are
     * none.
     */
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return true
        if (viewModel.autocompleteStateLiveData.value?.places?.data.isNullOrEmpty()) return true
        onPlaceSelectedListener.onSelect(viewModel.autocompleteStateLiveData.value?.places?.data?.firstOrNull() ?: return true)
        return true
    }

    private fun onLocateClick(it: View) = viewModel.moveCamera(mapboxView.getMapboxMap().cameraState)

    /**
     * A tap on a feature builds a callout for it, and a tap anywhere else clears the stored
     * callout feature. A feature already in state is rebuilt and shown straight away. Its callout
     * opens the footprint by the localId that the callback supplies.
     */
    private fun setupMapListeners() {
        _mapboxMapManager.setOnMapClick(
            { callOutFeature -> createCalloutGesture(callOutFeature) },
            { onMapTapDismiss() }
        )
        viewModel.mapViewState.value?.callOutFeature?.let { feature ->
            _mapboxMapManager.createCallOut(
                feature,
                createAnnotationHandler(feature.id())
            ) { localId, thumbnail -> onFeatureTapped(localId, thumbnail) }.let { _mapboxMapManager.showCallOut(it, true) }
        }
        // Ending a pan or a rotation marks the search-this-area button visible. Moves and
        // rotations in progress change nothing.
        mapboxView.getMapboxMap().addOnMoveListener(object : OnMoveListener {
            override fun onMoveBegin(detector: MoveGestureDetector) {}
            // Returning false leaves the map to pan as usual.
            override fun onMove(detector: MoveGestureDetector) = false
            override fun onMoveEnd(detector: MoveGestureDetector) = viewModel.updateMapState(
                isSearchThisAreaButtonVisible = true
            )
        })
        mapboxView.getMapboxMap().addOnRotateListener(object : OnRotateListener {
            override fun onRotateBegin(detector: RotateGestureDetector) {}
            override fun onRotateEnd(detector: RotateGestureDetector) = viewModel.updateMapState(
                isSearchThisAreaButtonVisible = true
            )
            override fun onRotate(detector: RotateGestureDetector) {}
        })
    }

    /**
     * The callout's select action opens the footprint by the tapped feature's id. It also stores
     * the feature in the map state, so setupMapListeners can show the callout again when the map
     * is rebuilt.
     */
    private fun createCalloutGesture(callOutFeature: Feature): app.map.CallOutAnnotation {
        val featureId = callOutFeature.id()
        return _mapboxMapManager.createCallOut(
            callOutFeature,
            createAnnotationHandler(featureId)
        ) { localId, thumbnail ->
            onCalloutSelected(featureId, callOutFeature, localId, thumbnail)
        }
    }

    private fun onCalloutSelected(
        featureId: String?,
        callOutFeature: Feature,
        localId: String,
        thumbnail: LinkedTreeMap<*, *>
    ) {
        featureId?.let { openFootprint(it) }
        viewModel.updateMapState(callOutFeature = callOutFeature)
    }

    /**
     * Clearing the stored feature stops setupMapListeners from bringing back a dismissed callout.
     */
    private fun onMapTapDismiss() {
        viewModel.updateMapState(
            callOutFeature = null
        )
    }

    private fun onFeatureTapped(
        localId: String,
        thumbnail: LinkedTreeMap<*, *>
    ) = openFootprint(localId)

    /**
     * The Footprint passed to showFootprint carries only localId; its other fields keep the
     * constructor's defaults.
     */
    private fun openFootprint(localId: String) {
        val footprint = Footprint()
        footprint.localId = localId
        navigationService.showFootprint(footprint)
    }

    /**
     * Posted so the margin is applied after layout. The container is pushed down by the status-bar
     * height.
     */
    fun updateTopMargin() {
        binding.leftContainer.post { applyTopMargin() }
    }

    private fun applyTopMargin() {
        val params = binding.leftContainer.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = LayoutUtils.getStatusBarHeight(context)
        binding.leftContainer.layoutParams = params
    }

    /**
     * Shared by both width animators. Each frame writes the animated Int as the width, and
     * reassigning the layout params requests a new layout.
     */
    private fun updateSearchBarWidth(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Int
        val layoutParams = binding.contentLayout.layoutParams
        layoutParams.width = animatedValue
        binding.contentLayout.layoutParams = layoutParams
    }

    /**
     * Tapping the callout view opens the account map for localId. A null id does nothing, because
     * navigateToAccount skips it.
     */
    private fun createAnnotationHandler(localId: String?): MapboxCallOutView {
        return CallOutImageView(context) {
            navigateToAccount(localId)
        }
    }

    private fun navigateToAccount(localId: String?) {
        localId?.let { id -> loadAndNavigateToAccountMap(id) }
    }

    /**
     * Handlers are bound by view id, not by what the names suggest. submitButton and clearButton
     * move the camera, and filterButton requests the location and clears the text. menuButton
     * clears the text, and contentLayout and searchIcon open search mode.
     */
    fun bindListeners() {
        binding.submitButton.setOnClickListener { onCurrentCameraClick(it) }
        binding.filterButton.setOnClickListener { onClearSearchClick(it) }
        binding.searchField.setOnFocusChangeListener { v, hasFocus -> onSearchFocusChanged(v, hasFocus) }
        binding.contentLayout.setOnClickListener { onSearchBarClick(it) }
        binding.searchIcon.setOnClickListener { onSearchBackClick(it) }
        binding.menuButton.setOnClickListener { onClearTextClick(it) }
        binding.searchField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val text = binding.searchField.text.toString()
                // menuButton and its label are shown only while the field holds text.
                showWithWord(binding.menuButton, if (text.isEmpty()) View.GONE else View.VISIBLE)
                // When offline, any non-empty text shows the no-connection message instead of
                // searching. Empty text always searches, even offline, so the results are reset.
                if (!NetworkUtils.isOnline(context) && text.isNotEmpty()) {
                    // The message is shown only if none is showing, so typing several characters
                    // offline does not stack messages.
                    if (!baseFragment.coreUtil.isShowing) baseFragment.coreUtil.showMessageRes(R.string.error_no_internet_connection, -1)
                } else {
                    viewModel.searchAutocomplete(text)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.searchField.setOnEditorActionListener { v, actionId, event -> onEditorAction(v, actionId, event) }
        binding.clearButton.setOnClickListener { onLocateClick(it) }
        // The word beside each icon taps as the icon does.
        (binding.contentLayout.children + (binding.clearButton.parent as ViewGroup).children)
            .filter { it.labelFor != View.NO_ID }
            .forEach { word -> word.setOnClickListener { (word.parent as ViewGroup).findViewById<View>(word.labelFor).performClick() } }
    }

    /** Shows or hides [icon] with the word beside it that labels it (android:labelFor). */
    private fun showWithWord(icon: View, visibility: Int) {
        // Only the first sibling whose labelFor equals the icon's id is changed. The cast throws
        // if the icon's parent is not a ViewGroup.
        icon.visibility = visibility
        (icon.parent as ViewGroup).children.firstOrNull { it.labelFor == icon.id }?.visibility = visibility
    }

    /**
     * When show is true and the button is not visible, it appears transparent and fades in. The
     * fade starts after 2 × 300 + 300 / 2 = 750 ms and lasts 300 ms. In every other case it is
     * made visible and opaque at once.
     */
    fun showLocateButton(show: Boolean) {
        binding.submitButton.let { fab ->
            if (show && fab.visibility != View.VISIBLE) {
                lifecycleScope.launch {
                    fab.alpha = 0f
                    fab.visibility = View.VISIBLE
                    fab.animate().alpha(1f).setStartDelay(animationDuration *2L +  animationDuration / 2L).setInterpolator(LinearInterpolator()).setDuration(animationDuration).start()
                }
            } else {
                fab.alpha = 1f
                fab.visibility = View.VISIBLE
            }
        }
    }

    /**
     * sheetState is passed to BottomSheetBehavior.setState as a STATE_ constant.
     */
    fun setSheetState(sheetState: Int) = _bottomSheetBehavior.setState(sheetState)

    /** The opaque app bar over the expanded list; hideListToolbar brings back the map's own. */
    fun showListToolbar() = setActionBarConfig(false)

    fun hideListToolbar() = setActionBarConfig(true)

    /**
     * Derives visibility from four flags, and the !! throws if either LiveData is still empty.
     * With search expanded, the sheet collapsed and no focus, the loading bar and filterButton
     * swap on isLoadingInitial: true shows the bar, false shows the button. Otherwise both are
     * gone. menuButton needs text, expansion and focus. INVISIBLE rather than GONE keeps the
     * field's space while collapsed.
     */
    fun applyAppBarConfiguration() {
        updateFabVisibility()
        val isLoadingInitial = viewModel.placesUiStateLiveData.value!!.isLoadingInitial
        val isSearchExpanded = viewModel.mapViewState.value!!.isSearchExpanded
        val isBottomSheetCollapsed = !viewModel.mapViewState.value!!.isBottomSheetExpanded
        val hasFocus = viewModel.mapViewState.value!!.hasSearchEditTextFocus
        binding.loadingBar.visibility =
            if (isLoadingInitial && isSearchExpanded && isBottomSheetCollapsed && !hasFocus) View.VISIBLE else View.GONE;
        showWithWord(binding.filterButton,
            if (!isLoadingInitial && isSearchExpanded && isBottomSheetCollapsed && !hasFocus) View.VISIBLE else View.GONE)
        showWithWord(binding.menuButton,
            if (binding.searchField.text.length > 0 && isSearchExpanded && hasFocus) View.VISIBLE else View.GONE)
        binding.searchField.visibility =
            if (!isSearchExpanded) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Enters search mode: it marks focus, widens the bar, shows the overlay, and after 300 ms
     * focuses the field and opens the keyboard. The hint is blanked during the wait and then
     * restored. requestFocus runs onSearchFocusChanged, which calls getDialogHelper again; its
     * visibility checks keep the fades from restarting.
     */
    private fun getNavigator() {
        viewModel.updateMapState(
            hasSearchEditTextFocus = true
        )
        animateSearchBarIn()
        getDialogHelper()
        lifecycleScope.launch {
            binding.searchField.hint = ""
            delay(animationDuration)
            binding.searchField.requestFocus()
            binding.contentLayout.showKeyboardImplicit()
            binding.searchField.hint = ContextCompat.getString(binding.searchField.context, R.string.tagPhotos)
        }
    }

    /**
     * Opens the search overlay by hiding the left container and fading in the divider and history
     * list. The fades run only when those views are not already visible, so repeated calls do not
     * flash them. An empty field triggers a search for "", which fills the list.
     */
    private fun getDialogHelper() {
        viewModel.updateMapState(
            isSearchExpanded = true
        )
        binding.leftContainer.visibility = View.GONE

        val divider = binding.divider
        if (divider.visibility != View.VISIBLE) {
            divider.alpha = 0f
            divider.visibility = View.VISIBLE
            divider.animate().alpha(1f).setDuration(animationDuration).start()
        }

        val recyclerView = binding.historyList
        if (recyclerView.visibility != View.VISIBLE) {
            recyclerView.alpha = 0f
            recyclerView.visibility = View.VISIBLE
            recyclerView.animate().alpha(1f).setDuration(animationDuration).start()
        }

        binding.searchField.visibility = View.VISIBLE
        binding.searchIcon.visibility = View.GONE
        applyAppBarConfiguration()
        setActionBarConfig(false)
        val editable = binding.searchField.text
        if (editable.isEmpty()) viewModel.searchAutocomplete("")
    }

    /**
     * Clears the remembered footprint, so the next updateCameraToVisibleItem call moves the camera
     * again.
     */
    fun getContextHelper() {
        selectedItem = null
    }

    /**
     * Saves the current camera as the reference that updateCameraToVisibleItem later passes to
     * selectFootprint.
     */
    fun getViewModelHelper() {
        viewModel.updateMapState(
            referenceCameraState = mapboxView.getMapboxMap().cameraState
        )
    }

    fun setSheetDraggable(draggable: Boolean) = bottomSheetBehavior.setDraggable(draggable)

    /**
     * Setting the text fires the TextWatcher, which runs an autocomplete search or shows the
     * offline message.
     */
    fun setSearchText(text: String) = binding.searchField.setText(Editable.Factory.getInstance().newEditable(text))

    /**
     * Restores the text from the selected place's name and attaches the scroll listener. If the
     * sheet is expanded, it defers refreshOnStart until layout. With the search-this-area flag
     * set, showLocateButton(false) makes the locate button visible and opaque immediately.
     */
    fun refreshState() {
        viewModel.searchOptions.place?.name?.let { setSearchText(viewModel.searchOptions.place!!.name!!) }
        updateFabVisibility()
        binding.resultList.addOnScrollListener(scrollListener)
        if (viewModel.mapViewState.value!!.isBottomSheetExpanded) binding.contentLayout.post { refreshOnStart() }
        if (viewModel.mapViewState.value?.isSearchThisAreaButtonVisible == true) {
            showLocateButton(false)
        }
    }

    /**
     * The close button shows when the field has focus or the options ask for a back button, and
     * also the sheet is collapsed or search is expanded. The search icon always takes the opposite
     * visibility. Each call replaces the close button's click listener.
     */
    private fun updateFabVisibility() {
        val isSearchInFocus = viewModel.mapViewState.value!!.hasSearchEditTextFocus
        val isBottomSheetCollapsed = viewModel.mapViewState.value?.isBottomSheetExpanded == false
        val isMapOnlySearchExpanded =viewModel.mapViewState.value?.isSearchExpanded == true
        if ((isSearchInFocus || viewModel.searchOptions.showBackButton) &&
            (isBottomSheetCollapsed || isMapOnlySearchExpanded)
        ) {
            showWithWord(binding.closeButton, View.VISIBLE)
            binding.searchIcon.visibility = View.GONE
        } else {
            showWithWord(binding.closeButton, View.GONE)
            binding.searchIcon.visibility = View.VISIBLE
        }

        binding.closeButton.setOnClickListener {
            onFabClick()
        }
    }

    /**
     * Without focus the button only navigates up. With focus it leaves search mode and shrinks the
     * bar if the sheet is expanded.
     */
    private fun onFabClick() {
        if (!viewModel.mapViewState.value!!.hasSearchEditTextFocus) {
            navigateUp()
            return
        }

        exitSearchMode()

        if (viewModel.mapViewState.value?.isBottomSheetExpanded == true) {
            resizeSearchBar()
        }
    }

    /**
     * isSearchExpanded stays true only when the sheet is known to be collapsed; an expanded sheet
     * or missing state gives false. The divider and list fade for 300 ms before being set GONE, so
     * the fade can finish first.
     */
    fun exitSearchMode() {
        viewModel.updateMapState(
            isSearchExpanded = viewModel.mapViewState.value?.isBottomSheetExpanded == false
        )
        binding.leftContainer.visibility = View.VISIBLE

        val divider = binding.divider
        lifecycleScope.launch {
            divider.animate().alpha(0f).setDuration(animationDuration).start()
            delay(animationDuration)
            divider.visibility = View.GONE
        }

        val recyclerView = binding.historyList
        lifecycleScope.launch {
            recyclerView.animate().alpha(0f).setDuration(animationDuration).start()
            delay(animationDuration)
            recyclerView.visibility = View.GONE
        }

        binding.searchField.clearFocus()
        applyAppBarConfiguration()
        setActionBarConfig(true)
        // The flag is set to true first because resizeSearchBar returns early when the state says
        // search is not expanded.
        if (viewModel.mapViewState.value?.isBottomSheetExpanded == true) {
            viewModel.updateMapState(
                isSearchExpanded = true
            )
            resizeSearchBar()
        }
    }

    /**
     * Shrinks contentLayout to the margin dimension. The animated path runs only from an expanded
     * or missing state, while useNoAnimation always applies. For example, a 900 px bar with a 120
     * px margin animates from 900 down to 120 over 150 ms.
     */
    fun resizeSearchBar(useNoAnimation: Boolean = false) {
        val state = viewModel.mapViewState.value
        if (state != null && !state.isSearchExpanded && !useNoAnimation)
            return

        viewModel.updateMapState(
            isSearchExpanded = false
        )
        val startWidth = binding.contentLayout.width
        val marginPx = binding.root.context.resources.getDimensionPixelSize(R.dimen.main_screen_search_margin)
        if (useNoAnimation) {
            val layoutParams = binding.contentLayout.layoutParams
            layoutParams.width = marginPx
            binding.contentLayout.layoutParams = layoutParams
        } else {
            val animator = ValueAnimator.ofInt(startWidth, marginPx).apply {
                duration = 150L
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animation ->
                    updateSearchBarWidth(animation)
                }
            }
            animator.start()
        }
        applyAppBarConfiguration()
    }

    /**
     * All five gesture types are switched together. mapboxView must already be created by
     * setupMap.
     */
    fun disableMapGestures() {
        val gestures = mapboxView.gestures
        gestures.rotateEnabled = false
        gestures.pinchToZoomEnabled = false
        gestures.doubleTapToZoomInEnabled = false
        gestures.quickZoomEnabled = false
        gestures.scrollEnabled = false
    }

    fun enableMapGestures() {
        val gestures = mapboxView.gestures
        gestures.rotateEnabled = true
        gestures.pinchToZoomEnabled = true
        gestures.doubleTapToZoomInEnabled = true
        gestures.quickZoomEnabled = true
        gestures.scrollEnabled = true
    }

    /**
     * Does nothing if search is already expanded. It widens the bar from the margin dimension to
     * bottomLayout's width and fades filterButton in over the same 150 ms.
     * applyAppBarConfiguration may then still hide the button.
     */
    fun animateSearchBarIn() {
        if (viewModel.mapViewState.value?.isSearchExpanded == true)
            return

        viewModel.updateMapState(isSearchExpanded = true)
        val startWidth = binding.root.context.resources.getDimensionPixelSize(R.dimen.main_screen_search_margin)
        val endWidth = binding.bottomLayout.width

        ValueAnimator.ofInt(startWidth, endWidth).apply {
            duration = 150L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animatedValue ->
                updateSearchBarWidth(animatedValue)
            }
            start()
        }

        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 150L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animatedValue ->
                binding.filterButton.alpha = animatedValue.animatedValue as Float
            }
            start()
        }

        applyAppBarConfiguration()
    }

    /**
     * Peek height = root height - bar top in window - bar height: the sheet starts under the search
     * bar (the screen ends above the bottom navigation). For example, 2000 - 1600 - 120 = 280 px.
     */
    private fun computePeekHeight(): Int = binding.contentLayout
        .let { card ->
            val location = IntArray(2)
            // getLocationInWindow fills the array as [x, y], so index 1 is the bar's top edge.
            card.getLocationInWindow(location)
            val cardTop = location[1]
            val rootHeight = binding.root.height
            rootHeight - cardTop - card.height
        }

    /**
     * Removes the callout from the map and clears it from state, so setupMapListeners will not
     * restore it.
     */
    fun clearMapState() {
        mapboxMapManager.removeCallOut()
        viewModel.updateMapState(
            callOutFeature = null
        )
    }

    fun hideLocateButton() {
        binding.submitButton.visibility = View.GONE
    }

    /**
     * Runs only with the sheet expanded and at least one completely visible row. It picks the row
     * before the first fully visible one, clamped at 0: rows 3 to 6 pick row 2, and row 0 picks
     * row 0. The bottom inset is root height minus the peek dimension minus twice the card center.
     * For example, 2000 - 280 - 2 × (40 + 120 / 2) = 1520 px, which keeps the footprint in the
     * area above that inset.
     */
    private fun updateCameraToVisibleItem() {
        if (viewModel.mapViewState.value?.isBottomSheetExpanded != true) return
        val layoutManager = binding.resultList.layoutManager as LinearLayoutManager
        val firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition()
        if (firstCompletelyVisible == RecyclerView.NO_POSITION || lastCompletelyVisible == RecyclerView.NO_POSITION) return
        // For a non-empty range this is simply the first completely visible position.
        val visiblePosition = (firstCompletelyVisible..lastCompletelyVisible).firstOrNull() ?: return

        val visiblePrev = max(0, visiblePosition - 1)
        // Positions index flattenedPlaceList directly, and an index past its end returns null and
        // stops here.
        val footprint = viewModel.placesUiStateLiveData.value?.flattenedPlaceList?.getOrNull(visiblePrev) ?: return
        if (footprint.id == selectedItem?.id) return
        val location = IntArray(2)
        binding.contentLayout.getLocationInWindow(location)
        val cardTop = location[1]
        val rawCardCenterY = cardTop + binding.contentLayout.height / 2f
        val mapHeight = binding.root.height
        val bottomInset = mapHeight - binding.root.context.resources.getDimensionPixelSize(R.dimen.search_screen_peek_height) - rawCardCenterY * 2f
        val mapDescentOffset = EdgeInsets(0.0, 0.0, bottomInset.toDouble(), 0.0)
        selectedItem = footprint
        mapboxMapManager.selectFootprint(
            fm = FullModelToFootprint().convert(selectedItem!!) ,
            referenceCameraOptions = viewModel.mapViewState.value?.referenceCameraState?.toCameraOptions(),
            edgeInsets = mapDescentOffset
        )
    }

    /**
     * Skipped when the host fragment is no longer active, since the map load can finish after it
     * has gone. Layers are set up without annotations or animation before onCompleted runs.
     */
    private fun finishMapLoad(
        onCompleted: () -> Unit
    ) {
        if (!baseFragment.isFragmentActive()) return
        _mapboxMapManager.setupLayers(
            showAnnotations = false,
            animate = false
        )
        onCompleted()
    }

    private fun hasAccount(): Boolean = binding.root.context.resources.getBoolean(R.bool.hasAccount)

    /**
     * Builds the map from the saved camera if there is one. Without a saved camera, it centers the
     * camera and finishes loading in the centering callback. With one, it finishes after a single
     * post. The listeners are attached immediately, because they need only the controller and the
     * view.
     */
    fun setupMap(
        onCompleted: () -> Unit
    ) {
        mapboxView =
            createMapView(
                context,
                viewModel.mapViewState.value?.lifecycleSavedCameraState,
                MapboxSettings(),
                true
            )

        setPinTranslation(
            mapboxView,
            dpToPx(hasAccount().pick(0f, 20f), context)
        )

        _mapboxMapManager = FootprintMapController(context, mapboxView)
        binding.rightContainer
            .addView(mapboxView)

        if (viewModel.mapViewState.value?.lifecycleSavedCameraState == null)
            centerCamera(StringResources.context, mapboxView) {
                finishMapLoad(onCompleted)
            }
        else
            mapboxView.post {
                finishMapLoad(onCompleted)
            }

        setupMapListeners()
    }

    /**
     * clearButton and its label are shown or hidden together.
     */
    fun setReloadButtonEnabledState(
        isEnabled: Boolean
    ) = showWithWord(binding.clearButton, if (isEnabled) View.VISIBLE else View.GONE)

}
