package builders

import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import properties.LayerColors

/**
 * Builds a circle layer of fixed radius from a colour set: fill, optional white ring, shown or not.
 */
class CircleLayerBuilder(layerId: String, sourceId: String) {

    /** The layer built so far. */
    val layer: CircleLayer = CircleLayer(layerId, sourceId).circleRadius(RADIUS)

    private var colors = LayerColors.DEFAULT

    fun sourceLayer(sourceLayer: String) = apply { layer.sourceLayer(sourceLayer) }

    fun color(colors: LayerColors) = apply {
        this.colors = colors
        layer.circleColor(colors.argb).circleStrokeColor(colors.strokeArgb)
    }

    fun visible(visible: Boolean) = apply { layer.visibility(if (visible) Visibility.VISIBLE else Visibility.NONE) }

    fun strokeVisible(visible: Boolean) = apply { layer.circleStrokeWidth(if (visible) STROKE_WIDTH else 0.0) }

    private companion object {
        const val RADIUS = 8.0
        const val STROKE_WIDTH = 2.0
    }
}
