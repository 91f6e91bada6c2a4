package navigation

import androidx.navigation.NavOptions
import app.data.repository.DatabaseManager
import app.navigation.MainNavigator
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

/**
 * Opens the trip picked in the footprint editor this navigator belongs to, with [navOptions]
 * applied.
 */
fun MainNavigator.openTripMain(navOptions: (NavOptions.Builder) -> NavOptions.Builder) {
    val editor = fragment as? NewEditFootprintFragment ?: return
    val trip = editor.appBarProvider.footprintState.trip ?: return
    openTripMain(DatabaseManager.getInstance().currentUser, trip, navOptions)
}
