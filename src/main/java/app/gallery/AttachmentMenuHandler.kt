/*
 * Supplies the attachment preview's options menu: it inflates the gallery menu and, when the
 * options item is picked, calls showImage on the fragment's indicatorHelper for the current image,
 * passing a lambda that sends the chosen privacy value to the gallery helper. Any other item
 * returns false, leaving it to other handlers.
 */
package app.gallery

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import app.ui.actionbar.showWordBesideIcon
import com.zenvalio.R
import com.zenvalio.features.attachmentPreview.AttachmentPreviewFragment

class AttachmentMenuHandler(private val fragment: AttachmentPreviewFragment) : MenuProvider {

    private fun updatePrivacy(fragment: AttachmentPreviewFragment, isPrivate: Boolean) {
        fragment.galleryHelper.setPrivate(isPrivate)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val fragment = this@AttachmentMenuHandler.fragment
        if (menuItem.itemId != R.id.action_options) {
            return false
        }
        val binding = fragment.appBarProvider
        val state = binding.state.value?.getCurrentImage()
        // With no current image, the click still counts as handled, but nothing opens.
        if (state == null) {
            return true
        }
        fragment.indicatorHelper.showImage(binding.state.value!!.getCurrentImage()!!, false, false) { isPrivate ->
            updatePrivacy(fragment, isPrivate)
        }
        return true
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.gallery_menu, menu);
        menu.findItem(R.id.action_options).showWordBesideIcon(::onMenuItemSelected)
    }

}
