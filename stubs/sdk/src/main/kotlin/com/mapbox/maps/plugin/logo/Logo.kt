// Stand-in for the Mapbox Maps SDK (logo plugin), not the real library.
package com.mapbox.maps.plugin.logo

import android.view.Gravity
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.OrnamentPlugin

/** The logo ornament settings (nothing is drawn). */
class LogoPlugin internal constructor() : OrnamentPlugin(Gravity.BOTTOM or Gravity.START)

/** The logo plugin of this map view. */
val MapView.logo: LogoPlugin get() = logoPlugin
