/*
 * Feeds a spinner of trip options from its own options list rather than ArrayAdapter's storage,
 * with getItem and getCount overridden to read that list. setOptions always puts a Divider first,
 * which renders as a placeholder label, followed by the given TripOption entries. getView and
 * getDropDownView build a fresh view on each call. They differ only in whether the divider line
 * shows and in the option text colour.
 */
package app.ui.footprint

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import com.zenvalio.R
import databinding.DividerBinding
import app.ui.binding.SingleTextBinding

class OptionAdapter(context: Context) : ArrayAdapter<OptionItem>(context, android.R.layout.simple_spinner_item) {

    /**
     * After any setOptions call, index 0 holds the Divider and TripOption entries follow in the
     * order given.
     */
    val options = mutableListOf<OptionItem>()

    /**
     * Out-of-range positions give null, which both view builders then reject with an exception.
     */
    override fun getItem(position: Int): OptionItem? = options.getOrNull(position)

    fun getOptionAt(position: Int): OptionItem? = options.getOrNull(position)

    fun setOptions(items: List<OptionItem>) {
        options.clear()
        options.add(OptionItem.Divider)
        options.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Shows the option's label. Dropdown rows also get a text colour from a fixed resource id.
     */
    private fun createOptionView(item: OptionItem.TripOption, parent: ViewGroup?, isDropdown: Boolean = false): View {
        val binding = SingleTextBinding.inflate(LayoutInflater.from(parent?.context), parent, false)
        binding.textView.text = item.value.label
        if (isDropdown) {
            parent?.context?.let { context ->
                binding.textView.setTextColor(ContextCompat.getColor(context, 2131100561))
            }
        }
        return binding.root
    }

    /**
     * The divider line shows only in the dropdown. The closed spinner shows just the placeholder
     * label in grey.
     */
    private fun createDividerView(parent: ViewGroup?, isDropdown: Boolean): View {
        val binding = DividerBinding.inflate(LayoutInflater.from(parent?.context), parent, false)
        binding.divider.visibility = if (isDropdown) View.VISIBLE else View.GONE
        binding.label.text = parent?.context?.getString(R.string.placeholder_select)
        parent?.context?.let { context ->
            binding.label.setTextColor(ContextCompat.getColor(context, R.color.md_grey_500))
        }
        return binding.root
    }

    override fun getCount() = options.size

    /**
     * convertView is ignored, so each call inflates a new row.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        return when (item) {
            is OptionItem.TripOption -> createOptionView(item, parent, true)
            is OptionItem.Divider -> createDividerView(parent, true)
            else -> throw IllegalArgumentException("Unknown item type")
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        return when (item) {
            is OptionItem.TripOption -> createOptionView(item, parent)
            is OptionItem.Divider -> createDividerView(parent, false)
            else -> throw IllegalArgumentException("Unknown item type")
        }
    }
}
