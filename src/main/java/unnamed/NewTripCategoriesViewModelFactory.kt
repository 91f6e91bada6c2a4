/*
 * Keeps the trip passed between screens as shared arguments, and derives its categories on each
 * read.
 */
package unnamed

import android.app.Application
import com.zenvalio.core.datamodel.Map
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel

class NewTripCategoriesViewModelFactory(id: String, application: Application) :
    SharedArgsViewModel<NewTripCategoriesViewModelFactory.NewTripCategoriesSharedArgs>(
        application,
        NewTripCategoriesSharedArgs::class.java,
        id
    ) {
    data class NewTripCategoriesSharedArgs(
        val trip: Map,
    ) : RandomIdBase() {
        val categories: List<String>
            get() = trip.getCategoryList("default")?.filterIsInstance<String>() ?: listOf()
    }
}
