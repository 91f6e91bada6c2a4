// Stand-in for the Mapbox Maps SDK (gestures plugin), not the real library.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.RotateGestureDetector
import com.mapbox.android.gestures.StandardScaleGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.plugin.MapPlugin
import com.mapbox.maps.plugin.ScrollMode
import java.util.concurrent.CopyOnWriteArrayList

fun interface OnMapClickListener {
    /** Returns true when the click is consumed and later listeners are not called. */
    fun onMapClick(point: Point): Boolean
}

fun interface OnMapLongClickListener {
    fun onMapLongClick(point: Point): Boolean
}

fun interface OnFlingListener {
    fun onFling()
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)

    /** Returns true when the move is handled by the listener and the map should not pan. */
    fun onMove(detector: MoveGestureDetector): Boolean
    fun onMoveEnd(detector: MoveGestureDetector)
}

interface OnRotateListener {
    fun onRotateBegin(detector: RotateGestureDetector)
    fun onRotate(detector: RotateGestureDetector)
    fun onRotateEnd(detector: RotateGestureDetector)
}

interface OnScaleListener {
    fun onScaleBegin(detector: StandardScaleGestureDetector)
    fun onScale(detector: StandardScaleGestureDetector)
    fun onScaleEnd(detector: StandardScaleGestureDetector)
}

/**
 * Gesture settings and listeners of a map view. The view reports taps, long presses and one-finger
 * drags (which pan the map); pinch and rotate gestures are not recognized, so their listeners are
 * only kept.
 */
class GesturesPlugin internal constructor() : MapPlugin {
    /**
     * updateSettings runs its block on this plugin, so each assignment to these fields takes
     * effect at once. In the SDK the block works on a separate settings object, which is applied
     * after the block returns.
     */
    var rotateEnabled = true
    var pinchToZoomEnabled = true
    var scrollEnabled = true
    var pitchEnabled = true
    var scrollMode = ScrollMode.HORIZONTAL_AND_VERTICAL
    var doubleTapToZoomInEnabled = true
    var doubleTouchToZoomOutEnabled = true
    var quickZoomEnabled = true
    var focalPoint: ScreenCoordinate? = null
    var pinchToZoomDecelerationEnabled = true
    var rotateDecelerationEnabled = true
    var scrollDecelerationEnabled = true
    var increaseRotateThresholdWhenPinchingToZoom = true
    var increasePinchToZoomThresholdWhenRotating = true
    var doubleTapToZoomAmount = 1f
    var pinchScrollEnabled = true
    var simultaneousRotateAndPinchToZoomEnabled = true

    internal val clickListeners = CopyOnWriteArrayList<OnMapClickListener>()
    internal val longClickListeners = CopyOnWriteArrayList<OnMapLongClickListener>()
    internal val moveListeners = CopyOnWriteArrayList<OnMoveListener>()
    internal val rotateListeners = CopyOnWriteArrayList<OnRotateListener>()
    internal val scaleListeners = CopyOnWriteArrayList<OnScaleListener>()
    internal val flingListeners = CopyOnWriteArrayList<OnFlingListener>()

    /** Changes settings in a block. */
    fun updateSettings(block: GesturesPlugin.() -> Unit) = block()

    fun addOnMapClickListener(onMapClickListener: OnMapClickListener) { clickListeners.add(onMapClickListener) }
    fun removeOnMapClickListener(onMapClickListener: OnMapClickListener) { clickListeners.remove(onMapClickListener) }
    fun addOnMapLongClickListener(listener: OnMapLongClickListener) { longClickListeners.add(listener) }
    fun removeOnMapLongClickListener(listener: OnMapLongClickListener) { longClickListeners.remove(listener) }
    fun addOnMoveListener(onMoveListener: OnMoveListener) { moveListeners.add(onMoveListener) }
    fun removeOnMoveListener(onMoveListener: OnMoveListener) { moveListeners.remove(onMoveListener) }
    fun addOnRotateListener(onRotateListener: OnRotateListener) { rotateListeners.add(onRotateListener) }
    fun removeOnRotateListener(onRotateListener: OnRotateListener) { rotateListeners.remove(onRotateListener) }
    fun addOnScaleListener(onScaleListener: OnScaleListener) { scaleListeners.add(onScaleListener) }
    fun removeOnScaleListener(onScaleListener: OnScaleListener) { scaleListeners.remove(onScaleListener) }
    fun addOnFlingListener(onFlingListener: OnFlingListener) { flingListeners.add(onFlingListener) }
    fun removeOnFlingListener(onFlingListener: OnFlingListener) { flingListeners.remove(onFlingListener) }
}

/** The gestures plugin of this map view. */
val MapView.gestures: GesturesPlugin get() = gesturesPlugin

private val MapboxMap.gestures: GesturesPlugin get() = mapView.gesturesPlugin

fun MapboxMap.addOnMapClickListener(onMapClickListener: OnMapClickListener) = gestures.addOnMapClickListener(onMapClickListener)
fun MapboxMap.removeOnMapClickListener(onMapClickListener: OnMapClickListener) =
    gestures.removeOnMapClickListener(onMapClickListener)
fun MapboxMap.addOnMapLongClickListener(listener: OnMapLongClickListener) = gestures.addOnMapLongClickListener(listener)
fun MapboxMap.removeOnMapLongClickListener(listener: OnMapLongClickListener) = gestures.removeOnMapLongClickListener(listener)
fun MapboxMap.addOnMoveListener(onMoveListener: OnMoveListener) = gestures.addOnMoveListener(onMoveListener)
fun MapboxMap.removeOnMoveListener(onMoveListener: OnMoveListener) = gestures.removeOnMoveListener(onMoveListener)
fun MapboxMap.addOnRotateListener(onRotateListener: OnRotateListener) = gestures.addOnRotateListener(onRotateListener)
fun MapboxMap.removeOnRotateListener(onRotateListener: OnRotateListener) = gestures.removeOnRotateListener(onRotateListener)
fun MapboxMap.addOnScaleListener(onScaleListener: OnScaleListener) = gestures.addOnScaleListener(onScaleListener)
fun MapboxMap.removeOnScaleListener(onScaleListener: OnScaleListener) = gestures.removeOnScaleListener(onScaleListener)
fun MapboxMap.addOnFlingListener(onFlingListener: OnFlingListener) = gestures.addOnFlingListener(onFlingListener)
fun MapboxMap.removeOnFlingListener(onFlingListener: OnFlingListener) = gestures.removeOnFlingListener(onFlingListener)
