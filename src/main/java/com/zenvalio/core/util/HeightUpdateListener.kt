/*
 * Applies each animated Int as the TextView's layout height and requests layout, so the view
 * resizes frame by frame.
 */
package com.zenvalio.core.util

import android.animation.ValueAnimator
import android.widget.TextView

class HeightUpdateListener(private val view: TextView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val height = valueAnimator.animatedValue as Int
        view.layoutParams.height = height
        view.requestLayout()
    }
}
