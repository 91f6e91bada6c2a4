/*
 * Writes the transport chosen in the transport spinner into TravelTracker. A row's view tag is
 * used only if it is one of Waypoint.TRANSPORT_NAMES' values; otherwise, and when nothing is
 * selected, transport is set to null.
 */
package com.zenvalio.features.tracker

import android.view.View
import android.widget.AdapterView

import app.travel.TravelTracker

import com.zenvalio.core.datamodel.Waypoint

class WaypointSelectionListener internal constructor() : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, j: Long) {
        var transport: String? = null
        if (view != null) {
            val tag = view.tag
            if (tag != null) {
                val tagText = tag.toString()
                if (Waypoint.TRANSPORT_NAMES.containsValue(tagText)) {
                    transport = tagText
                }
            }
        }
        TravelTracker.getInstance().transport = transport
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
        TravelTracker.getInstance().transport = null
    }
}
