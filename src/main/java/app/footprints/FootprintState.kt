/*
 * Holds the footprint list and the selected footprint for one FootprintAdapter, and assigning
 * either one redraws the whole list.
 */
package app.footprints

import app.footprint.model2.FootprintCoordinateModel

class FootprintState(private val adapter: FootprintAdapter) {

    var footprints: List<FootprintCoordinateModel> = listOf()
        set(footprintCoordinates) {
            field = footprintCoordinates
            adapter.notifyDataSetChanged()
        }

    var selected: FootprintCoordinateModel? = null
        set (value) {
            field = value
            adapter.notifyDataSetChanged()
        }

    /**
     * Returns null for icon rows and for positions past the data, otherwise the footprint at
     * position minus one.
     */
    fun itemAt(i: Int): FootprintCoordinateModel? {
        return when (adapter.getItemViewType(i)) {
            FootprintViewHolder.TYPE_CUSTOM -> footprints.getOrNull(i - 1)
            else -> null
        }
    }
}
