// Stand-in for the Mapbox Maps SDK (scale bar plugin), not the real library.
package com.mapbox.maps.plugin.scalebar

import android.view.Gravity
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.OrnamentPlugin

/** The scale bar ornament settings (nothing is drawn). */
class ScaleBarPlugin internal constructor() : OrnamentPlugin(Gravity.TOP or Gravity.START) {
    var isMetricUnits: Boolean = true
    var textColor: Int = 0xFF000000.toInt()
}

/** The scale bar plugin of this map view. */
val MapView.scalebar: ScaleBarPlugin get() = scaleBarPlugin
