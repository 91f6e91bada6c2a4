/*
 * Turns the shared navigation arguments, found by id, into a state flow of settings and lets the
 * screen change any subset of fields. The lazy model is forced when uiState is initialized, so the
 * arguments are read while the view model is being constructed.
 */
package app.footprint

import app.liststate.NavArgsViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import di.footprintAdvancedSettingsScope

class FootprintAdvancedSettingsViewModel(
    navArgsId: String
) : NavArgsViewModel(
    navArgsId,
    footprintAdvancedSettingsScope,
    FootprintAdvancedSettingsNav::class
){
    private val model by lazy {
        createInitialState(this)
    }

    val uiState: StateFlow<FootprintAdvancedSettingsData> = model.asStateFlow()

    /**
     * Casts whatever getViewModel returns to the footprint argument type; any other type throws
     * ClassCastException.
     */
    private fun createInitialState(viewModel: FootprintAdvancedSettingsViewModel)
            = MutableStateFlow(
        FootprintAdvancedSettingsData.fromArgs(viewModel.getViewModel() as FootprintAdvancedSettingsNav.FootprintAdvancedSettingsSharedArgs)
    )

    /**
     * A null parameter means "keep the current value", so a weather field can be changed but not
     * cleared back to null here; for example, updateSettings(altitude = 120) changes only
     * altitude.
     */
    fun updateSettings(
        hiddenOnMap: Boolean? = null,
        asideRoute: Boolean? = null,
        pushOff: Boolean? = null,
        uploaded: Boolean? = null,
        altitude: Int? = null,
        weatherTemp: String? = null,
        weatherIcon: String? = null
    ) {
        val prev = model.value
        // StateFlow emits the new copy to collectors only when it differs by equals from the
        // current value.
        model.value = model.value.copy(
            isHiddenOnMap = hiddenOnMap ?: prev.isHiddenOnMap,
            isAsideRoute = asideRoute ?: prev.isAsideRoute,
            isPushOff = pushOff ?: prev.isPushOff,
            wasUploaded = uploaded ?: prev.wasUploaded,
            altitude = altitude ?: prev.altitude,
            weatherTemp = weatherTemp ?: prev.weatherTemp,
            weatherIcon = weatherIcon ?: prev.weatherIcon
        )
    }
}
