/*
 * Shows a date picker for the footprint being edited, set up with the footprint state's calendar
 * and the fragment's date range controller, under the tag "datePicker".
 */
package app.footprinteditor

import app.footprint5.FootprintViewModel
import app.pickers.DatePickerFragment
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class DatePickerLauncher(
    private val viewModel: FootprintViewModel,
    private val fragment: NewEditFootprintFragment
) {
    fun show() {
        if (viewModel.footprintState.hasInstanceStateBeenSaved) return
        // Focus is cleared first, when any view has it.
        fragment.requireActivity().currentFocus?.clearFocus()
        val dp = DatePickerFragment()
        dp.configure(viewModel.footprintState.calendar, fragment.dateRangeController)
        dp.show(fragment.parentFragmentManager, "datePicker")
    }
}
