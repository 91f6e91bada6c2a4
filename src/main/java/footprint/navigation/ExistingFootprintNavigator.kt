/*
 * Prepares navigation into the footprint editor for a footprint that already exists, and handles
 * the editor's OK result. navigationData always returns data built by buildArgs, which prefers the
 * copy stored in DatabaseManager under the footprint's localId and falls back to the given
 * footprint. Either way, one listener keyed by Activity.RESULT_OK as text is attached. It passes
 * any returned footprint to onUpdateFootprint, clears the navigator history, then uploads any
 * returned upload footprint when online.
 */
package footprint.navigation

import android.app.Activity
import app.data.repository.DatabaseManager
import app.footprint5.NewEditFootprintSpec.NewEditFootprintSharedArgs
import app.navigation.ResultListener
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.service.FootprintUploadService
import com.zenvalio.core.util.NetworkUtils
import app.ui.fragments.BaseFragment

class ExistingFootprintNavigator(
    private val footprint: Footprint,
    private val onUpdateFootprint: (Footprint) -> Unit
) : FootprintNavigator {

    override fun navigationData(): NewEditFootprintNavigationData? {
        return NewEditFootprintNavigationData(buildArgs())
    }

    private fun buildArgs(): NewEditFootprintSharedArgs {
        val db = DatabaseManager.getInstance()
        // A stored match takes precedence over the passed footprint; the passed object is used
        // only when the lookup finds nothing, and then the first flag is true instead of false.
        val existing = db.getFootprintByOffline(footprint.localId, true)
        return if (existing != null) {
            NewEditFootprintSharedArgs(existing, false, true, resultListeners = ::listenersForExisting)
        } else {
            NewEditFootprintSharedArgs(footprint, true, true, resultListeners = ::listenersForNew)
        }
    }

    /**
     * Both factories build the same single listener, so either branch of buildArgs gets identical
     * result handling.
     */
    private fun listenersForExisting(fragment: BaseFragment): List<ResultListener> = listOf(createResultListener(fragment))
    private fun listenersForNew(fragment: BaseFragment): List<ResultListener> = listOf(createResultListener(fragment))

    /**
     * The key is RESULT_OK converted to text, which is "-1".
     */
    private fun createResultListener(fragment: BaseFragment): ResultListener =
        ResultListener(Activity.RESULT_OK.toString()) { _, bundle ->
            val footprintResult: Footprint? = bundle.getParcelable("com.zenvalio.datamodel.EXTRA_FOOTPRINT")
            footprintResult?.let { onUpdateFootprint(it) }

            // History is cleared whether or not a footprint came back; when none did, the user is
            // also sent to the root tab.
            fragment.navigator.clearHistory()
            if (footprintResult == null) {
                fragment.mainActivity.navigateToRootTab(true)
            }

            val footprintUpload: Footprint? = bundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT_UPLOAD")
            // An upload starts right away only when online; otherwise the no-connection message is
            // shown.
            footprintUpload?.let {
                if (NetworkUtils.isOnline(fragment.requireContext())) {
                    FootprintUploadService.startUploadOne(
                        fragment.requireContext().applicationContext, it
                    )
                } else {
                    fragment.coreUtil.showNoConnection()
                }
            }
        }
}
