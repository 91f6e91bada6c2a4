/*
 * A spinner that, when position 0 is set while it is already selected, calls the item-selected
 * listener itself and then runs the normal selection.
 */
package com.zenvalio.features.newEditFootprint.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

class NewEditFootprintSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {
    override fun setSelection(position: Int) {
        // Re-selecting the first item still notifies the listener
        val sameSelected = if (position == selectedItemPosition) true else false
        if (sameSelected && position == 0) {
            // The base spinner skips the listener when the position does not change, so the
            // callback is made by hand here.
            onItemSelectedListener?.onItemSelected(this, selectedView, position, selectedItemId)
        }

        super.setSelection(position)
    }
}
