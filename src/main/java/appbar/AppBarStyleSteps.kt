package appbar

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

/*
 * The styling steps an app bar config runs: each takes the fields that its factory method of
 * AppBarStyleFunctionData gives it and applies them to the toolbar.
 */

/** Sets the navigation icon; a hidden back button keeps the icon but does not draw it. */
fun setNavigationIcon(data: AppBarStyleFunctionData.NavigationIconFunctionData) {
    val toolbar = data.toolbar ?: return
    toolbar.navigationIcon = data.icon
    toolbar.navigationIcon?.setVisible(!data.isBackButtonHidden, false)
}

/**
 * Paints toolbar and app bar in [AppBarStyleFunctionData.ToolBarBackgroundColorFunctionData.color],
 * over 150 ms when animated. A null color or the color already painted changes nothing.
 */
fun setToolbarBackgroundColor(data: AppBarStyleFunctionData.ToolBarBackgroundColorFunctionData) {
    val color = data.color ?: return
    if (data.toolbarBackgroundColor == color) return
    if (data.animated) {
        val from = data.toolbarBackgroundColor
            ?: (data.toolbar?.background as? ColorDrawable)?.color
            ?: Color.TRANSPARENT
        ValueAnimator.ofObject(ArgbEvaluator(), from, color).apply {
            duration = 150
            addUpdateListener { paintBackground(data, it.animatedValue as Int) }
            start()
        }
    } else {
        paintBackground(data, color)
    }
    data.onUpdateToolbarBackgroundColor(color)
}

private fun paintBackground(data: AppBarStyleFunctionData.ToolBarBackgroundColorFunctionData, color: Int) {
    data.toolbar?.setBackgroundColor(color)
    data.actionBar?.setBackgroundColor(color)
}

/** Colors the title; a null color leaves the title as it is. */
fun setToolbarTextColor(data: AppBarStyleFunctionData.ToolbarTextColorFunctionData) {
    data.color?.let { data.titleView?.setTextColor(it) }
    data.onUpdateToolbarTextColor(data.color)
}
