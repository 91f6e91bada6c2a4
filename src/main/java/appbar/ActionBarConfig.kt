package appbar

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.ui.actionbar.config.DescriptionDialog

/**
 * The usual app bar config: an optional navigation [icon] and title color; null keeps the
 * toolbar's own.
 */
data class ActionBarConfig(
    @DrawableRes val icon: Int? = null,
    @ColorRes val titleTextColor: Int? = null,
) : DescriptionDialog {
    override fun applyStyle(data: AppBarStyleFunctionData) {
        icon?.let { setNavigationIcon(data.navigationIcon(ContextCompat.getDrawable(data.context, it))) }
        titleTextColor?.let { setToolbarTextColor(data.toolbarTextColor(ContextCompat.getColor(data.context, it))) }
    }
}
