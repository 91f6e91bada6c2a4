package appbarconfig

import androidx.core.content.ContextCompat
import app.ui.actionbar.config.DescriptionDialog
import appbar.AppBarStyleFunctionData
import appbar.setToolbarBackgroundColor
import com.zenvalio.R

/**
 * The opaque app bar in the primary color, for a screen that switches back from
 * [ActionBarIconConfig]; with [animate] the color fades in when the update is animated.
 */
data class ActionBarDefaultConfig(val animate: Boolean = false) : DescriptionDialog {
    override fun applyStyle(data: AppBarStyleFunctionData) {
        val color = ContextCompat.getColor(data.context, R.color.primary)
        setToolbarBackgroundColor(data.toolBarBackgroundColor(color).copy(animated = animate && data.animated))
    }
}
