/*
 * Holds the trip photo screen's state as two StateFlows, written through the setters and read by
 * observers. photos starts as null, so "no result yet" is told apart from an empty list, and
 * loadState starts as INITIAL.
 */
package com.zenvalio.features.tripPhotos

import app.liststate.ListStateViewModel
import com.zenvalio.core.datamodel.ImageMetaData
import com.google.common.collect.ImmutableList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tripphotos.LoadState

class TripPhotosViewModel : ListStateViewModel() {

    private val mutablePhotos =
        MutableStateFlow<TripPhotosViewModel.TripPhotosItemData?>(null)
    val photos: StateFlow<TripPhotosViewModel.TripPhotosItemData?> = mutablePhotos

    private val mutableLoadState = MutableStateFlow(LoadState.INITIAL)
    val loadState: StateFlow<LoadState> = mutableLoadState

    data class TripPhotosItemData(
        val assets: ImmutableList<ImageMetaData>,
    )

    /**
     * Setting an equal TripPhotosItemData emits nothing, since StateFlow skips values equal to the
     * current one and the data class compares its asset lists.
     */
    fun setPhotos(tripPhotosItemData: TripPhotosItemData) {
        mutablePhotos.value = tripPhotosItemData
    }

    fun setLoadState(state: LoadState) {
        mutableLoadState.value = state
    }

}
