/*
 * Builds a list dialog from a string-array resource, an optional parallel icon array and optional
 * second lines, then reports the tapped row to listener together with the type number from the
 * arguments. newInstance stores everything in the arguments; onCreateDialog reads them, wraps each
 * row in a ListItem and hands the rows to ItemAdapter for drawing. When a message is given it sits
 * above the list behind a non-selectable header, so row positions are shifted by one before the
 * listener sees them. listener is a plain field outside the arguments, so a re-created fragment
 * starts with none.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class ItemPickerDialogFragment : DialogFragment() {

    interface ItemSelectedListener {
        fun onItemSelected(type: Int, index: Int)
    }

    private var listener: ItemSelectedListener? = null

    fun setListener(listener: ItemSelectedListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without arguments the plain DialogFragment dialog is returned.
        val args = arguments ?: return super.onCreateDialog(savedInstanceState)
        val titleString = args.getString("titleString")
        // newInstance never stores title, message or secondLines, so through it these read as -1,
        // -1 and null, and the string title and message are used instead.
        val title = args.getInt("title", -1)
        val message = args.getInt("message", -1)
        val messageString = args.getString("messageString")
        val secondLines = args.getStringArrayList("secondLines")
        val items = args.getInt("items")
        val icons = args.getInt("icons")
        val type = args.getInt("type")

        val builder = AlertDialog.Builder(activity)
        if (title != -1) {
            builder.setTitle(title)
        } else if (titleString != null) {
            builder.setTitle(titleString)
        }
        // items must name a string-array resource; getStringArray throws for an unknown id.
        val pairs = resources.getStringArray(items)
        // icons 0 means no icon array; otherwise each entry's resource id is copied out, with 0
        // for an entry that is not a resource.
        val iconResIds = if (icons != 0) {
            val icons_array = resources.obtainTypedArray(icons)
            val ids = IntArray(icons_array.length())
            for (i in ids.indices) {
                ids[i] = icons_array.getResourceId(i, 0)
            }
            // The ids are copied before recycle because a recycled TypedArray must not be read.
            icons_array.recycle()
            ids
        } else {
            null
        }
        val listItems = ArrayList<ListItem>()
        for (i in pairs.indices) {
            // An icon array shorter than the labels makes get(i) throw, so the row gets 0.
            // Example: 3 labels and 2 icons give the third row icon 0.
            val iconResId = try {
                iconResIds?.get(i) ?: 0
            } catch (e: Exception) {
                0
            }
            val secondLine = try {
                // getOrNull already gives null past the end, so a shorter secondLines list leaves
                // the last rows without a second line.
                secondLines?.getOrNull(i)
            } catch (e: IndexOutOfBoundsException) {
                null
            }
            // Each label becomes a Spanned here, which getView casts back.
            listItems.add(ListItem(Html.fromHtml(pairs[i]), iconResId, secondLine))
        }
        // Only these two option arrays get a bold first row.
        val isBoldFirstItem = items == R.array.dialog_map_station_color_options ||
                items == R.array.dialog_map_station_style_options
        val adapter = ItemAdapter(listItems, this, isBoldFirstItem, requireContext())
        @SuppressLint("InflateParams")
        val layout = requireActivity().layoutInflater.inflate(R.layout.dialog_with_listview, null) as ViewGroup
        val listView = layout.findViewById<ListView>(R.id.dialog_listview)
        listView.dividerHeight = 0
        val textView = layout.findViewById<TextView>(R.id.dialog_textview)
        val divider = layout.findViewById<View>(R.id.dialog_divider_top)
        var hasHeader = true
        if (message != -1) {
            textView.setText(message)
            divider.visibility = View.VISIBLE
        } else if (messageString != null) {
            textView.text = messageString
            divider.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
            hasHeader = false
        }
        // The header is added with isSelectable false and takes list position 0.
        if (hasHeader) listView.addHeaderView(requireActivity().layoutInflater.inflate(R.layout.dialog_list_header, null), null, false)
        listView.adapter = adapter
        listView.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            listener?.let {
                // Example: with a header, tapping the first row arrives as position 1 and is
                // reported as index 0.
                val actualPosition = if (hasHeader) position - 1 else position
                it.onItemSelected(type, actualPosition)
            }
            // The dialog closes on every tap, even when no listener is set.
            dismiss()
        }
        builder.setView(layout)
        return builder.create()
    }

    // Nested class to hold data for each list item
    class ListItem(val label: Any?, val iconResId: Any?, val secondLine: Any?)

    // Custom Adapter class
    class ItemAdapter(items: List<ListItem?>?, private val fragment: ItemPickerDialogFragment, private val boldFirst: Boolean, context: Context) : ArrayAdapter<ListItem?>(context, R.layout.can_tracker_item, android.R.id.text1, items!!) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: fragment.requireActivity().layoutInflater.inflate(R.layout.can_tracker_item, parent, false)
            val textView = view.findViewById<TextView>(android.R.id.text1)
            val secondLineText = view.findViewById<TextView>(android.R.id.text2)
            val item = getItem(position)
            // Labels built in onCreateDialog are always Spanned, so this cast holds for them.
            textView.text = item?.label as Spanned?
            if (boldFirst && position == 0) {
                // convertView can be recycled. Only the first row turns bold here; other rows are
                // set back to the normal style.
                textView.setTypeface(textView.typeface, Typeface.BOLD)
            } else {
                // Resets the style a recycled row may carry from being the bold first row.
                textView.setTypeface(Typeface.create(textView.typeface, Typeface.NORMAL), Typeface.NORMAL)
            }

            // Handle the second line text
            if (item?.secondLine != null) {
                secondLineText.text = item.secondLine as CharSequence?
                secondLineText.visibility = View.VISIBLE // Show the second line if present
            } else {
                secondLineText.visibility = View.GONE // Hide if null
            }

            // Set icon if available
            if (item!!.iconResId != null) {
                try {
                    // Rows built in onCreateDialog always hold an Int here; 0 sets no drawable,
                    // clearing one left on a recycled view.
                    textView.setCompoundDrawablesWithIntrinsicBounds((item.iconResId as Number).toInt(), 0, 0, 0)
                } catch (ignored: NullPointerException) {
                }
            }
            return view
        }
    }

    companion object {
        /**
         * Only the string title and message are stored, so the int title and message keys stay
         * absent.
         */
        fun newInstance(title: String?, message: String?, itemsRes: Int, iconsRes: Int, type: Int): ItemPickerDialogFragment {
            val fragment = ItemPickerDialogFragment()
            val args = Bundle()
            args.putString("messageString", message)
            args.putString("titleString", title)
            args.putInt("items", itemsRes)
            args.putInt("icons", iconsRes)
            args.putInt("type", type)
            fragment.setArguments(args)
            return fragment
        }
    }
}
