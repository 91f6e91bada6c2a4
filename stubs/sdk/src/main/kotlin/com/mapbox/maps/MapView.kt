// Stand-in for the Mapbox Maps SDK (MapView), not the real library.
package com.mapbox.maps

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin
import com.mapbox.maps.plugin.attribution.AttributionPlugin
import com.mapbox.maps.plugin.compass.CompassPlugin
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.logo.LogoPlugin
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin
import com.mapbox.maps.viewannotation.ViewAnnotationManager
import kotlin.math.hypot

/**
 * A map view that renders no map: it draws a plain background in the colour of its style, keeps
 * the camera, style and annotations as data (see [MapboxMap]), turns taps into map clicks and
 * one-finger drags into camera moves, and places view annotations over itself.
 */
open class MapView(context: Context, mapInitOptions: MapInitOptions) : FrameLayout(context, mapInitOptions.attrs) {
    constructor(context: Context) : this(context, MapInitOptions(context))
    constructor(context: Context, attrs: AttributeSet?) : this(context, MapInitOptions(context, attrs = attrs))

    /** The map shown by this view. */
    val mapboxMap: MapboxMap = MapboxMap(this)

    /** The views placed over the map. */
    val viewAnnotationManager: ViewAnnotationManager = ViewAnnotationManager(this)

    internal val gesturesPlugin = GesturesPlugin()
    internal val cameraPlugin = CameraAnimationsPlugin(mapboxMap)
    internal val logoPlugin = LogoPlugin()
    internal val attributionPlugin = AttributionPlugin()
    internal val compassPlugin = CompassPlugin()
    internal val scaleBarPlugin = ScaleBarPlugin()
    internal val locationPlugin = LocationComponentPlugin()

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false
    private var longPressed = false
    private var moveDetector: MoveGestureDetector? = null
    private val longPress = Runnable {
        longPressed = true
        val point = mapboxMap.coordinateForPixel(ScreenCoordinate(downX.toDouble(), downY.toDouble()))
        gesturesPlugin.longClickListeners.firstOrNull { it.onMapLongClick(point) }
    }

    init {
        setWillNotDraw(false)
        mapInitOptions.cameraOptions?.let { mapboxMap.setCamera(it) }
        mapInitOptions.styleUri?.let { mapboxMap.loadStyle(it) }
    }

    /** Deprecated in the SDK in favour of [mapboxMap]. */
    @Deprecated("Use mapboxMap", ReplaceWith("mapboxMap"))
    @JvmSynthetic
    @JvmName("getMapboxMapDeprecated")
    fun getMapboxMap(): MapboxMap = mapboxMap

    /** The plugin with [id] (see [Plugin]), or null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getPlugin(id: String): T? = when (id) {
        Plugin.MAPBOX_GESTURES_PLUGIN_ID -> gesturesPlugin
        Plugin.MAPBOX_CAMERA_PLUGIN_ID -> cameraPlugin
        Plugin.MAPBOX_LOGO_PLUGIN_ID -> logoPlugin
        Plugin.MAPBOX_ATTRIBUTION_PLUGIN_ID -> attributionPlugin
        Plugin.MAPBOX_COMPASS_PLUGIN_ID -> compassPlugin
        Plugin.MAPBOX_SCALEBAR_PLUGIN_ID -> scaleBarPlugin
        Plugin.MAPBOX_LOCATION_COMPONENT_PLUGIN_ID -> locationPlugin
        else -> null
    } as T?

    fun onStart() {}
    /**
     * onStart, onStop and onLowMemory do nothing here because nothing is rendered; in the SDK they
     * resume and pause the renderer and free cached resources.
     */
    fun onStop() {}
    fun onLowMemory() {}
    fun onDestroy() {
        cameraPlugin.cancelAllAnimators()
        viewAnnotationManager.removeAllViewAnnotations()
    }

    internal fun onCameraChanged() {
        viewAnnotationManager.updatePositions()
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewAnnotationManager.updatePositions()
    }

    override fun onDraw(canvas: Canvas) {
        val uri = mapboxMap.getStyle()?.getStyleURI().orEmpty()
        canvas.drawColor(
            when {
                uri.contains("dark") || uri.contains("night") -> 0xFF343332.toInt()
                uri.contains("satellite") -> 0xFF3C4A3A.toInt()
                else -> 0xFFEDEAE4.toInt()
            },
        )
        super.onDraw(canvas)
    }

    /**
     * Only taps, long presses and one-finger drags are recognised; pinch zoom, rotation, pitch and
     * double-tap zoom, which the SDK's gestures handle, have no effect here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x; downY = event.y; lastX = event.x; lastY = event.y
                dragging = false
                longPressed = false
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && hypot(event.x - downX, event.y - downY) > touchSlop) {
                    dragging = true
                    removeCallbacks(longPress)
                    // Move listeners get a detector that never receives the touch events, so its
                    // focal point and distances do not follow the finger, unlike the SDK, whose
                    // detector tracks the gesture.
                    detector()?.let { d -> gesturesPlugin.moveListeners.forEach { it.onMoveBegin(d) } }
                }
                if (dragging) drag(event)
            }
            MotionEvent.ACTION_UP -> {
                removeCallbacks(longPress)
                if (dragging) {
                    detector()?.let { d -> gesturesPlugin.moveListeners.forEach { it.onMoveEnd(d) } }
                } else if (!longPressed) {
                    performClick()
                    val point = mapboxMap.coordinateForPixel(ScreenCoordinate(event.x.toDouble(), event.y.toDouble()))
                    gesturesPlugin.clickListeners.firstOrNull { it.onMapClick(point) }
                }
            }
            MotionEvent.ACTION_CANCEL -> removeCallbacks(longPress)
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun drag(event: MotionEvent) {
        val d = detector()
        val handled = d != null && gesturesPlugin.moveListeners.any { it.onMove(d) }
        if (!handled && gesturesPlugin.scrollEnabled) {
            val dx = event.x - lastX
            val dy = event.y - lastY
            val middle = mapboxMap.pixelForCoordinate(mapboxMap.cameraState.center)
            val target = mapboxMap.coordinateForPixel(ScreenCoordinate(middle.x - dx, middle.y - dy))
            // Each move sets the camera at once and there is no fling after the finger lifts,
            // while the SDK keeps the map moving after a fast drag.
            mapboxMap.setCamera(CameraOptions.Builder().center(target).build())
        }
        lastX = event.x
        lastY = event.y
    }

    /** The (idle) move detector handed to move listeners; null when the gestures library cannot make one. */
    private fun detector(): MoveGestureDetector? {
        if (moveDetector == null && gesturesPlugin.moveListeners.isNotEmpty()) {
            moveDetector = runCatching { MoveGestureDetector(context, null) }.getOrNull()
        }
        return moveDetector
    }
}
