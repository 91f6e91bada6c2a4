/*
 * Shows a popup listing footprints by name and hands the footprint behind the tapped entry to the
 * navigation callback.
 */
package app.calendarscreen

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import app.footprint.model2.FootprintShortModel

class FootprintPopupMenu(
    private val context: Context,
    private val footprints: List<FootprintShortModel>,
    private val onNavigateToFootprint: (FootprintShortModel) -> Unit
) {

    fun showMenu(v: View) {
        PopupMenu(context, v).apply {
            for (i in footprints.indices) {
                // Every item shares group 0 and id 0, so only the order, set to the list index,
                // tells entries apart.
                this.menu.add(0, 0, i, footprints[i].name)
            }
            setOnMenuItemClickListener {
                return@setOnMenuItemClickListener onMenuItemClick(it)
            }
            show()
        }
    }

    // The item's order is the index of its footprint
    private fun onMenuItemClick(item: MenuItem): Boolean {
        onNavigateToFootprint.invoke(footprints[item.order])
        // Returning true marks the click as handled.
        return true
    }
}
