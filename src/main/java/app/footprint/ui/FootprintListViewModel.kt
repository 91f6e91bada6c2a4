/*
 * Holds the footprint list's cursor, paging flags and per-footprint row state. It publishes
 * display flags as an immutable ViewState through LiveData. Each update copies the current
 * ViewState with one field changed, so observers such as the adapter's setViewState receive a new
 * object each time.
 */
package app.footprint.ui

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.map.MapStateHolder

open class FootprintListViewModel() :
   MapStateHolder() {
   
   data class ViewState(
      val showLoadingFooter: Boolean = false,
      val showNoConnectionFooter: Boolean = false,
      val initialLoadComplete: Boolean = false,
      val sortDescending: Boolean = false
   )
   
   var cursor: Cursor? = null
   var hasMore = true
   var initialLoadFinished = false
   
   private val viewState = MutableLiveData(ViewState())
   
   val footprintStates = FootprintViewStateStore()
   
   open fun hasCursorRows(): Boolean {
      // A null cursor counts as zero rows.
      return cursor?.count ?: 0 > 0
   }
   
   fun getViewState(): LiveData<ViewState> = viewState
   
   private fun updateState(update: (ViewState) -> ViewState) {
      viewState.apply {
         // The LiveData starts with ViewState(), so value is non-null here unless it was set to
         // null elsewhere. In that case the update is skipped.
         value = value?.let { update(it) }
      }
   }
   
   fun clearFootprints() {
      // Collapses the stored state of every footprint only; cursor and flags are left as they are.
      footprintStates.collapseAll()
   }
   
   open fun updateInitialLoadComplete(complete: Boolean) {
      updateState { it.copy(initialLoadComplete = complete) }
   }
   
   open fun updateShowLoadingFooter(show: Boolean) {
      updateState { it.copy(showLoadingFooter = show) }
   }
   
   open fun updateShowNoConnectionFooter(show: Boolean) {
      updateState { it.copy(showNoConnectionFooter = show) }
   }
   
   open fun updateSortDescending(sortDescending: Boolean) {
      updateState { it.copy(sortDescending = sortDescending) }
   }
}
