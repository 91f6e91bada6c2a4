/*
 * Adapts cursor rows into footprint rows and appends up to two footer rows, as the current
 * ViewState decides. The item count is loading footer (0 or 1) plus cursor rows plus no-connection
 * footer (0 or 1). When both are shown, the loading footer comes just before the no-connection
 * footer. Each footprint row is read from the cursor at its position and bound with its per-id
 * state from FootprintViewStateStore. setViewState replaces the state and rebinds the whole list.
 */
package app.footprint.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.follow.ui.CursorBaseAdapter
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.FragmentBaseAdapter
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.boolToInt
import java.util.Objects

open class FootprintListAdapter :
   CursorBaseAdapter {
   
   private val callbacks: FootprintViewHolder.Callbacks
   private val footprintStateList: FootprintViewStateStore
   private val showUserInfo: Boolean
   /**
    * Starts with all flags false, so no footers show until setViewState is called.
    */
   private var viewState = FootprintListViewModel.ViewState()
   
   constructor(
         callbacks: FootprintViewHolder.Callbacks,
         footprintStateList: FootprintViewStateStore,
         showUserInfo: Boolean = false
   ) {
      this.callbacks = callbacks
      this.footprintStateList = footprintStateList
      this.showUserInfo = showUserInfo
   }
   
   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      bindFootprint(holder as ViewHolderBase, position)
   }
   
   open fun getFootprint(position: Int): Footprint? {
      return try {
         // A failed cursor move yields null, and any exception while building the Footprint also
         // yields null. The caller then skips binding.
         val cursor = moveCursorTo(position) ?: return null
         Footprint(cursor)
      } catch (e: Exception) {
         null
      }
   }
   
   fun getLastFootprintId(): String? {
      // super.getItemCount() counts cursor rows only, so footer rows are excluded when finding the
      // last footprint.
      val cursor = moveCursorTo(super.getItemCount() - 1) ?: return null
      return Footprint(cursor).id
   }
   
   open fun bindFootprint(holder: ViewHolderBase, position: Int) {
      when (holder) {
         // Footers have nothing to bind
         is LoadingFooterViewHolder -> {}
         is NoConnectionViewHolder -> {}
         is FootprintViewHolder -> {
            // A row whose footprint cannot be read is left showing whatever it was bound to
            // before.
            val footprint = getFootprint(position) ?: return
            holder.bindFootprint(
               footprint,
               footprintStateList.getState(footprint.id),
               showUserInfo,
               viewState.sortDescending
            )
         }
      }
   }
   
   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase {
      return when(viewType) {
         TYPE_FOOTPRINT -> {
            FootprintViewHolder.create(parent, callbacks)
         }
         TYPE_LOADING_FOOTER -> {
            LoadingFooterViewHolder.create(parent)
         }
         TYPE_NO_CONNECTION_FOOTER -> {
            NoConnectionViewHolder.create(parent)
         }
         else -> {
            throw IllegalArgumentException("Unknown viewType: $viewType")
         }
      }
   }
   
   fun setViewState(viewState: FootprintListViewModel.ViewState) {
      this.viewState = viewState
      // Notifies a full change because footer presence and sort order can change item count and
      // every row's binding at once.
      notifyDataSetChanged()
   }
   
   override fun getItemCount(): Int {
      // Example: 5 cursor rows with both footers shown gives 1 + 5 + 1 = 7 items.
      return boolToInt(shouldShowLoadingFooter()) + super.getItemCount() + boolToInt(
         shouldShowNoConnectionFooter()
      )
   }
   
   override fun getItemId(position: Int): Long {
      return when(val viewType = getItemViewType(position)) {
         // Footers get fixed negative ids so they cannot equal each other.
         TYPE_LOADING_FOOTER -> -1L
         TYPE_NO_CONNECTION_FOOTER -> -2L
         TYPE_FOOTPRINT -> {
            val footprint = getFootprint(position)
            // Footprint rows use a hash of the id. When the footprint cannot be read, -9999 is
            // hashed instead.
            val hash = Objects.hash(footprint?.id ?: -9999)
            hash.toLong()
         }
         else -> {
            throw IllegalArgumentException("Unknown viewType: $viewType")
         }
      }
   }
   
   override fun getItemViewType(position: Int): Int {
      // With 5 rows and both footers (count 7), this is position 7 - 1 - 1 = 5. Without the
      // no-connection footer (count 6), it is position 5 as well.
      if (shouldShowLoadingFooter() && position == itemCount - 1
         - boolToInt(shouldShowNoConnectionFooter())
      ) {
         return TYPE_LOADING_FOOTER
      } else if (shouldShowNoConnectionFooter() && position == itemCount - 1) {
         return TYPE_NO_CONNECTION_FOOTER
      }
      return TYPE_FOOTPRINT
   }
   
   private fun shouldShowLoadingFooter(): Boolean {
      // The loading footer is hidden until the first load completes, even if showLoadingFooter is
      // set.
      return viewState.initialLoadComplete && viewState.showLoadingFooter
   }
   
   private fun shouldShowNoConnectionFooter(): Boolean {
      // The no-connection footer only appears below existing rows, never in an empty list.
      return viewState.showNoConnectionFooter && super.getItemCount() > 0
   }
   
   companion object {
      
      val placeholderViewType: Int
         get() = TYPE_PLACEHOLDER
      
      private val TYPE_FOOTPRINT = FragmentBaseAdapter.allocateId()
      private val TYPE_NO_CONNECTION_FOOTER = FragmentBaseAdapter.allocateId()
      private val TYPE_LOADING_FOOTER = FragmentBaseAdapter.allocateId()
      private val TYPE_PLACEHOLDER = FragmentBaseAdapter.allocateId()
   }
}
