/*
 * Callable that returns the activity's active fragment if it is a BaseFragment, or null otherwise.
 */
package app.ui.fragments

import com.zenvalio.core.util.getActiveFragment
import com.zenvalio.ui.MainActivity

class CurrentBaseFragmentProvider(
    private val activity: MainActivity,
) : () -> BaseFragment? {

    override fun invoke(): BaseFragment? {
        return activity.getActiveFragment() as? BaseFragment?
    }
}
