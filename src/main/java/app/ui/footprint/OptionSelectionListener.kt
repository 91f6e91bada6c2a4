/*
 * Routes spinner selections to the fragment. A TripOption passes its label to the trip controller,
 * and the Divider opens trip navigation.
 */
package app.ui.footprint

import android.view.View
import android.widget.AdapterView
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class OptionSelectionListener(private val fragment: NewEditFootprintFragment) : AdapterView.OnItemSelectedListener {

    private var initialSelectionSeen = false

    /**
     * The first call on each listener instance is skipped, since a spinner reports its initial
     * selection when it is set up. tripTypeAdapter must be set by the next call, or the !! throws.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The first selection event is ignored
        if (!initialSelectionSeen) {
            initialSelectionSeen = true
            return
        }

        val selectedItem = fragment.tripTypeAdapter!!.getItem(position)
        when (selectedItem) {
            is OptionItem.TripOption -> fragment.tripController.selectTripOption(selectedItem.value.label)
            is OptionItem.Divider -> fragment.navigateToTrip()
            null -> Unit
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
