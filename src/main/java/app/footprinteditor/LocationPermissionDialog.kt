/*
 * Shows an input dialog about location access and routes its result. Confirming with which 2 opens
 * the system location settings, and confirming with 4 opens FootprintSaveFlow's save/delete menu.
 * Cancelling with which 2 asks the location controller to refresh.
 */
package app.footprinteditor

import android.content.Intent
import android.provider.Settings
import app.dialog.InputDialogFragment
import app.footprint5.FootprintViewModel
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class LocationPermissionDialog(
    private val viewModel: FootprintViewModel,
    private val fragment: NewEditFootprintFragment,
    private val binding: NewEditFootprintBinding
) {
    fun show() {
        val inputDialog = InputDialogFragment.newInstance(
            2132017274,
            2132017273,
            2132017272,
            2132017271,
            4
        )
        inputDialog.setListener(object : InputDialogFragment.InputDialogListener {
            override fun onConfirm(which: Int, input: String?) {
                when (which) {
                    2 -> openLocationSettings()
                    4 -> FootprintSaveFlow(
                        viewModel,
                        fragment,
                        binding
                    ).showMenu()
                }
            }

            // Any other which value on cancel does nothing.
            override fun onCancel(which: Int, input: String?) {
                if (which == 2) fragment.locationController.refreshLocation()
            }

            private fun openLocationSettings() {
                val i = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // Started from the activity with request code 103, so the result is delivered to
                // the activity's onActivityResult rather than the fragment's.
                fragment.requireActivity().startActivityForResult(
                    i,
                    103
                )
            }
        })
        inputDialog.show(fragment.parentFragmentManager, "dialog")
    }
}
