package app.ui.toolbarstyle

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.ui.actionbar.config.DescriptionDialog
import appbar.AppBarStyleFunctionData
import appbar.setNavigationIcon
import appbar.setToolbarBackgroundColor
import appbar.setToolbarTextColor

/**
 * An app bar in its own colors: background, title and navigation icon, with [isBackButtonHidden]
 * in place of the helper's flag and [flat] for no shadow. It styles the bar itself, so it is a
 * custom config.
 */
data class ConfigColors(
    @ColorRes val backgroundColorRes: Int,
    @ColorRes val titleColorRes: Int,
    val isBackButtonHidden: Boolean,
    @DrawableRes val navigationIconRes: Int,
    val flat: Boolean,
) : DescriptionDialog {
    override fun isFlat(): Boolean = flat

    override fun isCustom(): Boolean = true

    override fun applyStyle(data: AppBarStyleFunctionData) {
        val context = data.context
        setToolbarBackgroundColor(data.toolBarBackgroundColor(ContextCompat.getColor(context, backgroundColorRes)))
        setToolbarTextColor(data.toolbarTextColor(ContextCompat.getColor(context, titleColorRes)))
        setNavigationIcon(data.navigationIcon(ContextCompat.getDrawable(context, navigationIconRes), isBackButtonHidden))
    }
}
