/*
 * Holds the route-editing screen's state as one snapshot in a MutableStateFlow, first built from
 * the shared navigation arguments that NavArgsViewModel resolves for the editRouteScope. Callers
 * read the current snapshot through state and change it only through updateState, which swaps in a
 * whole new copy. Because the initial snapshot is built from the arguments getter, the args store
 * must already hold EditRouteSharedArgs when the view model is constructed, or the cast in that
 * getter fails.
 */
package app.editroute

import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.Waypoint
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Style
import app.liststate.NavArgsViewModel
import di.editRouteScope
import app.common.Optional
import kotlinx.coroutines.flow.MutableStateFlow

class MapViewModel(navArgsId: String) : NavArgsViewModel(
    navArgsId,
    editRouteScope, EditRouteArgs::class
) {
    /**
     * The arguments the screen was opened with, kept in the shared-args store.
     */
    val arguments: EditRouteArgs.EditRouteSharedArgs
        get() = getViewModel() as EditRouteArgs.EditRouteSharedArgs

    /**
     * Built once, at construction, from the arguments getter. After that, state changes only
     * through updateState.
     */
    private val mutableState = MutableStateFlow(EditRouteData.fromSharedArgs(arguments))
    /**
     * Returns the snapshot held at the moment of reading. Code that needs later changes must read
     * it again each time.
     */
    val state: EditRouteData
        get() = mutableState.value

    /**
     * Plain nullable parameters use null to mean "keep the current value", so these fields cannot
     * be set to null through this method. Each Optional parameter is instead resolved with or
     * against the current field, and it defaults to Optional(null, false) when left out. For
     * example, updateState(isDeleteMode = true) changes only isDeleteMode and carries every other
     * field over from the current snapshot.
     */
    fun updateState(
        route: Map? = null,
        isPlanned: Boolean? = null,
        cameraOptions: CameraOptions? = null,
        withPlanned: Boolean? = null,
        parts: Int? = null,
        part: Int? = null,
        waypoints: MutableList<Waypoint>? = null,
        initialTransportWaypoints: MutableList<Waypoint>? = null,
        transportWaypoints: MutableList<Waypoint>? = null,
        deleteWaypoints: MutableList<Waypoint>? = null,
        autoRoutes: MutableList<String>? = null,
        transport: Optional<String?> = Optional(null, false),
        initialTransport: Optional<String?> = Optional(null, false),
        activeWaypoint: Optional<Waypoint?> = Optional(null, false),
        previousWaypoint: Optional<Waypoint?> = Optional(null, false),
        nextWaypoint: Optional<Waypoint?> = Optional(null, false),
        baseWaypoint: Optional<Waypoint?> = Optional(null, false),
        initialWaypoint: Optional<Waypoint?> = Optional(null, false),
        originalPosition: Optional<Point?> = Optional(null, false),
        isAutoRouteMode: Boolean? = null,
        isDeleteMode: Boolean? = null,
        isTransportMode: Boolean? = null,
        isMoveMode: Boolean? = null,
        isMoveStarted: Boolean? = null,
        isBlockUI: Boolean? = null,
        hasChanges: Boolean? = null,
        isTransportButtonsAdded: Boolean? = null,
        activeAutoRoute: Int? = null,
        shouldFitCamera: Boolean? = null,
        style: Style? = null,
        bottomSheetState: Int? = null,
    ) {
        // Every field is merged against the same current value and written back in a single
        // assignment, so collectors see one new snapshot per call. As MutableStateFlow compares by
        // equals, a call that changes nothing emits nothing.
        mutableState.value = mutableState.value.copy(
            route = route ?: mutableState.value.route,
            isPlanned = isPlanned ?: mutableState.value.isPlanned,
            cameraOptions = cameraOptions ?: mutableState.value.cameraOptions,
            withPlanned = withPlanned ?: mutableState.value.withPlanned,
            parts = parts ?: mutableState.value.parts,
            part = part ?: mutableState.value.part,
            waypoints = waypoints ?: mutableState.value.waypoints,
            initialTransportWaypoints = initialTransportWaypoints
                ?: mutableState.value.initialTransportWaypoints,
            transportWaypoints = transportWaypoints ?: mutableState.value.transportWaypoints,
            deleteWaypoints = deleteWaypoints ?: mutableState.value.deleteWaypoints,
            autoRoutes = autoRoutes ?: mutableState.value.autoRoutes,
            transport = transport.or(mutableState.value.transport),
            initialTransport = initialTransport.or(mutableState.value.initialTransport),
            activeWaypoint = activeWaypoint.or(mutableState.value.activeWaypoint),
            previousWaypoint = previousWaypoint.or(mutableState.value.previousWaypoint),
            nextWaypoint = nextWaypoint.or(mutableState.value.nextWaypoint),
            baseWaypoint = baseWaypoint.or(mutableState.value.baseWaypoint),
            initialWaypoint = initialWaypoint.or(mutableState.value.initialWaypoint),
            originalPosition = originalPosition.or(mutableState.value.originalPosition),
            isAutoRouteMode = isAutoRouteMode ?: mutableState.value.isAutoRouteMode,
            isDeleteMode = isDeleteMode ?: mutableState.value.isDeleteMode,
            isTransportMode = isTransportMode ?: mutableState.value.isTransportMode,
            isMoveMode = isMoveMode ?: mutableState.value.isMoveMode,
            isMoveStarted = isMoveStarted ?: mutableState.value.isMoveStarted,
            isBlockUI = isBlockUI ?: mutableState.value.isBlockUI,
            hasChanges = hasChanges ?: mutableState.value.hasChanges,
            isTransportButtonsAdded = isTransportButtonsAdded ?: mutableState.value.isTransportButtonsAdded,
            activeAutoRoute = activeAutoRoute ?: mutableState.value.activeAutoRoute,
            shouldFitCamera = shouldFitCamera ?: mutableState.value.shouldFitCamera,
            style = style ?: mutableState.value.style,
            bottomSheetState = bottomSheetState ?: mutableState.value.bottomSheetState,
        )
    }

}
