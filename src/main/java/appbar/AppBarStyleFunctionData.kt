/*
 * Holds the app bar's styling inputs (context, toolbar, layout, colors, title view, back-button
 * flag and update callbacks). It derives narrower argument objects from them for the navigation
 * icon, the toolbar background color and the title text color. Each builder copies the fields it
 * needs from this instance and adds the value passed in, so a caller supplies only what changes.
 */
package appbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout

data class AppBarStyleFunctionData(
    val context: Context,
    val animated: Boolean,
    val toolbar: Toolbar?,
    val actionBar: AppBarLayout?,
    val toolbarBackgroundColor: Int?,
    val titleView: TextView?,
    val isBackButtonHidden: Boolean,
    val onUpdateToolbarTextColor: (toolbarTextColor: Int?) -> Unit,
    val onUpdateToolbarBackgroundColor: (toolbarBackgroundColor: Int?) -> Unit,
) {
data class NavigationIconFunctionData(val

            isBackButtonHidden: Boolean,
    val toolbar: Toolbar?,
    val icon: Drawable?,
)
        /**
         * A null isBackButtonHidden falls back to this instance's flag. For example,
         * navigationIcon(icon) keeps the stored value, while navigationIcon(icon, true) overrides
         * it.
         */
        fun navigationIcon(icon: Drawable?, isBackButtonHidden: Boolean? = null) = NavigationIconFunctionData (
            isBackButtonHidden = isBackButtonHidden ?: this.isBackButtonHidden,
            toolbar = toolbar,
            icon = icon
        )

    data class ToolBarBackgroundColorFunctionData(
        val toolbarBackgroundColor: Int?,
        val toolbar: Toolbar?,
        val actionBar: AppBarLayout?,
        val context: Context,
        val color: Int?,
        val animated: Boolean,
        val onUpdateToolbarBackgroundColor: (toolbarBackgroundColor: Int?) -> Unit
    )
    /**
     * The result carries both the current toolbarBackgroundColor and the requested color, along
     * with the animated flag and the update callback.
     */
    fun toolBarBackgroundColor(color: Int?) = ToolBarBackgroundColorFunctionData(
        toolbarBackgroundColor = toolbarBackgroundColor,
        toolbar = toolbar,
        actionBar = actionBar,
        context = context,
        color = color,
        animated = animated,
        onUpdateToolbarBackgroundColor = onUpdateToolbarBackgroundColor
    )

    data class ToolbarTextColorFunctionData(
        val onUpdateToolbarTextColor: (toolbarTextColor: Int?) -> Unit,
        val titleView: TextView?,
        val color: Int?,
        val context: Context,
    )

    /**
     * The result pairs the requested color with the title view, the context and the text-color
     * update callback.
     */
    fun toolbarTextColor(color: Int?) = ToolbarTextColorFunctionData(
        onUpdateToolbarTextColor = onUpdateToolbarTextColor,
        titleView = titleView,
        color = color,
        context = context
    )

}
