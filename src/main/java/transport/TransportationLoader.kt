package transport

import android.content.Context
import app.ui.binding.ListItemBinding2
import app.ui.binding.ScrollerBinding
import org.json.JSONObject

/**
 * Fills the transport pager's items from a trip's transport statistics: one item per key, in key
 * order, with the transport's icon and name and the key's value. A key without a name or icon
 * resource shows the key itself and no icon.
 */
class TransportationLoader(
    private val transportObject: JSONObject,
    private val binding: ScrollerBinding,
    private val context: Context
) {
    fun load() {
        val keys = transportObject.keys().asSequence().toList()
        val count = minOf(keys.size, binding.container.childCount)
        for (index in 0 until count) {
            val key = keys[index]
            val item = ListItemBinding2.bind(binding.container.getChildAt(index))
            val nameId = context.resources.getIdentifier("transport_$key", "string", context.packageName)
            val iconId = context.resources.getIdentifier("ic_transport_stat_$key", "drawable", context.packageName)
            item.titleView.text = if (nameId != 0) context.getString(nameId) else key
            item.subtitleView.text = transportObject.optString(key)
            if (iconId != 0) item.iconView.setImageResource(iconId) else item.iconView.setImageDrawable(null)
        }
    }
}
