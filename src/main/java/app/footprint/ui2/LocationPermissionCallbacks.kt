/*
 * Handles the buttons of an input dialog on the footprint screen by its which code. Confirming 4
 * opens the footprint save menu, confirming 2 opens the system location settings, and cancelling 2
 * calls back to retry locating; any other code does nothing.
 */
package app.footprint.ui2

import android.content.Intent
import android.provider.Settings
import app.dialog.InputDialogFragment
import app.footprinteditor.FootprintSaveFlow
import app.ui.binding.NewEditFootprintBinding
import app.footprint5.FootprintViewModel
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class LocationPermissionCallbacks(
    private val viewModel: FootprintViewModel,
    private val fragment: NewEditFootprintFragment,
    private val binding: NewEditFootprintBinding,
    private val tryLocate: () -> Unit
) : InputDialogFragment.InputDialogListener {

    override fun onConfirm(which: Int, inputText: String?) {
        when (which) {
            4 -> {
                FootprintSaveFlow(viewModel, fragment, binding).showMenu()
            }
            2 -> {
                openLocationSettings()
            }
        }
    }

    override fun onCancel(which: Int, inputText: String?) {
        if (which == 2) {
            tryLocate()
        }
    }

    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // The result comes back to the activity's onActivityResult under request code 103, not to
        // this class.
        fragment.requireActivity().startActivityForResult(intent, 103)
    }
}
