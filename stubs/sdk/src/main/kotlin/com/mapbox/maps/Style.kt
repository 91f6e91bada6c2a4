// Stand-in for the Mapbox Maps SDK (style), not the real library.
package com.mapbox.maps

import android.graphics.Bitmap
import android.util.Log
import com.mapbox.bindgen.DataRef
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.ExpectedFactory
import com.mapbox.bindgen.None
import com.mapbox.bindgen.Value
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source
import java.nio.ByteBuffer

/** What a style holds: the layers (bottom first), sources and images the code added. */
internal class StyleData(val uri: String) {
    val layers = ArrayList<Layer>()
    val sources = LinkedHashMap<String, Source>()
    val images = HashMap<String, Bitmap>()
    @Volatile var loaded = false
}

/** A style property value and how it was set. */
data class StylePropertyValue(val value: Value, val kind: StylePropertyValueKind)

enum class StylePropertyValueKind { UNDEFINED, CONSTANT, EXPRESSION, TRANSITION }

/** Reads and changes the layers, sources and images of a style. */
open class MapboxStyleManager internal constructor() {
    internal open val styleData: StyleData get() = throw IllegalStateException("no style")

    private fun none(): Expected<String, None> = ExpectedFactory.createNone()
    private fun fail(message: String): Expected<String, None> {
        Log.w(TAG, message)
        return ExpectedFactory.createError(message)
    }

    fun getStyleURI(): String = styleData.uri
    /**
     * Only the version and each layer's id and type are written here. In the Mapbox SDK, the style
     * JSON is the full style, with its sources and every layer property.
     */
    fun getStyleJSON(): String = "{\"version\":8,\"layers\":" +
        styleData.layers.joinToString(",", "[", "]") { "{\"id\":\"${it.layerId}\",\"type\":\"${it.getType()}\"}" } + "}"

    fun isStyleLoaded(): Boolean = styleData.loaded

    val styleLayers: List<StyleObjectInfo> get() = styleData.layers.map { StyleObjectInfo(it.layerId, it.getType()) }
    val styleSources: List<StyleObjectInfo> get() = styleData.sources.values.map { StyleObjectInfo(it.sourceId, it.getType()) }

    fun styleLayerExists(layerId: String): Boolean = findLayerObject(layerId) != null
    fun styleSourceExists(sourceId: String): Boolean = styleData.sources.containsKey(sourceId)

    fun removeStyleLayer(layerId: String): Expected<String, None> =
        if (styleData.layers.removeAll { it.layerId == layerId }) none() else fail("Layer $layerId is not in style")

    fun removeStyleSource(sourceId: String): Expected<String, None> = when {
        !styleData.sources.containsKey(sourceId) -> fail("Source $sourceId is not in style")
        styleData.layers.any { it.layerSourceId == sourceId } -> fail("Source $sourceId is in use, cannot remove")
        else -> none().also { styleData.sources.remove(sourceId) }
    }

    fun moveStyleLayer(layerId: String, layerPosition: LayerPosition?): Expected<String, None> {
        val layer = findLayerObject(layerId) ?: return fail("Layer $layerId is not in style")
        styleData.layers.remove(layer)
        insert(layer, layerPosition)
        return none()
    }

    fun setStyleLayerProperty(layerId: String, property: String, value: Value): Expected<String, None> {
        val layer = findLayerObject(layerId) ?: return fail("Layer $layerId is not in style")
        layer.properties[property] = value.contents
        return none()
    }

    fun getStyleLayerProperty(layerId: String, property: String): StylePropertyValue {
        val raw = findLayerObject(layerId)?.properties?.get(property)
            ?: return StylePropertyValue(Value.nullValue(), StylePropertyValueKind.UNDEFINED)
        return when (raw) {
            is Value -> StylePropertyValue(raw, StylePropertyValueKind.EXPRESSION)
            is Int -> StylePropertyValue(Value(raw.toLong()), StylePropertyValueKind.CONSTANT)
            is Number -> StylePropertyValue(Value(raw.toDouble()), StylePropertyValueKind.CONSTANT)
            is Boolean -> StylePropertyValue(Value(raw), StylePropertyValueKind.CONSTANT)
            is List<*> -> StylePropertyValue(Value(raw.map { Value(it) }), StylePropertyValueKind.CONSTANT)
            else -> StylePropertyValue(Value(raw.toString()), StylePropertyValueKind.CONSTANT)
        }
    }

    /**
     * This stub ignores the sdf flag. The Mapbox SDK uses it to mark the image as a signed
     * distance field that can be recolored.
     */
    @JvmOverloads
    fun addImage(imageId: String, bitmap: Bitmap, sdf: Boolean = false): Expected<String, None> {
        styleData.images[imageId] = bitmap
        return none()
    }

    fun addImage(imageId: String, image: Image): Expected<String, None> {
        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(image.data.buffer.duplicate().apply { rewind() })
        return addImage(imageId, bitmap)
    }

    /**
     * This stub drops scale and sdf. The Mapbox SDK applies both to the added image.
     */
    fun addStyleImage(imageId: String, scale: Float, image: Image, sdf: Boolean): Expected<String, None> =
        addImage(imageId, image)

    /** The image as premultiplied RGBA bytes, or null when the style has none with this id. */
    fun getStyleImage(imageId: String): Image? {
        val source = styleData.images[imageId] ?: return null
        val bitmap = if (source.config == Bitmap.Config.ARGB_8888) source else source.copy(Bitmap.Config.ARGB_8888, false)
        val buffer = ByteBuffer.allocateDirect(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(buffer)
        buffer.rewind()
        return Image(bitmap.width, bitmap.height, DataRef(buffer))
    }

    fun hasStyleImage(imageId: String): Boolean = styleData.images.containsKey(imageId)

    fun removeStyleImage(imageId: String): Expected<String, None> =
        if (styleData.images.remove(imageId) != null) none() else fail("Image $imageId is not in style")

    internal fun findLayerObject(layerId: String): Layer? = styleData.layers.firstOrNull { it.layerId == layerId }
    internal fun findSourceObject(sourceId: String): Source? = styleData.sources[sourceId]

    internal fun addStyleLayerObject(layer: Layer, position: LayerPosition?) {
        if (styleLayerExists(layer.layerId)) {
            // Here a duplicate id only logs a warning and keeps the old layer. In the Mapbox SDK,
            // binding a layer whose add fails throws an exception.
            fail("Layer ${layer.layerId} already exists")
            return
        }
        insert(layer, position)
    }

    internal fun addStyleSourceObject(source: Source) {
        if (styleSourceExists(source.sourceId)) {
            fail("Source ${source.sourceId} already exists")
            return
        }
        styleData.sources[source.sourceId] = source
    }

    /** Puts [layer] at [position]; an unknown reference layer puts it on top. */
    private fun insert(layer: Layer, position: LayerPosition?) {
        val layers = styleData.layers
        val index = when {
            position == null -> layers.size
            position.above != null -> layers.indexOfFirst { it.layerId == position.above }.let { if (it < 0) -1 else it + 1 }
            position.below != null -> layers.indexOfFirst { it.layerId == position.below }
            position.at != null -> position.at.coerceIn(0, layers.size)
            else -> layers.size
        }
        if (index < 0) Log.w(TAG, "Layer position $position not found; ${layer.layerId} is put on top")
        layers.add(if (index < 0) layers.size else index, layer)
    }

    private companion object {
        const val TAG = "MapboxStyleStandIn"
    }
}

/** A map style loaded by a [MapboxMap]. */
class Style internal constructor(private val data: StyleData) : MapboxStyleManager() {
    override val styleData: StyleData get() = data

    /**
     * This stub always returns true. In the Mapbox SDK, a style becomes invalid after the map view
     * is destroyed.
     */
    fun isValid(): Boolean = true

    /** Called once a style has loaded. */
    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    companion object {
        const val STANDARD = "mapbox://styles/mapbox/standard"
        const val STANDARD_SATELLITE = "mapbox://styles/mapbox/standard-satellite"
        const val MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v12"
        const val OUTDOORS = "mapbox://styles/mapbox/outdoors-v12"
        const val LIGHT = "mapbox://styles/mapbox/light-v11"
        const val DARK = "mapbox://styles/mapbox/dark-v11"
        const val SATELLITE = "mapbox://styles/mapbox/satellite-v9"
        const val SATELLITE_STREETS = "mapbox://styles/mapbox/satellite-streets-v12"
        const val TRAFFIC_DAY = "mapbox://styles/mapbox/traffic-day-v2"
        const val TRAFFIC_NIGHT = "mapbox://styles/mapbox/traffic-night-v2"
    }
}
