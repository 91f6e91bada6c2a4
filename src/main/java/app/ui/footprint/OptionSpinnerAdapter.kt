/*
 * Backs a spinner with 17 integer values: -99, 0, 1 through 14, then -1. Each value is rendered
 * according to what it is. Dropdown rows hide the text for -99, show fixed strings for 0 and -1
 * with a divider under 0, and print the number otherwise. The closed view only stores the selected
 * value in its tag.
 */
package app.ui.footprint

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zenvalio.R

class OptionSpinnerAdapter(context: Context) : ArrayAdapter<Int>(context, 0, arrayOf(-99, 0, *(1..14).toList()
    .toTypedArray(), -1)) {

    companion object {}

    /**
     * Each branch sets both the text visibility and the divider visibility, so a reused
     * convertView keeps no state from its previous value.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.spinner_header, parent, false)

        getItem(position)?.let { item ->
            val item1 = view.findViewById<TextView>(android.R.id.text1)

            item1.visibility = if (item == -99) View.GONE else View.VISIBLE

            when (item) {
                0 -> item1.setText(R.string.gallery_option_migrate)
                -1 -> item1.setText(R.string.color_divider)
                else -> item1.text = item.toString()
            }

            val divider = view.findViewById<View>(R.id.divider)
            divider.visibility = if (item == 0) View.VISIBLE else View.GONE
        }

        return view
    }

    /**
     * Sets no text. The value is kept only as the view's tag, and a reused convertView receives
     * the new tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false)
        view.tag = getItem(position)
        return view

    }

}
