package app.map

import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxStyleManager
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerAbove
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs

/**
 * Style helpers shared by the map layers: GeoJSON sources looked up or created by id, icon layers
 * that draw each feature's "icon-id" image, and route normalisation across the antimeridian.
 */
object LayerUtils {

    /** The GeoJSON source with this id, added empty to the style when it is not there yet. */
    fun getOrCreateGeoJsonSource(style: MapboxStyleManager, sourceId: String): GeoJsonSource =
        style.getSourceAs<GeoJsonSource>(sourceId) ?: createGeoJsonSource(style, sourceId)

    /** Adds an empty GeoJSON source under this id; a source of that id already there is emptied. */
    fun createGeoJsonSource(style: MapboxStyleManager, sourceId: String): GeoJsonSource {
        style.getSourceAs<GeoJsonSource>(sourceId)?.let {
            return it.featureCollection(FeatureCollection.fromFeatures(emptyList()))
        }
        val source = GeoJsonSource.Builder(sourceId).build()
        style.addSource(source)
        return source
    }

    /**
     * Adds a symbol layer drawing the image named by each feature's "icon-id", once; a layer with
     * this id already in the style is left as it is.
     */
    fun addLayer(
        style: MapboxStyleManager,
        layerId: String,
        sourceId: String,
        aboveLayer: String? = null,
    ) {
        if (style.styleLayerExists(layerId)) return
        getOrCreateGeoJsonSource(style, sourceId)
        val layer = iconLayer(layerId, sourceId)
        if (aboveLayer != null) style.addLayerAbove(layer, aboveLayer) else style.addLayer(layer)
    }

    /**
     * Unwraps longitudes so that each point lies within 180 degrees of the one before: a line
     * from 170 to -170 is drawn across the antimeridian (170 to 190), not across the whole world.
     */
    fun normalizeRoute(points: List<Point>): List<Point> {
        if (points.size < 2) return points
        val result = ArrayList<Point>(points.size)
        var previous = points.first().longitude()
        result.add(points.first())
        for (point in points.drop(1)) {
            var lng = point.longitude()
            while (lng - previous > 180.0) lng -= 360.0
            while (lng - previous < -180.0) lng += 360.0
            result.add(if (lng == point.longitude()) point else Point.fromLngLat(lng, point.latitude()))
            previous = lng
        }
        return result
    }

    /** A symbol layer for the images named by the features' "icon-id" property. */
    internal fun iconLayer(layerId: String, sourceId: String): SymbolLayer =
        SymbolLayer(layerId, sourceId)
            .iconImage(Expression.get("icon-id"))
            .iconAllowOverlap(true)
            .iconIgnorePlacement(true)
}

/** The GeoJSON source with this id, created empty when the style has none. */
@JvmName("getOrCreateGeoJsonSourceIn")
fun getOrCreateGeoJsonSource(style: MapboxStyleManager, sourceId: String): GeoJsonSource =
    LayerUtils.getOrCreateGeoJsonSource(style, sourceId)

/** The GeoJSON source with this id, created empty when the style has none. */
fun MapboxStyleManager.getOrCreateGeoJsonSource(sourceId: String): GeoJsonSource =
    LayerUtils.getOrCreateGeoJsonSource(this, sourceId)

/** Shows or hides a layer; an id the style does not hold is ignored. */
fun setLayerVisibility(style: MapboxStyleManager, layerId: String, visible: Boolean) {
    style.getLayer(layerId)?.visibility(if (visible) Visibility.VISIBLE else Visibility.NONE)
}

/** Hides a layer; an id the style does not hold is ignored. */
fun hideLayer(style: MapboxStyleManager, layerId: String) = setLayerVisibility(style, layerId, false)

/**
 * Adds a symbol layer for the images named by "icon-id", below [beforeId] when given. A hidden
 * layer starts fully transparent and is shown later by [updateLayerOpacity]. A layer of this id
 * already in the style is kept.
 */
fun addIconLayer(
    style: MapboxStyleManager,
    layerId: String,
    sourceId: String,
    beforeId: String? = null,
    hidden: Boolean? = null,
    iconAnchor: IconAnchor? = null,
) {
    if (style.styleLayerExists(layerId)) return
    LayerUtils.getOrCreateGeoJsonSource(style, sourceId)
    val layer = LayerUtils.iconLayer(layerId, sourceId).iconOpacity(if (hidden == true) 0.0 else 1.0)
    iconAnchor?.let { layer.iconAnchor(it) }
    if (beforeId != null) style.addLayerBelow(layer, beforeId) else style.addLayer(layer)
}

/** Sets each listed layer fully opaque and visible, whatever kind of layer it is. */
fun updateLayerOpacity(style: MapboxStyleManager, layerIds: List<String>) = fadeLayers(style, layerIds, 1.0)

/** Sets each listed layer fully opaque and visible. */
fun setLayerOpacity(style: MapboxStyleManager, layerIds: List<String>) = fadeLayers(style, layerIds, 1.0)

/** Sets the opacity of each listed layer to [opacity] and makes it visible. */
fun fadeLayers(style: MapboxStyleManager, layerIds: List<String>, opacity: Double) {
    layerIds.forEach { id ->
        val layer: Layer = style.getLayer(id) ?: return@forEach
        when (layer) {
            is LineLayer -> layer.lineOpacity(opacity)
            is FillLayer -> layer.fillOpacity(opacity)
            is CircleLayer -> layer.circleOpacity(opacity)
            is SymbolLayer -> layer.iconOpacity(opacity).textOpacity(opacity)
        }
        layer.visibility(Visibility.VISIBLE)
    }
}

/**
 * Adds a fill layer in [color] with an [outlineColor] border, once. A hidden layer starts fully
 * transparent (see [fadeLayers]); otherwise it is drawn at [opacity]. It goes below [belowLayer]
 * or above [aboveLayer] when one is given, else on top.
 */
fun addFillLayer(
    style: MapboxStyleManager,
    layerId: String,
    sourceId: String,
    color: String,
    hidden: Boolean,
    outlineColor: String,
    opacity: Double,
    belowLayer: String?,
    aboveLayer: String?,
) {
    if (style.styleLayerExists(layerId)) return
    LayerUtils.getOrCreateGeoJsonSource(style, sourceId)
    val layer = FillLayer(layerId, sourceId)
        .fillColor(color)
        .fillOutlineColor(outlineColor)
        .fillOpacity(if (hidden) 0.0 else opacity)
    when {
        belowLayer != null -> style.addLayerBelow(layer, belowLayer)
        aboveLayer != null -> style.addLayerAbove(layer, aboveLayer)
        else -> style.addLayer(layer)
    }
}

/**
 * Adds a symbol layer for the images named by "icon-id", once, above [aboveLayer] or below
 * [belowLayer] when given. [filter] limits the features drawn, [iconSize] scales the icons; a
 * hidden layer starts fully transparent (see [setLayerOpacity]).
 */
fun addLayer(
    style: MapboxStyleManager,
    layerId: String,
    sourceId: String,
    aboveLayer: String?,
    belowLayer: String?,
    filter: Expression?,
    hidden: Boolean,
    iconSize: Expression?,
) {
    if (style.styleLayerExists(layerId)) return
    LayerUtils.getOrCreateGeoJsonSource(style, sourceId)
    val layer = LayerUtils.iconLayer(layerId, sourceId).iconOpacity(if (hidden) 0.0 else 1.0)
    filter?.let { layer.filter(it) }
    iconSize?.let { layer.iconSize(it) }
    when {
        aboveLayer != null -> style.addLayerAbove(layer, aboveLayer)
        belowLayer != null -> style.addLayerBelow(layer, belowLayer)
        else -> style.addLayer(layer)
    }
}
