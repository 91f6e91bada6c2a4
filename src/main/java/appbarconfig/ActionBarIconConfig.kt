package appbarconfig

import android.graphics.Color
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.ui.actionbar.config.DescriptionDialog
import appbar.AppBarStyleFunctionData
import appbar.setNavigationIcon
import appbar.setToolbarBackgroundColor

/**
 * A transparent app bar without a shadow over the screen's own content, with [iconResource] as
 * its navigation icon if given. It styles the bar itself, so it is a custom config.
 */
data class ActionBarIconConfig(@DrawableRes val iconResource: Int? = null) : DescriptionDialog {
    override fun isFlat(): Boolean = true

    override fun isCustom(): Boolean = true

    override fun applyStyle(data: AppBarStyleFunctionData) {
        iconResource?.let { setNavigationIcon(data.navigationIcon(ContextCompat.getDrawable(data.context, it))) }
        setToolbarBackgroundColor(data.toolBarBackgroundColor(Color.TRANSPARENT))
    }
}
