package appbar

import androidx.annotation.DrawableRes
import app.ui.actionbar.config.DescriptionDialog

/**
 * App bar config that shows [iconRes] as the toolbar's navigation icon; without one the toolbar
 * keeps its own icon.
 */
class IconResource(@DrawableRes private val iconRes: Int? = null) : DescriptionDialog {
    override fun applyStyle(data: AppBarStyleFunctionData) {
        iconRes?.let { data.toolbar?.setNavigationIcon(it) }
    }
}
