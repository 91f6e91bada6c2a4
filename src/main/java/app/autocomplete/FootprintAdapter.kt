/*
 * Extends the footprint list with a header row at position 0 that shows the people travelling, and
 * with a placeholder card when there are no places. setViewState replaces the PlacesResultData and
 * redraws. getItemCount, getItemViewType and getFootprint all read that state, with
 * flattenedPlaceList[i] shown at adapter position i + 1. Rows this class does not handle itself
 * are created and bound by FootprintListAdapter.
 */
package app.autocomplete

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.footprint.ui.FootprintCardHolder
import app.footprint.ui.FootprintListAdapter
import app.footprint.ui.FootprintViewHolder
import app.footprint.ui.FootprintViewStateStore
import app.footprint4.FullModelToFootprint
import app.places.PlacesResultData
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.pick

class FootprintAdapter(
    callbacksFootprint: FootprintViewHolder.Callbacks,
    private val peopleCallback: PeopleViewHolder.PersonSelectedCallback,
    footprintStateList: FootprintViewStateStore
) : FootprintListAdapter(callbacksFootprint, footprintStateList) {

    /**
     * Replaced as a whole by setViewState; until then it is a default PlacesResultData.
     */
    private var viewState2 = PlacesResultData()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindFootprint(holder = holder as ViewHolderBase, position = position)

    /**
     * Shifts by one for the header row, so position 3 maps to flattenedPlaceList[2]. It returns
     * null when the list is empty or position - 1 is past the end: with 2 places, position 3 gives
     * 2 <= 2 and so null. Each call runs a new FullModelToFootprint conversion.
     */
    override fun getFootprint(position: Int): Footprint? {
        if (viewState2.flattenedPlaceList.size < 1 || viewState2.flattenedPlaceList.size <= (position - 1)) {
            return null
        }
        return FullModelToFootprint().convert(viewState2.flattenedPlaceList[position - 1])
    }

    override fun bindFootprint(holder: ViewHolderBase, position: Int) {
        when (holder) {
            is PeopleViewHolder -> {
                val emptySearch = viewState2.flattenedPlaceList.isEmpty()
                // The person comes from peopleTraveling on the last entry of places.data, with
                // whether the flattened list is empty passed to pick.
                val person = emptySearch.pick(null, viewState2.places?.data?.lastOrNull()?.peopleTraveling)
                holder.bind(person)
            }
            is FootprintCardHolder -> holder.onBind()
            else -> super.bindFootprint(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase {
        return when (viewType) {
            personViewType -> PeopleViewHolder.create(parent = parent, callbacks = peopleCallback)
            placeholderViewType -> FootprintCardHolder.create(parent)
            else -> super.onCreateViewHolder(parent, viewType)
        }

    }

    fun setViewState(viewState: PlacesResultData) {
        viewState2 = viewState
        notifyDataSetChanged()
    }

    // Header row plus places, plus one extra row while loading, on error or when empty
    override fun getItemCount(): Int {
        // For example, 3 places while loading more gives 1 + 3 + 1 = 5 rows. An empty, settled
        // list gives 1 + 0 + 1 = 2 rows, the header and one placeholder.
        return 1 + viewState2.flattenedPlaceList.size +
                (if (viewState2.isLoadingInitial || viewState2.isLoadingMoreData || viewState2.flattenedPlaceList.isEmpty() ||
                    viewState2.places?.isError == true) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> personViewType
            // With no places, every row after the header is a placeholder card; getItemCount then
            // gives 2, so only position 1 takes this branch.
            position >= 1 && viewState2.flattenedPlaceList.isEmpty() -> placeholderViewType
            else -> super.getItemViewType(position)
        }
    }

    companion object {
        private val personViewType = allocateId()
    }
}
