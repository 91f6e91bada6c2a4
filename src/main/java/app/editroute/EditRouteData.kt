package app.editroute

import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.Waypoint
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Style

/**
 * copy() is shallow: old and new instances share the same mutable lists, so a change to one list
 * shows in both.
 */
data class EditRouteData(
	val trip: Map,
	val isPlannedMode: Boolean,
	val cameraOptions: CameraOptions?,
	val withPlanned: Boolean,
	val parts: Int,
	val part: Int,
	val waypoints: MutableList<Waypoint> = mutableListOf(),
	val transportWaypointsBeforeChange: MutableList<Waypoint> = mutableListOf(),
	val transportWaypoints: MutableList<Waypoint> = mutableListOf(),
	val deleteWaypoints: MutableList<Waypoint> = mutableListOf(),
	val autoRoutes: MutableList<AutoRoute> = mutableListOf(),
	val activeTransportType: String? = null,
	val activeTransportTypeBeforeChange: String? = null,
	val activeWaypoint: Waypoint? = null,
	val waypointBefore: Waypoint? = null,
	val waypointAfter: Waypoint? = null,
	val baseWaypoint: Waypoint? = null,
	val activeWaypointBefore: Waypoint? = null,
	val defaultPosition: Point? = null,
	val autoRouteMode: Boolean = false,
	val deleteMode: Boolean = false,
	val transportMode: Boolean = false,
	val moveMode: Boolean = false,
	val blockFirstMove: Boolean = false,
	val blockUI: Boolean = false,
	val somethingChanged: Boolean = false,
	val transportTypesAdded: Boolean = false,
	val activeAutoRouteRoute: Int = 0,
	val setBounds: Boolean = true,
	val style: Style? = null,
	val bottomSheetState: Int = 5
) {
	/**
	 * Declared in the body, so equals, hashCode and toString ignore it; each copy() recomputes it
	 * from the four mode flags.
	 */
	val noModeActive = !moveMode && !transportMode && !autoRouteMode && !deleteMode
	companion object {
		/**
		 * Lists start empty and other state takes its defaults.
		 */
		fun fromSharedArgs(args: EditRouteArgs.EditRouteSharedArgs) = EditRouteData(
			trip = args.trip,
			isPlannedMode = args.isPlanned,
			cameraOptions = args.buildCameraOptions(),
			withPlanned = args.withPlanned,
			parts = args.parts,
			part = args.part
		)
	}
}
