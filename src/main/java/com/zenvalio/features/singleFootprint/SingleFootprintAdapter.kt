package com.zenvalio.features.singleFootprint

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.FragmentBaseAdapter
import com.zenvalio.core.util.boolToInt
import com.zenvalio.core.util.setVisible
import com.zenvalio.features.singleFootprint.FootprintViewModel.ViewState
import app.footprint.ui.FootprintListAdapter
import app.footprint.ui.FootprintViewHolder
import app.footprint.ui.FootprintViewStateStore

/**
 * [FootprintListAdapter] adapted for showing a single footprint.
 */
class SingleFootprintAdapter(
  callbacksFootprint: FootprintViewHolder.Callbacks,
  private val callbacksMap: FootprintMapViewHolder.MapCallbacks,
  private val viewLiveCycleOwner: LifecycleOwner,
  footprintStateList: FootprintViewStateStore
) : FootprintListAdapter(callbacksFootprint, footprintStateList) {
  /**
   * Starts empty, so there are no rows until the first setViewState.
   */
  private var viewState = ViewState()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase =
      if (viewType == footprintViewType) {
        FootprintMapViewHolder.create(parent, callbacksMap)
      } else {
        super.onCreateViewHolder(parent, viewType)
      }

  /**
   * Position is ignored: every row the parent binds shows this same footprint, or nothing while it
   * is null.
   */
  override fun getFootprint(position: Int): Footprint? {
    return viewState.footprint
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is FootprintMapViewHolder) {
      // A footprint saved without a place has no point: the map is hidden, so its row stays empty
      // instead of showing the point an earlier footprint left in this holder.
      holder.itemView.findViewById<View>(R.id.container).setVisible(viewState.footprint?.mapboxPoint != null)
      viewState.footprint?.mapboxPoint?.let { point ->
        holder.attachLifecycle(viewLiveCycleOwner.lifecycle)
        holder.showPoint(point)
      }
    } else {
      super.onBindViewHolder(holder, position)
    }
  }

  fun setViewState(viewState: ViewState) {
    val old = this.viewState
    this.viewState = viewState
    // Rows rebuild when the footprint's localId or its readiness (the row count) changes. Other
    // state changes are stored and show up at the next bind.
    if (viewState.footprint?.localId != old.footprint?.localId || viewState.isFootprintReady != old.isFootprintReady) {
      notifyDataSetChanged()
    }
  }

  /**
   * Each term adds one row while the footprint is ready: the map at position 0 and the parent's
   * footprint row at 1.
   */
  override fun getItemCount() = boolToInt(viewState.isFootprintReady) + boolToInt(viewState.isFootprintReady)

  override fun getItemViewType(position: Int): Int =
      when (position) {
        0 -> footprintViewType
        else -> super.getItemViewType(position)
      }

  companion object {
    /**
     * Allocated once for the class, so every instance routes position 0 through the same map type.
     */
    private val footprintViewType = FragmentBaseAdapter.allocateId()
  }
}
