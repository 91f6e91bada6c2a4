/*
 * Holds the explore screen's state in a ViewModel: a LiveData of saved list scroll states and a
 * StateFlow wrapping the screen's JSON content. updateContent merges new content into the
 * StateFlow, and setRecyclerViewStates replaces the scroll states wholesale.
 */
package com.zenvalio.features.explore

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.liststate.ListStateViewModel
import org.json.JSONObject

class ExploreViewModel : ListStateViewModel() {
    private val _recyclerViewStates = MutableLiveData<RecyclerViewStates?>(null)
    val recyclerViewStates:  LiveData<RecyclerViewStates?> get() = _recyclerViewStates


    private val _exploreState = MutableStateFlow<ExploreStateData?>(null)
    val exploreState: StateFlow<ExploreStateData?> = _exploreState

    data class RecyclerViewStates(
        val currentlyTraveling: Parcelable? = null,
        val editorsChoice: Parcelable? = null,
        val suggestedPeopleScrollViewPosition: Int = 0,
        val featureListsStates: List<Parcelable?>? = null
    )

    data class ExploreStateData(
        val contentJsonObject: JSONObject?
    )

    /**
     * A null content keeps the current JSON, or an empty JSONObject if there was none, while
     * non-null content replaces it. Before any state exists, the state is created with content as
     * given, even when it is null.
     */
    fun updateContent(content: JSONObject?){
        _exploreState.value?.let {
            _exploreState.value = _exploreState.value?.copy(contentJsonObject = if(content == null) _exploreState.value?.contentJsonObject  ?: JSONObject() else content)
        }?: run{
            _exploreState.value = ExploreStateData(content)
        }
    }

    fun setRecyclerViewStates(recyclerViewStates: RecyclerViewStates?) {
        _recyclerViewStates.value = recyclerViewStates
    }

}
