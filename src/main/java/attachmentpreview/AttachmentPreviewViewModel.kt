/*
 * Backs an attachment preview screen. It reads the footprint and the selected index from shared
 * args fetched through getViewModel, and keeps the working image list in the inherited stateData.
 * Each edit assigns a new copied state rather than changing the list in place. reloadIfEmpty seeds
 * that state from the footprint's images. A separate state2 holds the location and a keyboard
 * mode, and a private editing flag is exposed read-only.
 */
package attachmentpreview

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.gallery.media.GalleryPagerViewModel
import di.attachmentPreviewScope
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData

class AttachmentPreviewViewModel(
    navArgsId: String
): GalleryPagerViewModel(
    navArgsId,
    attachmentPreviewScope,
    AttachmentPreviewViewModelFactory::class
) {

    companion object {
    }

    data class AttachmentPreviewState(
        val location: Location? = null,
        val originalKeyboardOpensResizeViewsMode: Int? = null,
    )

    val state2 = MutableLiveData(AttachmentPreviewState())
    private val editing = MutableLiveData(false)
    /**
     * Exposed only as LiveData, so callers change the flag through startEditing, stopEditing or
     * saveImage.
     */
    val editingState = editing as LiveData<Boolean>

    /**
     * A footprint whose images are null gives an empty list here.
     */
    private val tripMembers
        get() = footprint.images ?: emptyList()


    /**
     * The result of getViewModel is cast again on each access, and a different args type throws
     * ClassCastException.
     */
    private val viewModel: AttachmentPreviewSharedArgs
        get() = getViewModel() as AttachmentPreviewSharedArgs

    private val footprint
        get() = viewModel.footprint

    val footprintWithImages: Footprint
        get() {
            // Copies the current list into a new ArrayList and stores it on the footprint object,
            // so each read changes the footprint held by the shared args.
            val images = ArrayList(stateData.value!!.images)

            footprint.images = images
            return footprint
        }

    val selectedIndex: Int
        get() = viewModel.selectedImageIndex


    fun removeImage(
        deletedItem: ImageMetaData
    ) {

        var tripMembers = stateData.value!!.images

        // For example, with [a, b, c] and b deleted, the result is [a, c]; an equal but separate
        // object leaves all three in place.
        tripMembers = tripMembers
            .filter { image ->
                val deleted = deletedItem

                // Matched by identity: two photos can share a key (computeKey ignores the uri).
                image !== deleted
            }

        // A new state built with copy is assigned, so observers of stateData are given a new
        // value.
        stateData.value = stateData.value!!.run {
            copy(images = tripMembers)
        }
    }

    fun stopEditing() {
        editing.value = false
    }

    fun startEditing() {
        editing.value = true
    }

    fun replaceImage(
        updatedItem: ImageMetaData) {

        val tripMembers = stateData.value!!.images

        // replace old with new
        val updatedTripMembers = tripMembers.map {

            // Matched by identity, like removeImage: two photos can share a key. If none match,
            // the list is unchanged.
            if(it === updatedItem)
                updatedItem
            else it
        }.toList()


        stateData.value = stateData.value!!.run {
            copy(images = updatedTripMembers)
        }
    }

    fun saveImage(
        updatedItem: ImageMetaData
    ) {
        // The image is replaced before editing is switched off.
        replaceImage(updatedItem)
        editing.value = false
    }

    fun setLocation(location: Location) {
        // state2 starts from a default AttachmentPreviewState, and copy keeps the keyboard mode
        // unchanged.
        state2.value = state2.value!!.run {
            copy(location = location)
        }
    }

    fun setOriginalKeyboardOpensResizeViewsMode(mode: Int) {
        state2.value = state2.value!!.run {
            copy(originalKeyboardOpensResizeViewsMode = mode)
        }
    }

    fun reloadIfEmpty() {
        // Seeds the list only when it is empty and the index is at most 0. For example, an empty
        // list at index 0 loads the footprint's images at selectedIndex, while an empty list at
        // index 2 is left as it is.
        if(stateData.value!!.images.isEmpty() &&
           (stateData.value!!.imageIndex <= 0)) {
            updateState(
                imageIndex = selectedIndex,
                images = tripMembers
            )
        }
    }
}
