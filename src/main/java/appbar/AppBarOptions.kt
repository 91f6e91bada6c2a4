package appbar

import app.ui.actionbar.config.DescriptionDialog

/** The app bar config of the search screen: the toolbar's own style without a shadow. */
class AppBarOptions : DescriptionDialog {
    override fun isFlat(): Boolean = true
}
