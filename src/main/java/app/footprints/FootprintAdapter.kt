/*
 * Drives a RecyclerView that shows footprints between one icon row before them and one after. The
 * data lives in a FootprintState that is created lazily, and its setters trigger a full rebind.
 * getItemViewType picks the row kind from the position, onCreateViewHolder builds the matching
 * holder, and onBindViewHolder fills it, shifting the position by one to reach the footprint list.
 * The trailing icon depends on the map: current wins over ended, and a null map gives no icon.
 */
package app.footprints

import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.FragmentBaseAdapter
import com.zenvalio.core.util.ViewHolderBase

class FootprintAdapter(
    private val map: Map?,
    private val onFootprintClickedListener: FootprintViewHolder.FootprintClickListener
) : FragmentBaseAdapter() {

    /**
     * Created on first access and tied to this adapter, so any change to its footprints or
     * selection calls notifyDataSetChanged here.
     */
    val state: FootprintState by lazy {
        FootprintState(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        when (holder) {
            is FootprintIconViewHolder -> holder.bindIcons()
            is FootprintViewHolder -> {
                // position 0 is the leading icon row, so data starts at index i - 1
                val customItem = state.footprints[i - 1]
                // Selection is matched by footprintId rather than by object, so a different
                // instance carrying the same id is still highlighted.
                holder.bind(customItem, customItem.footprintId == state.selected?.footprintId)
            }
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolderBase {
        return when (type) {
            FootprintIconViewHolder.TYPE_FIRST ->
                FootprintIconViewHolder.create(parent, FootprintIconViewHolder.IconType.START_ICON)
            FootprintIconViewHolder.TYPE_LAST ->
                FootprintIconViewHolder.create(parent, when {
                    // A map that is both current and ended gets the current icon, because this
                    // branch is checked first.
                    map?.current == true -> FootprintIconViewHolder.IconType.CURRENT_ICON
                    map?.isEnded() == true -> FootprintIconViewHolder.IconType.END_ICON
                    else -> FootprintIconViewHolder.IconType.NO_ICON
                })
            else -> FootprintViewHolder.create(parent, onFootprintClickedListener)
        }
    }

    /**
     * Example: 3 footprints give 5 rows (icon, 3 footprints, icon), while an empty list gives 0,
     * so neither icon row appears.
     */
    override fun getItemCount(): Int {
        val dataCount = state.footprints.size
        // one icon row before and one after the footprints
        return if (dataCount > 0) dataCount + 2 else 0
    }

    override fun getItemViewType(i: Int): Int {
        val dataCount = state.footprints.size
        return when {
            dataCount > 0 && i == 0 -> FootprintIconViewHolder.TYPE_FIRST
            // With 3 footprints itemCount is 5, so position 4 is the last icon row and positions 1
            // to 3 fall through to footprint rows.
            dataCount > 0 && i == itemCount - 1 -> FootprintIconViewHolder.TYPE_LAST
            else -> FootprintViewHolder.TYPE_CUSTOM
        }
    }
}
