/*
 * Supplies the footprint editor's menu, whose save action runs a chain of checks and then opens
 * either a location-permission dialog or the save flow. The save item is cached when the menu is
 * created so setSaveEnabled can later change its icon and enabled state; calls made before
 * creation do nothing.
 */
package app.menu2

import android.os.Build
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import app.ui.actionbar.showWordBesideIcon
import app.footprint5.FootprintViewModel
import app.footprinteditor.FootprintSaveFlow
import app.footprinteditor.LocationPermissionDialog
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.R
import com.zenvalio.core.util.hideKeyboardFragment
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class FootprintMenuProvider(private val viewModel: FootprintViewModel, private val fragment: NewEditFootprintFragment, private val binding: NewEditFootprintBinding, private val prepareFootprint: () -> Unit) : MenuProvider {

    private var menuItem: MenuItem? = null

    /**
     * A name such as "   " trims to empty and fails with a snackbar.
     */
    private fun validateName(): Boolean {
        val name = fragment.appBarProvider.footprintState.footprint.name
        // Trims every character up to and including the space character
        if (name == null || name.trim { it <= ' ' }.isEmpty()) {
            fragment.coreUtil.showSnackbar(fragment.getString(R.string.error_name_empty), 0)
            return false
        }
        return true
    }

    /**
     * Checks stop at the first failure with a snackbar, in order: flagged images, then location,
     * then name; prepareFootprint runs after the image check and before the other two.
     */
    private fun submit() {
        if (fragment.appBarProvider.hasFlaggedImages()) {
            fragment.coreUtil.showSnackbar(fragment.getString(R.string.remove_images_before_save), 0)
            return
        }
        prepareFootprint()
        if (fragment.appBarProvider.footprintState.location == null) {
            fragment.coreUtil.showSnackbar(fragment.getString(R.string.footprint_location_message), 0)
            return
        }
        if (!validateName()) return

        fragment.hideKeyboardFragment()
        // An existing footprint with neither a map id nor a date goes to the permission dialog;
        // new drafts, and footprints with either value, go to the save flow.
        if (!fragment.appBarProvider.mode.isNewDraft && fragment.appBarProvider.footprintState.footprint.mapId == null && fragment.appBarProvider.footprintState.footprint.date == null) {
            LocationPermissionDialog(fragment.appBarProvider, fragment, binding).show()
        } else {
            FootprintSaveFlow(fragment.appBarProvider, fragment, binding).showMenu()
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_footprint, menu)
        menuItem = menu.findItem(R.id.action_save_new_footprint)
        menuItem?.showWordBesideIcon(::onMenuItemSelected)
    }

    fun setSaveEnabled(enabled: Boolean) {
        val item = menuItem ?: return
        // The icon is swapped only on API 26 and up; the enabled state and label refresh apply on
        // all versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            item.icon = ContextCompat.getDrawable(fragment.requireContext(), if (enabled) R.drawable.baseline_cloud_upload_white_24 else R.drawable.baseline_cloud_off_white_24)
        }
        item.isEnabled = enabled
        item.showWordBesideIcon(::onMenuItemSelected)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == R.id.action_save_new_footprint) {
            submit()
            true
        } else false
    }
}
