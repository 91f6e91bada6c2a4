// Stand-in for the Mapbox Maps SDK (style layers), not the real library.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.LayerPosition
import com.mapbox.maps.MapboxStyleManager
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

/**
 * A style layer. Its properties are kept by style-spec name; once added to a style, the style
 * holds this same object, so later changes show in the style.
 */
abstract class Layer(val layerId: String) {
    internal val properties = LinkedHashMap<String, Any?>()

    /** The id of the source the layer draws from, if any. */
    internal open val layerSourceId: String? get() = null

    /** The style-spec type, such as "line" or "symbol". */
    abstract fun getType(): String

    open fun visibility(visibility: Visibility): Layer = apply { properties["visibility"] = visibility.value }
    open fun visibility(visibility: Expression): Layer = apply { properties["visibility"] = visibility }
    open fun minZoom(minZoom: Double): Layer = apply { properties["minzoom"] = minZoom }
    open fun maxZoom(maxZoom: Double): Layer = apply { properties["maxzoom"] = maxZoom }
    open fun slot(slot: String): Layer = apply { properties["slot"] = slot }

    val visibility: Visibility?
        get() = Visibility.values().firstOrNull { it.value == properties["visibility"] }
    val minZoom: Double? get() = properties["minzoom"] as? Double
    val maxZoom: Double? get() = properties["maxzoom"] as? Double

    /** Adds this layer to [delegate] at [position] (on top when null). */
    @JvmOverloads
    fun bindTo(delegate: MapboxStyleManager, position: LayerPosition? = null) {
        delegate.addStyleLayerObject(this, position)
    }

    internal fun number(name: String): Double? = (properties[name] as? Number)?.toDouble()
}

/** The layer with this id, or null. */
fun MapboxStyleManager.getLayer(layerId: String): Layer? = findLayerObject(layerId)

/** The layer with this id if it is a [T], else null. */
inline fun <reified T : Layer> MapboxStyleManager.getLayerAs(layerId: String): T? = getLayer(layerId) as? T

/** Adds [layer] on top of the others. */
fun MapboxStyleManager.addLayer(layer: Layer) = layer.bindTo(this)

/** Adds [layer] just above the layer [above] (on top when null or absent). */
fun MapboxStyleManager.addLayerAbove(layer: Layer, above: String?) =
    layer.bindTo(this, LayerPosition(above, null, null))

/** Adds [layer] just below the layer [below] (on top when null or absent). */
fun MapboxStyleManager.addLayerBelow(layer: Layer, below: String?) =
    layer.bindTo(this, LayerPosition(null, below, null))

/** Adds [layer] at [index] in the layer stack (on top when null). */
fun MapboxStyleManager.addLayerAt(layer: Layer, index: Int?) = layer.bindTo(this, LayerPosition(null, null, index))

/** Adds [layer]; this stand-in keeps no layers across style changes, so it is an ordinary add. */
@JvmOverloads
fun MapboxStyleManager.addPersistentLayer(layer: Layer, position: LayerPosition? = null) =
    layer.bindTo(this, position)
