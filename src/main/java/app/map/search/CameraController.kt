/*
 * Adapts a Mapbox MapView to the CameraPort contract, converting between the app's point and
 * bounding-box models and Mapbox camera options. Animation and bounds queries go straight to the
 * view's map, while fitting a box to the screen goes through CameraFitter with the view's context.
 */
package app.map.search

import android.content.Context
import app.footprint.mapping.toGeoPoint
import app.footprint.mapping.toPoint
import app.geo.BoundingBoxCalculator
import app.map.CameraFitter
import app.maps.model.BoundingBoxModel
import app.maps.model.LatLngModel
import app.places.CameraPort
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.flyTo

class CameraController(private val mapboxView: MapView,
                       private val context: Context
) : CameraPort() {

    override fun animateCamera(cameraOptions: CameraOptions, insets: EdgeInsets?, duration: Long) {
        val animationOptions = MapAnimationOptions.Builder()
            .duration(duration)
            .build()

        // When insets are given, they are copied as padding into a rebuilt options object;
        // otherwise the caller's options are flown to unchanged.
        mapboxView.mapboxMap.flyTo(
            if (insets != null) cameraOptions.toBuilder().padding(insets).build() else cameraOptions,
            animationOptions
        )

    }

    /**
     * Builds a fresh BoundingBoxCalculator on each call, so the map view plays no part here.
     */
    override fun boundsAround(point: LatLngModel, distance: Double): BoundingBoxModel {
        return BoundingBoxCalculator().boundingBox(point, distance)
    }


    override fun boundsForCamera(cameraOptions: CameraOptions): BoundingBoxModel {
        // Asks the map which coordinate bounds the given camera would show, without moving the
        // current camera.
        val bounds = mapboxView.mapboxMap.coordinateBoundsForCamera(cameraOptions)
        val northEast = bounds.northeast.toGeoPoint()
        val southWest = bounds.southwest.toGeoPoint()
        return BoundingBoxModel(northEast, southWest)
    }


    override fun cameraForBounds(bounds: BoundingBoxModel): CameraOptions {
        val builder = CameraFitter()

        // Build new camera options for the bounding box
        val box = listOf(
            bounds.northEast.toPoint(),
            bounds.southWest.toPoint()
        )

        builder.includePoints(box)

        // Passes a zoom ceiling of 15 and a bearing of 0 to the fitter, together with the map and
        // context.
        val newCamera = builder.buildCameraOptions(context, mapboxView.mapboxMap, maxZoom = 15.0, bearing = 0.0)
        return newCamera
    }
}
