/*
 * Carries the arguments for route editing through a shared view model keyed by the given id: the
 * trip, planning flags, part counters and an optional saved camera position.
 */
package app.editroute

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.Map
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions

class EditRouteArgs(id: String, application: Application) : SharedArgsViewModel<EditRouteArgs.EditRouteSharedArgs>(
    application, EditRouteSharedArgs::class.java, id
) {

	data class EditRouteSharedArgs(
		val trip: Map,
		val isPlanned: Boolean = false,
		val withPlanned: Boolean = false,
		val cameraCoordinateLat: Double? = null,
		val cameraCoordinateLng: Double? = null,
		val cameraZoom: Double? = null,
		val part: Int = 0,
		val parts: Int = 1,
	) : RandomIdBase() {
		fun buildCameraOptions(): CameraOptions? {
			// A camera is built only when both coordinates are present. Longitude goes first into
			// the point, and the zoom is passed through even when it is null.
			return if (cameraCoordinateLng != null && cameraCoordinateLat != null) {
				CameraOptions.Builder()
					.center(Point.fromLngLat(cameraCoordinateLng, cameraCoordinateLat))
					.zoom(cameraZoom)
					.build()
			} else {
				null
			}
		}
	}
}
