/*
 * Applies date and time picks to the footprint view model and refreshes the views after every
 * change. A pick made while no time was set yet also opens a time picker that reports back to this
 * object.
 */
package app.footprint.ui2

import androidx.fragment.app.FragmentManager
import app.footprint5.FootprintViewModel
import app.pickers.PickerCallbacks
import app.pickers.TimePickerFragment
import app.common.Optional
import java.util.Calendar

class TimePickerCallbacks(
    private val viewModel: FootprintViewModel,
    private val fragmentManager: FragmentManager,
    private val updateViews: () -> Unit
) : PickerCallbacks {

    override fun onDateSelected(calendar: Calendar?) {
        applyTime(calendar, openPicker = true)
    }

    override fun onTimeSelected(calendar: Calendar?) {
        applyTime(calendar, openPicker = true)
    }

    override fun onTimeCleared(calendar: Calendar?) {
        // A null calendar leaves the stored calendar alone and sets isTimeSet to true, while a
        // non-null one is stored and isTimeSet becomes false.
        var isTimeSet = false
        if (calendar == null) {
            isTimeSet = true
        } else {
            viewModel.updateFootprint(calendar = Optional.of(calendar))
        }
        viewModel.updateFootprint(isTimeSet = isTimeSet)
        updateViews.invoke()
    }

    fun applyTime(time: Calendar?, openPicker: Boolean) {
        if (time == null) return
        // Read before the update below marks the time as set.
        val timeWasSet = viewModel.footprintState.isTimeSet
        viewModel.updateFootprint(calendar = Optional.ofNullable(time), isTimeSet = true)
        viewModel.applyFootprintFields(manualDatetimeFlag = true)
        viewModel.updateDateFields()
        updateViews.invoke()

        // openPicker decides whether a picker follows the update. The picker is only shown while
        // no time was set.
        if (openPicker && !timeWasSet) {
            // For example, the first date pick finds isTimeSet false and opens the picker. The
            // time picked there calls onTimeSelected, which now finds it true and opens no second
            // picker.
            showTimePicker()
        }
    }

    private fun showTimePicker() {
        val picker = TimePickerFragment()
        picker.configure(viewModel.footprintState.calendar, this)
        picker.show(fragmentManager, "timePicker")
    }
}
