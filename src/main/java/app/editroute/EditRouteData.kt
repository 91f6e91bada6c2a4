/*
 * Gathers the route editing state in one data class: the route, the waypoint lists, the mode
 * flags, and the map camera and style. The companion builds the starting state from the shared
 * arguments and leaves every other field at its default. The lists are mutable, so copies of an
 * instance share them unless new lists are passed in.
 */
package app.editroute

import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.Waypoint
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Style

data class EditRouteData(
	val route: Map,
	val isPlanned: Boolean,
	val cameraOptions: CameraOptions?,
	val withPlanned: Boolean,
	val parts: Int,
	val part: Int,
	val waypoints: MutableList<Waypoint> = mutableListOf(),
	val initialTransportWaypoints: MutableList<Waypoint> = mutableListOf(),
	val transportWaypoints: MutableList<Waypoint> = mutableListOf(),
	val deleteWaypoints: MutableList<Waypoint> = mutableListOf(),
	val autoRoutes: MutableList<String> = mutableListOf(),
	val transport: String? = null,
	val initialTransport: String? = null,
	val activeWaypoint: Waypoint? = null,
	val previousWaypoint: Waypoint? = null,
	val nextWaypoint: Waypoint? = null,
	val baseWaypoint: Waypoint? = null,
	val initialWaypoint: Waypoint? = null,
	val originalPosition: Point? = null,
	val isAutoRouteMode: Boolean = false,
	val isDeleteMode: Boolean = false,
	val isTransportMode: Boolean = false,
	val isMoveMode: Boolean = false,
	val isMoveStarted: Boolean = false,
	val isBlockUI: Boolean = false,
	val hasChanges: Boolean = false,
	val isTransportButtonsAdded: Boolean = false,
	val activeAutoRoute: Int = 0,
	val shouldFitCamera: Boolean = true,
	val style: Style? = null,
	val bottomSheetState: Int = 5
) {
	/**
	 * True only when none of the four mode flags is set. It is computed once at construction, so a
	 * copy with changed flags gets a fresh value.
	 */
	val noModeActive = !isMoveMode && !isTransportMode && !isAutoRouteMode && !isDeleteMode
	companion object {
		/**
		 * Only the route, the planning flags, the camera and the part fields come from the
		 * arguments. The waypoint lists start empty, and the camera stays null unless both saved
		 * coordinates were given.
		 */
		fun fromSharedArgs(args: EditRouteArgs.EditRouteSharedArgs) = EditRouteData(
			route = args.trip,
			isPlanned = args.isPlanned,
			cameraOptions = args.buildCameraOptions(),
			withPlanned = args.withPlanned,
			parts = args.parts,
			part = args.part
		)
	}
}
