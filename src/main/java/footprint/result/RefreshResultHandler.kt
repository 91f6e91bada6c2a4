/*
 * Handles request code 104 with the same action as the 103 handler: a location refresh on
 * RESULT_OK only.
 */
package footprint.result

import android.app.Activity
import android.content.Intent
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class RefreshResultHandler(
    private val fragment: NewEditFootprintFragment
) : FragmentResultHandler(fragment) {
    override val requestCode = 104
    override fun onResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            fragment.locationController.refreshLocation()
        }
    }
}
