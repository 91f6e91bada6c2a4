/*
 * Connects one trip's photo list to TripPhotosViewModel along two paths. A CursorLoader reads the
 * trip's photo rows from the content provider and pushes them into the view model. A network
 * request is sent when the last request for the trip is more than a minute old. loadTripPhotos
 * starts both paths, and destroyLoader releases the loader it created. Both paths share the view
 * model's loadState, so a request is skipped while the state is LOADING.
 */
package com.zenvalio.features.tripPhotos

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.preference.PreferenceManager
import app.api2.ZenvaLioApi
import app.data.repository.DatabaseManager
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.util.mapRows
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.SequenceCounter
import com.zenvalio.ui.MainActivity
import com.google.common.collect.ImmutableList
import java.util.Calendar
import tripphotos.LoadState

class TripPhotosLoader(
    private val activity: MainActivity,
    private val context: Context,
    private val networkManager: ZenvaLioApi,
    private val viewModel: TripPhotosViewModel,
    private val tripId: String,
    private val updateUIOnRequestData: (Boolean) -> Unit,
) {

    /**
     * Holds the id of the loader started by the latest loadTripPhotos call. It stays 0 until that
     * call, and destroyLoader only releases this latest id.
     */
    private var loaderId = 0

    fun loadTripPhotos() {
        // Each call takes a new id from SequenceCounter, so LoaderManager builds a new loader
        // instead of reattaching to an earlier one; destroyLoader releases it with the view.
        loaderId = SequenceCounter.next()
        LoaderManager
            .getInstance(activity)
            .initLoader(loaderId, null, loaderCallbacks)
        // The refresh check runs after the loader is registered, so rows already stored can show
        // while a network request is made.
        refreshIfNeeded()
    }

    fun destroyLoader() {
        LoaderManager.getInstance(activity).destroyLoader(loaderId)
    }

    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        // Rows come from the trip's own path under PHOTOS_URI with no selection, ordered oldest
        // updated_on first, and the photo list keeps that order.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return CursorLoader(
                activity,
                Uri.parse("${ZenvaLioContentProvider.PHOTOS_URI}/${tripId}"),
                ImageMetaData.COLUMNS,
                null,
                null,
                "updated_on ASC",
            )
        }

        private fun toImageMetaData(cursor: Cursor): ImageMetaData {
            return ImageMetaData(cursor)
        }

        // A usable cursor is mapped row by row into ImageMetaData and copied into an immutable
        // list. That list replaces the previous photos before the state is set to LOADED.
        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            val assets =
                if (cursor != null && !cursor.isClosed && cursor.count != 0) {
                    ImmutableList.copyOf(cursor.mapRows {
                        toImageMetaData(it)
                    })
                } else {
                    // Photos are not replaced, so a trip without photos keeps its empty or
                    // offline notice.
                    viewModel.setLoadState(LoadState.LOADED)
                    return
                }
            viewModel.setPhotos(
                TripPhotosViewModel.TripPhotosItemData(
                    assets = assets
                )
            )
            viewModel.setLoadState(LoadState.LOADED)
        }

        // When the loader's data is reset, the photos are cleared to an empty list and the state
        // is still marked LOADED.
        override fun onLoaderReset(loader: Loader<Cursor>) {
            viewModel.setPhotos(TripPhotosViewModel.TripPhotosItemData(assets = ImmutableList.of()))
            viewModel.setLoadState(LoadState.LOADED)
        }
    }

    /**
     * Returns the stored time of this trip's last request only if it is newer than the login
     * timestamp, and otherwise 0, meaning no request since login. For example, prefTs 5000 and
     * dbTs 8000 give 0, which isStale treats as stale at any current clock time.
     */
    private fun getLastUpdatedTime(): Long {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val prefTs = prefs.getLong(TripPhotosFragment.lastRequestPrefKey(tripId), 0L)
        val dbTs = DatabaseManager.getInstance().getLoggedInTimestamp()
        return if (prefTs > dbTs) prefTs else 0L
    }

    // Data older than one minute is considered stale.
    private fun isStale(lastUpdated: Long): Boolean {
        return Calendar.getInstance().timeInMillis - lastUpdated > 60000L
    }

    /**
     * Skips the refresh when offline or within a minute of the last request. A result of 0 from
     * getLastUpdatedTime makes requestPhotos show a message on error.
     */
    private fun refreshIfNeeded() {
        if (!NetworkUtils.isConnected(context)) return
        val lastUpdated = getLastUpdatedTime()
        if (!isStale(lastUpdated)) return
        this.requestPhotos(lastUpdated == 0L)
    }

    /**
     * updateUIOnRequestData runs before any check, so the UI is told about the request even when
     * offline or already LOADING. The LOADING check stops a second call from sending a duplicate
     * request.
     */
    fun requestPhotos(showMessageOnError: Boolean, ) {
        updateUIOnRequestData(showMessageOnError)
        if (!NetworkUtils.isConnected(context)) {
            return
        }
        if (viewModel.loadState.value == LoadState.LOADING
        ) {
            return
        }
        viewModel.setLoadState(LoadState.LOADING)
        networkManager.requestPhotos(
            tripId
        )
    }
}
