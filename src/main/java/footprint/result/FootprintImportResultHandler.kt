/*
 * Applies an imported footprint, returned under request code 112, to the edit screen. It pushes
 * the footprint to the app bar, then replaces or clears the images and applies any location to
 * both the form and the map. Last it sets the date when the text parses and refreshes the
 * trip-type list.
 */
package footprint.result

import android.content.Intent
import android.location.Location
import app.common.Optional
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FootprintImportResultHandler(
    private val fragment: NewEditFootprintFragment
) : FragmentResultHandler(fragment) {
    override val requestCode = 112

    override fun onResult(
        resultCode: Int,
        data: Intent?
    ) {
        val values = data?.extras
        // A missing intent or extras bundle, or a missing footprint parcel, ends handling before
        // any UI is touched.
        if (data == null || values == null) return
        val footprint =
            values.getParcelable<Footprint>("com.zenvalio.app.BUNDLE_ASSETS_FOOTPRINT") ?: return
        val location =
            values.getParcelable<Location>("com.zenvalio.app.BUNDLE_ASSETS_LOCATION")
        fragment.appBarProvider.updateFootprint(footprint = Optional.of(footprint),)
        val images = footprint.images
        if (images != null) {
            fragment.imageAdapter!!.replaceItems(images)
        } else {
            fragment.imageAdapter!!.clearItems()
        }
        if (location != null) {
            fragment.applyLocation(location)
            fragment.mapviewController.updateLocation(location)
        }

        // The text must match yyyy-MM-dd HH:mm:ss. A parse failure, or any exception while
        // applying the time, is swallowed and leaves the current date unchanged.
        val dataString = footprint.dateString
        if (dataString != null) {
            try {
                val date =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        .parse(dataString)
                if (date != null) {
                    val calendar = Calendar.getInstance()

                    calendar.time = date

                    fragment.dateRangeController.applyTime(calendar, openPicker = false)

                }
            } catch (_: Exception) {
            }
        }

        fragment.tripTypeAdapter!!.notifyDataSetChanged()

    }
}
