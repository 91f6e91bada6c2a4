// Stand-in for the Mapbox Maps SDK (location component plugin), not the real library.
package com.mapbox.maps.plugin.locationcomponent

import com.mapbox.maps.ImageHolder
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.MapPlugin
import java.util.concurrent.CopyOnWriteArrayList

/** How the user position is drawn. */
sealed class LocationPuck

/** A flat puck made of images. */
data class LocationPuck2D @JvmOverloads constructor(
    var topImage: ImageHolder? = null,
    var bearingImage: ImageHolder? = null,
    var shadowImage: ImageHolder? = null,
    var scaleExpression: String? = null,
    var opacity: Float = 1f,
) : LocationPuck()

/** The default flat puck. */
@JvmOverloads
fun createDefault2DPuck(withBearing: Boolean = false): LocationPuck2D = LocationPuck2D()

/** Which direction turns the puck. */
enum class PuckBearing { HEADING, COURSE }

fun interface OnIndicatorPositionChangedListener {
    fun onIndicatorPositionChanged(point: Point)
}

fun interface OnIndicatorBearingChangedListener {
    fun onIndicatorBearingChanged(bearing: Double)
}

/**
 * The user-location settings. This stand-in has no location provider, so nothing is drawn and
 * the listeners are only kept.
 */
class LocationComponentPlugin internal constructor() : MapPlugin {
    var enabled = false
    var pulsingEnabled = false
    var pulsingColor: Int = 0xFF4AA1EB.toInt()
    var pulsingMaxRadius = 10f
    var showAccuracyRing = false
    var puckBearingEnabled = false
    var puckBearing = PuckBearing.HEADING
    var locationPuck: LocationPuck = createDefault2DPuck()
    var layerAbove: String? = null
    var layerBelow: String? = null

    private val positionListeners = CopyOnWriteArrayList<OnIndicatorPositionChangedListener>()
    private val bearingListeners = CopyOnWriteArrayList<OnIndicatorBearingChangedListener>()

    /** Changes settings in a block. */
    fun updateSettings(block: LocationComponentPlugin.() -> Unit) = block()

    fun addOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) { positionListeners.add(listener) }
    fun removeOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) { positionListeners.remove(listener) }
    fun addOnIndicatorBearingChangedListener(listener: OnIndicatorBearingChangedListener) { bearingListeners.add(listener) }
    fun removeOnIndicatorBearingChangedListener(listener: OnIndicatorBearingChangedListener) { bearingListeners.remove(listener) }
}

/** The location component plugin of this map view. */
val MapView.location: LocationComponentPlugin get() = locationPlugin
