package footprint.result

import android.content.Intent
import com.zenvalio.core.datamodel.Map
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import app.common.Optional

class MapResultHandler(private val fragment: NewEditFootprintFragment) :
    FragmentResultHandler(fragment) {
    override val requestCode: Int = 110

    override fun onResult(resultCode: Int, intent: Intent?) {
        val map = intent?.getParcelableExtra<Map>("com.zenvalio.app.EXTRA_MAP")
        // A missing map or map name leaves the footprint unchanged. Only the extra is checked, not
        // resultCode.
        if (map == null || map.name == null) return
        // The trip name is stored first, so the reloaded trips select the new trip by its name.
        fragment.appBarProvider.updateFootprint(newTripName = Optional.of(map.name))
        fragment.loaderManager.restartLoader(
            fragment.appBarProvider.footprintState.tripLoaderId, null, fragment.loaderCallbacks
        )
    }

}
