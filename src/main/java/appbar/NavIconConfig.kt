package appbar

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.ui.actionbar.config.DescriptionDialog

/**
 * An app bar config for the navigation icon: [iconRes] replaces it and [colorRes] tints it; null
 * keeps the toolbar's own.
 */
data class NavIconConfig(
    @DrawableRes val iconRes: Int? = null,
    @ColorRes val colorRes: Int? = null,
) : DescriptionDialog {
    override fun applyStyle(data: AppBarStyleFunctionData) {
        if (iconRes == null && colorRes == null) return
        val icon = iconRes?.let { ContextCompat.getDrawable(data.context, it) } ?: data.toolbar?.navigationIcon
        colorRes?.let { icon?.mutate()?.setTint(ContextCompat.getColor(data.context, it)) }
        setNavigationIcon(data.navigationIcon(icon))
    }
}
