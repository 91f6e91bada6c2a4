/*
 * Shared-arguments view model that passes the id, the application and the SeenSharedArgs class to
 * SharedArgsViewModel.
 */
package app.shared

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.Footprint

class SeenSharedArgsFactory(
    id: String,
    application: Application
): SharedArgsViewModel<SeenSharedArgsFactory.SeenSharedArgs>(application, SeenSharedArgsFactory.SeenSharedArgs::class.java, id) {

    /**
     * Payload holding one Footprint, inheriting from RandomIdBase.
     */
    data class SeenSharedArgs(val footprint:Footprint): RandomIdBase()
}
