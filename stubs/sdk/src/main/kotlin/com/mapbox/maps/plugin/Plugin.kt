// Stand-in for the Mapbox Maps SDK (plugins), not the real library.
package com.mapbox.maps.plugin

/** Ids of the map plugins, for [com.mapbox.maps.MapView.getPlugin]. */
object Plugin {
    const val MAPBOX_ANNOTATION_PLUGIN_ID = "MAPBOX_ANNOTATION_PLUGIN_ID"
    const val MAPBOX_CAMERA_PLUGIN_ID = "MAPBOX_CAMERA_PLUGIN_ID"
    const val MAPBOX_GESTURES_PLUGIN_ID = "MAPBOX_GESTURES_PLUGIN_ID"
    const val MAPBOX_COMPASS_PLUGIN_ID = "MAPBOX_COMPASS_PLUGIN_ID"
    const val MAPBOX_LOGO_PLUGIN_ID = "MAPBOX_LOGO_PLUGIN_ID"
    const val MAPBOX_ATTRIBUTION_PLUGIN_ID = "MAPBOX_ATTRIBUTION_PLUGIN_ID"
    const val MAPBOX_LOCATION_COMPONENT_PLUGIN_ID = "MAPBOX_LOCATION_COMPONENT_PLUGIN_ID"
    const val MAPBOX_SCALEBAR_PLUGIN_ID = "MAPBOX_SCALEBAR_PLUGIN_ID"
}

/** A map plugin. */
interface MapPlugin

/** Directions a scroll gesture may move the map. */
enum class ScrollMode { HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL }

/** An ornament (logo, attribution, compass, scale bar): whether shown, where, and its margins. */
abstract class OrnamentPlugin internal constructor(defaultPosition: Int) : MapPlugin {
    var enabled: Boolean = true
    var position: Int = defaultPosition
    var marginLeft: Float = 4f
    var marginTop: Float = 4f
    var marginRight: Float = 4f
    var marginBottom: Float = 4f
}
