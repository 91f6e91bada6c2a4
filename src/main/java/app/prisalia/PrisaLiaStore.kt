/*
 * Shared-args view model, keyed by id, whose NewTripTrackerSharedArgs carry the trip Map that
 * NewTripTrackerViewModel reads to seed its state.
 */
package app.prisalia

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.Map

class PrisaLiaStore(
    id: String,
    application: Application,
) : SharedArgsViewModel<PrisaLiaStore.NewTripTrackerSharedArgs>(
    application,
    PrisaLiaStore.NewTripTrackerSharedArgs::class.java,
    id,
) {

    data class NewTripTrackerSharedArgs(
        val trip: Map,
    ) : RandomIdBase()
}
