package fellowtravelers

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.Map

/**
 * Keeps the fellow travelers step's [FellowTravelersSharedArgs] under the given id.
 */
class FellowTravelersStore(
    id: String,
    application: Application,
) : SharedArgsViewModel<FellowTravelersStore.FellowTravelersSharedArgs>(
    application,
    FellowTravelersSharedArgs::class.java,
    id,
) {
    /**
     * The trip whose fellow travelers are picked.
     */
    data class FellowTravelersSharedArgs(
        val trip: Map,
    ) : RandomIdBase()
}
