// Stand-in for the Mapbox Maps SDK (compass plugin), not the real library.
package com.mapbox.maps.plugin.compass

import android.view.Gravity
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.OrnamentPlugin

/** The compass ornament settings (nothing is drawn). */
class CompassPlugin internal constructor() : OrnamentPlugin(Gravity.TOP or Gravity.END) {
    var opacity: Float = 1f
    var rotation: Float = 0f
    var visibility: Boolean = true
    var fadeWhenFacingNorth: Boolean = true
    var clickable: Boolean = true
}

/** The compass plugin of this map view. */
val MapView.compass: CompassPlugin get() = compassPlugin
