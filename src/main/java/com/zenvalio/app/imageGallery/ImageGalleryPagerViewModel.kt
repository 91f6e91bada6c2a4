/*
 * Holds the state of one image gallery pager: the shared navigation arguments are fetched once by
 * navArgsId, and onCreated uses them to fill the inherited state with the start index and the
 * attachment list. A separate LiveData list of preloading asset entries, one per attachmentIndex,
 * is upserted and pruned by the add and remove methods. Caption edits change both the in-memory
 * attachments and the footprint stored through SessionManager, and comment totals change only the
 * current attachment. The init block sets a fresh State first, because every later method reads
 * state.value with a non-null assertion.
 */
package com.zenvalio.app.imageGallery

import di.ScopeSource
import session.SessionManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenvalio.app.shared.galleryItem.GalleryItemState
import com.zenvalio.datamodel.PreloadItemAssets

class ImageGalleryPagerViewModel(
    private val navArgsId: String
) :
    GalleryItemState() {
    //scope keyed by the navigation args id, closed again in onCleared
    private val scope =
        Sd.a_2.d().g(navArgsId, ScopeSource.get())

    /**
     * Read once at construction, so onCreated always works from these arguments even if the source
     * is changed later.
     */
    val initialArgs = scope.e<ImageGallerySharedViewModel>(ImageGallerySharedViewModel::class, null) {
        Md.b_2.b(navArgsId)
    }.args

    /**
     * Stays null until the first add or remove; a remove on null publishes an empty list, not
     * null.
     */
    private val _preloadingItemAssetsState = MutableLiveData<List<PreloadItemAssets>?>()
    val preloadingItemAssetsState: LiveData<List<PreloadItemAssets>?> = _preloadingItemAssetsState

    init {
        state.value = State()
    }

    fun addPreloadingItemIndex(
        preloadingItem: PreloadItemAssets
    ) {
        // Upsert keyed by attachmentIndex, for example entries for 0 and 2 plus a new item with
        // index 2 replace the second entry, while index 3 would be appended; a null list starts a
        // one-element list.
        val updatedState = _preloadingItemAssetsState.value?.let {
            // Works on a copy, so observers get a new list object rather than seeing the published
            // one change.
            it.toMutableList().let { currentIndices ->
                val ind = currentIndices.indexOfFirst { item ->
                    item.attachmentIndex == preloadingItem.attachmentIndex
                }
                if (ind == -1) currentIndices.add(preloadingItem)
                else currentIndices[ind] = preloadingItem
                currentIndices
            }
        } ?: mutableListOf(preloadingItem)

        // LiveData.value must be set on the main thread.
        _preloadingItemAssetsState.value = updatedState
    }

    fun removePreloadingItemIndex(
        index: Int
    ) {
        val updatedState = _preloadingItemAssetsState.value?.let {
            it.toMutableList().apply {
                // Matches by attachmentIndex, not list position, and drops every entry that has
                // that index.
                removeIf { item -> item.attachmentIndex == index }
            }
        } ?: emptyList()

        _preloadingItemAssetsState.value = updatedState
    }

    override fun onCleared() {
        super.onCleared()
        // Same lookup as initialArgs, so clear is called on the shared view model for this
        // navArgsId before the scope call that follows.
        scope.e<ImageGallerySharedViewModel>(ImageGallerySharedViewModel::class, null) {
            Md.b_2.b(navArgsId)
        }.clear()
        scope.c()
    }

    /**
     * Initialize the image list with either the images from ImageGalleryDataHolder
     * or the attachments passed in the navigation args.
     */

    fun onCreated()  {
        // Only fills state while it is still empty, so a repeated call after a page change or view
        // recreation keeps the current list and index.
        if (state.value!!.attachments.isEmpty() && state.value!!.currentIndex <= 0) {
            updateState(
                currentIndex = initialArgs.imageIndex,
                attachments = if (initialArgs.imagesFromHolder) {
                    // With imagesFromHolder the arguments' attachments are ignored; otherwise a
                    // null attachments argument passes null on to updateState.
                    ImageGalleryDataHolder.getInstance()
                        .retrieve()
                } else initialArgs.attachments?.toCollection(ArrayList())
            )
        }
    }

    fun updateCaption(
        fileName: String?,
        caption: String?
    ) {
        // An empty caption becomes null on the attachment, while the footprint images below
        // receive the caption string as given.
        val captionRes: String? = caption!!.ifEmpty { null }
        val updatedImageList =
            state.value!!.attachments.map {
                // Every attachment with this filename is updated, and each match fetches and
                // writes its footprint again.
                if (it.filename == fileName) {
                    it.caption = captionRes
                    //update the footprint itself to save the caption
                    val footprint = SessionManager.getInstance().getFootprint(it.footprint)
                    for (img in footprint.images) {
                        if (img.filename == fileName) {
                            img.caption = caption
                        }
                    }
                    SessionManager.getInstance().updateFootprint(footprint, footprint.id, true)
                }
                // map returns the same objects changed in place, and the new ArrayList holds those
                // same instances.
                it
            }
        updateState(
            attachments = updatedImageList.toCollection(ArrayList()),
            setCaptionChange = true
        )
    }

    fun updateCommentsTotal(commentsTotal: Int) {
        // Only the attachment at currentIndex gets the total, for example currentIndex 2 changes
        // the third item, and an out-of-range index changes none.
        val currentState = state.value!!
        state.value =
            currentState.copy(
                attachments = currentState.attachments.mapIndexed { index, imageMetaData ->
                    if (index == currentState.currentIndex) {
                        imageMetaData.comments_total = commentsTotal
                    }
                    imageMetaData
                }.toCollection(ArrayList())
            )
    }


}
