package app.footprint5

import android.app.Application
import com.zenvalio.core.datamodel.Footprint
import app.ui.fragments.BaseFragment
import footprint.navigation.NewEditFootprintNavigator
import app.talravan.RandomIdBase
import app.talravan.SharedArgsViewModel
import trip.domain.model.TripModel

/**
 * Holds NewEditFootprintSharedArgs for the given id.
 */
class NewEditFootprintSpec(id: String, application: Application) : SharedArgsViewModel<NewEditFootprintSpec.NewEditFootprintSharedArgs>(application, NewEditFootprintSpec.NewEditFootprintSharedArgs::class.java, id) {
        data class NewEditFootprintSharedArgs(
            val originFootprint: Footprint,
            val isNewDraft: Boolean = false,
            val isEditModeEnabled: Boolean = false,
            val isOpenedFromExternalApp: Boolean = false,
            @Transient val listProvider: ((BaseFragment) -> List<TripModel>?)?
        ) : RandomIdBase() {
            /**
             * Uses listProvider when it yields a list. A null provider or a null result falls back
             * to NewEditFootprintNavigator.tripsFrom.
             */
            fun resolveTrips(fragment: BaseFragment): List<TripModel> =
                listProvider?.invoke(fragment) ?: NewEditFootprintNavigator.tripsFrom(fragment)

            // listProvider is left out of the string form
            override fun toString(): String =
                "NewEditFootprintSharedArgs(originFootprint=" + originFootprint + ", isNewDraft=" + isNewDraft +
                    ", isEditModeEnabled=" + isEditModeEnabled + ", isOpenedFromExternalApp=" + isOpenedFromExternalApp + ")"
        }
}
