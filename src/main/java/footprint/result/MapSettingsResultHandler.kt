/*
 * Handles request code 1123 from map settings, passing its extras to the footprint in one
 * applyFootprintFields call. A non-OK result or missing extras changes nothing.
 */
package footprint.result

import android.app.Activity
import android.content.Intent
import app.common.Optional
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class MapSettingsResultHandler(
    private val fragment: NewEditFootprintFragment
) : FragmentResultHandler(fragment) {
    override val requestCode = 1123

    override fun onResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        data?.extras?.let { extras ->
            val hideOnMap =
                extras.getBoolean("com.zenvalio.app.EXTRA_HIDE_ON_MAP", false)
            // The aside-route flag becomes the placemark: true gives "marker", and false gives
            // null, which Optional.ofNullable turns into an empty value.
            val asideRouteValue = if (extras.getBoolean("com.zenvalio.app.EXTRA_ASIDE_ROUTE", false)) "marker" else null
            val pushOff = extras.getBoolean("com.zenvalio.app.EXTRA_PUSH_OFF")

            val weatherTemp =
                extras.getString("com.zenvalio.app.EXTRA_WEATHER_TEMP")
            val weatherIcon =
                extras.getString("com.zenvalio.app.EXTRA_WEATHER_ICON")
            // Absent keys take Bundle defaults, false for the booleans and 0 for altitude, so
            // altitude is always sent as present, with 0 when missing.
            val altitude =
                extras.getInt("com.zenvalio.app.EXTRA_ALTITUDE")

            fragment.appBarProvider.applyFootprintFields(
                hideOnMap = hideOnMap,
                placemark = Optional.ofNullable(asideRouteValue),
                pushOff = pushOff,
                weatherTemp = Optional.ofNullable(weatherTemp),
                weatherIcon = Optional.ofNullable(weatherIcon),
                altitude = Optional.of(altitude)
            )
        }
    }
}
