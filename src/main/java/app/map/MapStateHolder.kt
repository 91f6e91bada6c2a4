package app.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.liststate.ListStateViewModel
import com.mapbox.geojson.Feature
import com.mapbox.maps.CameraState

/**
 * Base of the view models of map screens: keeps the map's camera and the feature whose call-out
 * is open, so that both survive the map view being rebuilt.
 */
abstract class MapStateHolder : ListStateViewModel() {

    /** The camera and the open call-out's feature; null until the screen first saves them. */
    data class MapState(
        val callOutFeature: Feature? = null,
        val cameraState: CameraState? = null,
    )

    private val mapState = MutableLiveData<MapState?>(null)

    val mapStateLiveData: LiveData<MapState?> get() = mapState

    /** Saves the call-out feature and camera; an argument left out keeps its saved value. */
    fun updateMapState(
        feature: Feature? = mapState.value?.callOutFeature,
        cameraState: CameraState? = mapState.value?.cameraState,
    ) {
        mapState.value = MapState(feature, cameraState)
    }
}
