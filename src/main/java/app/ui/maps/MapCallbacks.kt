package app.ui.maps

import android.content.Context
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map

/**
 * What the explore lists of trips hand their taps to: a trip opens the trip, a footprint photo
 * opens that footprint.
 */
interface MapCallbacks {
    fun getContext(): Context

    fun onMapClicked(map: Map)

    fun onFootprintClicked(footprint: Footprint)
}
