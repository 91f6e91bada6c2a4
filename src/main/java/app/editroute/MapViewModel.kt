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

/**
 * Holds the edit-route screen state as one EditRouteData value; every change replaces the whole
 * value through updateState.
 */
class MapViewModel(navArgsId: String) : NavArgsViewModel(
    navArgsId,
    editRouteScope, EditRouteArgs::class
) {

    /**
     * Built once from the navigation arguments when the view model is created; nothing here reads
     * those arguments again.
     */
    private val state = MutableStateFlow(EditRouteData.fromArgs(getViewModel() as EditRouteArgs.EditRouteSharedArgs))
    /**
     * Reads the latest value on each call, so a caller sees later updates only by reading again.
     */
    val currentState: EditRouteData
        get() = state.value

    /**
     * An argument left at its default keeps the current field. Because null means keep, plain
     * nullable fields cannot be cleared here; the fields that must be able to become null are
     * passed as Optional and merged through or().
     */
    fun updateState(
        trip: Map? = null,
        isPlannedMode: Boolean? = null,
        cameraOptions: CameraOptions? = null,
        withPlanned: Boolean? = null,
        parts: Int? = null,
        part: Int? = null,
        waypoints: List<Waypoint>? = null,
        transportWaypointsBeforeChange: MutableList<MutableList<Int?>?>? = null,
        transportWaypoints: MutableList<MutableList<TransportWaypoint?>?>? = null,
        deleteWaypoints: MutableList<String?>? = null,
        autoRoutes: MutableList<MutableList<AutoRouteInfo?>?>? = null,
        activeTransportType: Optional<String?> = Optional(null, false),
        activeTransportTypeBeforeChange: Optional<String?> = Optional(null, false),
        activeWaypoint: Optional<Waypoint?> = Optional(null, false),
        waypointBefore: Optional<Waypoint?> = Optional(null, false),
        waypointAfter: Optional<Waypoint?> = Optional(null, false),
        baseWaypoint: Optional<Waypoint?> = Optional(null, false),
        activeWaypointBefore: Optional<Waypoint?> = Optional(null, false),
        defaultPosition: Optional<Point?> = Optional(null, false),
        autoRouteMode: Boolean? = null,
        deleteMode: Boolean? = null,
        transportMode: Boolean? = null,
        moveMode: Boolean? = null,
        blockFirstMove: Boolean? = null,
        blockUI: Boolean? = null,
        somethingChanged: Boolean? = null,
        transportTypesAdded: Boolean? = null,
        activeAutoRouteRoute: Int? = null,
        setBounds: Boolean? = null,
        style: Style? = null,
        bottomSheetState: Int? = null,
    ) {
        // Every field is merged into one copy, so one call produces one new state value rather
        // than one per argument. Lists are stored as passed, not copied, so later edits to them by
        // the caller also change the held state.
        state.value = state.value.copy(
            trip = trip ?: state.value.trip,
            isPlannedMode = isPlannedMode ?: state.value.isPlannedMode,
            cameraOptions = cameraOptions ?: state.value.cameraOptions,
            withPlanned = withPlanned ?: state.value.withPlanned,
            parts = parts ?: state.value.parts,
            part = part ?: state.value.part,
            waypoints = waypoints ?: state.value.waypoints,
            transportWaypointsBeforeChange = transportWaypointsBeforeChange
                ?: state.value.transportWaypointsBeforeChange,
            transportWaypoints = transportWaypoints ?: state.value.transportWaypoints,
            deleteWaypoints = deleteWaypoints ?: state.value.deleteWaypoints,
            autoRoutes = autoRoutes ?: state.value.autoRoutes,
            activeTransportType = activeTransportType.or(state.value.activeTransportType),
            activeTransportTypeBeforeChange = activeTransportTypeBeforeChange.or(state.value.activeTransportTypeBeforeChange),
            activeWaypoint = activeWaypoint.or(state.value.activeWaypoint),
            waypointBefore = waypointBefore.or(state.value.waypointBefore),
            waypointAfter = waypointAfter.or(state.value.waypointAfter),
            baseWaypoint = baseWaypoint.or(state.value.baseWaypoint),
            activeWaypointBefore = activeWaypointBefore.or(state.value.activeWaypointBefore),
            defaultPosition = defaultPosition.or(state.value.defaultPosition),
            autoRouteMode = autoRouteMode ?: state.value.autoRouteMode,
            deleteMode = deleteMode ?: state.value.deleteMode,
            transportMode = transportMode ?: state.value.transportMode,
            moveMode = moveMode ?: state.value.moveMode,
            blockFirstMove = blockFirstMove ?: state.value.blockFirstMove,
            blockUI = blockUI ?: state.value.blockUI,
            somethingChanged = somethingChanged ?: state.value.somethingChanged,
            transportTypesAdded = transportTypesAdded ?: state.value.transportTypesAdded,
            activeAutoRouteRoute = activeAutoRouteRoute ?: state.value.activeAutoRouteRoute,
            setBounds = setBounds ?: state.value.setBounds,
            style = style ?: state.value.style,
            bottomSheetState = bottomSheetState ?: state.value.bottomSheetState,
        )
    }

}
