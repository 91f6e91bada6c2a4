package app.footprint5

import android.location.Location
import android.net.Uri
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.mapbox.maps.CameraState
import app.ui.footprint.TripSelection
import java.util.Calendar

/**
 * Immutable; change it with copy() and wrap the result through EditFootprintState.copyWith. Only
 * footprint is required. isAutoSaveLoading and showAutoDateLocationDialog start true, and
 * tripLoaderId starts at -3. isTimeSet tells that a time of day was picked for the footprint.
 */
data class NewEditFootprintStateData(
    val footprint: Footprint,
    val outputFileUri: Uri? = null,
    val outputFileName: String? = null,
    val autoSaveDateTimestamp: Long? = null,
    val autoSavedLocation: Location? = null,
    val isAutoSaveLoading: Boolean = true,
    val tripLoaderId: Int = -3,
    val showAutoDateLocationDialog: Boolean = true,
    val newTripName: String? = null,
    val location: Location? = null,
    val cachedLocation: Location? = null,
    val hasInstanceStateBeenSaved: Boolean = false,
    val isManualLocation: Boolean = false,
    val isActivityInBackground: Boolean = false,
    val selectedImageIndex: Int = 0,
    val trip: Map? = null,
    val currentFootprintText: String? = null,
    val currentFootprintPrivateText: String? = null,
    val calendar: Calendar? = null,
    val cameraState: CameraState? = null,
    val newSelectedTripOption: TripSelection.TripOption? = null,
    val isTimeSet: Boolean = false,
)
