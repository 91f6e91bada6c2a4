/*
 * Builds and handles the image gallery's options menu from the current gallery state. onCreateMenu
 * inflates the menu and then sets which items are shown: share whenever the state is usable, the
 * footprint item only when singleFootprint is false, and delete, download and edit only for a
 * single footprint with admin rights. onMenuItemSelected reads the current image again when an
 * item is chosen. It then shares, downloads, renames, deletes, closes the gallery or opens the
 * image's footprint. Rename and delete go through dialogs to the NetworkManager, and both require
 * a connection first.
 */
package com.zenvalio.app.imageGallery

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import com.zenvalio.app.R
import com.zenvalio.app.shared.galleryItem.GalleryItemState
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.ConnectivityUtils
import dialog.AttachmentDialogHost
import navigation.openFootprint
import network.NetworkManager

class ImageGalleryMenuProvider(
    private val viewModel: GalleryItemState,
    private val isAdmin: Boolean,
    private val singleFootprint: Boolean,
    private val fragment: ImageGalleryFragment,
    private val networkManager: NetworkManager,
    private val user: UserInfo
): MenuProvider {
    /**
     * Every state read casts to GalleryItemState.Loaded, so this method expects the state to be
     * Loaded or null; any other state type throws ClassCastException.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Inflating before the early returns means that when there are no images, or the index is
        // past the end, the items keep the visibility declared in the menu resource.
        menuInflater.inflate(R.menu.im_gallery_menu, menu)
        if ((viewModel.stateFlow.value as GalleryItemState.Loaded?)?.images == null) {
            //if images list is null or current index is out of bounds - don't set any menu items
            return
        }
        // Example: index 3 with a list of 3 images returns here, since the valid indices are 0 to
        // 2.
        if ((viewModel.stateFlow.value as GalleryItemState.Loaded).index >= (viewModel.stateFlow.value as GalleryItemState.Loaded).images.size) {
            return
        }

        // The footprint item is the inverse of singleFootprint: it is shown and enabled only when
        // singleFootprint is false.
        if (singleFootprint) {
            menu.findItem(R.id.im_gallery_menu_footprint).isVisible = false
            menu.findItem(R.id.im_gallery_menu_footprint).isEnabled = false
        } else {
            menu.findItem(R.id.im_gallery_menu_footprint).isVisible = true
            menu.findItem(R.id.im_gallery_menu_footprint).isEnabled = true
        }

        // Share is shown in every case that reaches this point; return@run leaves the block once
        // the privileged items are set, which skips the hiding steps at its end.
        run {
            menu.findItem(R.id.im_gallery_menu_share).isVisible = true
            menu.findItem(R.id.im_gallery_menu_share).isEnabled = true
            // Privileged items need a single footprint plus admin rights, taken from the isAdmin
            // flag or the current image's own admin flag. Example: singleFootprint true, isAdmin
            // false, image admin true and not a photo leaves delete hidden but shows download and
            // edit.
            if (singleFootprint && (isAdmin || (viewModel.stateFlow.value as GalleryItemState.Loaded).currentImage?.admin == true)) {
                if ((viewModel.stateFlow.value as GalleryItemState.Loaded).currentImage?.isPhoto() == true) {
                    menu.findItem(R.id.im_gallery_menu_delete).isVisible = true
                    menu.findItem(R.id.im_gallery_menu_delete).isEnabled = true
                } else {
                    menu.findItem(R.id.im_gallery_menu_delete).isVisible = false
                    menu.findItem(R.id.im_gallery_menu_delete).isEnabled = false
                }
                menu.findItem(R.id.im_gallery_menu_download).isVisible = true
                menu.findItem(R.id.im_gallery_menu_download).isEnabled = true

                menu.findItem(R.id.im_gallery_menu_edit).isVisible = true
                menu.findItem(R.id.im_gallery_menu_edit).isEnabled = true
                return@run
            } else {
                // Reached when the privileged condition fails, so delete, and edit and download
                // below, are all hidden.
                menu.findItem(R.id.im_gallery_menu_delete).isVisible = false
                menu.findItem(R.id.im_gallery_menu_delete).isEnabled = false
            }
            menu.findItem(R.id.im_gallery_menu_edit).isVisible = false
            menu.findItem(R.id.im_gallery_menu_edit).isEnabled = false
            menu.findItem(R.id.im_gallery_menu_download).isVisible = false
            menu.findItem(R.id.im_gallery_menu_download).isEnabled = false
        }
    }

    /**
     * Returning false for unknown ids, and for share or download with no current image, lets other
     * handlers process the selection. Every other branch returns true whether or not an action
     * ran.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // State here is read from fragment.viewModel, while onCreateMenu reads the viewModel
            // passed to the constructor.
            R.id.im_gallery_menu_share -> if ((fragment.viewModel.stateFlow.value as GalleryItemState.Loaded?)?.currentImage == null) {
                return false
            } else {
                fragment.shareImage(
                    (fragment.viewModel.stateFlow.value as GalleryItemState.Loaded).currentImage!!,
                )
                return true
            }

            // Works like share, but also passes the Loaded state's index alongside the image.
            R.id.im_gallery_menu_download -> if ((fragment.viewModel.stateFlow.value as GalleryItemState.Loaded?)?.currentImage == null) {
                return false
            } else {
                fragment.downloadAttachment(
                    (fragment.viewModel.stateFlow.value as GalleryItemState.Loaded).currentImage!!,
                    (fragment.viewModel.stateFlow.value as GalleryItemState.Loaded).index,
                )
                return true
            }

            R.id.im_gallery_menu_edit -> {
                // Connectivity is checked before the rename dialog opens and again when its result
                // arrives, because the connection can drop while the dialog is up.
                if (ConnectivityUtils.isConnected(fragment.requireContext())) {
                    AttachmentDialogHost.newInstance(
                        R.string.imageRename,
                        R.string.edit,
                        R.string.imageNonDuplicateName,
                        R.string.imageCaption,
                        0,
                        true,
                        ((fragment.viewModel.stateFlow.value as GalleryItemState.Loaded?)?.currentImage?.getCaption()),
                        true,
                        100,
                        true,
                        -1,
                    ).apply {
                        // The listener closes the dialog on both outcomes before doing anything
                        // else.
                        this.setResultListener(
                            object :
                                AttachmentDialogHost.DialogResultListener {
                                override fun onDialogPositiveResult(
                                    dialogType: Int,
                                    result: String,
                                ) {
                                    fragment.closeDialog()
                                    // A positive result sends the caption only if the device is
                                    // still connected and an image is current; otherwise the error
                                    // message is shown.
                                    if (ConnectivityUtils.isConnected(fragment.requireContext()) &&
                                        (fragment.viewModel.stateFlow.value as GalleryItemState.Loaded?)?.currentImage != null
                                    ) {
                                        // trim with it <= ' ' drops leading and trailing spaces
                                        // and control characters. The filename is read from the
                                        // state when the result arrives, not when the dialog
                                        // opened.
                                        networkManager.updateCaption(
                                            result.trim { it <= ' ' },
                                            (fragment.viewModel.stateFlow.value as GalleryItemState.Loaded).currentImage?.filename,
                                        )
                                        return
                                    }
                                    fragment.messageDisplayer.showError()
                                }

                                override fun onDialogNegativeResult(
                                    dialogType: Int,
                                    result: String,
                                ) {
                                    fragment.closeDialog()
                                }
                            },
                        )
                    }.show(fragment.childFragmentManager, "dialog")
                    // The orientation is locked only on the connected path; when offline, no
                    // dialog opens and the orientation stays as it was.
                    fragment.setScreenOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LOCKED,
                    )
                } else {
                    fragment.messageDisplayer.showError()
                }
                return true
            }
            R.id.im_gallery_menu_delete -> {
                // Deletion asks for confirmation first; when offline, the error is shown and no
                // dialog opens.
                if (ConnectivityUtils.isConnected(fragment.requireContext())) {
                    val alertDialog: AlertDialog =
                        AlertDialog.Builder(fragment.requireContext()).create()
                    alertDialog.setMessage(
                        fragment.resources.getString(R.string.deleteImageMessage),
                    )
                    // The filename is read when the button is pressed, so the image that is
                    // current at that moment is the one deleted. If there is no current image or
                    // filename, nothing is sent.
                    alertDialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        fragment.resources.getString(R.string.menuDelete),
                    ) { _, _ ->
                        (fragment.viewModel.stateFlow.value as GalleryItemState.Loaded?)?.currentImage?.filename?.let {
                            networkManager.deleteImage(
                                it,
                            )
                        }
                    }
                    alertDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        fragment.resources.getString(R.string.footprintDialogNegativeButton),
                    ) { dialog, _ -> dialog.dismiss() }
                    alertDialog.show()
                } else {
                    fragment.messageDisplayer.showError()
                }
                return true
            }

            // The toolbar's up button and the menu's close item trigger the same action.
            android.R.id.home, R.id.im_gallery_menu_close -> {
                fragment.closeGallery()
                return true
            }

            // Returns true even when no image is current and nothing opens.
            R.id.im_gallery_menu_footprint -> {
                if ((fragment.viewModel.stateFlow.value as GalleryItemState.Loaded?)?.currentImage != null) {
                    // The Footprint passed on is a new instance with only its id set, taken from
                    // the current image's footprint field.
                    fragment.navigationService.openFootprint(
                        Footprint().apply { id = ((fragment.viewModel.stateFlow.value as GalleryItemState.Loaded).currentImage?.footprint) },
                        user,
                    )
                }
                return true
            }

            else -> return false
        }
    }
}
