package app.places

import app.maps.model.BoundingBoxModel
import app.maps.model.LatLngModel
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets

/**
 * What the places map view model needs from a map: turning a camera into the area it shows, an
 * area into the camera that shows it, a box around a point, and moving the camera.
 */
abstract class CameraPort {

    /** Moves the camera to [cameraOptions] within [insets] over [duration] ms. */
    abstract fun animateCamera(cameraOptions: CameraOptions, insets: EdgeInsets?, duration: Long)

    /** The box reaching [distance] km from [point] in each direction. */
    abstract fun boundsAround(point: LatLngModel, distance: Double): BoundingBoxModel

    /** The area [cameraOptions] would show. */
    abstract fun boundsForCamera(cameraOptions: CameraOptions): BoundingBoxModel

    /** The camera that shows [bounds]. */
    abstract fun cameraForBounds(bounds: BoundingBoxModel): CameraOptions

    /** The box reaching [zoomLevel] km from [latLng] in each direction. */
    fun buildBoundingBox(latLng: LatLngModel, zoomLevel: Double): BoundingBoxModel = boundsAround(latLng, zoomLevel)

    /** The area [options] would show. */
    fun buildBoundingBox(options: CameraOptions): BoundingBoxModel = boundsForCamera(options)

    /** The camera that shows [bounds]. */
    fun buildCameraOptions(bounds: BoundingBoxModel): CameraOptions = cameraForBounds(bounds)

    /** Moves the camera to [cameraOptions]. */
    fun animate(cameraOptions: CameraOptions) = animateCamera(cameraOptions, null, ANIMATION_DURATION)

    private companion object {
        const val ANIMATION_DURATION = 1000L
    }
}
