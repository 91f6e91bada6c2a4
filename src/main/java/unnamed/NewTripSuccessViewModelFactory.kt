/*
 * Stores shared arguments holding only the trip, passing the args class and id to
 * SharedArgsViewModel.
 */
package unnamed

import android.app.Application
import com.zenvalio.core.datamodel.Map
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel

class NewTripSuccessViewModelFactory(id: String, application: Application) :
    SharedArgsViewModel<NewTripSuccessViewModelFactory.NewTripSuccessSharedArgs>(
        application,
        NewTripSuccessSharedArgs::class.java,
        id
    ) {
    /**
     * As a data class, its equals covers only trip.
     */
    data class NewTripSuccessSharedArgs(
        val trip: Map,
    ) : RandomIdBase()
}
