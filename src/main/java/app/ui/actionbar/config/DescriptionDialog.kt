package app.ui.actionbar.config

import android.view.View
import android.widget.RelativeLayout
import appbar.AppBarStyleFunctionData

/**
 * How a screen wants the app bar to look. The defaults keep the toolbar's own style, give it a
 * shadow and show the system bars unless the device hides its decor.
 */
interface DescriptionDialog {
    /** A flat app bar has no shadow. */
    fun isFlat(): Boolean = false

    /** A custom config styles the app bar itself. */
    fun isCustom(): Boolean = false

    fun applyStyle(data: AppBarStyleFunctionData) {
    }

    fun getSystemUiVisibility(systemRequestsDecorHidden: Boolean): Int =
        if (systemRequestsDecorHidden) View.SYSTEM_UI_FLAG_FULLSCREEN else View.SYSTEM_UI_FLAG_VISIBLE

    fun applyLayoutParams(params: RelativeLayout.LayoutParams) {
    }
}
