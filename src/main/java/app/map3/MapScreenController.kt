/*
 * Runs the account map screen: it builds a Mapbox MapView and a FootprintMapController, wires up
 * gestures and click callouts, and feeds layer data from AccountMapViewModel. initialize must run
 * before any other method, because mapView and mapManager are lateinit and the manager is built
 * from the view. setupMap then restores any saved callout and camera, or does a first-time setup
 * with a spinning camera. A user gesture stops the automatic rotation and records that in account
 * state, and resumeMap restarts it. The selected feature and camera state are written back to the
 * view model whenever a callout is opened or closed.
 */
package app.map3

import app.account.map.AccountBottomTab
import app.account.map.AccountMapViewModel
import app.footprint4.ModelToCoordinateWithIds
import app.map.FootprintMapController
import app.map.buildMapView
import app.map.setMapPadding
import app.map.setupMapWithCallback
import app.map.spinCameraWithCallback
import app.map2.toJson
import app.maps.model.MapCoordinatesModel
import app.navigation.MainNavigator
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.isFragmentActive
import com.google.gson.internal.LinkedTreeMap
import com.mapbox.geojson.Feature
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.MapView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.RotateGestureDetector
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.OnRotateListener
import com.mapbox.maps.plugin.gestures.gestures
import org.json.JSONArray

class MapScreenController(
    private val viewModel: AccountMapViewModel,
    private val fragment: Fragment,
    private val navigationService: MainNavigator
) {
    /**
     * Assigned only in initialize, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapView: MapView
    /**
     * Built from mapView in createMapManager, so mapView must already be assigned.
     */
    private lateinit var mapManager: FootprintMapController

    private val rotateListener = object : OnRotateListener {
        override fun onRotateBegin(detector: RotateGestureDetector) {}
        // This runs on every rotate update, so observeViewModel can fire many times in one
        // gesture, though the state it writes is the same each time.
        override fun onRotate(detector: RotateGestureDetector) {
            observeViewModel()
        }
        override fun onRotateEnd(detector: RotateGestureDetector) {}
    }

    private val scaleListener = object : OnMoveListener {
        // Only the start of a drag stops rotation, and returning false from onMove leaves the
        // map's own panning in effect.
        override fun onMoveBegin(detector: MoveGestureDetector) {
            observeViewModel()
        }
        override fun onMove(detector: MoveGestureDetector): Boolean {
            return false
        }
        override fun onMoveEnd(detector: MoveGestureDetector) {}
    }

    // A user gesture cancels the automatic globe rotation.
    private fun observeViewModel() {
        viewModel.updateAccountState { state ->
            state.copy(isContinuousEarthRotationCancelled = true)
        }
        mapManager.stopCameraAnimation(true)

        val profileState = viewModel.profileView.value
        // Type is written as 4 only when no profile state exists or it holds another type, which
        // avoids a redundant state update.
        if (profileState == null || profileState.type != 4) {
            viewModel.updateProfileState { it.copy(type = 4) }
        }
    }

    /**
     * Keeps the current centre and eases the zoom out to 0.75 over 300 ms.
     */
    private fun animateCameraToCenter() {
        val map = mapView.mapboxMap
        map.easeTo(
            CameraOptions
                .Builder()
                .zoom(0.75)
                .center(mapView.mapboxMap.cameraState.center)
                .build(),
            MapAnimationOptions.Builder().apply { duration(300L) }.build()
        )
    }

    /**
     * The order matters, because createMapManager reads mapView.
     */
    fun initialize() {
        mapView = createMapView()
        mapManager = createMapManager()
    }

    fun pauseMap() {
        mapManager.onPause()
    }

    /**
     * Clearing the cancelled flag before startCameraAnimation lets rotation resume after a gesture
     * has stopped it.
     */
    fun resumeMap() {
        animateCameraToCenter()
        viewModel.updateAccountState { viewState ->
            viewState.copy(isContinuousEarthRotationCancelled = false)
        }
        mapManager.startCameraAnimation()
    }

    fun destroyMap() {
        mapManager.onResume()
    }

    fun setCameraOptions(cameraOptions: CameraOptions) {
        mapView.mapboxMap.setCamera(cameraOptions)
    }

    /**
     * Needs initialize first, since every step uses mapView or mapManager.
     */
    fun setupMap() {
        restoreSelectedFeature()
        addGestureListeners()
        restoreMapCamera()
        updateCameraPadding()
    }

    private fun updateCameraPadding() {
        // The padding is applied only when bottom_nav_bar_height truncates to at least one pixel.
        // For example, 0.6 truncates to 0, which gives padding 0, while a positive size uses
        // bottom_nav_bar_height_2 instead.
        val mapPadding = fragment.requireContext().resources.getDimension(R.dimen.bottom_nav_bar_height)
        setMapPadding(mapView, if (mapPadding.toInt() > 0) {
            fragment.requireContext().resources.getDimension(R.dimen.bottom_nav_bar_height_2)
        } else 0.0f)
    }

    private fun addGestureListeners() {
        mapView.gestures.addOnRotateListener(rotateListener)
        mapView.gestures.addOnMoveListener(scaleListener)
    }

    private fun restoreSelectedFeature() {
        // The first lambda builds a callout for the clicked feature and saves it with the camera.
        // The second saves whatever mapManager.selectedFeature holds when it runs.
        mapManager.setOnMapClick(
            { callOutFeature ->
                val callOut = mapManager.createCallOut(callOutFeature) { id, map ->
                    if ((map?.get("layer") as String?) != "userPlacesLayer") {
                        // This opens a footprint unless the feature's layer is userPlacesLayer,
                        // and a null map also opens it.
                        openFootprint(id)
                    }
                }
                saveMapState(callOutFeature)
                callOut
            },
            { saveMapState(mapManager.selectedFeature) }
        )
        // A callout stored in the view model's map state is shown again at setup.
        val callOutFeature = viewModel.mapStateLiveData.value?.callOutFeature
        if (callOutFeature != null) {
            val callOut = mapManager.createCallOut(callOutFeature) { id, map ->
                openFootprintIfNotUserPlace(id, map)
            }
            mapManager.showCallOut(callOut, true)
        }
    }

    private fun saveMapState(feature: Feature?) {
        // Pairs the feature with the live camera state, so a saved callout always comes with the
        // camera position from that moment.
        viewModel.updateMapState(feature, mapView.mapboxMap.cameraState)
    }

    private fun openFootprintIfNotUserPlace(
        id: String,
        map: LinkedTreeMap<String, Any?>?
    ) {
        // A null map opens the footprint. Otherwise it opens only when the map's layer is not
        // userPlacesLayer.
        if (map == null) {
            openFootprint(id)
        } else if ((map["layer"] as String?) != "userPlacesLayer") {
            openFootprint(id)
        }
    }

    fun loadMapCoordinates(mapCoordinatesModel: MapCoordinatesModel) {
        // Tied to the fragment's lifecycleScope and run on Dispatchers.Default.
        // refreshWhenStyleReady follows the layer update.
        fragment.lifecycleScope.launch {
            withContext(Dispatchers.Default) {
                applyModeCoordinates(mapCoordinatesModel)
                mapManager.refreshWhenStyleReady()
            }
        }
    }

    private suspend fun applyModeCoordinates(mapCoordinatesModel: MapCoordinatesModel) {
        // With no profile state or a null tab, no layers are changed, but loadMapCoordinates still
        // calls the refresh.
        when (viewModel.profileView.value?.tab) {
            AccountBottomTab.STATISTICS -> loadStatisticsLayers()
            AccountBottomTab.PROFILE -> applyMapCoordinates(mapCoordinatesModel)
            null -> {}
        }
    }

    fun cameraPositionOf(): CameraState {
        return mapView.mapboxMap.cameraState
    }

    fun getMapView(): View {
        return mapView
    }

    fun mapCameraStateOf(): CameraState {
        return mapView.mapboxMap.cameraState
    }

    /**
     * Re-read on every access and null when no map state has been saved, which drives the branch
     * in restoreMapCamera.
     */
    private val savedCameraState: CameraState?
        get() = viewModel.mapStateLiveData.value?.cameraState

    private fun applyMapCoordinates(mapCoordinatesModel: MapCoordinatesModel) {
        // Each coordinate is converted with the current user id as firstId. A null
        // footprintCoordinates list passes null coordinates on.
        val coordinates = mapCoordinatesModel
            .footprintCoordinates
            ?.map { coordinate ->
                ModelToCoordinateWithIds(
                    firstId = viewModel.accountStateLiveData.value?.user?.id,
                    secondId = null
                ).convert(coordinate)
            }
            ?.toMutableList()

        var routePaths: JSONArray? = null
        // Routes are built only when the flag is exactly true. False or null leaves routePaths
        // null.
        if (mapCoordinatesModel.shouldPlotPolylines == true) {
            routePaths = mapCoordinatesModel
                .mapRoutePaths
                ?.let { value ->
                    value.toJson()
                }
        }

        // userPlaces is passed whatever the polyline flag says.
        mapManager.setLayerData(
            coordinates = coordinates,
            polylines = routePaths,
            places = mapCoordinatesModel.userPlaces
        )
    }

    private suspend fun loadStatisticsLayers() {
        // Suspends while the view model unpacks the statistics GeoJSON, then hands it to the
        // manager.
        val geoJson = viewModel.unpackGeoJson()
        mapManager.setLayerData(statistics = geoJson)
    }

    private fun createMapManager(): FootprintMapController {
        return FootprintMapController(
            context = fragment.requireContext(),
            mapView = mapView
        )
    }

    private fun createMapView(): MapView {
        // The saved camera state, which may be null, seeds the new view.
        return buildMapView(
            context = fragment.requireContext(),
            cameraState = savedCameraState,
            isStatic = true
        )
    }

    private fun openFootprint(id: String) {
        // The footprint carries only the local id from the clicked feature.
        val footprint = Footprint()
        footprint.localId = id
        navigationService.showFootprint(footprint)
    }

    private fun restoreMapCamera() {
        // With no saved camera the map gets a full setup and a spin. With a saved camera only the
        // follow mode is updated, and markers rotate unless rotation was cancelled, with a null
        // account state counted as not cancelled.
        if (savedCameraState == null) {
            setupMapWithCallback(
                context = fragment.requireContext(),
                mapView = mapView,
                callback = ::onMapReadyIfAttached
            )
            return
        }

        val viewState = viewModel.accountStateLiveData.value
        mapManager.updateCameraFollow(
            isRotateMarkers = viewState?.isContinuousEarthRotationCancelled != true,
            isSpawnMarkers = false
        )
    }

    private fun onMapReadyIfAttached() {
        // The setup callback can arrive after the fragment is no longer active, so the spin is
        // skipped then.
        if (!fragment.isFragmentActive()) {
            return
        }

        // showMapLayers is passed as the callback, so markers spawn only on this first-setup path.
        spinCameraWithCallback(mapView.mapboxMap, ::showMapLayers)
    }

    private fun showMapLayers() {
        mapManager.updateCameraFollow(
            isRotateMarkers = true,
            isSpawnMarkers = true
        )
    }
}
