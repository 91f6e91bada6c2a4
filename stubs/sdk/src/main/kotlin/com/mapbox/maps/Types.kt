// Stand-in for the Mapbox Maps SDK (com.mapbox.maps), not the real library.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.bindgen.DataRef
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.Value
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import java.io.Serializable
import java.util.Date

/** Insets in screen pixels. */
data class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double) : Serializable

/** A position on the map view, in screen pixels. */
data class ScreenCoordinate(val x: Double, val y: Double) : Serializable

/** A screen rectangle between two corners. */
data class ScreenBox(val min: ScreenCoordinate, val max: ScreenCoordinate) : Serializable

/** A size in screen pixels. */
data class Size(val width: Float, val height: Float) : Serializable

/** A latitude/longitude rectangle. */
data class CoordinateBounds @JvmOverloads constructor(
    val southwest: Point,
    val northeast: Point,
    val infiniteBounds: Boolean = false,
) {
    fun west(): Double = southwest.longitude()
    fun south(): Double = southwest.latitude()
    fun east(): Double = northeast.longitude()
    fun north(): Double = northeast.latitude()
    fun center(): Point = Point.fromLngLat((west() + east()) / 2, (south() + north()) / 2)
    fun contains(point: Point, wrappedCoordinates: Boolean = false): Boolean =
        point.latitude() in south()..north() && point.longitude() in west()..east()
}

/** The camera of a map; the center is kept as plain numbers so the state can be serialized. */
class CameraState(center: Point, val padding: EdgeInsets, val zoom: Double, val bearing: Double, val pitch: Double) :
    Serializable {
    private val lng = center.longitude()
    private val lat = center.latitude()
    val center: Point get() = Point.fromLngLat(lng, lat)

    override fun equals(other: Any?): Boolean = other is CameraState && other.lng == lng && other.lat == lat &&
        other.padding == padding && other.zoom == zoom && other.bearing == bearing && other.pitch == pitch

    override fun hashCode(): Int = listOf(lng, lat, padding, zoom, bearing, pitch).hashCode()
    override fun toString(): String =
        "CameraState(center=[$lng, $lat], padding=$padding, zoom=$zoom, bearing=$bearing, pitch=$pitch)"
}

/** Camera values to apply; null fields keep the map's current values. */
class CameraOptions private constructor(
    centerPoint: Point?,
    val padding: EdgeInsets?,
    val anchor: ScreenCoordinate?,
    val zoom: Double?,
    val bearing: Double?,
    val pitch: Double?,
) : Serializable {
    private val lngLat: DoubleArray? = centerPoint?.let { doubleArrayOf(it.longitude(), it.latitude()) }
    val center: Point? get() = lngLat?.let { Point.fromLngLat(it[0], it[1]) }

    fun toBuilder(): Builder = Builder().center(center).padding(padding).anchor(anchor).zoom(zoom).bearing(bearing).pitch(pitch)

    override fun equals(other: Any?): Boolean = other is CameraOptions && other.center == center &&
        other.padding == padding && other.anchor == anchor && other.zoom == zoom && other.bearing == bearing &&
        other.pitch == pitch

    override fun hashCode(): Int = listOf(center, padding, anchor, zoom, bearing, pitch).hashCode()
    override fun toString(): String =
        "CameraOptions(center=$center, padding=$padding, anchor=$anchor, zoom=$zoom, bearing=$bearing, pitch=$pitch)"

    /** Builds [CameraOptions]. */
    class Builder {
        private var center: Point? = null
        private var padding: EdgeInsets? = null
        private var anchor: ScreenCoordinate? = null
        private var zoom: Double? = null
        private var bearing: Double? = null
        private var pitch: Double? = null

        fun center(center: Point?): Builder = apply { this.center = center }
        fun padding(padding: EdgeInsets?): Builder = apply { this.padding = padding }
        fun anchor(anchor: ScreenCoordinate?): Builder = apply { this.anchor = anchor }
        fun zoom(zoom: Double?): Builder = apply { this.zoom = zoom }
        fun bearing(bearing: Double?): Builder = apply { this.bearing = bearing }
        fun pitch(pitch: Double?): Builder = apply { this.pitch = pitch }
        fun build(): CameraOptions = CameraOptions(center, padding, anchor, zoom, bearing, pitch)
    }
}

/** The camera state as options. */
@JvmOverloads
fun CameraState.toCameraOptions(anchor: ScreenCoordinate? = null): CameraOptions =
    CameraOptions.Builder().center(center).padding(padding).anchor(anchor).zoom(zoom).bearing(bearing).pitch(pitch).build()

/** Limits of the camera. */
class CameraBoundsOptions private constructor(
    val bounds: CoordinateBounds?,
    val maxZoom: Double?,
    val minZoom: Double?,
    val maxPitch: Double?,
    val minPitch: Double?,
) {
    /** Builds [CameraBoundsOptions]. */
    class Builder {
        private var bounds: CoordinateBounds? = null
        private var maxZoom: Double? = null
        private var minZoom: Double? = null
        private var maxPitch: Double? = null
        private var minPitch: Double? = null

        fun bounds(bounds: CoordinateBounds?): Builder = apply { this.bounds = bounds }
        fun maxZoom(maxZoom: Double?): Builder = apply { this.maxZoom = maxZoom }
        fun minZoom(minZoom: Double?): Builder = apply { this.minZoom = minZoom }
        fun maxPitch(maxPitch: Double?): Builder = apply { this.maxPitch = maxPitch }
        fun minPitch(minPitch: Double?): Builder = apply { this.minPitch = minPitch }
        fun build(): CameraBoundsOptions = CameraBoundsOptions(bounds, maxZoom, minZoom, maxPitch, minPitch)
    }
}

/** An image held by a style: premultiplied RGBA pixels. */
class Image(val width: Int, val height: Int, val data: DataRef)

/** Where a layer goes in the style: above or below a layer id, or at an index. */
data class LayerPosition(val above: String?, val below: String?, val at: Int?)

/** Id and type of a style layer or source. */
data class StyleObjectInfo(val id: String, val type: String)

/** A screen point, box or polygon to query. */
class RenderedQueryGeometry private constructor(internal val shape: Any) {
    constructor(screenBox: ScreenBox) : this(screenBox as Any)
    constructor(screenCoordinate: ScreenCoordinate) : this(screenCoordinate as Any)
    constructor(shape: List<ScreenCoordinate>) : this(shape as Any)

    fun isScreenBox(): Boolean = shape is ScreenBox
    fun isScreenCoordinate(): Boolean = shape is ScreenCoordinate
    fun getScreenBox(): ScreenBox = shape as ScreenBox
    fun getScreenCoordinate(): ScreenCoordinate = shape as ScreenCoordinate
}

/** Layers to query (null: all) and a filter (not evaluated by this stand-in). */
data class RenderedQueryOptions(val layerIds: List<String>?, val filter: Value?)

/** A feature found in a source. */
data class QueriedFeature(val feature: Feature, val source: String, val sourceLayer: String?, val state: Value)

/** A feature found on screen, with the layers that drew it. */
data class QueriedRenderedFeature(val queriedFeature: QueriedFeature, val layers: List<String?>)

/** Receives the result of a rendered-features query. */
fun interface QueryRenderedFeaturesCallback {
    fun run(features: Expected<String, List<QueriedRenderedFeature>>)
}

/** Start and end of an event. */
data class EventTimeInterval(val begin: Date, val end: Date)

/** The camera has changed. */
data class CameraChanged(val cameraState: CameraState, val timestamp: Date)

/** The style and its sources have loaded. */
data class StyleLoaded(val timeInterval: EventTimeInterval)

/** The map has loaded for the first time. */
data class MapLoaded(val timeInterval: EventTimeInterval)

/** The map is idle: no camera change or load in progress. */
data class MapIdle(val timestamp: Date)

fun interface CameraChangedCallback {
    fun run(cameraChanged: CameraChanged)
}

fun interface StyleLoadedCallback {
    fun run(styleLoaded: StyleLoaded)
}

fun interface MapLoadedCallback {
    fun run(mapLoaded: MapLoaded)
}

fun interface MapIdleCallback {
    fun run(mapIdle: MapIdle)
}

/** An image given by a drawable resource id or a bitmap. */
class ImageHolder private constructor(val drawableId: Int?, val bitmap: Bitmap?) {
    companion object {
        @JvmStatic fun from(drawableId: Int): ImageHolder = ImageHolder(drawableId, null)
        @JvmStatic fun from(bitmap: Bitmap): ImageHolder = ImageHolder(null, bitmap)
    }
}
