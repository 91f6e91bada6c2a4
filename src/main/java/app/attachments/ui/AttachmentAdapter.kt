/*
 * Feeds a RecyclerView strip of attachment thumbnails from a private mutable copy of the items and
 * tracks one selected index. Binding passes each row's position and the selected index to
 * AttachmentViewHolder, which decides the highlight and the click payload. Removals and updates
 * find items by computeKey, not by object identity, and then notify only the affected rows.
 */
package app.attachments.ui

import android.view.ViewGroup
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.util.FragmentBaseAdapter
import androidx.recyclerview.widget.RecyclerView

class AttachmentAdapter(
    items: List<ImageMetaData>,
    private var selectedPosition: Int,
    private val attachmentItemCallbacks: AttachmentViewHolder.ItemClickListener
) : FragmentBaseAdapter() {

    /**
     * toMutableList makes a new list, so removals and updates never change the caller's list.
     */
    private var items: MutableList<ImageMetaData> = items.toMutableList()

    fun removeItem(item: ImageMetaData) {
        // A key that is not found gives -1, and removeAt then returns without doing anything.
        val index = items.indexOfFirst { it.computeKey() == item.computeKey() }
        removeAt(index)
    }

    private fun removeAt(position: Int) {
        if (position == -1) return
        this.items.removeAt(position)
        items = items.map {
            it.recordAttempt()
            it
        }.toMutableList()
        notifyItemRemoved(position)
        // Rows after the removed one shift down and must be rebound so their click listener and
        // highlight use the new index. For example, removing index 2 from 5 items leaves 4, so
        // indices 2 and 3 (count 4 - 2 = 2) are rebound.
        notifyItemRangeChanged(position, this.items.size - position)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // A full refresh is needed because both the old and the new selected rows must redraw
        // their background.
        notifyDataSetChanged()
    }

    fun updateItem(updatedItem: ImageMetaData) {
        val index = items.indexOfFirst { it.computeKey() == updatedItem.computeKey() }
        if (index != -1) {
            updatedItem.recordAttempt()
            items[index] = updatedItem
            notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = viewType

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): AttachmentViewHolder {
        return when (type) {
            viewType -> AttachmentViewHolder.create(parent, attachmentItemCallbacks)
            else -> throw IllegalArgumentException("Unknown viewType: $type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        when (holder) {
            is AttachmentViewHolder -> holder.bind(items[position], position, selectedPosition)
        }
    }

    companion object {
        /**
         * Allocated once in the companion, so every adapter instance shares the same type id.
         */
        private val viewType = FragmentBaseAdapter.allocateId()
    }
}
