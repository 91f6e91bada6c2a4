package navigation

import com.zenvalio.core.datamodel.Map

/**
 * Routes opened from the trip map.
 */
sealed interface Destination {
    /** Route editing of [editMap], with the camera at [latitude], [longitude] and [zoom]. */
    class EditRouteArgs(
        val editMap: Map,
        val latitude: Double,
        val longitude: Double,
        val zoom: Double,
    ) : Destination
}
