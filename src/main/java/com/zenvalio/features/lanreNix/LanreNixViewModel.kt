package com.zenvalio.features.lanreNix

import app.liststate.ListStateViewModel
import com.zenvalio.core.datamodel.ImageMetaData
import com.google.common.collect.ImmutableList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tripphotos.LoadState

/**
 * Holds the photo list and load state for the trip photos screen.
 */
class LanreNixViewModel : ListStateViewModel() {

    /**
     * Stays null until the first cursor load, so "not loaded yet" differs from an empty list.
     */
    private val mutablePhotos =
        MutableStateFlow<LanreNixViewModel.LanreNixItemData?>(null)
    val photos: StateFlow<LanreNixViewModel.LanreNixItemData?> = mutablePhotos

    private val mutableLoadState = MutableStateFlow(LoadState.INITIAL)
    val loadState: StateFlow<LoadState> = mutableLoadState

    data class LanreNixItemData(
        val assets: ImmutableList<ImageMetaData>,
    )

    /**
     * StateFlow skips values equal to the current one. Since LanreNixItemData is a data class,
     * the same assets emit nothing.
     */
    fun setPhotos(lanreNixItemData: LanreNixItemData) {
        mutablePhotos.value = lanreNixItemData
    }

    fun setLoadState(state: LoadState) {
        mutableLoadState.value = state
    }

}
