/*
 * Loads the user's maps through a CursorLoader and turns each row into a trip option for the
 * fragment's trip selector. onCreateLoader builds the query, while onLoadFinished fills the
 * adapter and picks the trip to select; both compare against the trip loader id held in the
 * fragment's footprint state. Once results arrive, the spinner and the error view are toggled so
 * that one of them shows.
 */
package app.footprint.ui2

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.ui.binding.NewEditFootprintBinding
import app.ui.footprint.OptionItem
import app.ui.footprint.TripSelection
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Map
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import app.common.Optional

class FootprintLoaderCallbacks(
    private val fragment: NewEditFootprintFragment,
    private val binding: NewEditFootprintBinding
) : LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * For the trip loader id, the query selects rows of the maps URI whose um_id_api is one of the
     * user's map ids, newest update first. Any other id gets Uri.EMPTY and no projection.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val fpState = fragment.appBarProvider.footprintState
        val contentUri: Uri?
        val projection: Array<String>?
        var selection: String? = null
        var sortOrder: String? = null

        if (id == fpState.tripLoaderId) {
            contentUri = ZenvaLioContentProvider.MAPS_URI
            projection = Map.MAP_PROJECTION
            val userInfo = fragment.appBarProvider.userInfo
            // Without user info the selection stays null, so no filter is passed to the provider.
            if (userInfo != null) {
                // Single quotes inside an id are doubled so they stay inside the SQL literal
                val quotedIds = "'" + TextUtils.join("','", userInfo.mapList.map { "$it".replace("'", "''") }) + "'"
                // For a mapList of 7 and o'k, quotedIds is '7','o''k', so the selection reads
                // um_id_api IN('7','o''k').
                selection = "um_id_api IN($quotedIds)"
            }
            sortOrder = "user_maps.updated_on DESC"
        } else {
            contentUri = null
            projection = null
        }

        return CursorLoader(
            fragment.requireContext(),
            contentUri ?: Uri.EMPTY,
            projection,
            selection,
            null,
            sortOrder
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        val fpState = fragment.appBarProvider.footprintState
        val loaderId = fpState.tripLoaderId

        // A null or closed cursor, or one from a loader other than the trip loader, is ignored,
        // leaving the adapter and the views as they were.
        if (data == null || data.isClosed || loader.id != loaderId) {
            return
        }

        if (data.count == 0) {
            showEmptyState()
            // tripTypeAdapter must already be set when results arrive; the !! throws otherwise.
            fragment.tripTypeAdapter!!.setOptions(emptyList())
        } else {
            showFootprintList()
            if (data.moveToFirst()) {
                val options = ArrayList<OptionItem>()
                do {
                    // Each row becomes one option in cursor order, so the list keeps the
                    // newest-first sort from the query.
                    val map = Map(data)
                    options.add(OptionItem.TripOption(TripSelection.TripOption(map)))
                } while (data.moveToNext())
                fragment.tripTypeAdapter!!.setOptions(options)
            }

            // A pending new trip name takes precedence over the picked trip and the trip's own id.
            // It is cleared after use so the next load falls back to the picked trip.
            val selectedId = fpState.newTripName
            val effectiveId = selectedId ?: fpState.newSelectedTripOption?.map?.id ?: fpState.trip?.id
            fragment.tripController.selectTripOption(effectiveId)

            fragment.appBarProvider.updateFootprint(
                newTripName = Optional.ofNullable(null as String?)
            )
        }
    }

    /**
     * Nothing needs releasing, since this class keeps no reference to the cursor.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) = Unit

    private fun showEmptyState() {
        binding.footprintSpinner.visibility = View.GONE
        binding.errorView.visibility = View.VISIBLE
    }

    private fun showFootprintList() {
        binding.footprintSpinner.visibility = View.VISIBLE
        binding.errorView.visibility = View.GONE
    }
}
