/*
 * Edits a route's waypoints on a Mapbox map, with a bottom sheet of actions for moving a waypoint
 * under a crosshair, inserting one before or after, deleting a range, setting the transport for a
 * range, and choosing between auto-route suggestions. Shared state lives in viewModel.state,
 * changed through updateState and by editing its mutable lists (waypoints, deleteWaypoints,
 * transportWaypoints, autoRoutes) directly. Each edit is sent through the presenter, which answers
 * via onRequestSucceeded or onRequestFailed keyed by request type; the success handlers apply the
 * change locally, redraw and leave the mode. While a request is pending, isBlockUI makes most
 * actions return early. Drawing needs the map style: setupMap loads it, onStyleLoaded completes
 * resultChannel and only then starts the first route load.
 */
package com.zenvalio.features.editRoute

import com.mapbox.maps.plugin.animation.flyTo
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.PopupMenu
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import app.editroute.MapViewModel
import app.ui.fragments.BaseFragment
import com.zenvalio.core.datamodel.Waypoint
import com.zenvalio.core.util.LayoutUtils
import com.zenvalio.core.util.vibrate
import com.zenvalio.core.util.dpToPx
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.analytics.FirebaseAnalytics
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.maps.MapView
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.toCameraOptions
import com.mapbox.turf.TurfMeasurement
import app.common.Optional as OptionalValue
import databinding.FragmentEditRouteBinding
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import app.map.CameraFitter
import app.map.RangeLayerManager
import app.map.RouteLayerManager
import app.map.RouteSegment
import app.map.activeWaypointIcon
import app.map.activeWaypointNoHeadingIcon
import app.map.addSymbolLayer
import app.map.baseWaypointIcon
import app.map.centerOnUserLocation
import app.map.createMapView
import app.map.deleteWaypointIcon
import app.map.getGeoJsonSource
import app.map.highlightedWaypointIcon
import app.map.moveCameraTo
import app.map.queryFeatureAt
import app.map.setMapBottomPadding
import navargs.EditRouteFragmentArgs
import app.navigation.ResultListener
import org.koin.androidx.viewmodel.ext.android.viewModel as koinViewModel
import org.koin.core.parameter.parametersOf
import app.map.uniformEdgeInsets
import presenter.EditRoutePresenter
import presenter.RouteRequestListener
import app.editroute.MapViewModel as EditRouteViewModel
import app.ui.actionbar.ActionBarHelper
import appbar.IconResource
import kotlin.math.roundToInt

class EditRouteFragment : BaseFragment(true), RouteRequestListener {
    private val notificationsViewModel by koinViewModel<MapViewModel>()

    private val args: EditRouteFragmentArgs by navArgs()

    /**
     * Koin creates it with the route from the navigation arguments. As an Android ViewModel it
     * outlives this fragment's view, which is why modes, camera and sheet state are read back from
     * it in restoreUiState and restoreModeState.
     */
    val viewModel: EditRouteViewModel by koinViewModel {
        parametersOf(args.route)
    }

    override val appBarProvider: EditRouteViewModel get() = viewModel

    /** Sends the route requests; its answers come back through [RouteRequestListener]. */
    private val presenter by lazy { EditRoutePresenter(requireContext(), this) }

    private lateinit var mapboxView: MapView
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    private lateinit var binding: FragmentEditRouteBinding

    // Completed once the map style is loaded
    private var resultChannel = CompletableDeferred<Style>()
    /**
     * Maps each transport key to its button, so updateTransportButtons can highlight the button
     * whose key equals viewModel.state.transport.
     */
    private val transportButtons = HashMap<String?, Button>()

    /**
     * Draws the whole route (polylines per transport and the waypoint markers). routeLayers below
     * draws only the mode overlays: the delete range, the transport range and the auto-route
     * lines.
     */
    private val polylineLayers by lazy { RouteLayerManager(requireContext(), isSatelliteMap()) }
    private val routeLayers by lazy { RangeLayerManager(requireContext()) }

    /**
     * One item, shown only in move mode, which opens place search. onPrepareMenu runs again each
     * time setMoveMode or restoreUiState invalidates the menu.
     */
    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(2131689488, menu)
        }

        override fun onPrepareMenu(menu: Menu) {
            menu.findItem(2131363034).isVisible = viewModel.state.isMoveMode
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == 2131363034) {
                registerPlacesSearchListener()
                return true
            }
            return false
        }
    }

    /**
     * Sends an empty result so the previous screen can react, then navigates back; the back
     * handler uses this even in the middle of a mode.
     */
    private fun sendResultAndClose() {
        setFragmentResult("EDIT_ROUTE_FRAGMENT_LISTENER_RESULT", bundleOf())
        navigator.navigateBack()
    }

    private fun savedMapStyle() = LayoutUtils.getMapStyle(requireContext())

    /** Passed to the route layers as their dark-map flag, as FindOnMapFragment does. */
    private fun isSatelliteMap() = LayoutUtils.isEnabled(savedMapStyle())

    /**
     * Needs the style that onStyleLoaded stores; every drawing helper goes through here, so
     * calling them before the style loads throws.
     */
    private fun mapStyle(): Style = viewModel.state.style!!

    /**
     * Returns null when no waypoint carries that id, for example after the list was reloaded.
     */
    private fun findWaypointById(waypointId: Long) =
        viewModel.state.waypoints.firstOrNull { it.id == waypointId }

    /**
     * Rotation for the active marker: the bearing to the next waypoint, or from the previous one
     * for the last waypoint, minus 90. With B due east of A, the bearing is 90, so A's icon gets
     * 0; a single waypoint also gets 0.
     */
    private fun waypointBearing(waypoint: Waypoint): Float {
        if (viewModel.state.waypoints.size > 1) {
            val index = viewModel.state.waypoints.indexOf(waypoint)
            return (if (index < viewModel.state.waypoints.size - 1)
                TurfMeasurement.bearing(waypoint.point, viewModel.state.waypoints[index + 1].point)
            else
                TurfMeasurement.bearing(viewModel.state.waypoints[index - 1].point, waypoint.point)).toFloat() - 90
        }
        return 0.0f
    }

    /**
     * The early return keeps a repeated call from restarting the fade; the view is set to GONE
     * only when the animation ends.
     */
    private fun hideOpenSheetButton() {
        if (binding.openSheetButton.withWord.visibility == View.GONE) return
        binding.openSheetButton.withWord.animate().setDuration(300L).alpha(0.0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                binding.openSheetButton.withWord.visibility = View.GONE
            }
        })
    }

    private fun hideChangesIndicator() {
        if (binding.changesIndicator.visibility == View.GONE) return
        binding.changesIndicator.animate().setDuration(300L).alpha(0.0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                binding.changesIndicator.visibility = View.GONE
            }
        })
    }

    /**
     * Alpha is set to 0 before the view is made visible, so the fade starts from transparent
     * rather than flashing at full opacity.
     */
    private fun showOpenSheetButton() {
        if (binding.openSheetButton.withWord.visibility == View.VISIBLE) return
        binding.openSheetButton.withWord.alpha = 0.0f
        binding.openSheetButton.withWord.visibility = View.VISIBLE
        binding.openSheetButton.withWord.animate().setDuration(300L).alpha(1.0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                binding.openSheetButton.withWord.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Shown only when the route has unsaved-looking changes and the sheet is in state 5, the state
     * hideBottomSheet sets; otherwise the call does nothing.
     */
    private fun showChangesIndicator() {
        if (viewModel.state.hasChanges) {
            if (bottomSheetBehavior.state == 5) {
                if (binding.changesIndicator.visibility == View.VISIBLE) return
                binding.changesIndicator.alpha = 0.0f
                binding.changesIndicator.visibility = View.VISIBLE
                binding.changesIndicator.animate().setDuration(300L).alpha(1.0f).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        binding.changesIndicator.visibility = View.VISIBLE
                    }
                })
            }
        }
    }

    /**
     * A null waypoint is ignored. On the first selection the sheet is opened and the actions row
     * is nudged 25 units right at 100 ms and back at 401 ms, just after the 300 ms scroll ends.
     * The base is replaced together with the active waypoint, so a call without baseWaypoint
     * passes null for it.
     */
    private fun selectWaypoint(waypoint: Waypoint?, baseWaypoint: Waypoint? = null, centerWaypoint: Boolean = false) {
        if (waypoint == null) return

        if (viewModel.state.activeWaypoint == null) {
            setSheetState(3)
            Handler(Looper.getMainLooper()).postDelayed({
                smoothScrollHorizontal(
                    binding.actionsScrollView,
                    TypedValue.applyDimension(1, 25.0f, resources.displayMetrics).toInt()
                )
            }, 100L)
            Handler(Looper.getMainLooper()).postDelayed({ smoothScrollHorizontal(binding.actionsScrollView, 0) }, 401L)
        }

        viewModel.updateState(activeWaypoint = OptionalValue.of(waypoint), baseWaypoint = OptionalValue.of(baseWaypoint))
        renderActiveWaypointFeatures()
        updateWaypointArrows()

        if (centerWaypoint) {
            mapboxView.moveCameraTo(waypoint.point)
        }
    }

    /**
     * refreshMapState runs at once. Mode overlays are restored only after the style is known, and
     * the deferred is then replaced by one already completed with that style.
     */
    private fun restoreWhenStyleReady() {
        refreshMapState()
        lifecycleScope.launch {
            // Suspends until onStyleLoaded completes the deferred. Because it runs in
            // lifecycleScope, the wait is cancelled if the fragment is destroyed first.
            resultChannel.join()
            restoreModeState()
            resultChannel = CompletableDeferred(mapStyle())
        }
    }

    /**
     * Reuses the camera saved in onStop when there is one, otherwise centers on the user. A drag's
     * end feeds moveActiveWaypointToCenter, which only acts in move mode, and the style callback
     * finishes setup in onStyleLoaded.
     */
    private fun setupMap(onCompleted: () -> Unit) {
        mapboxView = createMapView(requireContext())

        if (viewModel.state.cameraOptions != null) {
            mapboxView.getMapboxMap().setCamera(viewModel.state.cameraOptions!!)
        } else {
            centerOnUserLocation(requireContext(), mapboxView) {}
        }

        binding.mapContainer.addView(mapboxView)
        setupInsetsListener()

        mapboxView.getMapboxMap().addOnMapClickListener { point -> onMapTap(point) }

        mapboxView.getMapboxMap().addOnMoveListener(object : OnMoveListener {
            override fun onMoveBegin(detector: MoveGestureDetector) {}

            override fun onMove(detector: MoveGestureDetector): Boolean = false

            override fun onMoveEnd(detector: MoveGestureDetector) {
                moveActiveWaypointToCenter()
            }
        })

        mapboxView.getMapboxMap().getStyle { style -> onStyleLoaded(onCompleted, style) }
    }

    /**
     * The order matters: the style is stored first because the image and layer setup read it
     * through mapStyle(), and the icons must exist before the indicator layer uses them.
     * onCompleted, which loads the route, comes last.
     */
    private fun onStyleLoaded(onCompleted: () -> Unit, style: Style) {
        viewModel.updateState(style = style)
        resultChannel.complete(style)
        setupStyleImages()
        addIndicatorLayer()
        onCompleted()
    }

    /**
     * The menu is invalidated so that the place search item appears or disappears together with
     * move mode.
     */
    private fun setMoveMode(isMoveModeEnabled: Boolean) {
        viewModel.updateState(isMoveMode = isMoveModeEnabled)
        viewModel.appBarConfigurator?.invalidateMenu()
    }

    private fun setupToolbar() {
        val actionBarHelper = viewModel.mergeAppBarConfigurator(
            ActionBarHelper(mainActivity, binding.toolbar.appBarLayout)
        )
        actionBarHelper.applyActionBarConfig(IconResource(2131231188), getString(2132017523))
    }

    private fun bindClickListeners() {
        binding.confirmButton.setOnClickListener { requestRouteUpdate() }
        binding.cancelButton.setOnClickListener { cancelCurrentMode() }
        binding.closeButton.setOnClickListener { onCloseClick() }
        binding.deleteConfirmButton.setOnClickListener { confirmDiscardRoute() }
        binding.resetTransportButton.setOnClickListener { resetTransport() }
        binding.transportButton.setOnClickListener { startTransportMode() }
        binding.deleteButton.setOnClickListener { beginDeleteMode() }
        binding.autoRouteButton.setOnClickListener { beginAutoRoute() }
        binding.moveButton.setOnClickListener { startMoving() }
        binding.insertBeforeButton.setOnClickListener { insertWaypointBefore() }
        binding.insertAfterButton.setOnClickListener { insertWaypointAfter() }
        binding.nextButton.withWord.setOnClickListener { selectNextWaypoint() }
        binding.previousButton.withWord.setOnClickListener { selectPreviousWaypoint() }
        binding.openSheetButton.withWord.setOnClickListener { setSheetState(3) }
    }

    /** The button with its word beside or below it: shown, hidden and tapped together. */
    private val View.withWord: View get() = parent as View

    /**
     * Taps pick suggestion lines in auto-route mode and waypoint markers otherwise; the tap is
     * always reported as handled.
     */
    private fun onMapTap(point: Point): Boolean {
        if (viewModel.state.isAutoRouteMode) pickRouteLineAt(point) else pickFeatureAt(point)
        return true
    }

    /**
     * Switching planned saves the camera, resets part to 0 and reloads the route. Labels longer
     * than 10 characters get tighter letter spacing. The sheet starts in the saved state; reaching
     * state 5 clears the selection and shows the indicator and open button, reaching state 3 hides
     * both, and any other state changes nothing.
     */
    private fun setupBottomSheet() {
        binding.reloadButton.setOnClickListener { retryRouteRequest() }
        binding.plannedSwitch.isChecked = viewModel.state.isPlanned
        binding.plannedSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateState(
                isPlanned = isChecked,
                cameraOptions = mapboxView.getMapboxMap().cameraState.toCameraOptions(),
                part = 0
            )
            retryRouteRequest()
        }
        binding.partSelector.setOnClickListener { showPartsMenu() }

        if (binding.firstActionLabel.text.length > 10) binding.firstActionLabel.letterSpacing = -0.1f
        if (binding.secondActionLabel.text.length > 10) binding.secondActionLabel.letterSpacing = -0.1f
        if (binding.thirdActionLabel.text.length > 10) binding.thirdActionLabel.letterSpacing = -0.1f
        if (binding.fourthActionLabel.text.length > 10) binding.fourthActionLabel.letterSpacing = -0.1f
        if (binding.fifthActionLabel.text.length > 10) binding.fifthActionLabel.letterSpacing = -0.1f
        if (binding.sixthActionLabel.text.length > 10) binding.sixthActionLabel.letterSpacing = -0.1f

        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet)
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = viewModel.state.bottomSheetState
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState != 3) {
                    if (newState == 5) {
                        clearActiveWaypoint()
                        showChangesIndicator()
                        showOpenSheetButton()
                    }
                } else {
                    hideChangesIndicator()
                    hideOpenSheetButton()
                }
            }
        })

        showChangesIndicator()
        // The map is created here, so mapboxView exists only from this point on; its style
        // callback then triggers the first route load.
        setupMap { retryRouteRequest() }
    }

    /**
     * Animates scrollX from its current value to targetX over 300 ms, because HorizontalScrollView
     * has no timed smooth scroll.
     */
    private fun smoothScrollHorizontal(horizontalScrollView: HorizontalScrollView, targetX: Int) {
        val animator = ValueAnimator.ofInt(horizontalScrollView.scrollX, targetX)
        animator.duration = 300L
        animator.addUpdateListener { onScrollAnimationUpdate(horizontalScrollView, it) }
        animator.start()
    }

    private fun onScrollAnimationUpdate(horizontalScrollView: HorizontalScrollView, valueAnimator: ValueAnimator) {
        horizontalScrollView.scrollTo(valueAnimator.animatedValue as Int, 0)
    }

    /**
     * One item per part from 1 to parts; the part number is stored as the item's order, since
     * every item shares id 0.
     */
    private fun showPartsMenu() {
        val menu = PopupMenu(requireContext(), binding.partSelector)
        val parts = viewModel.state.parts
        for (part in 1..parts) {
            menu.menu.add(0, 0, part, getString(2132018120, part))
        }
        menu.setOnMenuItemClickListener { item -> onPartSelected(item) }
        menu.show()
    }

    private fun onPartSelected(item: MenuItem): Boolean {
        // Choosing the part already shown does not reload.
        if (viewModel.state.part == item.order) return true
        viewModel.updateState(part = item.order)
        retryRouteRequest()
        return true
    }

    private fun setupTouchBlocker() {
        // Reports touches that reach the root view as handled while isBlockUI is set.
        binding.root.setOnTouchListener { _, _ -> viewModel.state.isBlockUI }
    }

    /**
     * The new point lies halfway toward the next waypoint, capped at 5000 m: a neighbour 3 km away
     * gives 1500 m, one 20 km away gives 5000 m. With no next waypoint, the lookup throws and the
     * point is placed 15 dp right and 30 dp down on screen instead. Id -1 marks it as unsaved, and
     * it takes the active waypoint's transport code.
     */
    private fun insertWaypointAfter() {
        if (viewModel.state.isBlockUI) return
        if (viewModel.state.activeWaypoint == null) return
        vibrateFeedback()
        val insertPoint: Point = try {
            val activeIndex = viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!)
            val otherWaypoint = viewModel.state.waypoints[activeIndex + 1]
            val distance = Math.min(
                5000.0,
                TurfMeasurement.distance(viewModel.state.activeWaypoint!!.point, otherWaypoint.point, "meters") / 2
            )
            val bearing = TurfMeasurement.bearing(viewModel.state.activeWaypoint!!.point, otherWaypoint.point)
            TurfMeasurement.destination(viewModel.state.activeWaypoint!!.point, distance, bearing, "meters")
        } catch (e: IndexOutOfBoundsException) {
            val pixel = mapboxView.getMapboxMap().pixelForCoordinate(viewModel.state.activeWaypoint!!.point)
            val target = ScreenCoordinate(
                pixel.x + dpToPx(15.0f, requireContext()),
                pixel.y + dpToPx(30.0f, requireContext())
            )
            mapboxView.getMapboxMap().coordinateForPixel(target)
        }
        // requestRouteUpdate turns previousWaypoint into baseId and nextWaypoint into afterId when
        // the new waypoint is saved.
        viewModel.updateState(
            previousWaypoint = OptionalValue.of(viewModel.state.activeWaypoint),
            nextWaypoint = OptionalValue.empty()
        )
        val insertedWaypoint = Waypoint(
            -1L,
            insertPoint.latitude(),
            insertPoint.longitude(),
            viewModel.state.activeWaypoint!!.transportCode,
            viewModel.state.isPlanned
        )
        viewModel.state.waypoints.add(viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!) + 1, insertedWaypoint)
        selectWaypoint(insertedWaypoint, centerWaypoint = true)
        // Enters move mode and redraws so that the inserted waypoint can be dragged into place
        // before confirming.
        startMoveMode(true)
    }

    /**
     * Mirrors insertWaypointAfter toward the previous waypoint, with the screen fallback 15 dp
     * left and 30 dp up. The transport code comes from the previous waypoint because the new leg
     * starts there; the fallback uses 0.
     */
    private fun insertWaypointBefore() {
        if (viewModel.state.isBlockUI) return
        if (viewModel.state.activeWaypoint == null) return
        vibrateFeedback()
        var insertPoint: Point
        var transportCode: Int
        try {
            val activeIndex = viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!)
            val otherWaypoint = viewModel.state.waypoints[activeIndex - 1]
            val distance = Math.min(
                5000.0,
                TurfMeasurement.distance(viewModel.state.activeWaypoint!!.point, otherWaypoint.point, "meters") / 2
            )
            val bearing = TurfMeasurement.bearing(viewModel.state.activeWaypoint!!.point, otherWaypoint.point)
            insertPoint = TurfMeasurement.destination(viewModel.state.activeWaypoint!!.point, distance, bearing, "meters")
            transportCode = otherWaypoint.transportCode
        } catch (e: IndexOutOfBoundsException) {
            val pixel = mapboxView.getMapboxMap().pixelForCoordinate(viewModel.state.activeWaypoint!!.point)
            val target = ScreenCoordinate(
                pixel.x - dpToPx(15.0f, requireContext()),
                pixel.y - dpToPx(30.0f, requireContext())
            )
            insertPoint = mapboxView.getMapboxMap().coordinateForPixel(target)
            transportCode = 0
        }
        viewModel.updateState(
            previousWaypoint = OptionalValue.empty(),
            nextWaypoint = OptionalValue.of(viewModel.state.activeWaypoint)
        )
        val insertedWaypoint = Waypoint(
            -1L,
            insertPoint.latitude(),
            insertPoint.longitude(),
            transportCode,
            viewModel.state.isPlanned
        )
        // Inserting at the active waypoint's own index places the new waypoint before it.
        viewModel.state.waypoints.add(viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!), insertedWaypoint)
        selectWaypoint(insertedWaypoint, centerWaypoint = true)
        startMoveMode(true)
    }

    private fun addIndicatorLayer() {
        // The layer id created here is the name the other layer managers receive as
        // "layerActiveIndicators" when they render.
        addSymbolLayer(mapStyle(), "layerActiveIndicators", "sourceActiveIndicators")
    }

    /**
     * The mode flag is set before the checks because exitAutoRouteMode does nothing unless the
     * flag is set. At least two waypoints are needed, and flight legs are rejected.
     */
    private fun beginAutoRoute() {
        if (viewModel.state.isBlockUI) return
        if (viewModel.state.isAutoRouteMode) return
        if (viewModel.state.activeWaypoint == null) return

        viewModel.updateState(isAutoRouteMode = true)
        vibrateFeedback()

        var activeIndex = viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!)
        val waypointCount = viewModel.state.waypoints.size
        if (waypointCount < 2) {
            coreUtil.showSnackbar(getString(2132017295), 0)
            exitAutoRouteMode()
            return
        }

        viewModel.updateState(transport = OptionalValue.of(viewModel.state.activeWaypoint!!.transport))

        if (TextUtils.equals(viewModel.state.transport, "flight")) {
            coreUtil.showSnackbar(getString(2132018079), 0)
            exitAutoRouteMode()
            return
        }

        var startWaypoint = viewModel.state.activeWaypoint
        // When the last waypoint is active, the pair steps back one, so suggestions always run
        // from the active waypoint to the waypoint after it (held as base).
        if (activeIndex == waypointCount - 1) {
            activeIndex--
            startWaypoint = viewModel.state.waypoints[activeIndex]
        }
        selectWaypoint(startWaypoint, viewModel.state.waypoints[activeIndex + 1])

        binding.closeButton.visibility = View.GONE
        binding.cancelButton.visibility = View.VISIBLE
        binding.actionsScrollView.visibility = View.GONE
        binding.confirmButton.visibility = View.GONE
        binding.confirmProgress.visibility = View.VISIBLE
        bottomSheetBehavior.isHideable = false

        // The UI stays blocked until the request-type 365 reply arrives in onRequestSucceeded or
        // onRequestFailed.
        viewModel.updateState(isBlockUI = true)
        presenter.requestAutoRoutes(viewModel.state.activeWaypoint, viewModel.state.baseWaypoint)
    }

    /**
     * Registers the icon names that renderActiveWaypointFeatures writes into each feature's
     * "icon-id" property.
     */
    private fun setupStyleImages() {
        mapStyle().addImage("activeWaypoint", activeWaypointIcon(requireContext()))
        mapStyle().addImage("activeWaypointNoHeading", activeWaypointNoHeadingIcon(requireContext()))
        mapStyle().addImage("activeWaypointDelete", deleteWaypointIcon(requireContext()))
        mapStyle().addImage("activeWaypointHighlighted", highlightedWaypointIcon(requireContext()))
        mapStyle().addImage("baseWaypoint", baseWaypointIcon(requireContext()))
    }

    /**
     * initialWaypoint is kept so cancelling can restore the selection. The range starts with just
     * the tapped waypoint, which is both active and base; later taps grow it in
     * changeActiveWaypoint.
     */
    private fun beginDeleteMode() {
        if (viewModel.state.isBlockUI) return
        if (viewModel.state.isDeleteMode) return
        if (viewModel.state.activeWaypoint == null) return

        viewModel.updateState(isDeleteMode = true)
        vibrateFeedback()
        viewModel.updateState(initialWaypoint = OptionalValue.of(viewModel.state.activeWaypoint))
        selectWaypoint(viewModel.state.activeWaypoint, viewModel.state.activeWaypoint)
        viewModel.state.deleteWaypoints.clear()
        viewModel.state.deleteWaypoints.add(viewModel.state.activeWaypoint!!)
        renderDeleteLayer()
        binding.closeButton.visibility = View.GONE
        binding.cancelButton.visibility = View.VISIBLE
        binding.actionsScrollView.visibility = View.GONE
        binding.deleteConfirmButton.visibility = View.VISIBLE
        binding.confirmProgress.visibility = View.GONE
        binding.modeHint.visibility = View.VISIBLE
        bottomSheetBehavior.isHideable = false
    }

    /**
     * The no-transport button comes first, then one per TRANSPORT_TYPES value. Each label and icon
     * is looked up by the resource names transport_<key> and ic_transport_<key>, and labels longer
     * than 8 characters get tighter spacing.
     */
    private fun addTransportButtons() {
        val noTransportButton = LayoutInflater.from(requireContext())
            .inflate(2131558584, binding.transportButtonsContainer, false) as Button
        noTransportButton.text = getString(2132018385)
        noTransportButton.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(requireContext(), 2131231594),
            null, null
        )
        noTransportButton.setOnClickListener { onTransportSelected(null) }
        binding.transportButtonsContainer.addView(noTransportButton)
        transportButtons[Waypoint.NO_TRANSPORT] = noTransportButton

        for (transport in Waypoint.TRANSPORT_TYPES.values) {
            val button = LayoutInflater.from(requireContext())
                .inflate(2131558584, binding.transportButtonsContainer, false) as Button
            val name = getString(
                resources.getIdentifier("transport_$transport", "string", requireActivity().packageName)
            )
            button.text = name
            if (name.length > 8) {
                button.letterSpacing = -0.1f
            }
            val iconId = resources.getIdentifier("ic_transport_$transport", "drawable", requireActivity().packageName)
            button.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(requireContext(), iconId),
                null, null
            )
            button.setOnClickListener { onTransportSelected(transport) }
            binding.transportButtonsContainer.addView(button)
            transportButtons[transport] = button
        }
        viewModel.updateState(isTransportButtonsAdded = true)
    }

    /**
     * originalPosition records where the waypoint was, so that cancelling can put it back. The
     * sheet cannot be hidden while the mode is active.
     */
    private fun enterMoveMode(updateRoute: Boolean) {
        setMoveMode(true)
        binding.moveCrosshair.visibility = View.VISIBLE
        binding.closeButton.visibility = View.GONE
        binding.cancelButton.visibility = View.VISIBLE
        binding.actionsScrollView.visibility = View.GONE
        binding.confirmButton.visibility = View.VISIBLE
        binding.confirmProgress.visibility = View.GONE
        viewModel.updateState(originalPosition = OptionalValue.of(viewModel.state.activeWaypoint!!.point))
        bottomSheetBehavior.isHideable = false
        updateWaypointArrows()
        if (updateRoute) {
            drawRoute()
        }
    }

    /**
     * The camera jumps to the waypoint so the crosshair starts on it; after that, each drag end
     * moves the waypoint to the camera center.
     */
    private fun startMoving() {
        if (viewModel.state.isBlockUI) return
        if (viewModel.state.activeWaypoint == null) return
        startMoveMode()
        vibrateFeedback()
        viewModel.updateState(isMoveStarted = true)
        mapboxView.moveCameraTo(viewModel.state.activeWaypoint!!.point)
    }

    /**
     * Does nothing while blocked or when move mode is already on, so repeated taps do not
     * overwrite originalPosition.
     */
    private fun startMoveMode(updateRoute: Boolean = false) {
        if (!viewModel.state.isBlockUI && !viewModel.state.isMoveMode) {
            if (viewModel.state.activeWaypoint == null) return
            enterMoveMode(updateRoute)
        }
    }

    private fun registerBackHandler() {
        // The callback is tied to viewLifecycleOwner, so it is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                sendResultAndClose()
            }
        })
    }

    /**
     * After the view is recreated, the binding has a new container and the stored buttons still
     * belong to the old one. The parent check then fails, and the buttons are built again even
     * though the flag is set.
     */
    private fun addTransportButtonsIfNeeded() {
        if (viewModel.state.isTransportButtonsAdded &&
            transportButtons[Waypoint.NO_TRANSPORT]?.parent === binding.transportButtonsContainer
        ) return
        addTransportButtons()
    }

    private fun startTransportMode() {
        beginTransportEdit(false)
    }

    /**
     * Queries within 5 dp of the tap; suggestion lines carry their position in autoRoutes as the
     * "index" property.
     */
    private fun pickRouteLineAt(point: Point) {
        queryFeatureAt(
            mapboxView,
            routeLayers.layerIds,
            point,
            dpToPx(5.0f, requireContext()).roundToInt()
        ) { handleRouteLineSelected(it) }
    }

    private fun pickFeatureAt(point: Point) {
        queryFeatureAt(
            mapboxView,
            listOf("polylineWaypointsLayer"),
            point,
            dpToPx(5.0f, requireContext()).roundToInt()
        ) { handleMapFeatureSelected(it) }
    }

    /**
     * Ignored in auto-route and move modes, and when the active waypoint itself is tapped. In
     * delete or transport mode, tapping the base swaps the two ends of the range; tapping any
     * other waypoint moves the active end.
     */
    private fun handleMapFeatureSelected(feature: Feature?) {
        if (feature == null) return
        if (!viewModel.state.isAutoRouteMode && !viewModel.state.isMoveMode) {
            val selectedWaypoint = findWaypointById(feature.getNumberProperty("id").toLong())
            if (selectedWaypoint === viewModel.state.activeWaypoint) return

            vibrateFeedback()
            if (viewModel.state.isDeleteMode) {
                if (selectedWaypoint === viewModel.state.baseWaypoint) {
                    focusBaseWaypoint()
                } else {
                    changeActiveWaypoint(selectedWaypoint)
                }
            } else if (viewModel.state.isTransportMode) {
                if (selectedWaypoint === viewModel.state.baseWaypoint) {
                    focusBaseWaypointFallback()
                } else {
                    setBaseWaypoint(selectedWaypoint)
                }
            } else {
                selectWaypoint(selectedWaypoint, centerWaypoint = true)
            }
        }
    }

    private fun handleRouteLineSelected(feature: Feature?) {
        if (feature == null) return
        if (!viewModel.state.isAutoRouteMode) return
        // Selecting the line that is already active does nothing; otherwise all the lines are
        // redrawn with the new highlight.
        val routeIndex = feature.getNumberProperty("index").toInt()
        if (viewModel.state.activeAutoRoute == routeIndex) return

        vibrateFeedback()
        viewModel.updateState(activeAutoRoute = routeIndex)
        renderRouteLines()
    }

    /**
     * Rebuilds deleteWaypoints as the inclusive slice between base and the new active waypoint, in
     * list order: base at index 2 and a tap at 5 gives indices 2 to 5, while a tap at 0 gives 0 to
     * 2. removeSelectedRange relies on that order.
     */
    private fun changeActiveWaypoint(activeWaypoint: Waypoint?) {
        if (activeWaypoint === viewModel.state.activeWaypoint) return

        clearDeleteSelection()
        val baseIndex = viewModel.state.waypoints.indexOf(viewModel.state.baseWaypoint!!)
        selectWaypoint(activeWaypoint, viewModel.state.baseWaypoint)
        val selectedIndex = viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!)
        viewModel.state.deleteWaypoints.addAll(
            if (baseIndex < selectedIndex) viewModel.state.waypoints.subList(baseIndex, selectedIndex + 1)
            else viewModel.state.waypoints.subList(selectedIndex, baseIndex + 1)
        )
        renderDeleteLayer()
    }

    /**
     * Despite the name, this moves the active end and keeps the base; transportWaypoints becomes
     * the inclusive slice between them. It does nothing when the waypoint is already active or
     * when active or base is missing.
     */
    private fun setBaseWaypoint(activeWaypoint: Waypoint?) {
        if (activeWaypoint !== viewModel.state.activeWaypoint &&
            viewModel.state.activeWaypoint != null &&
            viewModel.state.baseWaypoint != null
        ) {
            clearRouteOverlay()
            val baseIndex = viewModel.state.waypoints.indexOf(viewModel.state.baseWaypoint!!)
            selectWaypoint(activeWaypoint, viewModel.state.baseWaypoint)
            val selectedIndex = viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!)
            viewModel.state.transportWaypoints.clear()
            viewModel.state.transportWaypoints.addAll(
                if (baseIndex < selectedIndex) viewModel.state.waypoints.subList(baseIndex, selectedIndex + 1)
                else viewModel.state.waypoints.subList(selectedIndex, baseIndex + 1)
            )
            renderTransportSegments()
        }
    }

    /**
     * Walking past the end throws inside the try and is ignored, but the vibration has already
     * happened. In transport mode the base is skipped: if the next waypoint is the base, the one
     * after it becomes active.
     */
    private fun selectNextWaypoint() {
        if (viewModel.state.activeWaypoint == null) return
        vibrateFeedback()
        try {
            val nextWaypoint = viewModel.state.waypoints[
                viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!) + 1]
            if (viewModel.state.isDeleteMode) {
                changeActiveWaypoint(nextWaypoint)
            } else if (viewModel.state.isTransportMode) {
                setBaseWaypoint(
                    if (nextWaypoint === viewModel.state.baseWaypoint)
                        viewModel.state.waypoints[viewModel.state.waypoints.indexOf(nextWaypoint) + 1]
                    else nextWaypoint
                )
            } else {
                selectWaypoint(nextWaypoint, centerWaypoint = true)
            }
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    private fun selectPreviousWaypoint() {
        if (viewModel.state.activeWaypoint == null) return
        vibrateFeedback()
        try {
            val previousWaypoint = viewModel.state.waypoints[
                viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!) - 1]
            if (viewModel.state.isDeleteMode) {
                changeActiveWaypoint(previousWaypoint)
            } else if (viewModel.state.isTransportMode) {
                setBaseWaypoint(
                    if (previousWaypoint === viewModel.state.baseWaypoint)
                        viewModel.state.waypoints[viewModel.state.waypoints.indexOf(previousWaypoint) - 1]
                    else previousWaypoint
                )
            } else {
                selectWaypoint(previousWaypoint, centerWaypoint = true)
            }
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /**
     * Confirms the current mode. A moved waypoint that is already saved is sent as a move. A new
     * waypoint is sent as an add with its coordinates, the previous neighbour's id as baseId and
     * the next neighbour's id as afterId, each -1 when absent. In auto-route mode the chosen
     * geometry is sent with the active waypoint's id as baseId.
     */
    private fun requestRouteUpdate() {
        if (viewModel.state.isBlockUI) return
        if (viewModel.state.activeWaypoint == null) return

        viewModel.updateState(isBlockUI = true)
        binding.confirmButton.visibility = View.GONE
        binding.confirmProgress.visibility = View.VISIBLE
        vibrateFeedback()

        var afterId = -1L
        val latitude: Double?
        val longitude: Double?
        val transportName: String?
        val baseId: Long
        val routeGeometry: String?

        if (viewModel.state.isMoveMode) {
            if (viewModel.state.activeWaypoint!!.id != -1L) {
                presenter.moveWaypoint(
                    viewModel.state.activeWaypoint!!.id,
                    viewModel.state.activeWaypoint!!.point.latitude(),
                    viewModel.state.activeWaypoint!!.point.longitude()
                )
                return
            }
            latitude = viewModel.state.activeWaypoint!!.point.latitude()
            longitude = viewModel.state.activeWaypoint!!.point.longitude()
            transportName = viewModel.state.activeWaypoint!!.transport
            baseId = if (viewModel.state.previousWaypoint != null) viewModel.state.previousWaypoint!!.id else -1L
            if (viewModel.state.nextWaypoint != null) {
                afterId = viewModel.state.nextWaypoint!!.id
            }
            routeGeometry = null
        } else {
            if (!viewModel.state.isAutoRouteMode) {
                if (viewModel.state.isTransportMode) {
                    // The final entry of transportWaypoints only ends the last leg, so the range
                    // whose transport is set runs from the first entry to the second-to-last.
                    val firstWaypoint = viewModel.state.transportWaypoints[0]
                    val lastWaypoint = viewModel.state.transportWaypoints[viewModel.state.transportWaypoints.size - 2]
                    var needsChange = false
                    val originalFirstId: Long?
                    val originalLastId: Long?

                    if (viewModel.state.initialTransport != null &&
                        TextUtils.equals(viewModel.state.initialTransport, viewModel.state.transport) &&
                        (viewModel.state.initialTransportWaypoints[0] !== firstWaypoint ||
                            viewModel.state.initialTransportWaypoints[viewModel.state.initialTransportWaypoints.size - 2] !== lastWaypoint)
                    ) {
                        originalFirstId = viewModel.state.initialTransportWaypoints[0].id
                        originalLastId = viewModel.state.initialTransportWaypoints[viewModel.state.initialTransportWaypoints.size - 2].id
                        needsChange = true
                    } else {
                        originalFirstId = null
                        originalLastId = null
                    }

                    // Otherwise a change is needed only if some waypoint in the range has a
                    // different transport from the one chosen.
                    if (!needsChange) {
                        val firstIndex = viewModel.state.waypoints.indexOf(firstWaypoint)
                        val lastIndex = viewModel.state.waypoints.indexOf(lastWaypoint)
                        for (index in firstIndex..lastIndex) {
                            if (!TextUtils.equals(viewModel.state.waypoints[index].transport, viewModel.state.transport)) {
                                needsChange = true
                                break
                            }
                        }
                    }

                    if (needsChange) {
                        presenter.changeTransport(
                            firstWaypoint.id, lastWaypoint.id, viewModel.state.transport,
                            originalFirstId, originalLastId
                        )
                        return
                    }

                    // Nothing differs, so the mode closes without a request and counts as a
                    // success.
                    viewModel.updateState(isBlockUI = false)
                    exitTransportMode(true)
                }
                return
            }

            // activeAutoRoute indexes autoRoutes; it is set to 0 when suggestions arrive.
            routeGeometry = viewModel.state.autoRoutes[viewModel.state.activeAutoRoute]
            transportName = viewModel.state.activeWaypoint!!.transport
            if (viewModel.state.activeWaypoint != null) {
                afterId = viewModel.state.activeWaypoint!!.id
            }
            baseId = afterId
            afterId = -1L
            latitude = null
            longitude = null
        }
        presenter.addWaypoints(latitude, longitude, routeGeometry, transportName, baseId, afterId)
    }

    /**
     * Builds the transport range around the active waypoint, stepping back one when the last
     * waypoint is active. With a known transport, the run of waypoints sharing it is collected in
     * both directions, plus the waypoint that ends the run. For transports car,car,car,walk,walk,x
     * with index 1 active, the range is 0 to 3, with 3 as active and 0 as base.
     */
    private fun beginTransportEdit(clearSelection: Boolean) {
        if (viewModel.state.isBlockUI) return
        if (viewModel.state.isTransportMode) return
        if (viewModel.state.activeWaypoint == null) return

        viewModel.updateState(isTransportMode = true)
        vibrateFeedback()
        viewModel.updateState(initialWaypoint = OptionalValue.of(viewModel.state.activeWaypoint))

        var waypointIndex = viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!)
        val waypointCount = viewModel.state.waypoints.size
        if (waypointCount < 2) {
            coreUtil.showSnackbar(getString(2132017295), 0)
            exitTransportMode()
            return
        }

        // The main route's transport styling is hidden while the range overlay is shown;
        // exitTransportMode turns it back on.
        polylineLayers.setTransportVisible(mapStyle(), false)
        viewModel.state.transportWaypoints.clear()
        viewModel.state.initialTransportWaypoints.clear()

        val lastIndex = waypointCount - 1
        if (waypointIndex == lastIndex) {
            waypointIndex--
            selectWaypoint(viewModel.state.waypoints[waypointIndex])
        }

        viewModel.updateState(
            transport = OptionalValue.of(if (clearSelection) null else viewModel.state.activeWaypoint!!.transport)
        )

        if (viewModel.state.transport != null) {
            viewModel.state.transportWaypoints.add(viewModel.state.activeWaypoint!!)
            var forwardIndex = waypointIndex + 1
            // The loop stops before lastIndex, and the check after it then adds the waypoint where
            // the run ends, which can be the last waypoint itself.
            while (forwardIndex < lastIndex) {
                val waypoint = viewModel.state.waypoints[forwardIndex]
                if (!waypoint.hasSameTransport(viewModel.state.activeWaypoint)) {
                    break
                }
                viewModel.state.transportWaypoints.add(waypoint)
                forwardIndex++
            }
            if (forwardIndex < waypointCount) {
                viewModel.state.transportWaypoints.add(viewModel.state.waypoints[forwardIndex])
            }

            var backwardIndex = waypointIndex - 1
            while (-1 < backwardIndex) {
                val waypoint = viewModel.state.waypoints[backwardIndex]
                if (!waypoint.hasSameTransport(viewModel.state.activeWaypoint)) {
                    break
                }
                viewModel.state.transportWaypoints.add(0, waypoint)
                backwardIndex--
            }

            selectWaypoint(
                viewModel.state.transportWaypoints[viewModel.state.transportWaypoints.size - 1],
                viewModel.state.transportWaypoints[0]
            )
        } else {
            // With no transport chosen (the reset path), the range is just the active waypoint and
            // the one after it, with the old active waypoint becoming the base.
            var nextWaypoint: Waypoint? = null
            try {
                nextWaypoint = viewModel.state.waypoints[waypointIndex + 1]
            } catch (e: IndexOutOfBoundsException) {
            }
            selectWaypoint(nextWaypoint, viewModel.state.activeWaypoint)
            viewModel.state.transportWaypoints.add(viewModel.state.baseWaypoint!!)
            viewModel.state.transportWaypoints.add(viewModel.state.activeWaypoint!!)
        }

        // The starting range and transport are copied only when a transport was known, so the
        // confirm logic can detect moved ends and clear the old range.
        if (viewModel.state.transport != null) {
            viewModel.state.initialTransportWaypoints.addAll(viewModel.state.transportWaypoints)
            viewModel.updateState(initialTransport = OptionalValue.of(viewModel.state.transport))
        }
        renderTransportSegments()
        addTransportButtonsIfNeeded()
        updateTransportButtons()
        showTransportPanel()
    }

    /**
     * Every waypoint takes the current planned flag, and the part selector appears only when there
     * is more than one part. Drawing waits for the style through restoreWhenStyleReady.
     */
    private fun onRouteLoaded() {
        binding.progressBar.visibility = View.GONE
        for (waypoint in viewModel.state.waypoints) {
            waypoint.setPlanned(viewModel.state.isPlanned)
        }
        if (viewModel.state.waypoints.size > 0) {
            binding.routeContent.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
            if (viewModel.state.parts > 1) {
                binding.partSelector.visibility = View.VISIBLE
                binding.partText.text = resources.getString(2132018120, viewModel.state.part)
            } else {
                binding.partSelector.visibility = View.GONE
            }
        } else {
            binding.routeContent.visibility = View.GONE
            binding.emptyView.visibility = View.VISIBLE
            binding.partSelector.visibility = View.GONE
        }
        showOpenSheetButton()
        restoreWhenStyleReady()
        updateChangesIndicatorVisibility()
    }

    /**
     * Swaps the ends: the base becomes active and the old active waypoint becomes the base, while
     * the range list stays as it was.
     */
    private fun focusBaseWaypoint() {
        selectWaypoint(viewModel.state.baseWaypoint, viewModel.state.activeWaypoint)
    }

    private fun focusBaseWaypointFallback() {
        selectWaypoint(viewModel.state.baseWaypoint, viewModel.state.activeWaypoint)
    }

    /**
     * Each mode is checked on its own. Move mode is cancelled through focusActiveWaypoint, which
     * puts the waypoint back or drops a new one.
     */
    private fun cancelCurrentMode() {
        if (viewModel.state.isBlockUI) return
        vibrateFeedback()
        if (viewModel.state.isDeleteMode) {
            exitDeleteMode()
        }
        if (viewModel.state.isMoveMode) {
            focusActiveWaypoint()
        }
        if (viewModel.state.isAutoRouteMode) {
            exitAutoRouteMode()
        }
        if (viewModel.state.isTransportMode) {
            exitTransportMode()
        }
    }

    private fun registerPlacesSearchListener() {
        navigator.openPlacesSearch(
            ResultListener("PLACES_SEARCH_FRAGMENT_LISTENER_KEY") { _: String, result: Bundle ->
                onPlacesSearchResult(result)
            }
        )
    }

    /**
     * Transport mode is switched off first because beginTransportEdit returns early while it is
     * on; the restart with true then begins from a two-waypoint range with no transport chosen.
     */
    private fun resetTransport() {
        clearRouteOverlay()
        viewModel.state.transportWaypoints.clear()
        viewModel.state.initialTransportWaypoints.clear()
        viewModel.updateState(
            transport = OptionalValue.empty(),
            initialTransport = OptionalValue.empty(),
            isTransportMode = false
        )
        selectWaypoint(viewModel.state.initialWaypoint)
        binding.resetTransportButton.visibility = View.GONE
        beginTransportEdit(true)
    }

    /**
     * Acts only when a latitude is present. The camera flies there over 750 ms, and in move mode
     * the active waypoint then follows it to the new center.
     */
    private fun onPlacesSearchResult(result: Bundle) {
        if (result.containsKey("com.zenvalio.app.EXTRA_LAT")) {
            val latitude = result.getDouble("com.zenvalio.app.EXTRA_LAT", 0.0)
            val longitude = result.getDouble("com.zenvalio.app.EXTRA_LNG", 0.0)
            mapboxView.moveCameraTo(Point.fromLngLat(longitude, latitude), 750L, animated = true) {
                moveActiveWaypointToCenter()
            }
        }
    }

    /**
     * The no-transport button passes null here.
     */
    private fun onTransportSelected(transport: String?) {
        vibrateFeedback()
        viewModel.updateState(transport = OptionalValue.of(transport))
        updateTransportButtons()
        renderTransportSegments()
    }

    private fun clearActiveWaypoint() {
        if (viewModel.state.activeWaypoint == null) return
        viewModel.updateState(activeWaypoint = OptionalValue.empty(), baseWaypoint = OptionalValue.empty())
        renderActiveWaypointFeatures()
        updateWaypointArrows()
    }

    /**
     * Called when a drag ends or after a search jump; outside move mode nothing happens.
     * drawRoute(false) forces a full render because the point changed.
     */
    private fun moveActiveWaypointToCenter() {
        if (viewModel.state.isMoveMode) {
            if (viewModel.state.activeWaypoint == null) return
            viewModel.state.activeWaypoint!!.setPoint(mapboxView.getMapboxMap().cameraState.center)
            renderActiveWaypointFeatures()
            drawRoute(false)
        }
    }

    /**
     * A single waypoint is deleted without asking. A range needs confirmation, and more than 30
     * waypoints brings a second dialog that shows the count.
     */
    private fun confirmDiscardRoute() {
        vibrateFeedback()
        if (viewModel.state.deleteWaypoints.size > 1) {
            val alertDialog = AlertDialog.Builder(requireContext()).create()
            alertDialog.setMessage(resources.getString(2132017526))
            alertDialog.setButton(-1, resources.getString(2132017524)) { dialog, _ -> onDeleteConfirmed(dialog) }
            alertDialog.setButton(-2, resources.getString(2132017347)) { dialog, _ -> dialog.dismiss() }
            alertDialog.setOnShowListener {
                val button = alertDialog.getButton(-1)
                button.setTypeface(button.typeface, Typeface.BOLD)
                button.background = ContextCompat.getDrawable(requireContext(), 2131230983)
            }
            alertDialog.show()
        } else {
            deleteSelectedWaypoints()
        }
    }

    private fun onDeleteConfirmed(dialog: android.content.DialogInterface) {
        if (viewModel.state.deleteWaypoints.size > 30) {
            val alertDialog = AlertDialog.Builder(requireContext()).create()
            alertDialog.setTitle(resources.getString(2132018475))
            alertDialog.setIcon(2131231278)
            alertDialog.setMessage(resources.getString(2132017466, viewModel.state.deleteWaypoints.size))
            alertDialog.setButton(-1, resources.getString(2132017524)) { _, _ -> deleteSelectedWaypoints() }
            alertDialog.setButton(-2, resources.getString(2132017347)) { _, _ -> dialog.dismiss() }
            alertDialog.setOnShowListener {
                val button = alertDialog.getButton(-1)
                button.setTypeface(button.typeface, Typeface.BOLD)
                button.background = ContextCompat.getDrawable(requireContext(), 2131230983)
            }
            alertDialog.show()
        } else {
            deleteSelectedWaypoints()
        }
    }

    /**
     * Removes the waypoints locally once the server has confirmed. This relies on deleteWaypoints
     * being in list order, so the first entry's index is not greater than the last entry's.
     */
    private fun removeSelectedRange() {
        val startIndex = viewModel.state.waypoints.indexOf(viewModel.state.deleteWaypoints.first())
        val endIndex = viewModel.state.waypoints.indexOf(viewModel.state.deleteWaypoints.last())
        viewModel.state.waypoints.subList(startIndex, endIndex + 1).clear()
        clearDeleteSelection()
        clearActiveWaypoint()
        drawRoute()
    }

    /**
     * The icon is chosen in this order: delete, then highlighted for auto-route or transport, then
     * no heading for a lone waypoint, then the default. Only the active marker is rotated, the
     * base marker is added only when it differs from the active one, and the whole source is
     * replaced each time.
     */
    private fun renderActiveWaypointFeatures() {
        val source = getGeoJsonSource(mapStyle(), "sourceActiveIndicators")
        val features = ArrayList<Feature>()
        val iconId = if (viewModel.state.isDeleteMode) "activeWaypointDelete"
        else if (viewModel.state.isAutoRouteMode || viewModel.state.isTransportMode) "activeWaypointHighlighted"
        else if (viewModel.state.waypoints.size == 1) "activeWaypointNoHeading"
        else "activeWaypoint"

        val activeWaypoint = viewModel.state.activeWaypoint
        if (activeWaypoint != null) {
            val feature = Feature.fromGeometry(activeWaypoint.point)
            feature.addStringProperty("icon-id", iconId)
            feature.addNumberProperty("icon-rotation", waypointBearing(activeWaypoint))
            features.add(feature)
        }
        val baseWaypoint = viewModel.state.baseWaypoint
        if (baseWaypoint != null && viewModel.state.baseWaypoint != viewModel.state.activeWaypoint) {
            val feature = Feature.fromGeometry(baseWaypoint.point)
            feature.addStringProperty("icon-id", "baseWaypoint")
            features.add(feature)
        }
        source.featureCollection(FeatureCollection.fromFeatures(features))
    }

    /**
     * Runs after the server accepts the change. When the transport is the same as at the start,
     * the original range is cleared first so that ends moved inward lose it. The chosen transport
     * is then set on the range from the first entry to the second-to-last.
     */
    private fun applyTransportChange() {
        if (viewModel.state.initialTransport != null &&
            TextUtils.equals(viewModel.state.initialTransport, viewModel.state.transport)
        ) {
            val startIndex = viewModel.state.waypoints.indexOf(viewModel.state.initialTransportWaypoints[0])
            val endIndex = viewModel.state.waypoints.indexOf(
                viewModel.state.initialTransportWaypoints[viewModel.state.initialTransportWaypoints.size - 2]
            )
            for (index in startIndex..endIndex) {
                viewModel.state.waypoints[index].setTransport(null, 0)
            }
        }
        val startIndex = viewModel.state.waypoints.indexOf(viewModel.state.transportWaypoints[0])
        val endIndex = viewModel.state.waypoints.indexOf(
            viewModel.state.transportWaypoints[viewModel.state.transportWaypoints.size - 2]
        )
        val transportCode = Waypoint.transportCodeOf(viewModel.state.transport)
        for (index in startIndex..endIndex) {
            viewModel.state.waypoints[index].setTransport(viewModel.state.transport, transportCode)
        }
        drawRoute()
    }

    /**
     * The bottom system-bar inset becomes padding on the sheet and on the map. The insets are
     * returned so other views still receive them, and onDestroyView removes the listener.
     */
    private fun setupInsetsListener() {
        ViewCompat.setOnApplyWindowInsetsListener(
            requireActivity().findViewById<View>(android.R.id.content)
        ) { _, insets ->
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            binding.bottomSheet.setPadding(0, 0, 0, bottomInset)
            setMapBottomPadding(mapboxView, bottomInset)
            insets
        }
    }

    private fun clearDeleteSelection() {
        viewModel.state.deleteWaypoints.clear()
        routeLayers.refresh(mapStyle())
    }

    /**
     * skipCollapsed is true only while the new state is applied and is reset straight after. The
     * state is stored in the view model so restoreUiState can apply it again.
     */
    private fun setSheetState(state: Int) {
        viewModel.updateState(bottomSheetState = state)
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.state = viewModel.state.bottomSheetState
        bottomSheetBehavior.skipCollapsed = false
    }

    private fun clearRouteOverlay() {
        routeLayers.refresh(mapStyle())
    }

    /**
     * When offline, only the reload button and a message are shown. Otherwise the planned switch
     * stays disabled until a reply arrives: any success turns it back on, and a failed load does
     * too.
     */
    private fun retryRouteRequest() {
        if (viewModel.state.withPlanned) {
            viewModel.state.waypoints.clear()
        }
        if (presenter.isOnline()) {
            binding.progressBar.visibility = View.VISIBLE
            binding.reloadButton.visibility = View.GONE
            binding.plannedSwitch.isEnabled = false
            presenter.loadRoute(viewModel.state.route.id, viewModel.state.isPlanned, viewModel.state.part)
        } else {
            binding.progressBar.visibility = View.GONE
            binding.reloadButton.visibility = View.VISIBLE
            coreUtil.showSnackbar(getString(2132017585), -1)
        }
    }

    /**
     * Hidden without a selection and in move or auto-route mode. Each arrow is also hidden at its
     * end of the list, and the icon depends on whether a range mode is active.
     */
    private fun updateWaypointArrows() {
        if (!viewModel.state.isMoveMode && viewModel.state.activeWaypoint != null && !viewModel.state.isAutoRouteMode) {
            val currentIndex = viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!)
            binding.nextButton.setImageResource(
                if (!viewModel.state.isTransportMode && !viewModel.state.isDeleteMode) 2131231636 else 2131231637
            )
            binding.previousButton.setImageResource(
                if (!viewModel.state.isTransportMode && !viewModel.state.isDeleteMode) 2131231636 else 2131231637
            )
            binding.nextButton.withWord.visibility =
                if (currentIndex == viewModel.state.waypoints.size - 1) View.GONE else View.VISIBLE
            binding.previousButton.withWord.visibility = if (currentIndex != 0) View.VISIBLE else View.GONE
            return
        }
        binding.nextButton.withWord.visibility = View.GONE
        binding.previousButton.withWord.visibility = View.GONE
    }

    private fun refreshActiveIndicators() {
        if (viewModel.state.style != null) {
            renderActiveWaypointFeatures()
        }
    }

    /**
     * A new segment starts wherever two neighbours differ in transport, and neighbouring segments
     * share the waypoint where they meet. For example, A,B by car and C,D walking give [A,B,C] by
     * car and [C,D] walking. Layers left over from earlier draws beyond the new segment count are
     * removed.
     */
    private fun drawRoute(isPolylineCachedEnabled: Boolean = true) {
        val cameraFitter = CameraFitter()
        if (viewModel.state.waypoints.isEmpty()) return

        val points = ArrayList<Point>()
        polylineLayers.clearPolylines()
        polylineLayers.clearWaypoints()
        polylineLayers.addWaypoints(viewModel.state.waypoints)

        var segmentCount = 0
        var previousWaypoint: Waypoint? = null
        for (waypoint in viewModel.state.waypoints) {
            points.add(waypoint.point)
            if (viewModel.state.shouldFitCamera) {
                cameraFitter.include(waypoint.point)
            }
            if (previousWaypoint != null && !previousWaypoint.hasSameTransport(waypoint)) {
                polylineLayers.addPolyline(RouteSegment(points, previousWaypoint.transport, viewModel.state.isPlanned))
                segmentCount++
                points.clear()
                points.add(waypoint.point)
            }
            previousWaypoint = waypoint
        }
        polylineLayers.addPolyline(RouteSegment(points, previousWaypoint?.transport, viewModel.state.isPlanned))
        segmentCount++

        polylineLayers.removeLayersFrom(mapStyle(), segmentCount)
        polylineLayers.setFlags(transport = true, waypoints = true)
        if (isPolylineCachedEnabled) {
            polylineLayers.renderIfChanged(mapStyle(), "layerActiveIndicators")
        } else {
            polylineLayers.render(mapStyle(), "layerActiveIndicators")
        }

        // Fit the camera to the route once, unless a camera position was passed in
        if (viewModel.arguments.buildCameraOptions() == null &&
            viewModel.state.shouldFitCamera && !cameraFitter.isEmpty()
        ) {
            val mapboxMap = mapboxView.getMapboxMap()
            mapboxMap.flyTo(
                cameraFitter.cameraFor(
                    requireContext(),
                    mapboxView.getMapboxMap(),
                    uniformEdgeInsets(dpToPx(25.0f, requireContext()))
                )
            )
            viewModel.updateState(shouldFitCamera = false)
        }
    }

    /**
     * The range goes out as its two end ids, with null for the last id when only one waypoint is
     * selected.
     */
    private fun deleteSelectedWaypoints() {
        if (viewModel.state.isBlockUI) return
        if (viewModel.state.activeWaypoint == null) return

        binding.deleteConfirmButton.visibility = View.GONE
        binding.confirmProgress.visibility = View.VISIBLE
        viewModel.updateState(isBlockUI = true)

        val firstWaypoint = viewModel.state.deleteWaypoints.first()
        val lastWaypoint = if (viewModel.state.deleteWaypoints.size > 1) viewModel.state.deleteWaypoints.last() else null
        presenter.deleteWaypoints(firstWaypoint.id, lastWaypoint?.id)
    }

    private fun reselectActiveWaypoint() {
        if (viewModel.state.activeWaypoint != null) {
            selectWaypoint(viewModel.state.activeWaypoint, viewModel.state.baseWaypoint)
        }
    }

    private fun hideBottomSheet() {
        setSheetState(5)
    }

    private fun redrawRouteIfNotEmpty() {
        if (!viewModel.state.waypoints.isEmpty()) {
            drawRoute(false)
            updateWaypointArrows()
        }
    }

    /**
     * The selected button is drawn fully opaque and bold, and is scrolled into view 150 ms later
     * so that layout has finished.
     */
    private fun updateTransportButtons() {
        for ((key, button) in transportButtons) {
            val isSelected = TextUtils.equals(viewModel.state.transport, key)
            button.alpha = if (isSelected) 1.0f else 0.5f
            button.setTypeface(Typeface.create(button.typeface, Typeface.NORMAL), if (isSelected) Typeface.BOLD else Typeface.NORMAL)
            if (isSelected) {
                Handler(Looper.getMainLooper()).postDelayed({ scrollButtonIntoView(button) }, 150L)
            }
        }
    }

    private fun onCloseClick() {
        if (viewModel.state.isBlockUI) return
        vibrateFeedback()
        hideBottomSheet()
    }

    private fun applyCameraOptions() {
        val cameraOptions = viewModel.state.cameraOptions
        if (cameraOptions != null) {
            mapboxView.getMapboxMap().setCamera(cameraOptions)
        }
    }

    /**
     * Scrolls only when getLocalVisibleRect reports that no part of the button is visible.
     */
    private fun scrollButtonIntoView(button: Button) {
        val rect = Rect()
        binding.transportScrollView.getHitRect(rect)
        if (!button.getLocalVisibleRect(rect)) {
            binding.transportScrollView.post { smoothScrollButton(button) }
        }
    }

    /**
     * Each suggestion is decoded with precision 5, then the active point is put at its start and
     * the base point at its end so the line joins both waypoints. The inactive lines are added by
     * index first and the active line last.
     */
    private fun renderRouteLines() {
        if (viewModel.state.activeWaypoint == null) return
        routeLayers.refresh(mapStyle())

        val activePoints = ArrayList<Point>()
        viewModel.state.autoRoutes.forEachIndexed { index, route ->
            val routePoints = PolylineUtils.decode(route, 5)
            routePoints.add(0, viewModel.state.activeWaypoint!!.point)
            routePoints.add(routePoints.size, viewModel.state.baseWaypoint!!.point)
            if (index == viewModel.state.activeAutoRoute) {
                activePoints.addAll(routePoints)
            } else {
                routeLayers.addSegment(routePoints, RangeLayerManager.RangeMode.AUTO_ROUTE_INACTIVE, index)
            }
        }
        routeLayers.addSegment(activePoints, RangeLayerManager.RangeMode.AUTO_ROUTE, viewModel.state.activeAutoRoute)
        routeLayers.configure()
        routeLayers.redraw(mapStyle(), "layerActiveIndicators")
    }

    /**
     * Sets visibility directly, without the fade used by showChangesIndicator.
     */
    private fun updateChangesIndicatorVisibility() {
        binding.changesIndicator.visibility =
            if (bottomSheetBehavior.state == 5 && viewModel.state.hasChanges) View.VISIBLE else View.GONE
    }

    private fun smoothScrollButton(button: Button) {
        // Buttons starting within 150 px of the left edge scroll the row back to 0, so the first
        // button is not cut off.
        binding.transportScrollView.smoothScrollTo(if (button.left < 150) 0 else button.left, 0)
    }

    /**
     * With one waypoint or none selected, the overlay is only cleared, since a single waypoint is
     * shown by its marker.
     */
    private fun renderDeleteLayer() {
        routeLayers.refresh(mapStyle())
        if (viewModel.state.deleteWaypoints.size <= 1) return
        routeLayers.setWaypoints(viewModel.state.deleteWaypoints, RangeLayerManager.RangeMode.DELETE)
        routeLayers.configure(showWaypoints = true, mode = RangeLayerManager.RangeMode.DELETE)
        routeLayers.redraw(mapStyle(), "layerActiveIndicators")
    }

    private fun renderTransportSegments() {
        val lineType = RangeLayerManager.RangeMode.TRANSPORT
        routeLayers.setWaypoints(viewModel.state.transportWaypoints, lineType, viewModel.state.transport)
        routeLayers.configure(showTransport = true, showWaypoints = true, mode = lineType)
        routeLayers.redraw(mapStyle(), "layerActiveIndicators")
    }

    /**
     * Rebuilds the current mode's overlay after the view and style are recreated. In transport
     * mode the buttons are added again because the container is new.
     */
    private fun restoreModeState() {
        if (viewModel.state.isMoveMode) {
            enterMoveMode(false)
        } else if (viewModel.state.isTransportMode) {
            renderTransportSegments()
            showTransportPanel()
            addTransportButtons()
            updateTransportButtons()
        } else if (viewModel.state.isDeleteMode) {
            renderDeleteLayer()
        } else if (viewModel.state.isAutoRouteMode) {
            renderRouteLines()
        }
    }

    private fun showTransportPanel() {
        binding.transportPanel.visibility = View.VISIBLE
        binding.closeButton.visibility = View.GONE
        binding.cancelButton.visibility = View.VISIBLE
        binding.actionsScrollView.visibility = View.GONE
        binding.confirmButton.visibility = View.VISIBLE
        binding.confirmProgress.visibility = View.GONE
        binding.modeHint.visibility = View.VISIBLE
        binding.resetTransportButton.visibility = if (viewModel.state.transport != null) View.VISIBLE else View.GONE
        bottomSheetBehavior.isHideable = false
    }

    /**
     * After a successful save, the base (the waypoint after the inserted route) is selected; on
     * cancel the start waypoint is kept. Either way, selectWaypoint clears the base.
     */
    private fun exitAutoRouteMode(activateBaseWaypoint: Boolean = false) {
        if (!viewModel.state.isAutoRouteMode) return
        binding.closeButton.visibility = View.VISIBLE
        binding.cancelButton.visibility = View.GONE
        binding.actionsScrollView.visibility = View.VISIBLE
        binding.confirmButton.visibility = View.GONE
        binding.confirmProgress.visibility = View.GONE
        bottomSheetBehavior.isHideable = true
        viewModel.state.autoRoutes.clear()
        viewModel.updateState(activeAutoRoute = 0)
        routeLayers.refresh(mapStyle())
        viewModel.updateState(isAutoRouteMode = false)
        val state = viewModel.state
        selectWaypoint(if (activateBaseWaypoint) state.baseWaypoint else state.activeWaypoint)
    }

    /**
     * Called from onResume to bring the controls, camera, sheet and menu back in line with the
     * state kept in the view model.
     */
    private fun restoreUiState() {
        updateViewVisibility()
        applyCameraOptions()
        setSheetState(viewModel.state.bottomSheetState)
        updateChangesIndicatorVisibility()
        viewModel.appBarConfigurator?.invalidateMenu()
    }

    private fun vibrateFeedback() {
        vibrate(requireContext(), 15L)
    }

    /**
     * Everything is hidden first; then each mode shows its own controls, and the row of actions
     * appears only when no mode is active.
     */
    private fun updateViewVisibility() {
        binding.transportPanel.visibility = View.GONE
        binding.cancelButton.visibility = View.GONE
        binding.confirmButton.visibility = View.GONE
        binding.closeButton.visibility = View.GONE
        binding.deleteConfirmButton.visibility = View.GONE
        binding.actionsScrollView.visibility = View.GONE

        val visibilityTarget: View = if (viewModel.state.isTransportMode) {
            binding.transportPanel.visibility = View.VISIBLE
            binding.cancelButton.visibility = View.VISIBLE
            binding.confirmButton
        } else if (viewModel.state.isDeleteMode) {
            binding.deleteConfirmButton.visibility = View.VISIBLE
            binding.cancelButton
        } else if (viewModel.state.isAutoRouteMode) {
            binding.confirmButton.visibility = View.VISIBLE
            binding.cancelButton
        } else if (!viewModel.state.isMoveMode) {
            binding.closeButton.visibility = View.VISIBLE
            binding.actionsScrollView
        } else {
            binding.confirmButton.visibility = View.VISIBLE
            binding.cancelButton
        }
        visibilityTarget.visibility = View.VISIBLE
    }

    /**
     * Markers, route, selection, then the move-mode position, all once the route has loaded.
     */
    private fun refreshMapState() {
        refreshActiveIndicators()
        redrawRouteIfNotEmpty()
        reselectActiveWaypoint()
        moveActiveWaypointToCenter()
    }

    /**
     * On success the active waypoint is already cleared, so nothing is selected; on cancel the
     * waypoint selected before the mode comes back.
     */
    fun exitDeleteMode(success: Boolean = false) {
        if (!viewModel.state.isDeleteMode) return
        binding.closeButton.visibility = View.VISIBLE
        binding.cancelButton.visibility = View.GONE
        binding.actionsScrollView.visibility = View.VISIBLE
        binding.deleteConfirmButton.visibility = View.GONE
        binding.confirmProgress.visibility = View.GONE
        bottomSheetBehavior.isHideable = true
        binding.modeHint.visibility = View.GONE
        binding.resetTransportButton.visibility = View.GONE
        clearDeleteSelection()
        viewModel.updateState(isDeleteMode = false)
        val state = viewModel.state
        selectWaypoint(if (success) state.activeWaypoint else state.initialWaypoint)
    }

    private fun saveCameraOptions() {
        viewModel.updateState(cameraOptions = mapboxView.getMapboxMap().cameraState.toCameraOptions())
    }

    /**
     * Serves both cancelling and finishing a move. Success handlers clear originalPosition first,
     * so the camera and point stay where they are. A waypoint still marked -1 is removed, and the
     * selection moves to its next neighbour, or else its previous one.
     */
    private fun focusActiveWaypoint() {
        if (!viewModel.state.isMoveMode) return
        setMoveMode(false)
        binding.moveCrosshair.visibility = View.GONE
        binding.closeButton.visibility = View.VISIBLE
        binding.cancelButton.visibility = View.GONE
        binding.actionsScrollView.visibility = View.VISIBLE
        binding.confirmButton.visibility = View.GONE
        binding.confirmProgress.visibility = View.GONE
        bottomSheetBehavior.isHideable = true

        val originalPosition = viewModel.state.originalPosition
        if (originalPosition != null) {
            mapboxView.moveCameraTo(originalPosition)
        }

        if (viewModel.state.activeWaypoint != null) {
            if (viewModel.state.activeWaypoint!!.id == -1L) {
                // A newly inserted waypoint is dropped again
                viewModel.state.waypoints.remove(viewModel.state.activeWaypoint!!)
                selectWaypoint(
                    if (viewModel.state.nextWaypoint != null) viewModel.state.nextWaypoint
                    else viewModel.state.previousWaypoint
                )
                viewModel.updateState(previousWaypoint = OptionalValue.empty(), nextWaypoint = OptionalValue.empty())
            } else {
                if (viewModel.state.originalPosition == null) {
                    viewModel.updateState(previousWaypoint = OptionalValue.empty(), nextWaypoint = OptionalValue.empty())
                    selectWaypoint(viewModel.state.activeWaypoint)
                    return
                }
                viewModel.state.activeWaypoint!!.setPoint(viewModel.state.originalPosition)
                selectWaypoint(viewModel.state.activeWaypoint)
                viewModel.updateState(originalPosition = OptionalValue.empty())
            }
            drawRoute()
        }
    }

    /**
     * With success the range's active waypoint stays selected; otherwise the waypoint from before
     * the mode is selected again.
     */
    private fun exitTransportMode(success: Boolean = false) {
        if (!viewModel.state.isTransportMode) return
        binding.closeButton.visibility = View.VISIBLE
        binding.cancelButton.visibility = View.GONE
        binding.transportPanel.visibility = View.GONE
        binding.actionsScrollView.visibility = View.VISIBLE
        binding.confirmButton.visibility = View.GONE
        binding.confirmProgress.visibility = View.GONE
        bottomSheetBehavior.isHideable = true
        binding.modeHint.visibility = View.GONE
        binding.resetTransportButton.visibility = View.GONE
        clearRouteOverlay()
        viewModel.state.transportWaypoints.clear()
        viewModel.state.initialTransportWaypoints.clear()
        polylineLayers.setTransportVisible(mapStyle(), true)
        viewModel.updateState(
            transport = OptionalValue.empty(),
            initialTransport = OptionalValue.empty(),
            isTransportMode = false
        )
        val state = viewModel.state
        selectWaypoint(if (success) state.activeWaypoint else state.initialWaypoint)
    }

    /**
     * The isLight argument is ignored and true is always passed on. The navigation bar takes the
     * resource color at alpha 110 out of 255.
     */
    override fun setStatusBar(color: Int, isLight: Boolean) {
        super.setStatusBar(color, true)
        barController.clearStatusBar()
        barController.setNavigationBarColor2(
            ColorUtils.setAlphaComponent(requireContext().resources.getColor(2131099696, null), 110)
        )
    }

    // Request types: 291 route, 360 transport change, 361 move, 362 delete, 363 add waypoints, 365 auto route
    override fun onRequestFailed(requestType: Int, metaData: Bundle, message: String) {
        when (requestType) {
            291 -> {
                binding.progressBar.visibility = View.GONE
                binding.reloadButton.visibility = View.VISIBLE
                binding.plannedSwitch.isEnabled = true
            }
            // A failed suggestion request leaves auto-route mode entirely, rather than offering a
            // retry.
            365 -> {
                viewModel.updateState(isBlockUI = false)
                exitAutoRouteMode()
            }
            360, 361, 363 -> {
                viewModel.updateState(isBlockUI = false)
                binding.confirmButton.visibility = View.VISIBLE
                binding.confirmProgress.visibility = View.GONE
            }
            362 -> {
                viewModel.updateState(isBlockUI = false)
                binding.deleteConfirmButton.visibility = View.VISIBLE
                binding.confirmProgress.visibility = View.GONE
            }
        }
        coreUtil.showSnackbar(message, 0)
    }

    override fun onRequestSucceeded(requestType: Int, metaData: Bundle) {
        binding.plannedSwitch.isEnabled = true
        if (requestType != 291 && requestType != 365) {
            // Every successful edit, but not a load or auto-route suggestions, marks the route as
            // changed for the indicator.
            viewModel.updateState(hasChanges = true)
        }
        when (requestType) {
            // The load reply carries the planned flags and part numbers as well as the waypoints,
            // and these replace the state before drawing.
            291 -> {
                val withPlanned = metaData.getBoolean("withPlanned")
                val planned = metaData.getBoolean("planned")
                val part = metaData.getInt("part")
                val parts = metaData.getInt("parts")
                viewModel.updateState(isPlanned = planned, withPlanned = withPlanned, parts = parts, part = part)
                // The waypoint list is replaced by the loaded part's waypoints.
                viewModel.state.waypoints.clear()
                val responseWaypoints = metaData.getParcelableArrayList<Waypoint>("waypoints")
                if (responseWaypoints != null) {
                    viewModel.state.waypoints.addAll(responseWaypoints)
                }
                onRouteLoaded()
            }
            365 -> {
                viewModel.updateState(isBlockUI = false)
                viewModel.state.autoRoutes.clear()
                val routes = metaData.getStringArrayList("routes")
                if (routes != null) {
                    viewModel.state.autoRoutes.addAll(routes.toList())
                }
                // An empty or missing list of suggestions ends the mode with a message.
                if (viewModel.state.autoRoutes.isEmpty()) {
                    coreUtil.showSnackbar(getString(2132018070), 0)
                    exitAutoRouteMode()
                } else {
                    viewModel.updateState(activeAutoRoute = 0)
                    renderRouteLines()
                    binding.confirmButton.visibility = View.VISIBLE
                    binding.confirmProgress.visibility = View.GONE
                }
            }
            360 -> {
                viewModel.updateState(originalPosition = OptionalValue.empty(), isBlockUI = false)
                applyTransportChange()
                exitTransportMode(true)
            }
            // Move mode is left only when the confirmed id matches the active waypoint, so a reply
            // for another waypoint changes nothing.
            361 -> {
                viewModel.updateState(originalPosition = OptionalValue.empty(), isBlockUI = false)
                if (viewModel.state.activeWaypoint != null &&
                    metaData.getLong("com.zenvalio.app.EXTRA_WAYPOINT_ID") == viewModel.state.activeWaypoint!!.id
                ) {
                    focusActiveWaypoint()
                }
            }
            362 -> {
                viewModel.updateState(originalPosition = OptionalValue.empty(), isBlockUI = false)
                // Only a single deleted waypoint moves the selection. Deleting index 3 of 6
                // selects the new index 3, its old successor; deleting the last, index 5, leaves 5
                // waypoints, so index 4 is selected.
                val removedIndex = if (viewModel.state.deleteWaypoints.size == 1) {
                    viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!)
                } else {
                    -1
                }
                removeSelectedRange()
                exitDeleteMode(true)
                // Deleting a range hides the sheet.
                // removeSelectedRange already cleared the active waypoint, so exitDeleteMode(true)
                // selects nothing and the selection is decided here.
                if (removedIndex >= 0 && !viewModel.state.waypoints.isEmpty()) {
                    val index = if (removedIndex == viewModel.state.waypoints.size) removedIndex - 1 else removedIndex
                    selectWaypoint(viewModel.state.waypoints[index])
                } else {
                    hideBottomSheet()
                }
            }
            // New auto-route points are inserted after the active waypoint in order, paired with
            // the returned ids by position; if the counts differ, nothing is inserted. A new moved
            // waypoint takes its id, and the marker source is rebuilt. The two calls that follow
            // each leave their mode only if it is active.
            363 -> {
                viewModel.updateState(originalPosition = OptionalValue.empty(), isBlockUI = false)
                val addedWaypointIds = metaData.getIntegerArrayList("com.zenvalio.app.EXTRA_WAYPOINT_IDS")?.toList()
                if (addedWaypointIds != null) {
                    if (viewModel.state.isAutoRouteMode) {
                        val decodedRoute = PolylineUtils.decode(viewModel.state.autoRoutes[viewModel.state.activeAutoRoute], 5)
                        if (addedWaypointIds.size == decodedRoute.size) {
                            val insertIndex = viewModel.state.waypoints.indexOf(viewModel.state.activeWaypoint!!)
                            for (waypointIndex in 0 until decodedRoute.size) {
                                val waypoint = Waypoint(
                                    addedWaypointIds[waypointIndex].toLong(),
                                    decodedRoute[waypointIndex].latitude(),
                                    decodedRoute[waypointIndex].longitude(),
                                    viewModel.state.activeWaypoint!!.transportCode,
                                    viewModel.state.isPlanned
                                )
                                viewModel.state.waypoints.add(insertIndex + waypointIndex + 1, waypoint)
                            }
                            drawRoute()
                        } else {
                            coreUtil.showSnackbar(getString(2132017601), 0)
                        }
                    } else if (viewModel.state.isMoveMode) {
                        if (viewModel.state.activeWaypoint != null &&
                            viewModel.state.activeWaypoint!!.id == -1L && addedWaypointIds.size == 1
                        ) {
                            viewModel.state.activeWaypoint!!.setId(addedWaypointIds[0].toLong())
                            polylineLayers.clearWaypoints()
                            polylineLayers.addWaypoints(viewModel.state.waypoints)
                            polylineLayers.addWaypointSource(mapStyle())
                        } else {
                            coreUtil.showSnackbar(getString(2132017601), 0)
                        }
                    }
                }
                focusActiveWaypoint()
                exitAutoRouteMode(true)
            }
        }
    }

    /**
     * The sheet width is read again from the dimension for the new configuration, and the insets
     * listener is attached again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupInsetsListener()
        binding.bottomSheet.layoutParams.width = resources.getDimension(2131165402).toInt()
        binding.bottomSheet.requestLayout()
    }

    /**
     * setupBottomSheet runs before the listeners are bound because it creates bottomSheetBehavior
     * and the map, which those handlers use.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEditRouteBinding.inflate(inflater)

        setupToolbar()
        setupBottomSheet()
        bindClickListeners()
        setupTouchBlocker()
        registerBackHandler()

        return binding.root
    }

    override fun onDestroyView() {
        // The listener sits on the activity's content view, which outlives this fragment's view,
        // so it is cleared here.
        ViewCompat.setOnApplyWindowInsetsListener(
            requireActivity().findViewById<View>(android.R.id.content), null
        )
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    /**
     * Logs a screen_view event with fixed screen names. The menu provider is tied to the view
     * lifecycle and removed again in onStop.
     */
    override fun onResume() {
        super.onResume()
        val analytics = FirebaseAnalytics.getInstance(requireContext())
        val bundle = Bundle()
        bundle.putString("screen_name", "edit_route")
        bundle.putString("screen_class", "EditRouteActivity")
        analytics.logEvent("screen_view", bundle)
        presenter.onResume()
        viewModel.appBarConfigurator?.addMenuProvider(menuProvider, viewLifecycleOwner)
        restoreUiState()
    }

    override fun onStop() {
        super.onStop()
        // Requires the app bar configurator to exist. The camera saved here is used by setupMap
        // and applyCameraOptions when the screen comes back.
        viewModel.appBarConfigurator!!.removeMenuProvider(menuProvider)
        saveCameraOptions()
    }

    companion object
}
