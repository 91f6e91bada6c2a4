/*
 * Shows autocomplete place suggestions in a RecyclerView, with a single loading row in place of
 * the list while a request is pending. setResults swaps the held Resource and redraws every row.
 * getItemCount, getItemViewType and bindHolder all read that same Resource, so the row count, the
 * row types and the bound data stay in step. Taps reach the listener given to the constructor
 * through each PlaceViewHolder.
 */
package app.autocomplete

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.api.Resource
import app.footprint.ui.LoadingFooterViewHolder
import app.maps.model.AutocompletePlaceModel
import com.zenvalio.core.util.FragmentBaseAdapter
import com.zenvalio.core.util.ViewHolderBase

class AutocompleteAdapter(private val onPlaceSelectedListener: PlaceViewHolder.OnPlaceSelectedListener) : FragmentBaseAdapter() {
    /**
     * Starts as an empty success, so the list shows zero rows before the first result arrives.
     */
    private var results: Resource<List<AutocompletePlaceModel>> = Resource.Success(emptyList())
    private val isLoading get() = results.isLoading
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindHolder(holder as ViewHolderBase, position)

    /**
     * Loading rows need no data. A place row whose Resource has no data list returns without
     * binding and keeps whatever it showed before.
     */
    fun bindHolder(holder: ViewHolderBase, position: Int) {
        @Suppress("IfThenToElvis")
        when (holder) {
            is LoadingFooterViewHolder -> Unit
            is PlaceViewHolder -> holder.bind(results.data?.get(position) ?: return)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase {
        return when (viewType) {
            loadingViewType -> LoadingFooterViewHolder.create(parent)
            placeViewType -> PlaceViewHolder.create(parent, onPlaceSelectedListener)
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    fun setResults(autocompleteResult: Resource<List<AutocompletePlaceModel>>) {
        results = autocompleteResult
        notifyDataSetChanged()
    }


    /**
     * While loading, the count is 1 whatever data is held, so a loading Resource still carrying 5
     * old places shows one row. Otherwise a null data list counts as 0.
     */
    override fun getItemCount(): Int = if (isLoading) 1
    else results.data?.size ?: 0

    /**
     * While loading, itemCount is 1, so position 0 is the loading row; every other case is a place
     * row.
     */
    override fun getItemViewType(position: Int): Int = when {
        isLoading && position == itemCount - 1 -> loadingViewType
        else -> placeViewType
    }

    companion object {
        /**
         * Both ids come from allocateId, and onCreateViewHolder tells rows apart only by comparing
         * against them.
         */
        private val placeViewType = allocateId()
        private val loadingViewType = allocateId()
    }
}
