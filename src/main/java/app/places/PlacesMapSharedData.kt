/*
 * Arguments for the places map: optional place, around-me flag and back-button visibility.
 */
package app.places

import app.maps.model.PlaceModel
import app.sharedsaved.RandomIdBase

data class PlacesMapSharedData(val place: PlaceModel? = null,
                               val aroundMe: Boolean = false,
                               val showBackButton: Boolean = false) :
  RandomIdBase()
