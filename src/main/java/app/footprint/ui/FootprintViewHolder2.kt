/*
 * Base list-item holder that keeps the footprint being shown and reads the collapse flag from
 * resources once per holder; bindText writes the footprint's trimmed name into a label.
 */
package app.footprint.ui

import android.view.View
import android.widget.TextView
import com.zenvalio.app.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.ViewHolderBase

abstract class FootprintViewHolder2(
    itemView: View
) : ViewHolderBase(itemView) {
    protected open var footprint: Footprint? = null
    protected val isCollapseEnabled = resources.getBoolean(R.bool.collapse_footprints)

    /**
     * Trims characters up to and including space from both ends. A null footprint or name uses the
     * empty-footprint string, but a blank name is shown as empty.
     */
    protected fun bindText(textview: TextView) {
        textview.text =
            (footprint?.name?.trim { it <= ' ' } ?: resources.getString(R.string.empty_footprint_text)) 
    }
}
