// Stand-in for the Mapbox Maps SDK (line, circle, symbol and fill layers), not the real library.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.CirclePitchAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.CirclePitchScale
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.IconPitchAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.IconRotationAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolPlacement
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.TextJustify
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

/**
 * Only records the value in this layer's own map. The SDK layer also sends each property to the
 * style it is bound to as soon as it is set, whereas here a change reaches the style only because
 * the style keeps this same object.
 */
private fun <T : Layer> T.put(name: String, value: Any?): T {
    properties[name] = value
    return this
}

/** Common members of layers that draw from a source. */
abstract class SourceLayer(layerId: String, val sourceId: String) : Layer(layerId) {
    override val layerSourceId: String get() = sourceId
    val sourceLayer: String? get() = properties["source-layer"] as? String
    val filter: Expression? get() = properties["filter"] as? Expression
}

/** A layer drawing lines. */
class LineLayer(layerId: String, sourceId: String) : SourceLayer(layerId, sourceId) {
    override fun getType() = "line"
    override fun visibility(visibility: Visibility): LineLayer = put("visibility", visibility.value)
    override fun visibility(visibility: Expression): LineLayer = put("visibility", visibility)
    override fun minZoom(minZoom: Double): LineLayer = put("minzoom", minZoom)
    override fun maxZoom(maxZoom: Double): LineLayer = put("maxzoom", maxZoom)
    override fun slot(slot: String): LineLayer = put("slot", slot)
    fun sourceLayer(sourceLayer: String) = put("source-layer", sourceLayer)
    fun filter(filter: Expression) = put("filter", filter)
    fun lineCap(lineCap: LineCap) = put("line-cap", lineCap.value)
    fun lineCap(lineCap: Expression) = put("line-cap", lineCap)
    fun lineJoin(lineJoin: LineJoin) = put("line-join", lineJoin.value)
    fun lineJoin(lineJoin: Expression) = put("line-join", lineJoin)
    /**
     * The raw Int is stored as given here, and the other Int colour setters in this file do the
     * same; the SDK turns an Int colour into an rgba colour expression before storing it.
     */
    fun lineColor(lineColor: Int) = put("line-color", lineColor)
    fun lineColor(lineColor: String) = put("line-color", lineColor)
    fun lineColor(lineColor: Expression) = put("line-color", lineColor)
    fun lineOpacity(lineOpacity: Double) = put("line-opacity", lineOpacity)
    fun lineOpacity(lineOpacity: Expression) = put("line-opacity", lineOpacity)
    fun lineWidth(lineWidth: Double) = put("line-width", lineWidth)
    fun lineWidth(lineWidth: Expression) = put("line-width", lineWidth)
    fun lineGapWidth(lineGapWidth: Double) = put("line-gap-width", lineGapWidth)
    fun lineOffset(lineOffset: Double) = put("line-offset", lineOffset)
    fun lineBlur(lineBlur: Double) = put("line-blur", lineBlur)
    fun lineDasharray(lineDasharray: List<Double>) = put("line-dasharray", lineDasharray)
    fun lineDasharray(lineDasharray: Expression) = put("line-dasharray", lineDasharray)
    fun linePattern(linePattern: String) = put("line-pattern", linePattern)
    fun lineGradient(lineGradient: Expression) = put("line-gradient", lineGradient)
    fun lineSortKey(lineSortKey: Double) = put("line-sort-key", lineSortKey)
    fun lineTranslate(lineTranslate: List<Double>) = put("line-translate", lineTranslate)
    fun lineBorderColor(lineBorderColor: Int) = put("line-border-color", lineBorderColor)
    fun lineBorderColor(lineBorderColor: String) = put("line-border-color", lineBorderColor)
    fun lineBorderColor(lineBorderColor: Expression) = put("line-border-color", lineBorderColor)
    fun lineBorderWidth(lineBorderWidth: Double) = put("line-border-width", lineBorderWidth)
    fun lineBorderWidth(lineBorderWidth: Expression) = put("line-border-width", lineBorderWidth)
    /**
     * Reads only this object's own map, so it is null until a number is set and also null when an
     * Expression was set; the SDK getters, like this one and the others in this file, read from
     * the style the layer is bound to.
     */
    val lineOpacity: Double? get() = number("line-opacity")
    val lineWidth: Double? get() = number("line-width")
}

/** A layer drawing circles at points. */
class CircleLayer(layerId: String, sourceId: String) : SourceLayer(layerId, sourceId) {
    override fun getType() = "circle"
    override fun visibility(visibility: Visibility): CircleLayer = put("visibility", visibility.value)
    override fun visibility(visibility: Expression): CircleLayer = put("visibility", visibility)
    override fun minZoom(minZoom: Double): CircleLayer = put("minzoom", minZoom)
    override fun maxZoom(maxZoom: Double): CircleLayer = put("maxzoom", maxZoom)
    override fun slot(slot: String): CircleLayer = put("slot", slot)
    fun sourceLayer(sourceLayer: String) = put("source-layer", sourceLayer)
    fun filter(filter: Expression) = put("filter", filter)
    fun circleColor(circleColor: Int) = put("circle-color", circleColor)
    fun circleColor(circleColor: String) = put("circle-color", circleColor)
    fun circleColor(circleColor: Expression) = put("circle-color", circleColor)
    fun circleOpacity(circleOpacity: Double) = put("circle-opacity", circleOpacity)
    fun circleOpacity(circleOpacity: Expression) = put("circle-opacity", circleOpacity)
    fun circleRadius(circleRadius: Double) = put("circle-radius", circleRadius)
    fun circleRadius(circleRadius: Expression) = put("circle-radius", circleRadius)
    fun circleBlur(circleBlur: Double) = put("circle-blur", circleBlur)
    fun circleStrokeColor(circleStrokeColor: Int) = put("circle-stroke-color", circleStrokeColor)
    fun circleStrokeColor(circleStrokeColor: String) = put("circle-stroke-color", circleStrokeColor)
    fun circleStrokeWidth(circleStrokeWidth: Double) = put("circle-stroke-width", circleStrokeWidth)
    fun circleStrokeOpacity(circleStrokeOpacity: Double) = put("circle-stroke-opacity", circleStrokeOpacity)
    fun circlePitchAlignment(circlePitchAlignment: CirclePitchAlignment) =
        put("circle-pitch-alignment", circlePitchAlignment.value)
    fun circlePitchScale(circlePitchScale: CirclePitchScale) = put("circle-pitch-scale", circlePitchScale.value)
    fun circleSortKey(circleSortKey: Double) = put("circle-sort-key", circleSortKey)
    fun circleTranslate(circleTranslate: List<Double>) = put("circle-translate", circleTranslate)
    val circleOpacity: Double? get() = number("circle-opacity")
    val circleRadius: Double? get() = number("circle-radius")
}

/** A layer drawing icons and labels. */
class SymbolLayer(layerId: String, sourceId: String) : SourceLayer(layerId, sourceId) {
    override fun getType() = "symbol"
    override fun visibility(visibility: Visibility): SymbolLayer = put("visibility", visibility.value)
    override fun visibility(visibility: Expression): SymbolLayer = put("visibility", visibility)
    override fun minZoom(minZoom: Double): SymbolLayer = put("minzoom", minZoom)
    override fun maxZoom(maxZoom: Double): SymbolLayer = put("maxzoom", maxZoom)
    override fun slot(slot: String): SymbolLayer = put("slot", slot)
    fun sourceLayer(sourceLayer: String) = put("source-layer", sourceLayer)
    fun filter(filter: Expression) = put("filter", filter)
    fun iconImage(iconImage: String) = put("icon-image", iconImage)
    fun iconImage(iconImage: Expression) = put("icon-image", iconImage)
    fun iconSize(iconSize: Double) = put("icon-size", iconSize)
    fun iconSize(iconSize: Expression) = put("icon-size", iconSize)
    fun iconAnchor(iconAnchor: IconAnchor) = put("icon-anchor", iconAnchor.value)
    fun iconAnchor(iconAnchor: Expression) = put("icon-anchor", iconAnchor)
    fun iconOffset(iconOffset: List<Double>) = put("icon-offset", iconOffset)
    fun iconOffset(iconOffset: Expression) = put("icon-offset", iconOffset)
    fun iconRotate(iconRotate: Double) = put("icon-rotate", iconRotate)
    fun iconRotate(iconRotate: Expression) = put("icon-rotate", iconRotate)
    fun iconAllowOverlap(iconAllowOverlap: Boolean) = put("icon-allow-overlap", iconAllowOverlap)
    fun iconAllowOverlap(iconAllowOverlap: Expression) = put("icon-allow-overlap", iconAllowOverlap)
    fun iconIgnorePlacement(iconIgnorePlacement: Boolean) = put("icon-ignore-placement", iconIgnorePlacement)
    fun iconIgnorePlacement(iconIgnorePlacement: Expression) = put("icon-ignore-placement", iconIgnorePlacement)
    fun iconOptional(iconOptional: Boolean) = put("icon-optional", iconOptional)
    fun iconPitchAlignment(iconPitchAlignment: IconPitchAlignment) =
        put("icon-pitch-alignment", iconPitchAlignment.value)
    fun iconRotationAlignment(iconRotationAlignment: IconRotationAlignment) =
        put("icon-rotation-alignment", iconRotationAlignment.value)
    fun iconOpacity(iconOpacity: Double) = put("icon-opacity", iconOpacity)
    fun iconOpacity(iconOpacity: Expression) = put("icon-opacity", iconOpacity)
    fun iconColor(iconColor: Int) = put("icon-color", iconColor)
    fun iconColor(iconColor: String) = put("icon-color", iconColor)
    fun iconColor(iconColor: Expression) = put("icon-color", iconColor)
    fun textField(textField: String) = put("text-field", textField)
    fun textField(textField: Expression) = put("text-field", textField)
    fun textSize(textSize: Double) = put("text-size", textSize)
    fun textSize(textSize: Expression) = put("text-size", textSize)
    fun textColor(textColor: Int) = put("text-color", textColor)
    fun textColor(textColor: String) = put("text-color", textColor)
    fun textColor(textColor: Expression) = put("text-color", textColor)
    fun textFont(textFont: List<String>) = put("text-font", textFont)
    fun textAnchor(textAnchor: TextAnchor) = put("text-anchor", textAnchor.value)
    fun textAnchor(textAnchor: Expression) = put("text-anchor", textAnchor)
    fun textOffset(textOffset: List<Double>) = put("text-offset", textOffset)
    fun textOffset(textOffset: Expression) = put("text-offset", textOffset)
    fun textAllowOverlap(textAllowOverlap: Boolean) = put("text-allow-overlap", textAllowOverlap)
    fun textIgnorePlacement(textIgnorePlacement: Boolean) = put("text-ignore-placement", textIgnorePlacement)
    fun textOptional(textOptional: Boolean) = put("text-optional", textOptional)
    fun textHaloColor(textHaloColor: Int) = put("text-halo-color", textHaloColor)
    fun textHaloColor(textHaloColor: String) = put("text-halo-color", textHaloColor)
    fun textHaloWidth(textHaloWidth: Double) = put("text-halo-width", textHaloWidth)
    fun textOpacity(textOpacity: Double) = put("text-opacity", textOpacity)
    fun textOpacity(textOpacity: Expression) = put("text-opacity", textOpacity)
    fun textMaxWidth(textMaxWidth: Double) = put("text-max-width", textMaxWidth)
    fun textJustify(textJustify: TextJustify) = put("text-justify", textJustify.value)
    fun symbolPlacement(symbolPlacement: SymbolPlacement) = put("symbol-placement", symbolPlacement.value)
    fun symbolSortKey(symbolSortKey: Double) = put("symbol-sort-key", symbolSortKey)
    fun symbolSortKey(symbolSortKey: Expression) = put("symbol-sort-key", symbolSortKey)
    fun symbolZOrder(symbolZOrder: SymbolZOrder) = put("symbol-z-order", symbolZOrder.value)
    val iconImage: String? get() = properties["icon-image"] as? String
    val iconSize: Double? get() = number("icon-size")
    val iconOpacity: Double? get() = number("icon-opacity")
    val textOpacity: Double? get() = number("text-opacity")
}

/** A layer filling polygons. */
class FillLayer(layerId: String, sourceId: String) : SourceLayer(layerId, sourceId) {
    override fun getType() = "fill"
    override fun visibility(visibility: Visibility): FillLayer = put("visibility", visibility.value)
    override fun visibility(visibility: Expression): FillLayer = put("visibility", visibility)
    override fun minZoom(minZoom: Double): FillLayer = put("minzoom", minZoom)
    override fun maxZoom(maxZoom: Double): FillLayer = put("maxzoom", maxZoom)
    override fun slot(slot: String): FillLayer = put("slot", slot)
    fun sourceLayer(sourceLayer: String) = put("source-layer", sourceLayer)
    fun filter(filter: Expression) = put("filter", filter)
    fun fillColor(fillColor: Int) = put("fill-color", fillColor)
    fun fillColor(fillColor: String) = put("fill-color", fillColor)
    fun fillColor(fillColor: Expression) = put("fill-color", fillColor)
    fun fillOpacity(fillOpacity: Double) = put("fill-opacity", fillOpacity)
    fun fillOpacity(fillOpacity: Expression) = put("fill-opacity", fillOpacity)
    fun fillOutlineColor(fillOutlineColor: Int) = put("fill-outline-color", fillOutlineColor)
    fun fillOutlineColor(fillOutlineColor: String) = put("fill-outline-color", fillOutlineColor)
    fun fillOutlineColor(fillOutlineColor: Expression) = put("fill-outline-color", fillOutlineColor)
    fun fillAntialias(fillAntialias: Boolean) = put("fill-antialias", fillAntialias)
    fun fillPattern(fillPattern: String) = put("fill-pattern", fillPattern)
    fun fillPattern(fillPattern: Expression) = put("fill-pattern", fillPattern)
    fun fillSortKey(fillSortKey: Double) = put("fill-sort-key", fillSortKey)
    fun fillTranslate(fillTranslate: List<Double>) = put("fill-translate", fillTranslate)
    val fillOpacity: Double? get() = number("fill-opacity")
}

/** Builds a [LineLayer]. */
fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit): LineLayer =
    LineLayer(layerId, sourceId).apply(block)

/** Builds a [CircleLayer]. */
fun circleLayer(layerId: String, sourceId: String, block: CircleLayer.() -> Unit): CircleLayer =
    CircleLayer(layerId, sourceId).apply(block)

/** Builds a [SymbolLayer]. */
fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayer.() -> Unit): SymbolLayer =
    SymbolLayer(layerId, sourceId).apply(block)

/** Builds a [FillLayer]. */
fun fillLayer(layerId: String, sourceId: String, block: FillLayer.() -> Unit): FillLayer =
    FillLayer(layerId, sourceId).apply(block)
