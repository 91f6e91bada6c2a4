/*
 * Computes a top offset in pixels: the navigation bar height unless in landscape, plus the action
 * bar height when the boolean resource is false.
 */
package app.map2

import android.content.res.Configuration
import android.content.res.Resources
import com.zenvalio.core.util.LayoutUtils

// Calculate system inset offsets
class InsetCalculator(private val resources: Resources) {
    
    fun getTopOffset(): Int {
        val navBarHeight = LayoutUtils.getNavigationBarHeight(resources)
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Example: portrait with a bar of 48, flag false and an action bar of 56 gives 104;
        // landscape gives 56.
        val effectiveNavBar = if (isLandscape) 0 else navBarHeight
        val toolbarHeight = if (!resources.getBoolean(R.bool.config_layout_properties_large_or_land_supported)) {
            resources.getDimension(R.dimen.action_bar_height).toInt()
        } else 0
        return effectiveNavBar + toolbarHeight
    }
}
