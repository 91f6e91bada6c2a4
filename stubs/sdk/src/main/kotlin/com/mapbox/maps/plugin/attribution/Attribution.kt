// Stand-in for the Mapbox Maps SDK (attribution plugin), not the real library.
package com.mapbox.maps.plugin.attribution

import android.view.Gravity
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.OrnamentPlugin

/** The attribution ornament settings (nothing is drawn). */
class AttributionPlugin internal constructor() : OrnamentPlugin(Gravity.BOTTOM or Gravity.START) {
    var iconColor: Int = 0xFF1E8CAB.toInt()
    var clickable: Boolean = true
}

/** The attribution plugin of this map view. */
val MapView.attribution: AttributionPlugin get() = attributionPlugin
