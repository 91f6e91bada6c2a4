/*
 * Immutable snapshot of the places map screen state: search-area and reload buttons, search field,
 * callout feature, saved camera states and bottom sheet.
 */
package app.places

import com.mapbox.geojson.Feature
import com.mapbox.maps.CameraState

/**
 * Defaults describe the first draw: search expanded, sheet enabled but collapsed, nothing loaded
 * yet.
 */
data class PlacesMapData(
  val isSearchThisAreaButtonEnabled: Boolean = false,
  val isSearchThisAreaButtonVisible: Boolean = false,
  val isSearchExpanded: Boolean = true,
  val isReloadButtonVisible: Boolean = false,
  val hasSearchEditTextFocus: Boolean = false,
  val callOutFeature: Feature? = null,
  val lifecycleSavedCameraState: CameraState? = null,
  val referenceCameraState: CameraState? = null,
  val bottomSheetPosition: Int = 0,
  val isBottomSheetExpanded: Boolean = false,
  val isBottomSheetEnabled: Boolean = true,
  val hasNewArgsDataBeenLoaded: Boolean = false,
  val initialMapDrawComplete: Boolean = false
)
