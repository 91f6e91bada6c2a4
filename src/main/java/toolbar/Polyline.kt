package toolbar

import androidx.annotation.DrawableRes
import app.ui.actionbar.config.DescriptionDialog
import appbar.NavIconConfig

/** An app bar config with [navigationIconResId] as the navigation icon. */
class Polyline(@DrawableRes navigationIconResId: Int) : DescriptionDialog by NavIconConfig(navigationIconResId)
