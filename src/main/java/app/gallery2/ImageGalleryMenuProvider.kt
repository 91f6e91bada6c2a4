/*
 * Supplies the gallery's options menu: onCreateMenu inflates it and shows or hides items based on
 * the view model's current image and the readOnly and ownsImages flags, and onMenuItemSelected
 * acts on the tapped item. Each action reads the current image from viewModel.state when it runs,
 * then hands the work to the fragment's storage, navigator, coreUtil or share and download
 * methods. Delete and caption editing check network availability first and show the no-connection
 * message otherwise. The companion's confirmDelete reads the image through
 * fragment.getAppBarProvider() rather than through viewModel.
 */
package app.gallery2

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.text.InputType
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import app.ui.actionbar.showWordBesideIcon
import com.zenvalio.R
import app.data.repository.DatabaseManager
import app.dialog.InputDialogFragment
import app.gallery.media.GalleryPagerViewModel
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.features.imageGallery.ImageGalleryFragment

class ImageGalleryMenuProvider(
	private val viewModel: GalleryPagerViewModel,
	private val ownsImages: Boolean,
	private val readOnly: Boolean,
	private val fragment: ImageGalleryFragment,
	private val user: UserInfo,
) : MenuProvider {

	/**
	 * Handled ids return true even when the action is skipped for lack of network or a current
	 * image. Share and download return false when there is no current image, and unknown ids
	 * return false.
	 */
	override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
		val b = fragment
		return when (menuItem.itemId) {
			R.id.action_delete -> {
				if (NetworkUtils.isNetworkAvailable(b.requireContext())) {
					// The positive button calls confirmDelete with the fragment, and the negative
					// button only dismisses the dialog.
					val dialog = AlertDialog.Builder(b.requireContext()).create()
					dialog.setMessage(b.resources.getString(R.string.delete_confirm))
					dialog.setButton(
						AlertDialog.BUTTON_POSITIVE,
						b.resources.getString(R.string.delete),
					) { x, y -> confirmDelete(b, x, y) }
					dialog.setButton(
						AlertDialog.BUTTON_NEGATIVE,
						b.resources.getString(R.string.cancel),
					) { x, y -> ImageGalleryMenuProvider.dismissDialog(x, y) }
					dialog.show()
				} else {
					b.coreUtil.showNoConnection()
				}
				true
			}

			R.id.action_edit -> {
				if (NetworkUtils.isNetworkAvailable(b.requireContext())) {
					// Prefills the input with the current image's caption; null when there is no
					// state or no current image.
					val s = viewModel.state.value?.getCurrentImage()?.caption
					val dialog = InputDialogFragment.newInputInstance(
						R.string.edit_image_title,
						R.string.edit_image_message,
						R.string.image_hint,
						R.string.images_edit_empty,
						InputType.TYPE_NULL,
						true,
						s,
						true,
						100,
						true,
						-1,
					)
					dialog.setListener(object : InputDialogFragment.InputDialogListener {
						override fun onCancel(dialogId: Int, result: String) {
							// Undoes the orientation lock set after the dialog is shown.
							fragment.setScreenOrientation()
						}

						override fun onConfirm(dialogId: Int, result: String) {
							fragment.setScreenOrientation()
							// Connectivity is checked again because it can change while the dialog
							// is open. With no network or no current image, control falls through
							// to showNoConnection.
							if (NetworkUtils.isNetworkAvailable(b.requireContext())) {
								if (viewModel.state.value?.getCurrentImage() != null) {
									// Trims leading and trailing whitespace and control
									// characters, so "  Beach\n" becomes "Beach".
									val s = result.trim { it <= ' ' }
									val data = viewModel.state.value!!.getCurrentImage()
									b.storage.captionImage(s, data?.filename)
									return
								}
							}
							b.coreUtil.showNoConnection()
						}
					})

					dialog.show(b.childFragmentManager, "dialog")
					// Orientation stays locked while the dialog is up, and both listener callbacks
					// call setScreenOrientation() with no argument to release it.
					fragment.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)
				} else {
					b.coreUtil.showNoConnection()
				}
				true
			}

			R.id.action_geofootprint -> {
				if (viewModel.state.value?.getCurrentImage() != null) {
					// The new Footprint carries only the image's footprintId as its localId when
					// passed to the navigator.
					val footprint = Footprint()
					val data = viewModel.state.value!!.getCurrentImage()
					footprint.localId = data?.footprintId
					b.navigator.openFootprint(footprint, user)
				}

				true
			}

			R.id.action_share -> {
				val data = viewModel.state.value?.getCurrentImage() ?: return false
				b.shareImage(data)
				true
			}

			R.id.action_download -> {
				val data = viewModel.state.value?.getCurrentImage() ?: return false
				b.downloadImage(data, viewModel.state.value!!.imageIndex)
				true
			}

			R.id.action_back -> {
				b.navigateBack()
				true
			}

			else -> false
		}
	}

	override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
		menuInflater.inflate(R.menu.gallery, menu)
		for (id in listOf(R.id.action_edit, R.id.action_geofootprint, R.id.action_share)) {
			// Passing onMenuItemSelected routes clicks on these items back to this provider.
			menu.findItem(id).showWordBesideIcon(::onMenuItemSelected)
		}
		// Without state or images, the items keep the visibility given by the menu resource.
		val images = viewModel.state.value?.images ?: return

		// Skip when the current index lies outside the image list.
		if (viewModel.state.value!!.imageIndex >= images.size) return

		// The footprint item is shown exactly when readOnly is false.
		if (readOnly) {
			menu.findItem(R.id.action_geofootprint).isVisible = false
			menu.findItem(R.id.action_geofootprint).isEnabled = false
		} else {
			menu.findItem(R.id.action_geofootprint).isVisible = true
			menu.findItem(R.id.action_geofootprint).isEnabled = true
		}

		menu.findItem(R.id.action_share).isVisible = true
		menu.findItem(R.id.action_share).isEnabled = true

		val data = viewModel.state.value!!.getCurrentImage()
		// Delete, download and edit appear only when readOnly is true and the user either owns the
		// images or the current image has isAdmin set; delete also needs isPhoto. For example,
		// readOnly=true, ownsImages=false, isAdmin=true and isPhoto=false shows download and edit
		// but hides delete.
		if (readOnly && (ownsImages || data?.isAdmin == true)) {
			if (data != null && data.isPhoto) {
				menu.findItem(R.id.action_delete).isVisible = true
				menu.findItem(R.id.action_delete).isEnabled = true
			} else {
				menu.findItem(R.id.action_delete).isVisible = false
				menu.findItem(R.id.action_delete).isEnabled = false
			}

			menu.findItem(R.id.action_download).isVisible = true
			menu.findItem(R.id.action_download).isEnabled = true

			menu.findItem(R.id.action_edit).isVisible = true
			menu.findItem(R.id.action_edit).isEnabled = true
		} else {
			menu.findItem(R.id.action_delete).isVisible = false
			menu.findItem(R.id.action_delete).isEnabled = false

			menu.findItem(R.id.action_edit).isVisible = false
			menu.findItem(R.id.action_edit).isEnabled = false

			menu.findItem(R.id.action_download).isVisible = false
			menu.findItem(R.id.action_download).isEnabled = false
		}
	}

	companion object {
		private fun confirmDelete(fragment: ImageGalleryFragment, di: DialogInterface, i: Int) {
			// Reads the image current when the button is pressed, not when the dialog opened;
			// without a filename nothing happens. The footprint's edit is sent without the image.
			val data = fragment.getAppBarProvider().state.value?.getCurrentImage()
			val filename = data?.filename ?: return
			// The footprint is looked up in DatabaseManager by the image's footprintId; if none is
			// found, nothing is saved.
			val footprint = DatabaseManager.getInstance().getFootprint(data.footprintId) ?: return
			// Every entry with the same filename is dropped into a new ArrayList; a null images
			// list stays null.
			footprint.images = footprint.images?.filterTo(ArrayList()) { it.filename != filename }
			fragment.storage.saveFootprint(footprint)
		}

		private fun dismissDialog(dialog: DialogInterface, which: Int) = dialog.dismiss()
	}
}
