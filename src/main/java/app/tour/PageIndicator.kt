/*
 * Draws a row of dots in a LinearLayout inflated from page_indicator, one dot per page, with one
 * dot marked selected. inflate must run first, since it sets the context and container that
 * setDotCount and selectPage use. setDotCount then adds the dots and selects page 0.
 */
package app.tour

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

class PageIndicator {
	private lateinit var context: Context
	private lateinit var container: LinearLayout
	private var dots: MutableList<ImageView>? = null
	private var count = 0

	fun setDotCount(d: Int) {
		dots = ArrayList()
		count = d
		for (i in 0 until d) {
			val imageView = ImageView(context)
			imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dot_unselected))
			val params = LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
			)
			container.addView(imageView, params)
			dots?.add(imageView)
		}
		selectPage(0)
	}

	fun inflate(context: Context): View {
		this.context = context
		container = View.inflate(context, R.layout.page_indicator, null) as LinearLayout
		return container
	}

	/**
	 * Index i gets the selected drawable and every other dot gets the unselected one. An i outside
	 * 0 until count leaves all dots unselected; for example, count 3 with i 5.
	 */
	fun selectPage(i: Int) {
		// Before setDotCount runs, count is 0, so this loop does nothing.
		for (j in 0 until count) {
			val id: Int = if (j == i) {
				R.drawable.dot_selected
			} else {
				R.drawable.dot_unselected
			}
			val drawable = ContextCompat.getDrawable(context, id)
			dots!![j].setImageDrawable(drawable)
		}
	}

	companion object {
	}
}
