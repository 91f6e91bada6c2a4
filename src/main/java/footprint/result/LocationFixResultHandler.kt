/*
 * Handles request code 103: on RESULT_OK it asks the location controller to refresh, and it
 * ignores other results.
 */
package footprint.result

import android.app.Activity
import android.content.Intent
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class LocationFixResultHandler(
    private val fragment: NewEditFootprintFragment
) : FragmentResultHandler(fragment) {
    override val requestCode = 103

    override fun onResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            fragment.locationController.refreshLocation()
        }
    }
}
