/*
 * Holds the footprint advanced settings as an immutable snapshot, built field by field from the
 * shared navigation arguments so the view model can expose it as screen state and copy it.
 */
package app.footprint

data class FootprintAdvancedSettingsData(
    val isHiddenOnMap: Boolean,
    val isAsideRoute: Boolean,
    val isPushOff: Boolean,
    val wasUploaded: Boolean,
    val altitude: Int,
    val weatherTemp: String?,
    val weatherIcon: String?
){
    companion object {
        /**
         * Copies each argument field one to one, with no defaults or checks, so null weather
         * values stay null.
         */
        fun fromArgs(args: FootprintAdvancedSettingsNav.FootprintAdvancedSettingsSharedArgs): FootprintAdvancedSettingsData {
            return FootprintAdvancedSettingsData(
                isHiddenOnMap = args.isHiddenOnMap,
                isAsideRoute = args.isAsideRoute,
                isPushOff = args.isPushOff,
                wasUploaded = args.wasUploaded,
                altitude = args.altitude,
                weatherTemp = args.weatherTemp,
                weatherIcon = args.weatherIcon)
        }
    }
}
