/*
 * Drives the save-or-delete choice for the footprint being edited. The menu's item id 0 saves and
 * id 1 deletes. For footprints without a server id, decideAction may first show a discard or
 * upload prompt whose positive choice saves nothing. Other paths reach checkAndSave, which either
 * starts a single upload for an edited server footprint or stores the footprint locally and
 * finishes the fragment with a result.
 */
package app.footprinteditor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.data.repository.DatabaseManager
import app.dialog.ItemPickerDialogFragment
import app.footprint5.FootprintViewModel
import app.ui.binding.NewEditFootprintBinding
import app.common.Optional
import com.zenvalio.core.service.FootprintUploadService
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import java.util.Calendar

class FootprintSaveFlow(
    private val viewModel: FootprintViewModel,
    private val fragment: NewEditFootprintFragment,
    private val binding: NewEditFootprintBinding
) {
    fun showMenu() {
        // Picks one of two item arrays depending on whether the footprint already has a server id.
        val menuFragment = ItemPickerDialogFragment.newInstance(
            null,
            null,
            if (viewModel.footprintState.footprint.hasServerId()) 2130903045 else 2130903044,
            2130903043,
            0
        )
        menuFragment.setListener(object : ItemPickerDialogFragment.ItemSelectedListener {
            override fun onItemSelected(item: Int, id: Int) {
                // Ids other than 0 and 1 are ignored.
                when (id) {
                    0 -> decideAction(false)
                    1 -> decideAction(true)
                }
            }
        })
        menuFragment.show(fragment.parentFragmentManager, "footprint_check_draft_menu")
    }

    private fun decideAction(isDeleting: Boolean) {
        val currentFootprint = viewModel.footprintState.footprint
        val currentCheckInTime = viewModel.footprintState.calendar

        // Example: manual location set and manual datetime unset shows the discard prompt; the
        // reverse, with a check-in 90 minutes off, shows the upload prompt; both or neither set
        // goes to checkAndSave.
        if (!currentFootprint.hasServerId()) {
            if (currentFootprint.manualLocationFlag && !currentFootprint.manualDatetimeFlag) {
                showDiscardDialog(isDeleting)
                return
            } else if (!currentFootprint.manualLocationFlag && currentFootprint.manualDatetimeFlag) {
                // Within the hour, the footprint goes straight to checkAndSave.
                if (isOlderThanOneHour(currentCheckInTime)) {
                    showUploadDialog(isDeleting)
                    return
                }
            }
        }
        checkAndSave(isDeleting)
    }

    private fun isOlderThanOneHour(calendar: Calendar?): Boolean {
        if (calendar == null) return false
        // Uses the absolute gap, so a future time counts too: 3,600,001 ms apart is true, exactly
        // 3,600,000 is false, and a null calendar is false.
        return Math.abs(Calendar.getInstance().timeInMillis - calendar.timeInMillis) > 3600000L
    }

    private fun showDiscardDialog(isDeleting: Boolean) {
        val alertDialog = AlertDialog.Builder(fragment.requireContext())
        val dialog = alertDialog.create()
        dialog.setTitle(fragment.requireContext().resources.getString(2132017228))
        dialog.setMessage(fragment.requireContext().resources.getString(2132017227))
        // The positive choice saves nothing and reopens the date picker; the negative choice goes
        // on to checkAndSave.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, fragment.requireContext().resources.getString(2132018225)) { di, _ ->
            di.dismiss()
            DatePickerLauncher(viewModel, fragment).show()
        }
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, fragment.requireContext().resources.getString(2132018303)) { di, _ ->
            di.dismiss()
            checkAndSave(isDeleting)
        }
        dialog.show()
    }

    private fun showUploadDialog(isDeleting: Boolean) {
        val alertDialog = AlertDialog.Builder(fragment.requireContext())
        val dialog = alertDialog.create()
        dialog.setTitle(fragment.requireContext().resources.getString(2132017230))
        dialog.setMessage(fragment.requireContext().resources.getString(2132017229))
        // The positive choice saves nothing and asks the location controller to refresh; the
        // negative choice proceeds with checkAndSave.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, fragment.requireContext().resources.getString(2132017863)) { di, _ ->
            di.dismiss()
            fragment.locationController.refreshLocation()
        }
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, fragment.requireContext().resources.getString(2132018303)) { di, _ ->
            di.dismiss()
            checkAndSave(isDeleting)
        }
        dialog.show()
    }

    private fun checkAndSave(isDeleting: Boolean) {
        // An edit of a footprint already on the server is uploaded directly, and only while the
        // network is available. Otherwise a snackbar is shown and nothing is saved. New footprints
        // and deletions take the local save path.
        if (viewModel.footprintState.footprint.hasServerId() && !isDeleting) {
            if (!fragment.isStorageActive()) {
                fragment.coreUtil.showSnackbar(fragment.getString(2132017585), 0)
                return
            }
            // The loader stays shown while the upload service works; on this path this class
            // neither hides it nor finishes the fragment.
            fragment.loaderController.showLoading()
            FootprintUploadService.startUploadOne(fragment.requireContext(), viewModel.footprintState.footprint)
        } else {
            saveAndClose(isDeleting)
        }
    }

    private fun saveAndClose(isDeleting: Boolean) {
        // Reads the footprint through appBarProvider's state and inserts it for saves and deletes
        // alike.
        DatabaseManager.getInstance().insertFootprintNow(fragment.appBarProvider.footprintState.footprint)
        val intent = Intent()
        val args = Bundle()
        // A deletion returns an empty bundle, so the caller receives no footprint to upload.
        if (!isDeleting) args.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT_UPLOAD", fragment.appBarProvider.footprintState.footprint)
        intent.putExtras(args)
        fragment.finishWithResult(Activity.RESULT_OK.toString(), args)
    }
}
