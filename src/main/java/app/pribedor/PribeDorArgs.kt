/*
 * Holds shared arguments for finding a place on a map, keyed by an id, and turns optional
 * coordinates into a map Point.
 */
package app.pribedor

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.Map
import com.mapbox.geojson.Point

class PribeDorArgs(id: String, application: Application) :
    SharedArgsViewModel<PribeDorArgs.FindOnMapSharedArgs>(application, FindOnMapSharedArgs::class.java, id) {
    /**
     * The coordinates stay private, so callers read them only through location.
     */
    data class FindOnMapSharedArgs(
        private val longitude: Double?,
        private val latitude: Double?,
        val isManualLocation: Boolean,
        val trip: Map?
    ): RandomIdBase() {
        /**
         * Recomputed on every read. It is built from longitude and latitude only when both are
         * present.
         */
        val location: Point
            get() {
                return if (longitude != null && latitude != null) {
                    // fromLngLat takes longitude first, then latitude.
                    Point.fromLngLat(longitude, latitude)
                } else {
                    // Fallback location when no coordinates are given
                    Point.fromLngLat(
                        11.5770851,
                        48.1366069,
                    )
                }
            }
    }
}
