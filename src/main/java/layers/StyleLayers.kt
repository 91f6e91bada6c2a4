package layers

import app.map.getOrCreateGeoJsonSource
import builders.CircleLayerBuilder
import com.mapbox.maps.MapboxStyleManager
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.getLayer

/**
 * Looks up and adds the layers the trip map builds itself.
 */
object StyleLayers {

    /** The layer with this id, or null. */
    fun getLayer(style: MapboxStyleManager, layerId: String): Layer? = style.getLayer(layerId)

    /** Adds the built layer, and its source when missing, below [belowLayer] (on top when that layer is missing). */
    fun addLayer(style: MapboxStyleManager, builder: CircleLayerBuilder, belowLayer: String?) {
        getOrCreateGeoJsonSource(style, builder.layer.sourceId)
        style.addLayerBelow(builder.layer, belowLayer)
    }
}
