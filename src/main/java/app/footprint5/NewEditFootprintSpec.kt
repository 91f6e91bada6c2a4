package app.footprint5

import android.app.Application
import com.zenvalio.core.datamodel.Footprint
import app.ui.fragments.BaseFragment
import app.navigation.ResultListener
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel

/**
 * Holds NewEditFootprintSharedArgs for the given id.
 */
class NewEditFootprintSpec(id: String, application: Application) : SharedArgsViewModel<NewEditFootprintSpec.NewEditFootprintSharedArgs>(application, NewEditFootprintSpec.NewEditFootprintSharedArgs::class.java, id) {
        data class NewEditFootprintSharedArgs(
            val originFootprint: Footprint,
            val isNewDraft: Boolean = false,
            val isEditModeEnabled: Boolean = false,
            val isOpenedFromExternalApp: Boolean = false,
            @Transient val resultListeners: ((BaseFragment) -> List<ResultListener>)?
        ) : RandomIdBase() {
            /**
             * The fragment-result listeners the editor registers while it is shown; none without a
             * provider (as after a restore, which drops it).
             */
            fun getResultListeners(fragment: BaseFragment): List<ResultListener> =
                resultListeners?.invoke(fragment) ?: emptyList()

            // resultListeners is left out of the string form
            override fun toString(): String =
                "NewEditFootprintSharedArgs(originFootprint=" + originFootprint + ", isNewDraft=" + isNewDraft +
                    ", isEditModeEnabled=" + isEditModeEnabled + ", isOpenedFromExternalApp=" + isOpenedFromExternalApp + ")"
        }
}
