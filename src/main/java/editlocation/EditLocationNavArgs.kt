/*
 * Holds edit-location arguments, shared by id through SharedArgsViewModel, and can turn their
 * stored coordinates into an Android Location.
 */
package editlocation

import android.app.Application
import android.location.Location
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.Map

class EditLocationNavArgs(id: String, application: Application) :
    SharedArgsViewModel<EditLocationNavArgs.EditLocationSharedArgs>(application, EditLocationSharedArgs::class.java, id) {

    companion object {}

    data class EditLocationSharedArgs(
        val isManualLocation: Boolean,
        val locationLatitude: Double?,
        val locationLongitude: Double?,
        val trip: Map?
    ) : RandomIdBase() {
        /**
         * Returns null unless both coordinates are set; latitude 48.1 with a null longitude gives
         * null.
         */
        fun toLocation(): Location? {
            if (locationLatitude != null && locationLongitude != null) {
                return Location("unknown").apply {
                    // The labeled this is needed because inside apply, bare longitude and latitude
                    // resolve to the Location's own properties.
                    longitude = this@EditLocationSharedArgs.locationLongitude
                    latitude = this@EditLocationSharedArgs.locationLatitude
                }
            }
            return null
        }
    }
}
