/*
 * Bundles the editor arguments with a transition-animation flag, which defaults to true, and a
 * list of result listeners, which starts empty.
 */
package footprint.navigation

import app.footprint5.NewEditFootprintSpec.NewEditFootprintSharedArgs
import app.navigation.ResultListener

data class NewEditFootprintNavigationData(
    val args: NewEditFootprintSharedArgs,
    val hasTransitionAnimation: Boolean = true,
    val fragmentListeners: List<ResultListener> = emptyList()
)
