/*
 * Decides whether and how to open the footprint editor for a new or given footprint, and supplies
 * the editor's result listeners. navigationData returns null when no user is signed in, or when
 * the intro should be shown first; the intro is checked only with animation enabled. Otherwise it
 * takes the given footprint or a new offline one built from the default shared preferences. When a
 * TripFragment is in front, it sets that trip's id on the footprint before wrapping it in
 * arguments. The companion's listeners handle OK by uploading, and handle cancel or an empty key
 * by restoring the selected tab.
 */
package footprint.navigation

import android.app.Activity
import android.os.Bundle
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import app.footprint5.NewEditFootprintSpec.NewEditFootprintSharedArgs
import app.navigation.ResultListener
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.service.FootprintUploadService
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.getActiveFragment
import com.zenvalio.features.footprintIntro.FootprintIntroFragment
import com.zenvalio.features.trip.TripFragment
import app.ui.fragments.BaseFragment
import com.zenvalio.ui.MainActivity

class NewEditFootprintNavigator(
    private val mainActivity: MainActivity,
    private val noAnimation: Boolean = false,
    private val footprint: Footprint? = null
) : FootprintNavigator {

    override fun navigationData(): NewEditFootprintNavigationData? {
        // Without a current user no editor is opened; the elvis returns null before anything else
        // is built.
        DatabaseManager.getInstance().currentUser ?: return null
        if (isSkipped) return null

        val target = this.footprint ?: Footprint.createOffline(PreferenceManager.getDefaultSharedPreferences(mainActivity))
        // True only when the caller passed no footprint; this value and its negation fill the
        // first two argument flags.
        val noFootprintExtra = footprint == null

        // mapId is assigned on the target, which may be the caller's own footprint object.
        // getActiveFragment is called a second time for the cast.
        if (mainActivity.getActiveFragment() is TripFragment) {
            target.mapId = (mainActivity.getActiveFragment() as TripFragment).trip.id
        }

        val args = NewEditFootprintSharedArgs(
            target,
            noFootprintExtra,
            !noFootprintExtra,
            resultListeners = Companion::newEditFootprintResultListeners
        )

        // Animation stays on unless the navigator was built with noAnimation = true.
        return NewEditFootprintNavigationData(args, !noAnimation)
    }

    /**
     * With noAnimation = true this is always false, so the intro check is bypassed.
     */
    override val isSkipped: Boolean
        get() = !noAnimation && FootprintIntroFragment.shouldShowIntro(mainActivity)

    companion object {
        fun newEditFootprintResultListeners(fragment: BaseFragment): List<ResultListener> =
            listOf(
                createUploadListener(fragment),
                createCancelListener(fragment),
                createDismissListener(fragment)
            )

        // Uses an empty request key; like the cancel listener, it ignores the key and bundle and
        // only restores the selected tab.
        private fun createDismissListener(fragment: BaseFragment): ResultListener =
            ResultListener("") { requestKey, result ->
                dismissFragment(fragment, requestKey, result)
            }

        private fun dismissFragment(fragment: BaseFragment, requestKey: String, result: Bundle) {
            fragment.mainActivity.restoreSelectedTab()
        }

        private fun createUploadListener(fragment: BaseFragment): ResultListener =
            ResultListener(Activity.RESULT_OK.toString()) { requestKey, result ->
                handleUploadResult(fragment, requestKey, result)
            }

        // Unlike the existing-footprint listener, this neither clears history nor reports the
        // returned footprint; it only falls back to the root tab when none came back.
        private fun handleUploadResult(fragment: BaseFragment, requestKey: String, bundle: Bundle) {
            val footprint: Footprint? = bundle.getParcelable("com.zenvalio.datamodel.EXTRA_FOOTPRINT")

            if (footprint == null) {
                fragment.mainActivity.navigateToRootTab(true)
            }

            // Without an upload footprint in the bundle the handler stops here, after any root-tab
            // navigation.
            val footprintuUpload: Footprint = bundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT_UPLOAD") ?: return
            // When offline, no upload starts here and only the no-connection message is shown.
            if (NetworkUtils.isOnline(fragment.mainActivity)) {
                FootprintUploadService.startUploadOne(
                    fragment.mainActivity.applicationContext,
                    footprintuUpload
                )
            } else {
                fragment.coreUtil.showNoConnection()
            }
        }

        // The key is RESULT_CANCELED converted to text, which is "0".
        private fun createCancelListener(fragment: BaseFragment): ResultListener =
            ResultListener(Activity.RESULT_CANCELED.toString()) { requestKey, result ->
                cancelFragment(fragment, requestKey, result)
            }

        private fun cancelFragment(fragment: BaseFragment, requestKey: String, result: Bundle) {
            fragment.mainActivity.restoreSelectedTab()
        }
    }
}
