/*
 * Shows footprint media in a RecyclerView, with one trailing add slot while any per-type limit
 * from UserInfo is still unmet. The items list is the only store: getItemCount derives the visible
 * count from it, and onBindViewHolder treats a null entry or any position past the list as the add
 * slot. Changes come in through addItem, replaceItems, replaceItem and the DiffUtil-based
 * updateItems. Drag moves reorder items in place and, on release, hand the list to
 * AdapterCallbacks and schedule a full refresh. Clicks and focus handling are delegated to the
 * callbacks.
 */
package app.ui.footprint

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zenvalio.R
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.datamodel.UserInfo
import java.util.Collections
import app.follow.ui.SwipeCallback

class FootprintAdapter(
    private val context: Context,
    private val userInfo: UserInfo,
    private val callbacks: AdapterCallbacks
) : RecyclerView.Adapter<FootprintAdapter.ViewHolder>(), SwipeCallback.SwipeListener {

    /**
     * Entries may be null. A null entry binds as the add slot and sends the count in getItemCount
     * to its catch branch. The same list object is passed to onItemsChanged, so the receiver sees
     * any later edits.
     */
    private val items = ArrayList<ImageMetaData?>()
    /**
     * Sum of all four per-type limits, used only when counting fails, to decide whether an add
     * slot is shown. Example: limits 3, 1, 2 and 1 give 7, so a list of 6 gets an add slot and a
     * list of 7 does not.
     */
    private val requiredCount = userInfo.maxFootprints + userInfo.baseLimit + userInfo.maxShares + userInfo.maxMaps
    /**
     * Every thumbnail is requested at 320 by 320 and center-cropped, for remote URLs and local
     * files alike.
     */
    private val imageOptions: RequestOptions = RequestOptions().override(320, 320).centerCrop()

    /**
     * Implemented by the hosting screen. The adapter only reports events through it and does not
     * change items in response.
     */
    interface AdapterCallbacks {
        fun onAddRequested()
        fun onItemClicked(position: Int)
        fun onItemsChanged(list: ArrayList<ImageMetaData?>)
        fun getFocusedView(): View?
    }

    fun addItem(item: ImageMetaData?) {
        items.add(item)
        // Notifies the new item's index. When the add slot is dropped, the item takes its place,
        // so that position is notified as changed rather than inserted.
        val insertPosition = items.size - 1
        if (itemCount == items.size) notifyItemChanged(insertPosition) else notifyItemInserted(insertPosition)
    }

    /**
     * Replaces the contents with newItems and redraws everything without animations. Use
     * updateItems for animated changes.
     */
    fun replaceItems(newItems: ArrayList<ImageMetaData>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun removeItem(imageData: ImageMetaData?) {
        val index = items.indexOf(imageData)
        if (index >= 0) notifyItemChanged(index)
    }

    /**
     * Positions outside items, including the add slot's index, are dropped silently by the catch,
     * and no notification is sent.
     */
    fun replaceItem(position: Int, imageData: ImageMetaData?) {
        try {
            items[position] = imageData
            notifyItemChanged(position)
        } catch (e: IndexOutOfBoundsException) {
            // Ignore invalid position
        }
    }

    /**
     * The diff is computed against the old contents before they are cleared, so the dispatched
     * inserts, removals and moves animate from the old list to newItems.
     */
    fun updateItems(newItems: List<ImageMetaData>) {
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = items.size
            override fun getNewListSize(): Int = newItems.size
            // Contents match only when path, filename, preparing flag, type, privacy, timestamp
            // and coordinates all agree, so a change in any one of them rebinds that row.
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                val old = items[oldPosition]
                val new = newItems[newPosition]
                return old?.getFilePathPrepared() == new.getFilePathPrepared() && old?.filename == new.filename &&
                        old?.preparing == new.preparing && old?.type == new.type &&
                        old?.isPrivate == new.isPrivate && old?.timestamp == new.timestamp &&
                        old?.lat == new.lat && old?.lng == new.lng
            }

            // Identity is the filename when both sides have one, otherwise the prepared file path.
            // A null old entry compares as null against the new path.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                val old = items[oldPosition]
                val new = newItems[newPosition]
                return if (old?.filename != null && new.filename != null) {
                    old.filename == new.filename
                } else {
                    old?.getFilePathPrepared() == new.getFilePathPrepared()
                }
            }
        })
        items.clear()
        items.addAll(newItems)
        result.dispatchUpdatesTo(this)
    }

    /**
     * Looks up every child view once per holder. The layout must contain all these ids, or a null
     * lookup assigned to a non-null property throws during construction.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.gallery_item_image)
        val infoBar: View = view.findViewById(R.id.gallery_item_info_row)
        val contentArea: View = view.findViewById(R.id.gallery_item_content)
        val addButton: View = view.findViewById(R.id.gallery_item_add)

        val locationIcon: View = view.findViewById(R.id.gallery_item_meta_location)
        val noteIcon: View = view.findViewById(R.id.gallery_item_meta_note)
        val pendingIcon: View = view.findViewById(R.id.gallery_item_pending_gpx)
        val offlineIcon: View = view.findViewById(R.id.gallery_item_pending_pdf)
        val selectedIcon: View = view.findViewById(R.id.gallery_item_selected)
        val videoIcon: View = view.findViewById(R.id.gallery_item_video)
        val progressBar: ProgressBar = view.findViewById(R.id.gallery_item_processing)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_footprint_view, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Returns items.size plus one add slot unless every per-type limit is met. Each item counts
     * once, under the first of photo, gpx, pdf or video that matches. Example: limits footprints
     * 2, shares 1, base 1 and maps 1, with two photos, one video, one gpx and one pdf, give 5 and
     * no slot. Remove one photo and it gives 4 + 1 = 5, with the last position binding the add
     * button.
     */
    override fun getItemCount(): Int {
        var totalCount = items.size
        var footprintCount = 0
        var videoCount = 0
        var gpxCount = 0
        var pdfCount = 0

        // A null entry makes the !! throw. The catch then adds the slot only while the list is
        // shorter than requiredCount.
        try {
            for (i in 0 until totalCount) {
                val item = items[i]!!
                when {
                    item.isPhoto() -> footprintCount++
                    item.isGpx() -> gpxCount++
                    item.isPdf() -> pdfCount++
                    item.isVideo() -> videoCount++
                }
            }

            // No add slot once every limit is reached
            if (footprintCount >= userInfo.maxFootprints &&
                videoCount >= userInfo.maxShares &&
                gpxCount >= userInfo.baseLimit &&
                pdfCount >= userInfo.maxMaps) {
                return totalCount
            }
        } catch (e: Exception) {
            return if (totalCount < requiredCount) totalCount + 1 else totalCount
        }
        return totalCount + 1
    }

    /**
     * Holders are recycled, so every badge and the info bar are hidden first and shown again only
     * when this item calls for them.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.videoIcon.visibility = View.GONE
        holder.pendingIcon.visibility = View.GONE
        holder.offlineIcon.visibility = View.GONE
        holder.selectedIcon.visibility = View.GONE
        holder.noteIcon.visibility = View.GONE
        holder.locationIcon.visibility = View.GONE
        holder.infoBar.visibility = View.GONE
        // The position one past the list is the add slot and reads as null here.
        val item = try {
            items[position]
        } catch (e: IndexOutOfBoundsException) {
            null
        }

        if (item != null) {
            // The tag is 1 for a content row and 0 for the add slot.
            holder.itemView.tag = 1
            holder.addButton.visibility = View.GONE
            holder.contentArea.visibility = View.VISIBLE
            holder.thumbnail.visibility = View.VISIBLE

            holder.contentArea.setOnClickListener { handleItemClick(holder, it) }

            try {
                // Remote items load the small-size URL. With no URL, the pending request and
                // drawable are cleared so a recycled view does not keep the previous image.
                if (item.online) {
                    val url = item.sizes?.small?.url
                    if (url != null) {
                        Glide.with(context).load(url).apply(imageOptions).into(holder.thumbnail)
                    } else {
                        Glide.with(context).clear(holder.thumbnail)
                        holder.thumbnail.setImageDrawable(null)
                    }
                } else if (item.isPhoto() || item.isVideo()) {
                    // Local photos and videos load from the prepared path with disk caching off.
                    // Other local types load nothing here.
                    Glide.with(context).load(item.filePathPrepared)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(imageOptions)
                        .into(holder.thumbnail)
                }
            } catch (e: Exception) {
                // Any failure while starting the load shows the broken-image icon instead.
                holder.thumbnail.setImageResource(R.drawable.ic_broken_image_24dp)
            }

            if (item.preparing) {
                holder.progressBar.visibility = View.VISIBLE
            } else {
                holder.progressBar.visibility = View.GONE
            }
            // The video badge waits until preparation finishes. While preparing, only the progress
            // bar shows.
            if (!item.preparing && item.type == "video") {
                holder.videoIcon.visibility = View.VISIBLE
            }
            if (item.isPrivate == true) {
                holder.selectedIcon.visibility = View.VISIBLE
            }
            // GPX items and local PDFs show their badge in place of the thumbnail.
            if (item.isGpx()) {
                holder.pendingIcon.visibility = View.VISIBLE
                holder.thumbnail.visibility = View.GONE
            }
            if (!item.online && item.isPdf()) {
                holder.offlineIcon.visibility = View.VISIBLE
                holder.thumbnail.visibility = View.GONE
            }
            // The info bar appears when either the location or the timestamp is present. The
            // location badge needs both lat and lng.
            if (item.lat != null && item.lng != null) {
                holder.locationIcon.visibility = View.VISIBLE
                holder.infoBar.visibility = View.VISIBLE
            }
            if (item.timestamp != null) {
                holder.noteIcon.visibility = View.VISIBLE
                holder.infoBar.visibility = View.VISIBLE
            }
        } else {
            holder.itemView.tag = 0
            holder.addButton.visibility = View.VISIBLE
            holder.addButton.setOnClickListener { handleAddClick(it) }
            holder.contentArea.visibility = View.GONE
        }
    }

    /**
     * Reads bindingAdapterPosition at click time, so moves since binding are reflected. It can be
     * RecyclerView.NO_POSITION if the holder is no longer bound.
     */
    private fun handleItemClick(holder: ViewHolder, view: View) {
        callbacks.onItemClicked(holder.bindingAdapterPosition)
    }

    private fun handleAddClick(view: View) {
        callbacks.onAddRequested()
    }

    /**
     * Only clears focus from the view the host reports. Items are left unchanged.
     */
    override fun onItemSwiped(viewHolder: ViewHolder) {
        callbacks.getFocusedView()?.clearFocus()
    }

    /**
     * Shifts the moved item one step at a time with adjacent swaps, keeping the others in order.
     * Example: moving 0 to 2 swaps (0,1) then (1,2). Moves involving the add slot's index are
     * ignored, and equal positions only notify.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < items.size && toPosition < items.size) {
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(items, i, i + 1)
                }
            } else if (toPosition + 1 <= fromPosition) {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(items, i, i - 1)
                }
            }
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    /**
     * Hands the reordered list to the host, then posts a full redraw to run later on the UI
     * thread, outside the current drag callback.
     */
    override fun onItemReleased(holder: ViewHolder) {
        callbacks.onItemsChanged(items)
        holder.itemView.post { refreshItems() }
    }

    private fun refreshItems() {
        notifyDataSetChanged()
    }
}
