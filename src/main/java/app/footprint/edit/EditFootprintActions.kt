/*
 * Opens two dialogs for the edit-footprint fragment: a location reminder built with permission
 * callbacks whose retry action asks the fragment's location controller to refresh, and a
 * support-link options dialog.
 */
package app.footprint.edit

import app.footprint.ui2.LocationPermissionCallbacks
import app.footprinteditor.LocationReminderDialog
import app.footprinteditor.SupportLinkDialog
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class EditFootprintActions(private val fragment: NewEditFootprintFragment, private val binding: NewEditFootprintBinding) {

    fun showLocationPrompt(){
        val callbacks = LocationPermissionCallbacks(
            viewModel = fragment.appBarProvider,
            fragment = fragment,
            binding = binding,
            tryLocate = {fragment.locationController.refreshLocation() }
        )


        // The reminder is shown through the parent fragment manager, with the callbacks built just
        // above.
        LocationReminderDialog(fragment.requireContext(), callbacks, fragment.parentFragmentManager).show()
    }

    fun showOptionsMenu(){
        SupportLinkDialog(fragment).show()
    }
}
