/*
 * When the height animation ends, the TextView's height goes back to WRAP_CONTENT so it resizes
 * with its content again.
 */
package com.zenvalio.core.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup
import android.widget.TextView

class ResizeEndListener(private val view: TextView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.requestLayout()
    }
}
